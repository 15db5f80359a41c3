package tallatec.editor;

import tallatec.appli.EditorManager;
import tallatec.model.CGObject;
import tallatec.model.CGObjectConnection;
import tallatec.model.HierarchyProperty;
import tallatec.model.SignatureProperty;
import tallatec.model.StringProperty;
import tallatec.model.TypeProperty;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/*
  Marquee handler managing port connections, split bar dragging,
  NUMORDER double-clicks on edges and popup menus.
*/
public class TallatecMouseHandler
    extends BasicMarqueeHandler {

  TallatecJGraph graph;

  /**
   * start is the drag anchor and current is the latest point. Both are cleared on release.
   */
  protected Point2D start, current;

  /**
   * port is the port under the mouse, and is also read by mousePressed. firstPort is where a
   * connection drag began.
   */
  protected PortView port, firstPort;

  protected boolean barDragged = false;

  /**
   * 0 means the split coordinate is a Y value and 1 means it is an X value.
   */
  protected int previousOrient;

  public TallatecMouseHandler(TallatecJGraph g) {
    graph = g;
  }

  /**
   * Returns true if the event is a right-click or popup trigger, or if
   * the mouse is over a visible port.
   */
  public boolean isForceMarqueeEvent(MouseEvent e) {
    // If Shift is pressed return false to allow common
    // handling (cells move and so).
    if (e.isShiftDown())
      return false;
    // Right-clicks are forced through this handler so that mouseReleased can show the popup menu.
    if ((SwingUtilities.isRightMouseButton(e)) || e.isPopupTrigger())
      return true;
    // A double-click on an edge with NUMORDER cycles that value through the positions of the
    // relation signature that accept the concept's type.
    if (e.getClickCount() == 2) {
      // special handling of NUMORDER double-clicks in order to automatize the process
      Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
      if (cell instanceof TallatecEdgeGraphCell) {
        CGObjectConnection cnx = ((TallatecEdgeGraphCell) cell).cnx;
        if (cnx != null) {
          String label = (String) cnx.getPropertyValue("NUMORDER");
          if (label == null) {
            return false;
          };
          // An unparseable NUMORDER, such as "num order ?", leaves numorder at -1, which is
          // treated as invalid below.
          int numorder = -1;
          try {
            numorder = Integer.parseInt(label);
          } catch (Exception ex) {
          };
          // search for candidates (nature 1: concept)
          CGObject c;
          CGObject r;
          // Whichever end has nature 1 (concept) becomes c and the other becomes r. The source
          // must not be null.
          if (cnx.getSource().getNature() == 1) {
            c = cnx.getSource();
            r = cnx.getTarget();
          } else {
            r = cnx.getSource();
            c = cnx.getTarget();
          };
          if ((r == null) || (c == null)) {
            return false;
          };
          // Both hierarchies and both "type" properties must exist, or this throws
          // NullPointerException.
          HierarchyProperty hprop_ct = (HierarchyProperty) EditorManager.instance().getVocabulary()
                 .getProperty("CONCEPT_TYPE_HIERARCHY");
          HierarchyProperty hprop_rt = (HierarchyProperty) EditorManager.instance().getVocabulary()
                .getProperty("RELATION_TYPE_HIERARCHY");
          TypeProperty rtprop = (TypeProperty) r.getProperty("type");
          TypeProperty ctprop = (TypeProperty) c.getProperty("type");
          CGObject rt = hprop_rt.searchById(rtprop.getIdType());
          CGObject ct = hprop_ct.searchById(ctprop.getIdType());
          if ((rt == null) || (ct == null)) {
            return false;
          };
          SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");
          Vector signature = (Vector) sprop.getValue();
          // build the vector of pretenders
          Vector pretenders = new Vector();
          // Positions are 1-based and collected in increasing order. For a signature [T1,T2,T3]
          // where the concept type is a kind of T1 and T3, the pretenders are "1" and "3".
          for (int i = 0; i < signature.size(); i++) {
            CGObject pct = (CGObject) signature.elementAt(i);
            if (hprop_ct.isKindOf(ct, pct)) {
              pretenders.addElement("" + (i + 1));
            };
          };
          // try to add the next pretender if possible
          if (pretenders.size() == 0) {
            // if there are no pretenders for this type of edge then display a question mark
            cnx.addProperty(new StringProperty("DISPLAY_TEXT", "num order ?",
                                               "displayed text"));
            cnx.addProperty(new StringProperty("NUMORDER", "num order ?",
                                               "num order"));
            // Only this connection is refreshed, so its new label is repainted.
            Vector to_refresh = new Vector();
            to_refresh.add(cnx);
            graph.refresh(to_refresh);
            return false;
          } else if (
              (pretenders.size() == 1) ||
              ((pretenders.size() > 1) && (numorder < 1))) {
            // if there is only one pretender or if there is more than one but the numorder is not valid
            //  then display the first pretender
            cnx.addProperty(new StringProperty("DISPLAY_TEXT",
                                               "" + pretenders.elementAt(0),
                                               "displayed text"));
            cnx.addProperty(new StringProperty("NUMORDER",
                                               "" + pretenders.elementAt(0),
                                               "num order"));
            Vector to_refresh = new Vector();
            to_refresh.add(cnx);
            graph.refresh(to_refresh);
            return false;
          } else {
            // otherwise take the first one larger (since the pretenders are numerically ordered) than the current numorder,
            // or wrap around to the first one
            String new_num_order = "";
            // With pretenders "1","3": numorder 1 gives "3", and numorder 3 finds nothing larger,
            // so it wraps to "1".
            for (int j = 0; j < pretenders.size(); j++) {
              int num_pretender = -1;
              try {
                num_pretender = Integer.parseInt((String) pretenders.elementAt(j));
              } catch (Exception ex) {};
              if (num_pretender > numorder) {
                new_num_order = num_pretender + "";
                break;
              };
            };
              if (new_num_order.length() == 0) {
                new_num_order = (String) pretenders.elementAt(0);
              };
              cnx.addProperty(new StringProperty("DISPLAY_TEXT", new_num_order,
                  "displayed text"));
              cnx.addProperty(new StringProperty("NUMORDER", new_num_order,
                  "num order"));
              Vector to_refresh = new Vector();
              to_refresh.add(cnx);
              graph.refresh(to_refresh);
            };
        };
      };
    };

    // The port found here is cached for mousePressed, which does no lookup of its own.
    port = getSourcePortAt(e.getPoint());
    // If over a port and visible, do not select
    if (port != null && graph.isPortsVisible())
      return true;
    // Else Call Superclass
    return super.isForceMarqueeEvent(e);
  }

  /**
   * Starts a connection from a port, starts dragging the split bar,
   * or calls superclass for marquee selection.
   */
  public void mousePressed(final MouseEvent e) {
    if (port != null && graph.isPortsVisible()) {
      // The connector starts at the port's screen location. firstPort keeps the origin while port
      // follows the current target.
      start = graph.toScreen(port.getLocation(null));
      firstPort = port;
    } else if (graph.splitOn() && mouseInSplitBar(e)) {
      start = graph.snap(e.getPoint());
      current = graph.snap(graph.fromScreen(e.getPoint()));
      barDragged = true;
      previousCursor = graph.getCursor();
      previousOrient = graph.getSplitOrientation();
      graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
    } else
      super.mousePressed(e);
  }

  /**
   * Call superclass for marquee selection and compute values for connector.
   */
  public void mouseDragged(MouseEvent e) {
    if (start != null) {
      Graphics g = graph.getGraphics();
      if (barDragged) {
        if (current != null) {
          graph.paintSplitLine(graph.getBackground(),
                               graph.getForeground(), g, previousOrient,
                               (previousOrient == 0 ?
                                (int) current.getY() : (int) current.getX()), 2);
        }
        current = graph.fromScreen(e.getPoint());
        int orient = proposeOrientation(e);
        // A change of orientation re-anchors start at the mouse, so switching back needs another
        // move of more than 20 pixels from this point.
        if (orient != previousOrient) {
          previousOrient = orient;
          start = graph.snap(e.getPoint());
        }
        graph.paintSplitLine(graph.getForeground(), graph.getBackground(), g,
                             orient, (orient == 0
                 ? (int) current.getY() : (int) current.getX()), 2);
      } else {
        PortView newPort = getTargetPortAt(e.getPoint());
        // A port that refuses the connection is treated as no port, so releasing over it connects
        // nothing.
        if (newPort != null && newPort != firstPort
            && !graph.acceptsConnection(firstPort, newPort))
          newPort = null;

        if (newPort == null || newPort != port) {
          // Drawing the old connector again in XOR mode erases it before it is drawn at the new
          // port or point.
          paintConnector(Color.black, graph.getBackground(), g);
          port = newPort;
          if (port != null)
            current = graph.toScreen(port.getLocation(null));
          else
            current = graph.snap(e.getPoint());
          paintConnector(graph.getBackground(), Color.black, g);
        }
      }
    }
    // The superclass always runs, so marquee selection still follows the drag.
    super.mouseDragged(e);
  }

  /**
   * Returns the port view at the specified location, without jumping
   * to the default port.
   */
  public PortView getSourcePortAt(Point2D point) {
    // Disable jumping
    graph.setJumpToDefaultPort(false);
    PortView result;
    // Default-port jumping is off only for this lookup. The finally block restores it even if the
    // lookup throws.
    try {
      result = graph.getPortViewAt(point.getX(), point.getY());
    } finally {
      graph.setJumpToDefaultPort(true);
    }
    return result;
  }

  /**
   * Return the first Port at the specified location.
   */
  protected PortView getTargetPortAt(Point2D point) {
    // Default-port jumping stays on here, unlike getSourcePortAt.
    return graph.getPortViewAt(point.getX(), point.getY());
 }

  /**
   * Determines orientation of the split bar, given mouse location.
   */
  protected int proposeOrientation(MouseEvent e) {
    int orient = previousOrient;
    int deltaX = Math.abs(e.getX() - (int) start.getX());
    int deltaY = Math.abs(e.getY() - (int) start.getY());
    // Example: starting from 0, deltaX 25 with deltaY 10 switches to 1, while deltaX 15 keeps 0.
    if (deltaX > deltaY && orient == 0 && deltaX > 20)
      orient = 1;
    else if (deltaY > deltaX && orient == 1
        && deltaY > 20)
      orient = 0;
    return orient;
  }

  /**
   * Settles the split bar if dragged, connects the first and the current
   * ports if both were hit and differ, and shows the popup menu on a
   * right-click.
   */
  public void mouseReleased(MouseEvent e) {
    if (graph.splitOn() && barDragged) {
      // Settle position only if mouse-released event is passed to TallatecMouseHandler
      int orientation = previousOrient;
      Point2D p = graph.snap(graph.fromScreen(e.getPoint()));
      int coord;
      if (orientation == 0)
        coord = (int) p.getY();
      else
        coord = (int) p.getX();
      graph.setSplitCoord(coord);
      graph.setSplitOrientation(orientation);
      graph.updateSplitVertices();
    }
    // A connection is made only when both ends exist and differ. Otherwise the split vertices are
    // updated and the graph repainted.
    if (e != null && port != null && firstPort != null && firstPort != port) {
      graph.connect((Port) firstPort.getCell(), (Port) port.getCell());
    } else {
      graph.updateSplitVertices();
      graph.repaint();
    };
    // All drag state is reset before the popup, so the next press starts fresh.
    port = null;
    firstPort = null;
    current = null;
    start = null;
    barDragged = false;
    super.mouseReleased(e);
    if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
      Object cell = graph.getLastCellForLocation(e.getX(), e.getY());
      Object ngcell = graph.getLastNestedGraphCellForLocation(e.getX(), e.getY());
      // The click point is stored as the insertion location before the menu is built.
      graph.getUI().setInsertionLocation(new Point(e.getPoint()));
      JPopupMenu menu = graph.createPopupMenu(e.getPoint(), ngcell, cell);
      if (menu != null) {
        menu.show(graph, e.getX(), e.getY());
      };
    };
  }

  protected boolean mouseInSplitBar(MouseEvent e) {
    Point2D p = graph.fromScreen(e.getPoint());
    // Within 2 units of the split coordinate counts as on the bar. For a coordinate of 100, the
    // range is 98 to 102.
    if ((graph.getSplitOrientation() == 0
         && Math.abs(p.getY() - graph.getSplitCoord()) <= 2)
        ||
        (graph.getSplitOrientation() == 1
         && Math.abs(p.getX() - graph.getSplitCoord()) <= 2))
      return true;
    return false;
  }

  public void mouseMoved(MouseEvent e) {
    // Change cursor if it is over a port
    if (e != null && getSourcePortAt(e.getPoint()) != null
        && graph.isPortsVisible()) {
      graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
      e.consume();
    } else if (e != null && graph.splitOn() && mouseInSplitBar(e)) {
      graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
      e.consume();
    } else
      super.mouseMoved(e);
  }

  /**
   * Paint the connector in the graphics context.
   */
  protected void paintConnector(Color fg, Color bg, Graphics g) {
    g.setColor(fg);
    g.setXORMode(bg);
    // The highlight uses a new Graphics from the graph, not g, so the XOR mode set above does not
    // apply to it.
    paintPort(graph.getGraphics());
    // If Valid Port
    if (firstPort != null && start != null && current != null) {
      // Then Draw A Line From Start to Current Point
      g.drawLine((int) start.getX(), (int) start.getY(), (int) current.getX(),
                 (int) current.getY());
    }
  }

  /**
   * Use the Preview Flag to draw a highlighted port in given color.
   */
  protected void paintPort(Graphics g) {
    // If Valid Port, Then Highlight the Port
    if (port != null) {
      // With an offset, only the port's own bounds are highlighted. Otherwise the whole parent
      // vertex is highlighted.
      boolean offset = (GraphConstants.getOffset(port.getAttributes()) != null);
      Rectangle2D r = (offset) ? port.getBounds() : port.getParentView()
          .getBounds();
      // The bounds are cloned so that the conversion to screen coordinates works on a separate
      // rectangle.
      r = graph.toScreen((Rectangle2D) r.clone());
      // This adds a 3-pixel margin on each side: 40x20 at (10,10) becomes 46x26 at (7,7).
      r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6,
                 r.getHeight() + 6);
      graph.getUI().paintCell(g, port, r, true);
    }
  }

}
