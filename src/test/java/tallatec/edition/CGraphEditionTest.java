/*
 * Tests editors on fact graph g1 of the sample project, reloaded before each test. They open g1,
 * insert and connect cells through the Swing graph, and edit a concept in place, then undo and
 * redo through the main toolbar. They also save edits directly or when a view closes, and show a
 * selection of g1 in a reduced editor. Closing a view saves first, and a failing save aborts the
 * close.
 */
package tallatec.edition;

import static org.junit.Assert.*;

import tallatec.action.editor.RedoAction;
import tallatec.action.editor.UndoAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.EditInPlaceManager;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.ProjectTreeTest;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.text.JTextComponent;

import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.View;

import org.junit.Before;
import org.junit.Test;

public class CGraphEditionTest {

	ProjectEnvironment pEnv;

	CGObject g1;

	/**
	 * Scans in order and returns the first object with the given id, or null when none matches.
	 * Every element is cast to CGObject. HEditionTest also uses it.
	 */
	public static CGObject byId(Vector objects, String id) {
		for (Object o : objects) {
			if (id.equals(((CGObject) o).getId()))
				return (CGObject) o;
		}
		return null;
	}

	/**
	 * The sample is reloaded before every test, so edits made by one test never reach another.
	 */
	@Before
	public void setUp() throws Exception {
		pEnv = ProjectTreeTest.load();
		g1 = pEnv.getGraphHierarchy().searchById("g1");
	}

	/**
	 * Sample g1 holds concepts c1 and c2 and relation r1, joined by two edges.
	 */
	private void assertSampleCells(TallatecEditor editor) {
		assertNotNull(byId(editor.getAllVertices(), "c1"));
		assertNotNull(byId(editor.getAllVertices(), "c2"));
		assertNotNull(byId(editor.getAllVertices(), "r1"));
		assertEquals(2, editor.getAllEdges().size());
	}

	@Test
	public void opensFactGraphWithItsCells() {
		assertNotNull(g1.getProperty("COREF"));
		assertSampleCells(pEnv.editGraph(g1, true));
	}

	@Test
	public void opensAndSavesFactGraphWithoutCoref() throws Exception {
		// Without COREF, opening and saving must still work, and the inserted concept must reach
		// the graph's GRAPH_PROPERTY.
		g1.removeProperty("COREF");
		TallatecEditor editor = pEnv.editGraph(g1, true);
		assertSampleCells(editor);
		CGObject concept = editor.insertVertex(1, null);
		pEnv.saveEditions();
		assertNotNull(((SGGraphProperty) g1.getProperty("GRAPH_PROPERTY")).searchConceptById(concept.getId()));
	}

	@Test
	public void closeAbortedBySaveSavesOnTheNextClose() throws Exception {
		TallatecEditor editor = pEnv.editGraph(g1, true);
		CGObject concept = editor.insertVertex(1, null);
		View view = pEnv.getViewHandler().getEditionView("g1");
		CGObjectProperty graphs = pEnv.getGraphSet().getProperty("GRAPH_HIERARCHY");
		// With the hierarchy property removed, the save on close fails, and the view must stay
		// open. Once the property is restored, the next close saves the concept and unregisters
		// the editor.
		pEnv.getGraphSet().removeProperty("GRAPH_HIERARCHY");
		try {
			view.closeWithAbort();
			fail("a failing save keeps the window open");
		} catch (OperationAbortedException e) {
		}
		pEnv.getGraphSet().addProperty(graphs);
		view.closeWithAbort();
		assertNull(pEnv.getEditionManager().getEditor("g1"));
		assertNotNull(((SGGraphProperty) g1.getProperty("GRAPH_PROPERTY")).searchConceptById(concept.getId()));
	}

	@Test
	public void insertsAndConnectsThroughFactories() {
		TallatecEditor editor = pEnv.editGraph(g1, true);
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		// Kind 1 yields a concept of nature 1 and kind 2 a relation of nature 3, as asserted
		// below.
		CGObject concept = editor.insertVertex(1, new java.awt.Point(300, 200));
		CGObject relation = editor.insertVertex(2, new java.awt.Point(300, 300));
		assertEquals(1, concept.getNature());
		assertEquals(3, relation.getNature());
		// Linking the relation's port to the concept's port adds a third edge, last in
		// getAllEdges. Only the edge's ends are checked, not its direction.
		graph.connect(graph.getPortForCell(graph.getGraphCell(relation)),
				graph.getPortForCell(graph.getGraphCell(concept)));
		assertEquals(3, editor.getAllEdges().size());
		CGObjectConnection cnx = (CGObjectConnection) editor.getAllEdges().lastElement();
		assertTrue(cnx.getSource() == relation || cnx.getTarget() == relation);
		assertTrue(cnx.getSource() == concept || cnx.getTarget() == concept);
	}

