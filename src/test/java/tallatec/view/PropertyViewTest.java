package tallatec.view;

import static org.junit.Assert.*;

import tallatec.action.ProgramFixture;
import tallatec.action.editor.EditorPopupTest;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Properties and Debug views follow the object selected in a graph editor of the program.
 */
public class PropertyViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	@Test
	public void thePropertiesViewEditsTheSelectedObjectAndTheDebugViewShowsItsEditor() throws Exception {
		p = new ProgramFixture();
		p.load(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> {
			TallatecEditor editor = p.pEnv.editGraph(p.pEnv.getGraphHierarchy().searchById("g1"), true);
			CGObject paris = null;
			for (Object o : editor.getAllVertices())
				if ("c2".equals(((CGObject) o).getId()))
					paris = (CGObject) o;
			editor.select(paris);

			JTable table = EditorPopupTest.find(p.pEnv.getViewHandler().getPropertyView().getComponent(), JTable.class);
			int row = 0;
			while (!"referent".equals(((CGObjectProperty) table.getValueAt(row, 0)).getKey()))
				row++;
			assertEquals("individual", ((CGObjectProperty) table.getValueAt(row, 1)).getValue());
			// the referent chosen in the table makes the concept generic
			table.editCellAt(row, 1);
			((JComboBox) table.getEditorComponent()).setSelectedItem("generic");
			table.getCellEditor().stopCellEditing();
			assertTrue(((ReferentProperty) paris.getProperty("referent")).isGeneric());
			assertEquals("City : *", ((TallatecJGraph) editor.getComponent()).getGraphCell(paris).toString());

			JTree debug = EditorPopupTest.find(p.pEnv.getViewHandler().getDebugView().getComponent(), JTree.class);
			assertEquals(((TallatecJGraph) editor.getComponent()).getModel().getRootCount(),
					((TreeNode) debug.getModel().getRoot()).getChildCount());
		});
	}
}
