/*
 * Drives the File menu of the displayed program through ProgramFixture, which answers the
 * program's dialogs from a queue that each run call fills. Each test gets a new fixture and
 * temporary folder, and every window is disposed afterwards. The tests check the bytes written by
 * Save and Save as, the state after Close, that cancelled save prompts keep the project, the
 * vocabulary hierarchy editors, and the control's report on a file with unknown types.
 */
package tallatec.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import tallatec.action.editor.EditorPopupTest;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.model.Vocabulary;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File menu of the displayed program.
 */
public class FileMenuTest {
	/**
	 * A queue of one answer: the first dialog, the save prompt that Close may raise, receives
	 * NO_OPTION. Any later dialog gets no answer and is only hidden.
	 */
	private static final Object[] NO = { JOptionPane.NO_OPTION };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
	}

	@After
	public void tearDown() throws Exception {
		// Disposing every window keeps the dialog watcher and leftover frames from reaching the
		// next test.
		p.dispose();
	}

	@Test
	public void saveReloadAndSaveAs() throws Exception {
		p.load(tmp.getRoot());
		File file = new File(tmp.getRoot(), "saved.cogxml");
		p.pEnv.setCurrentFile(file);
		p.run("File", "Save");
		byte[] saved = Files.readAllBytes(file.toPath());
		assertTrue(new String(saved, "UTF-8").contains("livesIn"));

		// Answering NO closes without a second save, so the file still holds what Save wrote.
		p.run(NO, "File", "Close");
		p.tallatec.loadVocabulary(file.getPath(), null);
		File second = new File(tmp.getRoot(), "second");
		// The chooser is given a name without extension. The asserts require that second.cogxml is
		// written, becomes the current file, and matches the Save output byte for byte.
		p.run(new Object[] { second }, "File", "Save as...");
		File written = new File(tmp.getRoot(), "second.cogxml");
		assertEquals(written, p.pEnv.getCurrentFile());
		assertArrayEquals(saved, Files.readAllBytes(written.toPath()));
	}

	@Test
	public void closeLeavesNoProject() throws Exception {
		p.load(tmp.getRoot());
		p.run(NO, "File", "Close");
		assertTrue(p.pEnv.isClosed());
		assertNull(p.pEnv.getVocabulary());
		assertFalse(p.action("File", "Save").isEnabled());
	}

	@Test
	public void cancelledSavePromptKeepsProjectForNewAndOpen() throws Exception {
		p.load(tmp.getRoot());
		Vocabulary voc = p.pEnv.getVocabulary();
		// Marking the graph set dirty makes New and Open ask about saving first.
		p.pEnv.dirtyGraphSet();
		Object[] cancel = { JOptionPane.CANCEL_OPTION };
		p.run(cancel, "File", "New");
		p.run(cancel, "File", "Open...");
		assertFalse(p.pEnv.isClosed());
		assertSame(voc, p.pEnv.getVocabulary());
		// Each command adds one title to dialogs, and cancelling its prompt keeps both the project
		// and its vocabulary object.
		assertEquals("one save prompt each", 2, p.dialogs.size());

		p.run("File", "Save");
		// After Save, nothing is dirty, so New runs without a prompt and installs a new
		// vocabulary.
		p.run("File", "New");
		assertEquals("no prompt after Save", 2, p.dialogs.size());
		assertNotSame(voc, p.pEnv.getVocabulary());
	}

	@Test
	public void hierarchyEditorOpensForEachType() throws Exception {
		p.load(tmp.getRoot());
		String[] items = { "concept types", "relation types", "nesting types" };
		for (int i = 0; i < items.length; i++) {
			p.run("File", "Edit vocabulary", items[i]);
			// The editor indices follow 2 * i + 2: 2, 4 and 6 for the three items.
			TallatecEditor editor = p.pEnv.getEditionManager().getEditor(2 * i + 2);
			assertNotNull(items[i], editor);
			assertSame(items[i], editor, p.pEnv.getCurrentEditor());
		}
	}

	@Test
	public void conceptAndRelationOfUnknownTypesOpenAndControlListsThemUntyped() throws Exception {
		File file = new File(tmp.getRoot(), "untyped.cogxml");
		try (InputStream in = getClass().getResourceAsStream("/sample.cogxml")) {
			// ct1 becomes ct9 only where " x=" follows it, and a relation r2 of type rt9 is
			// inserted before r1's edge labelled 1, so the file names types ct9 and rt9 that the
			// control must report as untyped.
			Files.write(file.toPath(), new String(in.readAllBytes(), "UTF-8").replace("idType=\"ct1\" x=", "idType=\"ct9\" x=")
					.replace("<edge label=\"1\" rid=\"r1\"", "<relation id=\"r2\" idType=\"rt9\"/><edge label=\"1\" rid=\"r1\"")
					.getBytes("UTF-8"));
		}
		p.run(new Object[] { file }, "File", "Open...");
		p.run("Tools", "Control");
		// The only dialog seen is the chooser of Open..., so Control raised no dialog of its own.
		assertEquals(Arrays.asList("select file or url"), p.dialogs);
		JTable table = EditorPopupTest.find(p.pEnv.getViewHandler().getErrorView().getComponent(), JTable.class);
		String messages = "";
		for (int row = 0; row < table.getRowCount(); row++)
			messages += table.getValueAt(row, 2) + "\n";
		assertTrue(messages, messages.contains("Untyped concept") && messages.contains("Untyped relation"));
	}
}
