/*
 * Builds a HierarchyJTree on the concept type hierarchy of the sample project and checks that Top
 * shows with City and Person under it. City is then removed, the hierarchy rerun and editorChanged
 * called. The expanded Top row must then have one child. tearDown flushes the event thread.
 */
package tallatec.util;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;
import tallatec.view.ProjectTreeTest;

import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Test;

public class HierarchyJTreeTest {

	@After
	public void tearDown() throws Exception {
		ProjectTreeTest.flushEvents();
	}

	@Test
	public void showsTheTypesUnderTheirSupertypesAndFollowsChanges() throws Exception {
		final ProjectEnvironment pEnv = ProjectTreeTest.load();
		// as after opening a project, the control pass computes the hierarchies
		SwingUtilities.invokeAndWait(() -> pEnv.control(true));
		HierarchyJTree tree = new HierarchyJTree(pEnv, pEnv.getConceptTypeHierarchy(), false);

		TreeNode root = (TreeNode) tree.getModel().getRoot();
		assertEquals(1, root.getChildCount());
		TreeNode top = root.getChildAt(0);
		assertEquals("Top", top.toString());
		assertEquals(2, top.getChildCount());
		assertEquals("City", top.getChildAt(0).toString());
		assertEquals("Person", top.getChildAt(1).toString());

		// a change of the hierarchy shows after an update, with the expanded types kept open
		tree.expandRow(0);
		HierarchyProperty hp = pEnv.getConceptTypeHierarchy();
		hp.removeVertice(hp.searchByLabel("City"));
		// run recomputes the hierarchy before the tree reads it.
		hp.run();
		tree.editorChanged(null, false);
		assertEquals(1, ((TreeNode) tree.getPathForRow(0).getLastPathComponent()).getChildCount());
		// two rows: Top, kept expanded, and Person, its one remaining child.
		assertEquals(2, tree.getRowCount());
	}
}
