/*
 * Checks the individuals view of the sample project. A marker taken from its list and dropped on
 * graph g1 becomes a concept with that marker as referent, and the text of a concept sets its
 * referent. The project is loaded before each test, and pending events are flushed after it.
 */
package tallatec.appli;

import static org.junit.Assert.*;

import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.ProjectTreeTest;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IndividualsTest {

	@After
	public void tearDown() throws Exception {
		ProjectTreeTest.flushEvents();
	}

	ProjectEnvironment pEnv;

	@Before
	public void setUp() throws Exception {
		pEnv = ProjectTreeTest.load();
	}

	@Test
	public void aMarkerDraggedFromTheListIntoAGraphIsAnIndividualConcept() throws Exception {
		// The marker list is the view of a scroll pane, the first child of the view's panel; the
		// sample has one marker.
		JList list = (JList) ((JScrollPane) ((Container) pEnv.getIndividuals().getPanel()).getComponent(0)).getViewport().getView();
		assertEquals(1, list.getModel().getSize());
		list.setSelectedIndex(0);
		// Exporting to a private clipboard yields the data a drag would carry, without a real
		// mouse drag.
		Clipboard clipboard = new Clipboard("drag");
		list.getTransferHandler().exportToClipboard(list, clipboard, TransferHandler.COPY);
		final Transferable t = clipboard.getContents(null);

		final CGObject g1 = pEnv.getGraphHierarchy().searchById("g1");
		final TallatecEditor[] editor = new TallatecEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = pEnv.editGraph(g1, true);
			TallatecJGraph graph = (TallatecJGraph) editor[0].getComponent();
			// The drop lands at the insertion location set on the graph UI.
			graph.getUI().setInsertionLocation(new Point(300, 200));
			assertTrue(graph.getTransferHandler().importData(graph, t));
		});
		CGObject concept = null;
		// c2 is skipped, so a match can only be a vertex added by the drop; the last match wins.
		for (Object o : editor[0].getAllVertices())
			if ("City : Paris".equals(((CGObject) o).getPropertyValue("DISPLAY_TEXT")) && !"c2".equals(((CGObject) o).getId()))
				concept = (CGObject) o;
		assertNotNull(concept);
		// The referent is the marker m1, not generic.
		assertFalse(((ReferentProperty) concept.getProperty("referent")).isGeneric());
		assertEquals("m1", ((ReferentProperty) concept.getProperty("referent")).getMarkerId());
	}

	@Test
	public void theReferentOfAnEditedConceptComesFromItsText() throws Exception {
		CGObject c1 = ((SGGraphProperty) pEnv.getGraphHierarchy().searchById("g1").getProperty("GRAPH_PROPERTY"))
				.searchConceptById("c1");
		Individuals individuals = pEnv.getIndividuals();

		// %Paris refers to the marker shown as Paris, m1, and the shown text loses the % sign.
		individuals.updateReferent(c1, "Person : %Paris");
		assertEquals("m1", ((ReferentProperty) c1.getProperty("referent")).getMarkerId());
		assertEquals("Person : Paris", c1.getPropertyValue("DISPLAY_TEXT"));

		// an unknown marker leaves the referent as it was
		individuals.updateReferent(c1, "Person : Lyon");
		assertEquals("Person : Paris", c1.getPropertyValue("DISPLAY_TEXT"));

		// An asterisk makes the referent generic again.
		individuals.updateReferent(c1, "Person : *");
		assertTrue(((ReferentProperty) c1.getProperty("referent")).isGeneric());
		assertEquals("Person : *", c1.getPropertyValue("DISPLAY_TEXT"));
	}
}
