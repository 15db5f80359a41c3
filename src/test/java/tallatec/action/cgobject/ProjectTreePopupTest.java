/*
 * Tests the Project view's popup for graphs and rules on a loaded copy of the sample project.
 * Items are built by the project environment for a given object and clicked on the event thread,
 * and a label is typed when an item starts renaming in the tree. Checks cover new graphs and rules
 * surviving save and reload, and deleted graphs and rules leaving both the hierarchy and the tree,
 * before or after being edited.
 */
package tallatec.action.cgobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import tallatec.action.ProgramFixture;
import tallatec.action.editor.EditorPopupTest;
import tallatec.view.ProjectTree;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The popup menu of the graphs and rules in the Project view, on the sample project.
 */
public class ProjectTreePopupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	private File file;

	private ProjectTree tree;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		file = p.load(tmp.getRoot());
		// The ProjectTree is found anywhere inside the Project view's component.
		tree = EditorPopupTest.find(p.pEnv.getViewHandler().getProjectView().getComponent(), ProjectTree.class);
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	private TreePath pathOf(CGObject cog) {
		// Walks the tree depth first and matches user objects by identity. It returns null when
		// the object is not in the tree, which the deletion tests assert.
		Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.getUserObject() == cog)
				return new TreePath(node.getPath());
		}
		return null;
	}

	/** Runs an item of the popup of a graph or rule, then types a label if it starts renaming */
	private void run(CGObject cog, String name, String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Every item whose text equals name is clicked. When label is given, the click must
			// have started editing in the tree, and stopEditing commits the typed text.
			for (JMenuItem item : p.pEnv.createActions(cog, tree, pathOf(cog)))
				if (name.equals(item.getText()))
					item.doClick();
			if (label != null) {
				assertTrue(tree.isEditing());
				EditorPopupTest.find(tree, JTextField.class).setText(label);
				tree.stopEditing();
			}
		});
	}

	@Test
	public void newGraphAndNewRuleSurviveSaveAndReload() throws Exception {
		run(p.pEnv.getGraphHierarchy().searchById("g1"), "New graph", "F2");
		run(p.pEnv.getRuleHierarchy().searchById("R1"), "New rule", "R2");
		assertEquals(2, p.pEnv.getGraphHierarchy().getRoots().size());
		p.run("File", "Save");
		// Reloading the saved file builds new objects, so F2 and R2 are looked up by label, and
		// each must report the nature value given.
		p.tallatec.loadVocabulary(file.getPath(), null);
		assertEquals(7, p.pEnv.getGraphHierarchy().searchByLabel("F2").getNature());
		assertEquals(8, p.pEnv.getRuleHierarchy().searchByLabel("R2").getNature());
		assertEquals(2, p.pEnv.getRuleHierarchy().getRoots().size());
	}

	@Test
	public void deleteGraphWithNoOpenEditor() throws Exception {
		CGObject f1 = p.pEnv.getGraphHierarchy().searchById("g1");
		run(f1, "Delete graph", null);
		assertNull(p.pEnv.getGraphHierarchy().searchById("g1"));
		assertNull(pathOf(f1));
	}

	@Test
	public void editedGraphAndRuleStayDeletedAfterSave() throws Exception {
		CGObject f1 = p.pEnv.getGraphHierarchy().searchById("g1");
		CGObject r1 = p.pEnv.getRuleHierarchy().searchById("R1");
		SwingUtilities.invokeAndWait(() -> {
			// Both editors are opened and given an extra vertex before deletion, so an open,
			// changed editor must not bring the graph back on Save.
			p.pEnv.editGraph(f1, true).insertVertex(1, new Point(300, 200));
			p.pEnv.editGraph(r1, true).insertVertex(1, new Point(300, 200));
		});
		run(f1, "Delete graph", null);
		run(r1, "Delete rule", null);
		p.run("File", "Save");
		String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The saved text is the failure message, and neither deleted id may appear in it.
		assertFalse(saved, saved.contains("id=\"g1\"") || saved.contains("id=\"R1\""));
		assertNull(pathOf(f1));
		assertNull(pathOf(r1));
	}
}
