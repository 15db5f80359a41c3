/*
 * Tests the concept type hierarchy editor opened by editHierarchy(2) on the sample project. A new
 * type connected to ct2 becomes a primitive kind of ct2 once the editions are saved. A save that
 * fails on close keeps the view open, and the next close saves.
 */
package tallatec.edition;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.ProjectTreeTest;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.util.Map;

import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.View;

import org.junit.Test;

public class HEditionTest {

	@Test
	public void addsTypeAndKindOfEdgeToVocabulary() throws Exception {
		ProjectEnvironment pEnv = ProjectTreeTest.load();
		TallatecEditor editor = pEnv.editHierarchy(2);
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		// The sample type hierarchy opens with three types and two edges.
		assertEquals(3, editor.getAllVertices().size());
		assertEquals(2, editor.getAllEdges().size());

		CGObject type = editor.insertVertex(1, new java.awt.Point(300, 300));
		CGObject city = CGraphEditionTest.byId(editor.getAllVertices(), "ct2");
		// Connecting from the new type to ct2 makes the new type a kind of ct2, not the reverse,
		// as the asserts below check.
		graph.connect(graph.getPortForCell(graph.getGraphCell(type)),
				graph.getPortForCell(graph.getGraphCell(city)));
		assertEquals(3, editor.getAllEdges().size());
		pEnv.getEditionManager().saveEditions();

		HierarchyProperty hierarchy = pEnv.getConceptTypeHierarchy();
		assertSame(type, hierarchy.searchById(type.getId()));
		assertTrue(hierarchy.isPrimitiveKindOf(type, city));
		assertFalse(hierarchy.isPrimitiveKindOf(city, type));
	}

	@Test
	public void closeAbortedBySaveSavesOnTheNextClose() throws Exception {
		ProjectEnvironment pEnv = ProjectTreeTest.load();
		TallatecEditor editor = pEnv.editHierarchy(2);
		CGObject type = editor.insertVertex(1, new java.awt.Point(300, 300));
		Map cell = ((TallatecGraphCell) ((TallatecJGraph) editor.getComponent()).getGraphCell(type)).getAttributes();
		// Removing the new cell's bounds makes the save on close fail. They are put back before
		// the second close, which must then save the type.
		Object bounds = cell.remove("bounds");
		View view = pEnv.getViewHandler().getEditionView("CONCEPT_TYPE_HIERARCHY");
		try {
			view.closeWithAbort();
			fail("a failing save keeps the window open");
		} catch (OperationAbortedException e) {
		}
		cell.put("bounds", bounds);
		view.closeWithAbort();
		assertSame(type, pEnv.getConceptTypeHierarchy().searchById(type.getId()));
	}
}
