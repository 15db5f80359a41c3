/*
 * Renames the Person concept type in place in the concept types view. The test then checks that
 * the vocabulary, the hierarchy and the dirty flag follow the new label. ProjectTreeTest supplies
 * the loaded project and flushes pending events after the test.
 */
package tallatec.view;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;
import tallatec.util.HierarchyJTree;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

public class VocabularyTreeCellEditorTest {

	@After
	public void tearDown() throws Exception {
		ProjectTreeTest.flushEvents();
	}

	@Test
	public void renamedTypeIsFoundByItsNewLabel() throws Exception {
		ProjectEnvironment pEnv = ProjectTreeTest.load();
		CGObject person = pEnv.getVocabulary().searchConceptTypeByLabel("Person");
		SwingUtilities.invokeAndWait(() -> {
			// as after opening a project
			pEnv.control(true);
			pEnv.updateTypeViews();
			HierarchyJTree tree = ((TypeView) pEnv.getViewHandler().getConceptTypeView()).getTree();
			tree.expandRow(0);
			TreePath path = tree.getPathForRow(2);
			assertEquals("Person", path.getLastPathComponent().toString());
			// the Rename item of the type's popup
			tree.startEditingAtPath(path);
			assertTrue(tree.isEditing());
			// The editing component is found by its shape: a child container whose first component
			// is a JTextField gets the new text, and stopEditing commits it.
			for (Component c : tree.getComponents()) {
				if (c instanceof Container && ((Container) c).getComponentCount() > 0
						&& ((Container) c).getComponent(0) instanceof JTextField)
					((JTextField) ((Container) c).getComponent(0)).setText("Human");
			}
			tree.stopEditing();
		});
		// The same CGObject must now carry the new label, and the old label must no longer resolve
		// in the hierarchy.
		assertEquals("Human", person.getPropertyValue("LABEL"));
		assertSame(person, pEnv.getVocabulary().searchConceptTypeByLabel("Human"));
		assertNull(pEnv.getConceptTypeHierarchy().searchByLabel("Person"));
		assertTrue(pEnv.isDirty());
	}
}
