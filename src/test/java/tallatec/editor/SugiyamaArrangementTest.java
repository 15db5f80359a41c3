/*
 * Loads the sample project, opens the editor of graph g1 and applies both Sugiyama arrangements in
 * turn. After the horizontal one, relation r1 must lie wholly left of concept c2, and c1 and c2
 * must share a centre column. After the vertical one, r1 must lie wholly above c2, and c1 and c2
 * must share a centre row.
 */
package tallatec.editor;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;
import tallatec.edition.CGraphEditionTest;
import tallatec.view.ProjectTreeTest;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class SugiyamaArrangementTest {

	@Test
	public void arrangesHorizontallyThenVertically() throws Exception {
		ProjectEnvironment pEnv = ProjectTreeTest.load();
		TallatecEditor editor = pEnv.editGraph(pEnv.getGraphHierarchy().searchById("g1"), true);
		CGObject r1 = CGraphEditionTest.byId(editor.getAllVertices(), "r1");
		CGObject c1 = CGraphEditionTest.byId(editor.getAllVertices(), "c1");
		CGObject c2 = CGraphEditionTest.byId(editor.getAllVertices(), "c2");

		editor.arrange("sugiyama_horizontal");
		Rectangle2D r = editor.getVertexPosition(r1);
		// the relation is the source of its edges: its layer is left of the concepts'
		assertTrue(r.getMaxX() < editor.getVertexPosition(c2).getX());
		// c1 and c2 are both targets of r1 and so fall in one layer: their centres match within
		// 0.1.
		assertEquals(editor.getVertexPosition(c2).getCenterX(), editor.getVertexPosition(c1).getCenterX(), 0.1);

		editor.arrange("sugiyama_vertical");
		r = editor.getVertexPosition(r1);
		// the vertical pass reuses the same vertices; only the axis of the checks changes.
		assertTrue(r.getMaxY() < editor.getVertexPosition(c2).getY());
		assertEquals(editor.getVertexPosition(c2).getCenterY(), editor.getVertexPosition(c1).getCenterY(), 0.1);
	}
}
