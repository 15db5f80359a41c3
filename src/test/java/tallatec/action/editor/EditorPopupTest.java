/*
 * Drives the popup menus that the project environment builds for objects in graph and hierarchy
 * editors, on the sample project loaded afresh into a temporary folder for each test. A test opens
 * an editor through edit or editHierarchy. Then popup builds the menu for one object, walks a path
 * of item texts with item, and clicks the last one on the event dispatch thread. Dialogs opened by
 * the click are answered by a handler fed from a window-opened listener, and the handler reaches
 * their fields and buttons with find and item. Assertions then read the editor selection, the type
 * tree or the model objects.
 */
package tallatec.action.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import tallatec.action.ProgramFixture;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.TypeView;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The popup menu of the graph and hierarchy editors, on the sample project.
 */
public class EditorPopupTest {
	/**
	 * Gives the fixture a fresh folder to load into; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	/**
	 * The concept type hierarchy of the loaded project, read once per test after load; tests look
	 * types up in it by id and by label.
	 */
	private HierarchyProperty ct;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		p.load(tmp.getRoot());
		ct = p.pEnv.getConceptTypeHierarchy();
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	/** The first component of a type in a component tree, menus included */
	public static <T> T find(Component c, Class<T> type) {
		// Depth-first search in child order, with the node itself checked first; returns null when
		// nothing matches.
		if (type.isInstance(c))
			return type.cast(c);
		// A JMenu keeps its items in its popup menu rather than as its children, so
		// getMenuComponents is walked for it; a component that is not a container has nothing to
		// walk.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T t = find(child, type);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The button or menu item of a given text in a component tree */
	public static AbstractButton item(Component c, String text) {
		// Same walk as find, matching exact button text; a null component has no children, so null
		// passed in gives null back, which lets popup chain calls along a path.
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			AbstractButton b = item(child, text);
			if (b != null)
				return b;
		}
		return null;
	}

	/** The menu item of a given text in a shown popup */
	public static JMenuItem showingItem(String text) {
		// A popup may sit in its own window or in a frame's layered pane, so every window is
		// searched; only the first match in each window is checked, and it counts only while
		// showing.
		for (Window w : Window.getWindows()) {
			AbstractButton b = item(w, text);
			if (b instanceof JMenuItem && b.isShowing())
				return (JMenuItem) b;
		}
		return null;
	}

