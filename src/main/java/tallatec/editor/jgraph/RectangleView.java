package tallatec.editor.jgraph;

import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;

/**
 * The view of a vertex drawn as a rectangle.
 */
public class RectangleView extends TallatecVertexView {

	/** One renderer is shared by every rectangle vertex. */
	protected static final TallatecVertexRenderer rectangleRenderer = new RectangleRenderer();

	public RectangleView(TallatecGraphCell cell) {
		super(cell);
	}

	/**
	 * Every rectangle vertex paints through this one static renderer.
	 */
	public CellViewRenderer getRenderer() {
		return rectangleRenderer;
	}

	/**
	 * Draws the vertex as JGraph does, then its marks.
	 */
	public static class RectangleRenderer extends TallatecVertexRenderer {
		public void paint(Graphics g) {
			super.paint(g);
			// The marks come after the superclass paint so they lie on top of the label and
			// border.
			paintDecorations((Graphics2D) g);
		}
	}
}
