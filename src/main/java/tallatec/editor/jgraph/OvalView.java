package tallatec.editor.jgraph;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.border.Border;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;

/**
 * The view of a vertex drawn as an ellipse.
 */
public class OvalView extends TallatecVertexView {

	/** One renderer is shared by every oval vertex. */
	protected static final TallatecVertexRenderer ovalRenderer = new OvalRenderer();

	public OvalView(TallatecGraphCell cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return ovalRenderer;
	}

	/**
	 * Edges end where the line from the centre towards the given point crosses the ellipse.
	 */
	public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {
		// Solves (t·dx/a)² + (t·dy/b)² = 1 along the ray from the centre. For bounds 100×50 at the
		// origin and p = (150,25): dx = 100, dy = 0, t = 1/√4 = 0.5, giving (100,25), the right
		// end.
		Rectangle2D r = getBounds();
		double a = r.getWidth() / 2;
		double b = r.getHeight() / 2;
		double dx = p.getX() - r.getCenterX();
		double dy = p.getY() - r.getCenterY();
		// A point at the centre has no direction, and the formula would divide by zero.
		if (dx == 0 && dy == 0) {
			return new Point2D.Double(r.getCenterX(), r.getCenterY());
		}
		// A zero width or height makes t zero, so the centre is returned.
		double t = 1 / Math.sqrt((dx * dx) / (a * a) + (dy * dy) / (b * b));
		return new Point2D.Double(r.getCenterX() + t * dx, r.getCenterY() + t * dy);
	}

	/**
	 * Fills and outlines an ellipse, then draws the label, the edit button, the fold handle and
	 * the marks over it.
	 */
	public static class OvalRenderer extends TallatecVertexRenderer {
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			// One pixel less, so the outline's right and bottom edges stay inside the component.
			int w = getWidth() - 1;
			int h = getHeight() - 1;
			boolean opaque = isOpaque();
			Border border = getBorder();
			if (opaque) {
				g2.setColor(getBackground());
				if (gradientColor != null && !preview) {
					// A cyclic gradient from the top-left to the bottom-right corner, left out in
					// previews.
					g2.setPaint(new GradientPaint(0, 0, getBackground(), w, h, gradientColor, true));
				}
				g2.fillOval(0, 0, w, h);
			}
			// The rectangle's background and border are left out while the label is drawn.
			setOpaque(false);
			setBorder(null);
			super.paint(g);
			// The state is restored because the static renderer is shared by every oval vertex.
			setOpaque(opaque);
			setBorder(border);
			if (bordercolor != null) {
				g2.setColor(bordercolor);
				// At least one pixel wide, even when borderWidth is 0.
				g2.setStroke(new BasicStroke(Math.max(1, borderWidth)));
				g2.drawOval(0, 0, w, h);
			}
			// The marks are drawn last so they stay above the fill, label and outline.
			paintDecorations(g2);
		}
	}
}
