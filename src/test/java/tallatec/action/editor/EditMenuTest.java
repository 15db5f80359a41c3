/*
 * Tests the Edit menu of the displayed program on an editor opened for graph g1 and made current.
 * Items are run through ProgramFixture, and keys are dispatched straight to the editor's graph
 * component on the event thread. Checks cover Select all, Undo and Redo, Copy, Cut, Paste through
 * both menu and keys, and a refused paste. PasteAction's static paste flag is cleared before each
 * copy or cut so that Paste's enablement shows what that step did.
 */
package tallatec.action.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import tallatec.action.ProgramFixture;
import tallatec.edition.CGraphEditionTest;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.jgraph.graph.DefaultGraphModel;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Edit menu of the displayed program, on the editor of the fact graph F1 (3 vertices).
 */
public class EditMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	private TallatecEditor editor;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		p.load(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> {
			// Opening and selecting happen on the event thread, then setUp asserts that the editor
			// is current and has 3 vertices.
			editor = p.pEnv.editGraph("g1");
			p.pEnv.selectGraphEditor("g1");
		});
		assertSame(editor, p.pEnv.getCurrentEditor());
		assertEquals(3, vertices());
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	/**
	 * Counts vertices only; edges are checked apart with getAllEdges.
	 */
	private int vertices() {
		return editor.getAllVertices().size();
	}

	@Test
	public void selectAllSelectsEveryCell() throws Exception {
		p.run("Edit", "Select all");
		assertEquals(editor.getAll().size(), editor.getSelectedObjects().size());
	}

	/**
	 * A KEY_PRESSED event with time 0 and no character is dispatched straight to the graph
	 * component, so the component's key handling runs without focus.
	 */
	private void key(int code, int modifiers) throws Exception {
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		SwingUtilities.invokeAndWait(() -> graph.dispatchEvent(
				new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	private void select(String id) throws Exception {
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		// The vertex is found by id, mapped to its graph cell, and made the only selection.
		SwingUtilities.invokeAndWait(() -> graph.setSelectionCell(graph.getGraphCell(CGraphEditionTest.byId(editor.getAllVertices(), id))));
	}

	@Test
	public void undoThenRedoRestoresAnEdit() throws Exception {
		SwingUtilities.invokeAndWait(p.pEnv::updateActions);
		assertFalse("nothing to undo once opened", p.action("Edit", "Undo").isEnabled());
		SwingUtilities.invokeAndWait(() -> editor.remove((CGObject) editor.getAllVertices().get(0)));
		assertEquals(2, vertices());
		p.run("Edit", "Undo");
		assertEquals(3, vertices());
		// After one undo, nothing is left to undo, so the removal was the editor's only undoable
		// edit.
		assertFalse(editor.getUndoManager().canUndo());
		p.run("Edit", "Redo...");
		assertEquals(2, vertices());
		// The hierarchy editor from editHierarchy(2) must have nothing to undo, so the graph edits
		// did not land in its history.
		SwingUtilities.invokeAndWait(() -> assertFalse(p.pEnv.editHierarchy(2).getUndoManager().canUndo()));
	}

	@Test
	public void copyThenPasteDuplicates() throws Exception {
		PasteAction.setPaste(false);
		p.run("Edit", "Select all");
		p.run("Edit", "Copy");
		assertTrue("Paste enabled by Copy", p.action("Edit", "Paste...").isEnabled());
		PasteAction.setPaste(false);
		SwingUtilities.invokeAndWait(p.pEnv::updateActions);
		// Ctrl+C must enable Paste again on its own, after the flag was cleared and actions
		// refreshed.
		key(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
		assertTrue("Paste enabled by Ctrl+C", p.action("Edit", "Paste...").isEnabled());
		p.run("Edit", "Paste...");
		// The clipboard holds the 3 selected vertices, and one paste gives 3 + 3 = 6.
		assertEquals(6, vertices());
	}

	@Test
	public void aRefusedPasteLeavesTheModelUnchanged() throws Exception {
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		select("c1");
		// the concept and its edge, without the relation at the edge's other end
		SwingUtilities.invokeAndWait(() -> graph.addSelectionCells(DefaultGraphModel.getEdges(graph.getModel(), graph.getSelectionCells()).toArray()));
		p.run("Edit", "Copy");
		int roots = graph.getModel().getRootCount();
		p.run("Edit", "Paste...");
		assertEquals(Arrays.asList("Unable to paste elements from clipboard"), p.dialogs);
		// After the dialog, the model's root count is unchanged, so nothing from the refused paste
		// was added.
		assertEquals(roots, graph.getModel().getRootCount());
	}

	@Test
	public void cutAndDeleteTakeTheEdgesAndOneUndoBringsThemBack() throws Exception {
		select("c1");
		p.run("Edit", "Cut");
		// Cutting c1 leaves 2 of 3 vertices and 1 of 2 edges, and one undo restores both counts.
		// Delete is then checked the same way.
		assertEquals(2, vertices());
		assertEquals(1, editor.getAllEdges().size());
		assertTrue("Undo enabled by Cut", p.action("Edit", "Undo").isEnabled());
		p.run("Edit", "Undo");
		assertEquals(3, vertices());
		assertEquals(2, editor.getAllEdges().size());
		select("c1");
		key(KeyEvent.VK_DELETE, 0);
		assertEquals(2, vertices());
		assertEquals(1, editor.getAllEdges().size());
		assertTrue("Undo enabled by Delete", p.action("Edit", "Undo").isEnabled());
		p.run("Edit", "Undo");
		assertEquals(3, vertices());
		assertEquals(2, editor.getAllEdges().size());
	}

	@Test
	public void cutThenPasteMoves() throws Exception {
		PasteAction.setPaste(false);
		p.run("Edit", "Select all");
		p.run("Edit", "Cut");
		// Cutting everything leaves no vertex, and the paste brings all 3 back.
		assertEquals(0, vertices());
		assertTrue("Paste enabled by Cut", p.action("Edit", "Paste...").isEnabled());
		p.run("Edit", "Paste...");
		assertEquals(3, vertices());
		PasteAction.setPaste(false);
		p.run("Edit", "Select all");
		key(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(0, vertices());
		assertTrue("Paste enabled by Ctrl+X", p.action("Edit", "Paste...").isEnabled());
	}
}
