package tallatec.editor;

import tallatec.model.CGObject;

import java.awt.Shape;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

/*
  A view factory to handle user-defined appearance.
*/


public class TallatecCellViewFactory
    extends DefaultCellViewFactory {

  /**
   * Every edge view created below returns this one shared instance, so all edges are painted by
   * the same renderer.
   */
  final static MyEdgeRenderer myrenderer = new MyEdgeRenderer();

  /**
   * Constructs VertexView-elements for the specified object.
   */
  protected VertexView createVertexView(Object cell) {
    if (cell instanceof TallatecGraphCell) {
      // a TallatecGraphCell corresponds to a vertex (i.e. a concept or a relation)
      // now, find the type of this vertex
      CGObject cog = ((TallatecGraphCell) cell).getCGObject();
      // Only "oval" or "ellipse", in any case, give an OvalView. A missing vertex_shape or any
      // other value gives a RectangleView.
      String vertex_shape = (String) cog.getPropertyValue("vertex_shape");


      if (vertex_shape != null) {
        if (vertex_shape.equalsIgnoreCase("oval") ||
            vertex_shape.equalsIgnoreCase("ellipse")) {
          return new OvalView((TallatecGraphCell) cell);
        } else if (vertex_shape.equalsIgnoreCase("rectangle")) {
          return new RectangleView((TallatecGraphCell) cell);
        } else {
          return new RectangleView((TallatecGraphCell) cell);
          }
        }

      // if no vertex_shape defined then rectangle
      return new RectangleView((TallatecGraphCell) cell);
    };

    // if the cell is not even a vertex, then call the default case
    return super.createVertexView(cell);

  }

  protected EdgeView createEdgeView(Object cell) {
    // The anonymous subclass overrides getRenderer so that every edge uses myrenderer rather than
    // the default edge renderer.
    return new EdgeView(cell) {
      public CellViewRenderer getRenderer() {
        return myrenderer;
      }
    };
  }

  /* edge renderer that reports and swallows any failure while building the edge shape */

  static class MyEdgeRenderer
      extends EdgeRenderer {

    /**
     * If building the shape throws, the error is printed and null is returned, so the failure does
     * not propagate into painting.
     */
    protected Shape createShape() {
      try {
        return super.createShape();
      } catch (Throwable t) {
        System.out.println("Exception occurs in EdgeRenderer.createShape: " + t);
        return null;
      }
    }
  }

}
