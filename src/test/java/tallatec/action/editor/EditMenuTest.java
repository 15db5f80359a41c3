package tallatec.action.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import tallatec.action.ProgramFixture;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.model.CGObject;

import javax.swing.SwingUtilities;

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

	private int vertices() {
		return editor.getAllVertices().size();
	}

	@Test
	public void selectAllSelectsEveryCell() throws Exception {
		p.run("Edit", "Select all");
		assertEquals(editor.getAll().size(), editor.getSelectedObjects().size());
	}

	@Test
	public void undoThenRedoRestoresAnEdit() throws Exception {
		SwingUtilities.invokeAndWait(() -> editor.remove((CGObject) editor.getAllVertices().get(0)));
		assertEquals(2, vertices());
		p.run("Edit", "Undo");
		assertEquals(3, vertices());
		p.run("Edit", "Redo...");
		assertEquals(2, vertices());
	}

	@Test
	public void copyThenPasteDuplicates() throws Exception {
		p.run("Edit", "Select all");
		p.run("Edit", "Copy");
		p.run("Edit", "Paste...");
		assertEquals(6, vertices());
	}

	@Test
	public void cutThenPasteMoves() throws Exception {
		p.run("Edit", "Select all");
		p.run("Edit", "Cut");
		assertEquals(0, vertices());
		p.run("Edit", "Paste...");
		assertEquals(3, vertices());
	}
}
