/*
 * Drives the editor of graph g1 with synthetic mouse and key events on the event thread. A right
 * click beside concept c1 opens a popup whose Pin item sets PINNED on c1. Escape on the focused
 * graph must pass without throwing. A left click at the vertex's top-left corner starts in-place
 * editing, whose components must paint. setUp rebuilds the program in a temporary folder and looks
 * up the graph component and c1; tearDown disposes the program.
 */
package tallatec.editor.jgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import tallatec.action.ProgramFixture;
import tallatec.action.editor.EditorPopupTest;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mouse in the editor of the fact graph F1 of the displayed program: its popup menu and its
 * in-place cell editor.
 */
public class GraphEditorPopupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	private TallatecJGraph graph;

	private CGObject c1;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		p.load(tmp.getRoot());
		// the editor and its component are built on the event thread, and c1 is picked out of the
		// editor's vertices by id.
		SwingUtilities.invokeAndWait(() -> {
			TallatecEditor editor = p.pEnv.editGraph("g1");
			p.pEnv.selectGraphEditor("g1");
			graph = (TallatecJGraph) editor.getComponent();
			for (Object o : editor.getAllVertices())
				if (((CGObject) o).getId().equals("c1"))
					c1 = (CGObject) o;
		});
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	/**
	 * Sends a press or release straight to the graph. For the right button it sets
	 * BUTTON3_DOWN_MASK and the popup-trigger flag, so the graph sees a popup gesture. Any other
	 * button gets no modifier mask, and the click count is always 1.
	 */
	private void mouse(int id, int button, int x, int y) {
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0;
		graph.dispatchEvent(new MouseEvent(graph, id, 0, mask, x, y, 1, button == MouseEvent.BUTTON3, button));
	}

	@Test
	public void theConceptRightClickedIsPinnedFromItsMenu() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// toScreen converts the rectangle it is given, so a clone keeps the stored cell bounds
			// as they are.
			Rectangle2D r = graph.toScreen((Rectangle2D) graph.getCellBounds(graph.getGraphCell(c1)).clone());
			mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, (int) r.getCenterX() + 10, (int) r.getCenterY());
			mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, (int) r.getCenterX() + 10, (int) r.getCenterY());
			// the item is found in the menu now showing and clicked on the event thread; PINNED is
			// read only after invokeAndWait returns.
			JMenuItem pin = EditorPopupTest.showingItem("Pin");
			assertTrue(pin.isEnabled());
			pin.doClick();
		});
		assertEquals(Boolean.TRUE, c1.getPropertyValue("PINNED"));
	}

	@Test
	public void escapeCancelsTheGestureQuietly() throws Exception {
		// focus is requested in one event-thread task and checked in a later one, so the queued
		// focus events are handled in between.
		SwingUtilities.invokeAndWait(graph::requestFocusInWindow);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(graph.hasFocus());
			graph.dispatchEvent(new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		});
	}

	@Test
	public void theInPlaceEditorOfAConceptPaints() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// a click on the edit button, at the top-left corner of the vertex
			Rectangle2D r = graph.toScreen((Rectangle2D) graph.getCellBounds(graph.getGraphCell(c1)).clone());
			mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, (int) r.getX() + 2, (int) r.getY() + 2);
			mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, (int) r.getX() + 2, (int) r.getY() + 2);
			assertTrue(graph.isEditing());
			// painting into an offscreen 400 by 300 image needs no visible window; the test passes
			// when every child component paints without throwing.
			BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			for (Component editor : graph.getComponents())
				editor.paint(image.getGraphics());
		});
	}
}
