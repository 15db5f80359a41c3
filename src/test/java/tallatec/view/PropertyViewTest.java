/*
 * Opens graph g1 in a program built in a temporary folder, selects concept c2 and works the
 * Properties view's table. The first test edits the referent row through its combo box editor,
 * checks that c2 becomes generic and reads City : *, and compares the Debug tree with the graph
 * model's roots. The second test opens the editor with one mouse press, sends the focus loss the
 * graph would get, and commits the choice with Enter. Each test creates its own fixture, which
 * tearDown disposes.
 */
package tallatec.view;

import static org.junit.Assert.*;

import tallatec.action.ProgramFixture;
import tallatec.action.editor.EditorPopupTest;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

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
			// selecting c2 in the editor is what fills the Properties table with its properties.
			editor.select(paris);

			JTable table = EditorPopupTest.find(p.pEnv.getViewHandler().getPropertyView().getComponent(), JTable.class);
			int row = 0;
			// the referent row is found by its key, not by a fixed index.
			while (!"referent".equals(((CGObjectProperty) table.getValueAt(row, 0)).getKey()))
				row++;
			assertEquals("individual", ((CGObjectProperty) table.getValueAt(row, 1)).getValue());
			// the referent chosen in the table makes the concept generic
			table.editCellAt(row, 1);
			((JComboBox) table.getEditorComponent()).setSelectedItem("generic");
			// stopping the cell editor writes the chosen value into the concept.
			table.getCellEditor().stopCellEditing();
			assertTrue(((ReferentProperty) paris.getProperty("referent")).isGeneric());
			// the cell's text follows the new referent at once, a generic referent showing as *.
			assertEquals("City : *", ((TallatecJGraph) editor.getComponent()).getGraphCell(paris).toString());

			JTree debug = EditorPopupTest.find(p.pEnv.getViewHandler().getDebugView().getComponent(), JTree.class);
			// the Debug tree has one child per root of the graph model.
			assertEquals(((TallatecJGraph) editor.getComponent()).getModel().getRootCount(),
					((TreeNode) debug.getModel().getRoot()).getChildCount());
		});
	}

	@Test
	public void oneClickOnAValueComingFromTheGraphEditsItAndEnterCommitsIt() throws Exception {
		p = new ProgramFixture();
		p.load(tmp.getRoot());
		TallatecEditor[] editor = new TallatecEditor[1];
		// the selection and makeVisible run in a first event-thread task and the clicks in a
		// second, so events queued by the first are handled before the table is used.
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = p.pEnv.editGraph(p.pEnv.getGraphHierarchy().searchById("g1"), true);
			for (Object o : editor[0].getAllVertices())
				if ("c2".equals(((CGObject) o).getId()))
					editor[0].select((CGObject) o);
			p.pEnv.getViewHandler().getPropertyView().makeVisible();
		});
		SwingUtilities.invokeAndWait(() -> {
			JTable table = EditorPopupTest.find(p.pEnv.getViewHandler().getPropertyView().getComponent(), JTable.class);
			int row = 0;
			while (!"referent".equals(((CGObjectProperty) table.getValueAt(row, 0)).getKey()))
				row++;
			Rectangle cell = table.getCellRect(row, 1, true);
			// a single button-1 press, five pixels inside the value cell, with no release.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, cell.x + 5,
					cell.y + 5, 1, false, MouseEvent.BUTTON1));
			// the click takes the focus from the graph
			Component graph = editor[0].getComponent();
			// the focus loss goes by hand to the graph's own listeners, naming the table as the
			// component taking focus.
			for (FocusListener l : graph.getFocusListeners())
				l.focusLost(new FocusEvent(graph, FocusEvent.FOCUS_LOST, false, table));
			assertTrue(table.isEditing());
			((JComboBox) table.getEditorComponent()).setSelectedItem("generic");
			// Enter, with its '\n' key char, commits the combo's value; the referent is then read
			// through the editor's selected object.
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			assertTrue(((ReferentProperty) editor[0].getSelectedObject().getProperty("referent")).isGeneric());
		});
	}
}
