/*
 * Runs commands of the main Graph and Tools menus on graph g1 of the sample project, plus a repair
 * offered by the popup of the error table. Each test builds a fixture, and editF1 loads the
 * project into a temporary folder and opens and selects g1 on the event thread before any menu is
 * run through the fixture. The redundant-arc test instead restores a modified copy of the sample,
 * acts through the error view, and checks the hierarchy after saving the editions.
 */
package tallatec.action.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import tallatec.action.ProgramFixture;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Graph and Tools menus of the displayed program, and the repair actions of the Errors view.
 */
public class GraphAndToolsMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	private TallatecEditor editor;

	@Before
	public void setUp() throws Exception {
		// Loading is left to each test, since one test restores its own project text instead.
		p = new ProgramFixture();
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	/**
	 * The editor is kept in a field, set on the event thread, for later assertions.
	 */
	private void editF1() throws Exception {
		p.load(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> {
			editor = p.pEnv.editGraph("g1");
			p.pEnv.selectGraphEditor("g1");
		});
	}

	@Test
	public void expandAndCollapseShowAndHideTheNestedCells() throws Exception {
		editF1();
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		Object[] inner = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			// A nested vertex at (300, 200) gets a new vertex grouped into it; the inner cell is
			// read on the event thread and carried out through an array.
			CGObject nested = editor.insertVertex(3, new Point(300, 200));
			Vector v = new Vector();
			v.add(editor.insertVertex(1, new Point(320, 230)));
			editor.group(nested, v);
			editor.select(nested);
			inner[0] = graph.getGraphCell((CGObject) v.get(0));
		});
		// Grouping leaves the inner cell hidden until Expand.
		assertFalse(graph.getGraphLayoutCache().isVisible(inner[0]));
		p.run("Graph", "Expand");
		assertTrue(graph.getGraphLayoutCache().isVisible(inner[0]));
		p.run("Graph", "Collapse");
		assertFalse(graph.getGraphLayoutCache().isVisible(inner[0]));
	}

	@Test
	public void exportWritesPngJpgAndEps() throws Exception {
		editF1();
		// Each entry pairs an extension with the characters the written file must begin with.
		String[][] formats = { { "png", "\u0089PNG" }, { "jpg", "\u00ff\u00d8\u00ff" }, { "eps", "%!PS-Adobe" } };
		for (String[] f : formats) {
			File file = new File(tmp.getRoot(), "f1." + f[0]);
			// Only the extension changes between runs, so it alone decides which header is
			// expected; the file goes to the fixture as the answer to the export.
			p.run(new Object[] { file }, "Tools", "Export image");
			byte[] head = Files.readAllBytes(file.toPath());
			// ISO-8859-1 maps each byte to the char of the same value, so bytes above 127 compare
			// directly with the escaped chars.
			assertEquals(f[1], new String(head, 0, f[1].length(), "ISO-8859-1"));
		}
	}

	@Test
	public void transitiveReductionRemovesTheRedundantArcsOfControl() throws Exception {
		String xml;
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// resource.
		try (InputStream in = getClass().getResourceAsStream("/sample.cogxml")) {
			xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// City becomes a kind of Person, so Top -> City is implied
		SwingUtilities.invokeAndWait(() -> p.tallatec.restore(xml.replace("<order id1=\"ct2\" id2=\"ct0\"/>",
				"<order id1=\"ct2\" id2=\"ct0\"/><order id1=\"ct2\" id2=\"ct1\"/>")));
		HierarchyProperty h = p.pEnv.getConceptTypeHierarchy();
		// The added order makes exactly one edge transitive.
		assertEquals(1, h.getTransitiveEdges().size());
		CGObjectConnection redundant = (CGObjectConnection) h.getTransitiveEdges().get(0);

		// Column 2 of the error table holds the message and column 1 the place it belongs to.
		JTable table = EditorPopupTest.find(p.pEnv.getViewHandler().getErrorView().getComponent(), JTable.class);
		int row = 0;
		// Scans down to the first row of a redundant-arc message.
		while (!((String) table.getValueAt(row, 2)).startsWith("Redundant arc"))
			row++;
		assertEquals("Concept types hierarchy", table.getValueAt(row, 1));
		int r = row;
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(r, r);
			Rectangle cell = table.getCellRect(r, 2, true);
			// A right-button release flagged as popup trigger, 5 pixels inside the message cell,
			// opens the table's popup; its item is clicked in the same task, while the popup is
			// showing.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK,
					cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
			EditorPopupTest.showingItem("Remove all redundant arcs").doClick();
		});
		// The arc leaves the concept type editor at once, but the hierarchy itself changes only
		// with saveEditions.
		assertFalse(p.pEnv.getConceptTypeEditor().getAllEdges().contains(redundant));
		p.pEnv.saveEditions();
		assertEquals(0, h.getTransitiveEdges().size());
		// Three orders become two: the implied one is gone and nothing else.
		assertEquals(2, h.getEdges().size());
	}
}
