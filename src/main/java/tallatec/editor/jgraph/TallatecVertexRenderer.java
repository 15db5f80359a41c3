/*
 * Draws graph vertices with extra marks on top of the standard vertex rendering.
 * getRendererComponent records the graph's handle and foreground colours and whether the cell is a
 * nested graph (nature 5), and paint later reads them. paint adds an edit button when the vertex
 * is selected and a plus/minus handle for nested graphs. paintDecorations reads the CGObject's
 * properties to add a pin mark, a missing-edge count, an always-displayed eye and a "not
 * translated" band. Both hit tests use fixed rectangles in the vertex's own coordinates.
 */
package tallatec.editor.jgraph;

import tallatec.appli.TallatecApplication;
import tallatec.util.LabelUtils;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

public class TallatecVertexRenderer extends VertexRenderer {

  // snap handle view for edition:
  public static Rectangle handle = new Rectangle(0, 10, 7, 7);
  /**
   * A 7 by 7 square at the top-left corner; the handle sits just below it, at y 10 to 17.
   */
  public static Rectangle editorButton = new Rectangle(0, 0, 7, 7);
  protected boolean isGroup = false;
  protected Color handleColor = Color.white;
  protected Color graphForeground = Color.black;


  //
  // Implement Graph Cell Renderer
  //

  /**
   * Configure the renderer to display the current cell.
   */
  public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
    // These colours are stored before the superclass call because paint reads them later. The cast
    // below expects a TallatecGraphCell.
    handleColor = graph.getHandleColor();
    graphForeground = graph.getForeground();
    // nature 5: nested graph
    isGroup = ((TallatecGraphCell) view.getCell()).getCGObject().getNature() == 5;
    return super.getRendererComponent(graph, view, sel, focus, preview);
  }

  //
  // Custom Methods
  //

  public boolean isEditAsked(Point2D pt, Rectangle2D rectBounds) {
    // Only the fixed rectangle at the origin is tested, so pt must be relative to the vertex's
    // top-left corner.
    return editorButton.contains(pt.getX(), pt.getY());
  }

  public boolean inHitRegion(Point2D pt) {
    return handle.contains(pt.getX(), pt.getY());
  }

  //
  //Paint The Renderer
  //

  public void paint(Graphics g)
  {
      // Painting the superclass first puts the button and handle on top of the vertex.
      super.paint(g);
      if (selected) {
	  g.setColor(handleColor);
	  g.fill3DRect(editorButton.x, editorButton.y, editorButton.width, editorButton.height, true);
	  g.setColor(graphForeground);
	  g.drawRect(editorButton.x, editorButton.y, editorButton.width, editorButton.height);
      }
      if (isGroup) {
	  // Draw Handle
	  g.setColor(handleColor);
	  g.fill3DRect(handle.x, handle.y, handle.width, handle.height,true);
	  g.setColor(graphForeground);
	  g.drawRect(handle.x, handle.y, handle.width, handle.height);
	  g.drawLine(handle.x + 1, handle.y + handle.height/2, handle.x + handle.width - 2, handle.y + handle.height/2);
	  // A leaf view also gets the vertical stroke, so the handle shows a plus; otherwise it shows
	  // a minus.
	  if(view.isLeaf()) {
	      g.drawLine(handle.x + handle.width / 2, handle.y + 1, handle.x + handle.width / 2, handle.y + handle.height - 2);
	  }
	  
      }
  }
  
  
  /**
   * Draws the pinned, missing edges, always displayed and not translated marks of the vertex.
   */
    protected void paintDecorations(Graphics2D g) {
        CGObject cog = ((TallatecGraphCell)view.getCell()).getCGObject();

        // An absent PINNED property counts as false; ALWAYS_DISPLAYED below is treated the same
        // way.
        Boolean pinnedValue = (Boolean) cog.getPropertyValue("PINNED");
        boolean pinned = ((pinnedValue != null) && pinnedValue.booleanValue());

        Boolean displayedValue = (Boolean) cog.getPropertyValue("ALWAYS_DISPLAYED");
        boolean displayed = ((displayedValue != null) && displayedValue.booleanValue());

        int h = getHeight();
        int w = getWidth();

        if (pinned) {
            markPinnedVertex(g, h, w);
        }

        // Places the 15-pixel badge flush right; for example, w = 100 gives p = 85.
        int p = w - 15;

        //mark vertex having missing edges
        Integer nb_missing_edges = (Integer) cog.getPropertyValue("MISSING_EDGES");
        if (nb_missing_edges != null && nb_missing_edges != 0) {
            int n = nb_missing_edges.intValue();

            // A single-digit count moves the badge 5 pixels right, so w = 100 and n = 3 give p =
            // 90. The eye badge below reuses p and is drawn over it.
            if (n < 10 && n > 0) {
                p = p + 5;
            }

            g.setColor(Color.orange);
            g.fillRect(p, 0, 15, 10);

            g.setColor(Color.black);
            g.drawString("" + n, p, 9);
            }

        // mark for visible vertices
        if (displayed) {
            //blob
            g.setColor(Color.orange);
            g.fillRect(p, 0, 15, 10);

            //eye
            g.setColor(Color.black);
            g.drawArc(p + 1, 1, 10, 6, 0, 180);
            g.drawArc(p + 1, 2, 10, 5, 180, 360);

            g.setColor(Color.darkGray);
            g.fillOval(p + 4, 2, 5, 5);

            g.setColor(Color.white);
            g.fillOval(p + 6, 4, 1, 2);
        }


        // if project is multilingual, mark vertex when there no translation
        // for its type or label
        if (TallatecApplication.getCurrentProjectEnvironment().getVocabulary().isMultiLingual()) {
            // Natures 1, 3 and 5 are checked through each of their types' labels, and natures 2, 4
            // and 6 through their own label. Any other nature is never marked.
            switch (cog.getNature()) {
            case 1:
            case 3:
            case 5:
              for (Iterator iterator = cog.getType().getTypes().iterator(); iterator.hasNext();) {
                CGObject type = (CGObject) iterator.next();
                if (LabelUtils.getLabelInUserLanguage(TallatecApplication.getCurrentProjectEnvironment(), type).length() == 0) {
                  markNotTranslatedVertex(g, h, w);
                  // Leaves only the type loop, so the band is drawn once even if several types
                  // lack a label.
                  break;
                }
              }
              break;
            case 2:
            case 4:
            case 6:
              if (LabelUtils.getLabelInUserLanguage(TallatecApplication.getCurrentProjectEnvironment(), cog)
                  .length() == 0) {
                markNotTranslatedVertex(g, h, w);
              }
              break;

            }
          }
    
  }
  
  

    private void markPinnedVertex(Graphics2D g, int h, int w) {
        g.setColor(Color.black);
        g.fillOval(1, 1, 8, 4);
        g.drawLine(6, 5, 9, 9);
        // The pin's shaft scales with height; for example, h = 40 draws from (32, 40) to (27, 33).
        g.drawLine((3*h + 9) / 4, h, (3 * (h - 7) + 9) / 4, h - 7);

        g.setColor(Color.red);
        g.fillOval(2, 2, 7, 3);
    }

    private void markNotTranslatedVertex(Graphics2D g, int h, int w) {
    g.setColor(Color.red);
    // A 12-pixel band centred vertically; for example, h = 40 fills y 14 to 26, with the text
    // baseline at 24.
    g.fillRect(0, h/2 - 6, w, 12);
 
    g.setColor(Color.white);
    g.drawString("not translated", 1, h/2 +4);
}


}
