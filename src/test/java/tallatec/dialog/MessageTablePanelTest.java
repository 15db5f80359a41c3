/*
 * Sorts the errors table of the sample project by clicking a column header and checks where
 * existing and new messages land; pending events are flushed after the test.
 */
package tallatec.dialog;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;
import tallatec.view.ErrorsView;
import tallatec.view.ProjectTreeTest;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MessageTablePanelTest {

	@After
	public void tearDown() throws Exception {
		ProjectTreeTest.flushEvents();
	}

	static void clickHeader(JTable table, int column) {
		// Clicks once at the horizontal middle of the header cell, 2 pixels below its top.
		Rectangle r = table.getTableHeader().getHeaderRect(column);
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void theErrorsTableSortsByAClickedColumn() throws Exception {
		final ProjectEnvironment pEnv = ProjectTreeTest.load();
		// All steps share one event-thread task, so no other event runs between clicks and checks.
		SwingUtilities.invokeAndWait(() -> {
			ErrorsView errors = pEnv.getViewHandler().getErrorView();
			errors.addMessage(pEnv.getGraphHierarchy().searchById("g1"), null, MessageTablePanel.WARNING, "in a graph", null);
			errors.addMessage(2, null, MessageTablePanel.ERROR, "in the concept types", null);
			errors.addMessage(MessageTablePanel.INFO, "general", null);
			MessageTablePanel panel = (MessageTablePanel) errors.getComponent();
			JTable table = panel.jTable;

			clickHeader(table, 1);
			// The first click sorts column 1 ascending: Concept types hierarchy comes before
			// Control TallaTec, as c sorts before t at their fifth letter, then F1.
			assertEquals("Concept types hierarchy", table.getValueAt(0, 1));
			assertEquals("Control TallaTec", table.getValueAt(1, 1));
			assertEquals("F1", table.getValueAt(2, 1));
			assertEquals("in the concept types", table.getValueAt(0, 2));
			// View row 0 shows model row 1, the second message added.
			assertEquals(1, panel.tabModel.modelIndex(0));

			clickHeader(table, 1);
			// A second click reverses the order.
			assertEquals("F1", table.getValueAt(0, 1));

			// a new message is sorted in its place
			errors.addMessage(4, null, MessageTablePanel.ERROR, "in the relation types", null);
			// The new message enters at the top of the descending order, as R sorts after F.
			assertEquals("Relation types hierarchy", table.getValueAt(0, 1));
			assertEquals(4, table.getRowCount());
		});
	}
}
