/*
 * Runs items of the main window menus on the sample project, loaded into a temporary folder before
 * each test. The items cover opening a project by URL, searching a type, bringing back a closed
 * view and saving the layout, zooming, and inserting and grouping. Dialogs are answered by run,
 * which passes each opened dialog to a handler while the fixture's answering flag is off. Graph
 * tests open and select g1 first through editF1, and checks read the model, the selection, the
 * docking views and the editor cells.
 */
package tallatec.appli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallatec.action.editor.EditorPopupTest.find;
import static tallatec.action.editor.EditorPopupTest.item;

import tallatec.action.ProgramFixture;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.TypeView;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.infonode.docking.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Open, Search type, View and Graph menus of the displayed program, on the sample project.
 */
public class MainWindowJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	/**
	 * The file the project was loaded from, reopened by URL in the open test.
	 */
	private File file;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		file = p.load(tmp.getRoot());
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	/** Runs an item of the main menu, the dialog it opens being handled by answer */
	private void run(Consumer<JDialog> answer, String... path) throws Exception {
		// answer must not be null here, since every dialog that opens is passed to it, unlike the
		// popup helper of EditorPopupTest.
		AWTEventListener l = e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
				answer.accept((JDialog) e.getSource());
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.WINDOW_EVENT_MASK);
		// Off only for this run; it is restored, and the listener removed, in finally even when
		// the menu run fails.
		p.answering = false;
		try {
			p.run(path);
		} finally {
			p.answering = true;
			Toolkit.getDefaultToolkit().removeAWTEventListener(l);
		}
	}

	private TallatecEditor editF1() throws Exception {
		TallatecEditor[] ed = new TallatecEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			ed[0] = p.pEnv.editGraph("g1");
			p.pEnv.selectGraphEditor("g1");
		});
		return ed[0];
	}

	@Test
	public void openReadsAProjectFromAnUrl() throws Exception {
		// Closing with NO_OPTION as the prepared answer leaves the project closed for the open
		// attempts.
		p.run(new Object[] { JOptionPane.NO_OPTION }, "File", "Close");
		// a cancel in the file chooser, as Escape gives, opens nothing
		run(d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.cancelSelection();
		}, "File", "Open...");
		// Cancelling in the chooser leaves the project closed.
		assertTrue(p.pEnv.isClosed());
		run(d -> {
			// The second tab of the Open dialog takes a URL; the file's URI string goes in its
			// text field.
			JTabbedPane tabs = find(d, JTabbedPane.class);
			tabs.setSelectedIndex(1);
			find(tabs.getComponentAt(1), JTextField.class).setText(file.toURI().toString());
			item(d, "Open").doClick();
		}, "File", "Open...");
		assertNotNull(p.pEnv.getGraphHierarchy().searchById("g1"));
		// After reopening, ct1 carries the label Person again.
		assertEquals("Person", p.pEnv.getConceptTypeHierarchy().searchById("ct1").getPropertyValue("LABEL"));
	}

	@Test
	public void searchTypeSelectsItInItsTreeAndHierarchy() throws Exception {
		run(d -> {
			// The third menu level picks concept types as the kind searched; the dialog gets City.
			find(d, JTextField.class).setText("City");
			item(d, "OK").doClick();
		}, "Edit", "Search type...", "concept type");
		HierarchyProperty ct = p.pEnv.getConceptTypeHierarchy();
		TypeView view = (TypeView) p.pEnv.getViewHandler().getTypeView(2);
		assertSame(ct.searchById("ct2"), ((HierarchyProperty.HNode) view.getTree().getSelectionPath().getLastPathComponent()).cog);
		TallatecEditor editor = p.pEnv.getCurrentEditor();
		// The search makes the concept type editor current and selects ct2 alone in it.
		assertSame(p.pEnv.getConceptTypeEditor(), editor);
		assertEquals(Arrays.asList(ct.searchById("ct2")), editor.getSelectedObjects());
	}

	@Test
	public void showViewBringsBackAClosedViewAndTheLayoutIsSaved() throws Exception {
		View errors = p.pEnv.getViewHandler().getErrorView();
		// Closing detaches the view from any root window, which the null check confirms.
		SwingUtilities.invokeAndWait(() -> errors.close());
		assertNull(errors.getRootWindow());
		// The third menu of the bar holds Show view, whose items are named by view title.
		JMenu view = ((JFrame) p.pEnv.getFrame()).getJMenuBar().getMenu(2);
		SwingUtilities.invokeAndWait(() -> item(item(view, "Show view"), errors.getTitle()).doClick());
		// the view is docked once the menu action is done
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNotNull(errors.getRootWindow());

		String home = System.getProperty("user.home");
		// user.home points at the temporary folder while the layout is saved, so tallatec.prefs is
		// written there; the old value comes back in finally.
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			p.run("View", "Save current layout");
		} finally {
			System.setProperty("user.home", home);
		}
		assertTrue(new File(tmp.getRoot(), "tallatec.prefs").length() > 0);
	}

	@Test
	public void zoomOutShrinksAScaleTooLargeToZoomIn() throws Exception {
		TallatecEditor editor = editF1();
		// At scale 12, Zoom in leaves the scale unchanged, while Zoom out divides it by 1.3,
		// giving about 9.23.
		SwingUtilities.invokeAndWait(() -> editor.setScale(12));
		p.run("View", "Zoom in");
		assertEquals(12, editor.getScale(), 0.001);
		p.run("View", "Zoom out");
		assertEquals(12 / 1.3, editor.getScale(), 0.001);
	}

	@Test
	public void insertVertexMenuThenGroupNestsTheNewConcept() throws Exception {
		TallatecEditor editor = editF1();
		// The first item of the fourth menu is a submenu whose listeners fill it when it is
		// selected.
		JMenu insert = (JMenu) ((JFrame) p.pEnv.getFrame()).getJMenuBar().getMenu(3).getMenuComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			// No real selection happens in the test, so menuSelected is sent to each listener
			// directly to fill the items.
			for (MenuListener l : insert.getMenuListeners())
				l.menuSelected(new MenuEvent(insert));
		});
		Vector<String> items = new Vector<String>();
		for (Component c : insert.getMenuComponents())
			items.add(((JMenuItem) c).getText());
		assertEquals(Arrays.asList("Insert concept", "Insert relation"), items);
		// Copies of the vertex list, so the difference finds only what the click added.
		Vector before = new Vector(editor.getAllVertices());
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) insert.getMenuComponent(0)).doClick());
		Vector added = new Vector(editor.getAllVertices());
		added.removeAll(before);
		assertEquals(1, added.size());
		// The first item, Insert concept, adds one vertex, of nature 1.
		assertEquals(1, ((CGObject) added.get(0)).getNature());

		CGObject concept = (CGObject) added.get(0);
		SwingUtilities.invokeAndWait(() -> editor.select(concept));
		p.run("Graph", "Group");
		added = new Vector(editor.getAllVertices());
		// Removing the earlier vertices and the concept leaves only the vertex that Group made.
		added.removeAll(before);
		added.remove(concept);
		assertEquals(1, added.size());
		CGObject nested = (CGObject) added.get(0);
		assertEquals(5, nested.getNature());
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		// Group nests the concept: its cell's parent in the graph model is the new vertex's cell.
		assertSame(graph.getGraphCell(nested), graph.getModel().getParent(graph.getGraphCell(concept)));
	}
}