	@Test
	public void editsConceptInPlaceThenUndoesAndRedoes() {
		TallatecEditor editor = pEnv.editGraph(g1, true);
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		CGObject c1 = byId(editor.getAllVertices(), "c1");
		Object cell = graph.getGraphCell(c1);
		graph.setSelectionCell(cell);
		// a click on the edit button, at the top-left corner of the vertex
		Rectangle2D bounds = graph.getCellBounds(cell);
		// The cell is selected first. The release is sent, 2 pixels inside the top-left corner of
		// its bounds, only to EditInPlaceManager listeners, and must start editing.
		MouseEvent click = new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0,
				(int) bounds.getX() + 2, (int) bounds.getY() + 2, 1, false);
		for (MouseListener l : graph.getMouseListeners()) {
			if (l instanceof EditInPlaceManager)
				l.mouseReleased(click);
		}
		assertTrue(graph.isEditing());
		Vector<Component> fields = new Vector<Component>();
		// find collects components in pre-order. The test takes index 0 as the text to change and
		// index 2 as the OK button.
		find(graph, fields);
		((JTextComponent) fields.get(0)).setText("City");
		((AbstractButton) fields.get(2)).doClick();

		assertFalse(graph.isEditing());
		// The first type label of c1 goes from Person to City. Undo must restore Person, and redo
		// must bring City back.
		assertEquals("City", c1.getType().getTypes().iterator().next().getPropertyValue("LABEL"));
		// made once the edit is done, as the graph's focus coming back refreshes them
		Action[] undoRedo = undoRedoOfToolBar();
		assertTrue(undoRedo[0].isEnabled());
		undoRedo[0].actionPerformed(null);
		assertEquals("Person", c1.getType().getTypes().iterator().next().getPropertyValue("LABEL"));
		assertTrue(undoRedo[1].isEnabled());
		undoRedo[1].actionPerformed(null);
		assertEquals("City", c1.getType().getTypes().iterator().next().getPropertyValue("LABEL"));
	}

	/** Returns the Undo and Redo actions of a new main toolbar, refreshed as the editors change. */
	private Action[] undoRedoOfToolBar() {
		Action[] actions = new Action[2];
		// A new main toolbar is built, and its Undo and Redo actions are picked out by their
		// classes. Either slot stays null if no button holds that action.
		for (Component button : pEnv.getActionManager().createMainToolBar(pEnv).getComponents()) {
			if (button instanceof AbstractButton && ((AbstractButton) button).getAction() instanceof UndoAction)
				actions[0] = ((AbstractButton) button).getAction();
			if (button instanceof AbstractButton && ((AbstractButton) button).getAction() instanceof RedoAction)
				actions[1] = ((AbstractButton) button).getAction();
		}
		// Refreshes the actions' enabled states from the editors as they stand after the edit.
		pEnv.updateActions();
		return actions;
	}

	/** Collects the text area, the text field and the OK button of the cell editor. */
	private static void find(Container c, Vector<Component> found) {
		// Recurses into every container, so fields nested in panels of the cell editor are found.
		for (Component child : c.getComponents()) {
			if (child instanceof JTextComponent
					|| (child instanceof AbstractButton && "OK".equals(((AbstractButton) child).getText())))
				found.add(child);
			if (child instanceof Container)
				find((Container) child, found);
		}
	}

	@Test
	public void opensReducedGraph() {
		// The selection maps concept ids to the concepts taken from g1's GRAPH_PROPERTY.
		Hashtable selection = new Hashtable();
		selection.put("c2", ((SGGraphProperty) g1.getProperty("GRAPH_PROPERTY")).searchConceptById("c2"));
		TallatecEditor editor = pEnv.editReducedGraph(g1, false, selection);
		// The reduced editor is registered under the graph id followed by "(r)", here "g1(r)".
		assertSame(editor, pEnv.getEditionManager().getEditor("g1(r)"));
		assertEquals(1, editor.getAllVertices().size());
		assertNotNull(byId(editor.getAllVertices(), "c2"));
		// another selection of the same graph is shown in place of the first one
		selection.clear();
		selection.put("c1", ((SGGraphProperty) g1.getProperty("GRAPH_PROPERTY")).searchConceptById("c1"));
		// A second selection of g1 must be found under the same "g1(r)" key and show c1.
		editor = pEnv.editReducedGraph(g1, false, selection);
		assertSame(editor, pEnv.getEditionManager().getEditor("g1(r)"));
		assertNotNull(byId(editor.getAllVertices(), "c1"));
	}
}
