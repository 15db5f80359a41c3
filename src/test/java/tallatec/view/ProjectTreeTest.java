package tallatec.view;

import static org.junit.Assert.*;

import tallatec.action.editor.EditorPopupTest;
import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.plugin.ResourceManager;
import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

public class ProjectTreeTest {

	/** Lets the event thread end the work of the docking views before the next test builds a program */
	public static void flushEvents() throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
	}

	@After
	public void tearDown() throws Exception {
		flushEvents();
	}

	/** The sample project in a new program, built on the event thread as the docking views need */
	public static ProjectEnvironment load() throws Exception {
		// A one-element array carries the environment out of the lambda, which can only capture
		// effectively final locals.
		final ProjectEnvironment[] pEnv = new ProjectEnvironment[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				pEnv[0] = ((ResourceManager) TallaTecPluginFactory.createResourceManager()).getProjectEnvironment();
				pEnv[0].load(ProjectTreeTest.class.getResourceAsStream("/sample.cogxml"));
				// the views follow the project, as after opening it
				pEnv[0].updateProjectViews();
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions. invokeAndWait rethrows this one to the
				// caller as an InvocationTargetException, so the test still fails on a load error.
				throw new RuntimeException(e);
			}
		});
		return pEnv[0];
	}

	/** The path of the node of a graph, by label */
	static TreePath find(ProjectTree tree, String label) {
		// Only visible rows are searched, so a graph under a collapsed node is not found. No match
		// gives null.
		for (int i = 0; i < tree.getRowCount(); i++) {
			Object o = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
			if (o instanceof CGObject && label.equals(((CGObject) o).getPropertyValue("LABEL")))
				return tree.getPathForRow(i);
		}
		return null;
	}

	@Test
	public void listsTheGraphsAndRulesBySet() throws Exception {
		ProjectTree tree = new ProjectTree(load());
		TreePath fact = find(tree, "F1");
		TreePath rule = find(tree, "people live somewhere");
		assertNotNull(fact);
		assertNotNull(rule);
		assertEquals("default_set", fact.getPathComponent(1).toString());
		assertEquals(8, ((CGObject) ((DefaultMutableTreeNode) rule.getLastPathComponent()).getUserObject()).getNature());
		// the graphs of the rule are not listed as facts
		assertNull(find(tree, "R1_conc"));
		// Any extra visible row, such as a graph of the rule listed as a fact, changes this count.
		assertEquals(3, tree.getRowCount());
	}

	@Test
	public void doubleClickOnAGraphOpensItsEditor() throws Exception {
		final ProjectEnvironment pEnv = load();
		final ProjectTree tree = EditorPopupTest.find(pEnv.getViewHandler().getProjectView().getComponent(), ProjectTree.class);
		CGObject g1 = pEnv.getGraphHierarchy().searchById("g1");
		assertNull(pEnv.getEditor(g1));
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = tree.getPathBounds(find(tree, "F1"));
			// The release is dispatched on the event thread with a click count of 2. The 5, 3
			// offset puts the point inside the bounds of the F1 row.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 3,
					2, false, MouseEvent.BUTTON1));
		});
		assertNotNull(pEnv.getEditor(g1));
		assertEquals(g1.getId(), pEnv.getViewHandler().getEditionView("g1").getId());
	}
}
