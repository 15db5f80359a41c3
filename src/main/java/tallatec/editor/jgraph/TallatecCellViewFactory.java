/*
 * Builds the Swing views for Tallatec graphs. Vertex cells are drawn as BanView when their
 * CGObject has nature 19; otherwise the "vertex_shape" property picks an oval or a rectangle. Edge
 * views share one renderer that swallows exceptions from drawing. Their end points are clipped to
 * the perimeter of the vertex views they attach to. Their drag handle reattaches an end only after
 * the model, and the graph's acceptsConnection, allow it.
 */
package tallatec.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class TallatecCellViewFactory extends DefaultCellViewFactory {

	/**
	 * A single renderer, shared by every edge view that any instance of this factory creates.
	 */
	private static final MyEdgeRenderer myrenderer =
		new MyEdgeRenderer();

	
	protected PortView createPortView(Object v) {
		return new MyPortView(v);
	}
	
	protected VertexView createVertexView(Object cell) {
		if (cell instanceof TallatecGraphCell) {
			// A TallatecGraphCell must hold a non-null CGObject here.
			CGObject cog = ((TallatecGraphCell)cell).getCGObject();
			// nature 19 is drawn as a ban vertex
			if (cog.getNature() == 19) {
			    return new BanView((TallatecGraphCell)cell);
			}

			// Shape names are matched ignoring case, so "Oval", "ELLIPSE" and "oval" all give an
			// oval. A missing or unrecognised name falls through to a rectangle.
			String vertex_shape = (String)cog.getPropertyValue("vertex_shape");
			
			if (vertex_shape != null) {
				if (vertex_shape.equalsIgnoreCase("oval")
					||vertex_shape.equalsIgnoreCase("ellipse")) {
					return new OvalView((TallatecGraphCell)cell);
				}
				else if (vertex_shape.equalsIgnoreCase("rectangle")) {
					return new RectangleView((TallatecGraphCell)cell);
				}
			}

			return new RectangleView((TallatecGraphCell)cell);
		}

		return super.createVertexView(cell);
	}

	protected EdgeView createEdgeView(Object cell) {
		return new EdgeView(cell) {

			public CellViewRenderer getRenderer() {
				return myrenderer;
			}

			// The first and last points are computed on the perimeter of the source and target
			// parent views, aimed from their centres toward the nearest point. This makes edges
			// touch the vertex outline instead of its port.
			public Point2D getPoint(int index) {
				if(index == 0 && sourceParentView != null)
					return sourceParentView.getPerimeterPoint(this,
						getCenterPoint(sourceParentView),
						getNearestPoint(index == 0));
				else if(index == getPointCount() - 1 && targetParentView != null)
					return targetParentView.getPerimeterPoint(this,
						getCenterPoint(targetParentView),
						getNearestPoint(index == 0));
				// Intermediate points can be a port view, which gives its location; a cell view,
				// which gives its top-left corner; or a raw Point2D. Any other entry gives null.
				Object obj = points.get(index);
				if (obj instanceof PortView) {
					PortView pv = (PortView) obj;
					return pv.getLocation(this, getNearestPoint(index == 0));
				}
				if (obj instanceof CellView) {
					Rectangle2D r = ((CellView) obj).getBounds();
					return new Point2D.Double(r.getX(), r.getY());
				}
				else if (obj instanceof Point2D)
					return (Point2D) obj;
				return null;
			}

			public CellHandle getHandle(GraphContext context) {
				return new EdgeHandle(this, context) {
					// Returns true only when the dragged end ends up attached to the port under
					// the point, whether it was just moved there or already there. Each of the
					// failing checks that follow returns false and leaves the edge unchanged.
					protected boolean snap(boolean source, Point2D point) {
						boolean connect =
							graph.isConnectable() && isEdgeConnectable;
						Object o = graph.getPortForLocation(point.getX(),
							point.getY());
						if (o == null || !connect) {
							return false;
						}
						CellView portV =
							graph.getGraphLayoutCache().getMapping(
								((PortView)o).getCell(), false);
						if (portV == null) {
							return false;
						}
						// The graph must be a TallatecJGraph.
						if (!((TallatecJGraph)graph).acceptsConnection(
							(source ? edge.getTarget() : edge.getSource()), portV)) {
							return false;
						}
						CellView tmp = portV.getParentView();
						if (GraphConstants.isConnectable(
							tmp.getAllAttributes())) {
							Object cell = edge.getCell();
							if (source
								&& graph.getModel().acceptsSource(cell, o)) {
								// The end is reattached only when the port actually changes, which
								// avoids repainting and updating the edge on every mouse move.
								if (edge.getSource() != portV) {
									// The preview overlay is painted once before and once after
									// the change, so the old preview is removed and the new one
									// drawn.
									overlay(graph.getGraphics());
									edge.setSource(portV);
									edge.update(graph.getGraphLayoutCache());
									overlay(graph.getGraphics());
								}
								return true;
							}
							else if (!source
								&& graph.getModel().acceptsTarget(cell, o)) {
								if (edge.getTarget() != portV) {
									overlay(graph.getGraphics());
									edge.setTarget(portV);
									edge.update(graph.getGraphLayoutCache());
									overlay(graph.getGraphics());
								}
								return true;
							}
						}
						return false;
					}
				};
			}
		};
	}

	class MyPortView extends PortView {
		/**
		 * Each port view holds its own renderer instance.
		 */
		public MyPortRenderer renderer = new MyPortRenderer();

		public MyPortView(Object cell) {
			super(cell);
		}
	}

	private static class MyPortRenderer extends PortRenderer
		implements CellViewRenderer, Serializable {

		public MyPortRenderer() {
		}

		public void paint(Graphics g) {
System.out.println("draw called");
			// Draws a raised 10 by 10 square at the renderer's origin.
			g.draw3DRect(0, 0, 10, 10, true);
		}
	}

	private static class MyEdgeRenderer extends EdgeRenderer {
		/**
		 * Any Throwable from the base computation is printed and null is returned, so callers must
		 * cope with a null label position or shape.
		 */
		protected Point2D getLabelPosition(Point2D pos) {
			Point2D ret = null;
			try {
				ret = super.getLabelPosition(pos);
			}
			catch (Throwable t) {
				System.out.println("Exception occurs in "
					+ "EdgeRenderer.getLabelPosition: " + t);
			}
			return ret;
		}
		protected Shape createShape() {
			Shape ret = null;
			try {
				ret = super.createShape();
			}
			catch (Throwable t) {
				System.out.println("Exception occurs in "
					+ "EdgeRenderer.createShape: " + t);
			}
			return ret;
		}
	}
}