	/** Runs a popup item of an object, the dialogs it opens being handled by answer, if given */
	private void popup(TallatecEditor ed, CGObject cog, Consumer<JDialog> answer, String... path) throws Exception {
		// Hears window events from the whole toolkit while the item runs and hands each opened
		// dialog to answer. If the dialog is modal, doClick does not return until it closes, so
		// answer has to close it itself, as the tests do with OK.
		AWTEventListener l = e -> {
			if (answer != null && e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
				answer.accept((JDialog) e.getSource());
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.WINDOW_EVENT_MASK);
		// answering is false only while a handler is given; the finally block sets it back to true
		// and removes the listener even if the click or an assertion throws, so neither carries
		// over to later tests.
		p.answering = answer == null;
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Building and clicking happen in one event-thread task, so the menu is never
				// shown; its items are reached through the component tree instead.
				Component c = p.pEnv.createPopupMenu(ed, cog, null, null, new Point(10, 10));
				// Each name is searched inside the component found for the previous one; once a
				// name is missing c becomes null and stays null, so for the path Concept type,
				// Change by name... the assertion message names the last entry whichever step
				// failed.
				for (String name : path)
					c = item(c, name);
				assertNotNull(path[path.length - 1], c);
				((AbstractButton) c).doClick();
			});
		} finally {
			p.answering = true;
			Toolkit.getDefaultToolkit().removeAWTEventListener(l);
		}
	}

	/**
	 * For items that open no dialog; answering stays true.
	 */
	private void popup(TallatecEditor ed, CGObject cog, String... path) throws Exception {
		popup(ed, cog, null, path);
	}

	private TallatecEditor edit(String graph) throws Exception {
		// A one-element array carries the editor out of the lambda, which cannot assign a local;
		// invokeAndWait returns only after the editor is opened on the event thread.
		TallatecEditor[] ed = new TallatecEditor[1];
		SwingUtilities.invokeAndWait(() -> ed[0] = p.pEnv.editGraph(graph));
		return ed[0];
	}

	private TallatecEditor editHierarchy(int type) throws Exception {
		TallatecEditor[] ed = new TallatecEditor[1];
		SwingUtilities.invokeAndWait(() -> ed[0] = p.pEnv.editHierarchy(type));
		return ed[0];
	}

	/**
	 * Linear search of a raw vector by id; each element is cast to CGObject, and null comes back
	 * when no id matches.
	 */
	private static CGObject byId(Vector v, String id) {
		for (Object o : v)
			if (((CGObject) o).getId().equals(id))
				return (CGObject) o;
		return null;
	}

	@Test
	public void showParentsAndChildrenSelectTheDirectTypes() throws Exception {
		TallatecEditor ed = editHierarchy(2);
		popup(ed, ct.searchById("ct1"), "Show parents");
		// Show parents on ct1 selects exactly its direct parent, ct0.
		assertEquals(Arrays.asList(ct.searchById("ct0")), ed.getSelectedObjects());
		popup(ed, ct.searchById("ct0"), "Show children");
		// Both children of ct0 are selected; comparing sets makes the order of selection
		// irrelevant.
		assertEquals(new HashSet<Object>(Arrays.asList(ct.searchById("ct1"), ct.searchById("ct2"))),
				new HashSet<Object>(ed.getSelectedObjects()));
	}

	@Test
	public void showInTreeSelectsTheTypeInItsView() throws Exception {
		TallatecEditor ed = edit("g1");
		// c2 is a concept of g1; its Concept type submenu reveals its type in the type tree.
		popup(ed, byId(ed.getAllVertices(), "c2"), "Concept type", "Show element in tree");
		TypeView view = (TypeView) p.pEnv.getViewHandler().getTypeView(2);
		assertEquals(1, view.getTree().getSelectionCount());
		// The single selected tree path ends in the node of ct2, compared by identity.
		assertSame(ct.searchById("ct2"), ((HierarchyProperty.HNode) view.getTree().getSelectionPath().getLastPathComponent()).cog);
	}

	@Test
	public void changeOfTypeRelabelsTheConcept() throws Exception {
		TallatecEditor ed = edit("g1");
		CGObject c1 = byId(ed.getAllVertices(), "c1");
		// The dialog's first text field receives the new type name before OK is clicked.
		popup(ed, c1, d -> {
			find(d, JTextField.class).setText("City");
			item(d, "OK").doClick();
		}, "Concept type", "Change by name...");
		// The graph cell is fetched after the change, and its text must equal the concept's, so
		// the view was refreshed as well as the model.
		Object cell = ((TallatecJGraph) ed.getComponent()).getGraphCell(c1);
		assertTrue(c1.displayText(), c1.displayText().startsWith("City"));
		assertEquals(c1.displayText(), cell.toString());
	}

	@Test
	public void renamedTypeIsFoundByItsNewLabelAndShownUnderIt() throws Exception {
		// g1 is opened first so the rename can be checked in an editor other than the hierarchy's.
		TallatecEditor graph = edit("g1");
		TallatecEditor ed = editHierarchy(2);
		CGObject person = ct.searchById("ct1");
		TallatecJGraph jgraph = (TallatecJGraph) ed.getComponent();
		// Editing the label of ct1's cell in the hierarchy editor renames the type from Person to
		// Human.
		SwingUtilities.invokeAndWait(() -> jgraph.getGraphLayoutCache().valueForCellChanged(jgraph.getGraphCell(person), "Human"));
		assertSame(person, ct.searchByLabel("Human"));
		assertEquals(null, ct.searchByLabel("Person"));
		CGObject c1 = byId(graph.getAllVertices(), "c1");
		// The concept c1 in the other open editor shows Human in both its model text and its cell.
		assertTrue(c1.displayText(), c1.displayText().startsWith("Human"));
		assertEquals(c1.displayText(), ((TallatecJGraph) graph.getComponent()).getGraphCell(c1).toString());
	}

	@Test
	public void proposeSignatureOffersTheTypesTheRelationsUse() throws Exception {
		TallatecEditor ed = editHierarchy(4);
		CGObject livesIn = p.pEnv.getRelationTypeHierarchy().searchById("rt1");
		// Both arguments of rt1 start at ct0, the parent of ct1 and ct2 in the sample.
		Vector top = new Vector(Arrays.asList(ct.searchById("ct0"), ct.searchById("ct0")));
		livesIn.addProperty(new SignatureProperty(top));
		List<List<Object>> offered = new ArrayList<List<Object>>();
		popup(ed, livesIn, d -> {
			collect(d, offered);
			item(d, "OK").doClick();
		}, "Propose signature...");
		// One list per argument, in component order: the first offers only ct1, the second only
		// ct2.
		assertEquals(Arrays.asList(Arrays.asList(ct.searchById("ct1")), Arrays.asList(ct.searchById("ct2"))), offered);
		SignatureProperty sp = (SignatureProperty) livesIn.getProperty("signature");
		// Signature positions are read from 1, one per argument; OK stored ct1 and ct2 there.
		assertArrayEquals(new Object[] { "ct1", "ct2" }, new Object[] { sp.getTypeIdAt(1), sp.getTypeIdAt(2) });
		// The stored value is a new vector, not the one given above.
		assertNotSame(top, sp.getValue());
	}

	private static void collect(Component c, List<List<Object>> lists) {
		// A JList is read and not searched further; any other container is searched child by
		// child, so lists come out in depth-first order.
		if (c instanceof JList) {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < ((JList) c).getModel().getSize(); i++)
				l.add(((JList) c).getModel().getElementAt(i));
			lists.add(l);
		} else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, lists);
	}

	@Test
	public void insertPatternWithoutPositionsInsertsItAtTheClickPoint() throws Exception {
		// Loads a vocabulary that has patterns; getPath turns the resource URL into a file path.
		p.tallatec.loadVocabulary(getClass().getResource("/full.cogxml").getPath(), null);
		TallatecEditor ed = edit("g1");
		CGObject g2 = byId(ed.getAllVertices(), "g2");
		// The vertices are taken before the click so the new ones can be told apart afterwards; g2
		// is passed both as the object and as the following argument.
		Vector before = ed.getAllVertices();
		// a click at (40, 250) in the nested graph g2, whose type has the pattern pat1
		SwingUtilities.invokeAndWait(() -> ((JMenu) item(p.pEnv.createPopupMenu(ed, g2, g2, null, new Point(40, 250)),
				"Insert pattern")).getItem(0).doClick());
		Vector added = ed.getAllVertices();
		added.removeAll(before);
		// Only the first added vertex is checked: its bounds must start at (40, 250).
		assertEquals(new Point(40, 250), ed.getVertexPosition((CGObject) added.get(0)).getBounds().getLocation());
	}
}
