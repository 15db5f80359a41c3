package tallatec.editor.jgraph;

import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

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

/**
 * Marquee handler for the graph: draws port-to-port connections and split-bar drags, cycles the
 * num order of an edge on double click, and opens the context menu on right-button release.
 */
public class TallatecMouseHandler extends BasicMarqueeHandler {

    // Holds the Graph
    TallatecJGraph graph;

    // Holds the Start and the Current Point
    protected Point2D start, current;

    // Holds the First and the Current Port
    protected PortView port, firstPort;

    /**
     * True from a press on the split bar until the next release, which resets it.
     */
    protected boolean barDragged = false;

    /**
     * Orientation of the split line being dragged: 0 puts the line at a Y coordinate, 1 at an X
     * coordinate.
     */
    protected int previousOrient;

    ProjectEnvironment pEnv = null;

    // Construct a Mouse Listener for Ports
    public TallatecMouseHandler(ProjectEnvironment pEnv, TallatecJGraph graph) {
	super();
	this.graph = graph;

	this.pEnv = pEnv;
    }

    // Override to cycle the num order of an edge on double click and to start connections from ports
    public boolean isForceMarqueeEvent(MouseEvent e) {
        // Shift-clicks are never forced to this handler, not even over a port.
        if (e.isShiftDown())
            return false;
        // Right clicks are forced here so that mouseReleased gets the event and can build the
        // context menu.
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
            return true;
        // After the num order is cycled the method goes on to the port test below, unless one of
        // the early returns has fired.
        if (e.getClickCount() == 2 && graph.getFirstCellForLocation(e.getX(), e.getY()) instanceof TallatecEdgeGraphCell) {
            Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
            if ((cell instanceof TallatecEdgeGraphCell)) {
                CGObjectConnection cnx = ((TallatecEdgeGraphCell) cell).cnx;
                if (cnx != null) {
                    String label = (String) cnx.getPropertyValue("NUMORDER");
                    // An edge with no NUMORDER property is left unchanged.
                    if (label == null) {
                        return false;
                    }
                    int numorder = -1;
                    // A label that does not parse, such as "num order ?", leaves numorder at -1,
                    // which counts as no current order below.
                    try { numorder = Integer.parseInt(label); } catch (Exception ex) {}
                    CGObject c, r;
                    // nature 1: the source is the concept
                    if (cnx.getSource().getNature() == 1) {
                        c = cnx.getSource();
                        r = cnx.getTarget();
                    }
                    else {
                        r = cnx.getSource();
                        c = cnx.getTarget();
                    }
                    if (r == null || c == null) return false;

                    HierarchyProperty hprop_ct = pEnv.getConceptTypeHierarchy();
                    HierarchyProperty hprop_rt = pEnv.getRelationTypeHierarchy();
                    TypeProperty rtprop, ctprop;
                    rtprop = (TypeProperty) r.getProperty("type");
                    ctprop = (TypeProperty) c.getProperty("type");
                    CGObject rt = null;
                    // With a conjunctive hierarchy rt stays null, so the check below returns
                    // false.
                    if (hprop_rt.isConjunctive()) {
                        System.err.println("conjuntive relation type not implemented");
                    }
                    else rt = hprop_rt.searchById(((CGObject) rtprop.getTypes().get(0)).getId());
                    if (rt == null || ctprop == null || ctprop.getTypes().size() < 1) return false;

                    SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");
                    Vector signature = (Vector) sprop.getValue();

                    // collect the signature positions the concept type fits in
                    CGObject parameter;
                    TypeProperty parameterType;
                    Vector pretenders = new Vector();
                    // Positions are 1-based and added in increasing order. For a 3-parameter
                    // signature where the concept type fits parameters 1 and 3, pretenders is "1",
                    // "3".
                    for (int i = 0; i < signature.size(); i++) {
                        parameter = (CGObject) signature.elementAt(i);
                        parameterType = new TypeProperty(parameter);
                        if (hprop_ct.isKindOf(ctprop, parameterType)) {
                            pretenders.addElement("" + (i + 1));
                        }
                    }
                    // When no position fits, the edge gets the "num order ?" marker, which later
                    // fails to parse and is treated as unset.
                    if (pretenders.size() == 0) {
                        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "num order ?", "displayed text"));
                        cnx.addProperty(new StringProperty("NUMORDER", "num order ?", "num order"));
                        Vector to_refresh = new Vector();
                        to_refresh.add(cnx);
                        graph.refresh(to_refresh);
                        return false;
                    }

                    // A single fit, or no valid current order, always selects the first fitting
                    // position.
                    if (pretenders.size() == 1 || (pretenders.size() > 1 && numorder < 1)) {
                        cnx.addProperty(new StringProperty("DISPLAY_TEXT", pretenders.elementAt(0) + "", "displayed text"));
                        cnx.addProperty(new StringProperty("NUMORDER", pretenders.elementAt(0) + "", "num order"));
                        Vector to_refresh = new Vector();
                        to_refresh.add(cnx);
                        graph.refresh(to_refresh);
                        return false;
                    }

                    // take the next fitting position, wrapping around to the first one
                    int num_pretender;
                    String new_num_order = "";
                    // Pretenders "1", "3": numorder 1 gives 3; numorder 3 finds no larger value
                    // and wraps to 1.
                    for (int j = 0; j < pretenders.size(); j++) {
                        num_pretender = -1;
                        try { num_pretender = Integer.parseInt((String) pretenders.elementAt(j)); } catch (Exception ex) {}
                        if (num_pretender > numorder) {
                            new_num_order = num_pretender + "";
                            break;
                        }
                    }

                    if (new_num_order.length() == 0) new_num_order = (String) pretenders.elementAt(0);
                    cnx.addProperty(new StringProperty("DISPLAY_TEXT", new_num_order, "displayed text"));
                    cnx.addProperty(new StringProperty("NUMORDER", new_num_order, "num order"));
                    Vector to_refresh = new Vector();
                    to_refresh.add(cnx);
                    graph.refresh(to_refresh);
                }
            }
        }

        // Port Under Latest Mousepointer Position
        port = getSourcePortAt(e.getPoint());
        // A port under the cursor starts a connection only while ports are visible.
        if (port != null && graph.isPortsVisible())
            return true;
        // Call Superclass
        return super.isForceMarqueeEvent(e);
    }

    // Override to Gain Control (for PortView and Split Handling)
    public void mousePressed(MouseEvent e) {
        // If Port Found and in Connect-Mode (i.e. Ports Visible)
        if (port != null && graph.isPortsVisible()) {
            // Remember Start Location
            start = graph.toScreen(port.getLocation(null));
            // Remember First Port
            firstPort = port;
        } // Else Test for Bar Selection
        else
            if (graph.splitOn() && mouseInSplitBar(e)) {
                // Remember Start Location
                start = graph.snap(e.getPoint());
                current = graph.snap(graph.fromScreen(e.getPoint()));
                barDragged = true;
                previousCursor = graph.getCursor();
                // Starts the drag in the current orientation, so the first erase in mouseDragged
                // uses the same orientation.
                previousOrient = graph.getSplitOrientation();
                graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
            } else // Call Superclass
                super.mousePressed(e);
    }

    // Override to Handle Rubberbanding/Moving of Port or Bar
    public void mouseDragged(MouseEvent e) {
        // If Start Event Valid
        if (start != null) {

            Graphics g = graph.getGraphics();

            if (barDragged) {
                // The previous line is repainted with the colours of the later call swapped, so it
                // is wiped before the new one is drawn.
                if (current != null)
                    graph.paintSplitLine(
                            graph.getBackground(),
                            graph.getForeground(),
                            g,
                            previousOrient,
                            (previousOrient == 0 ? (int) current.getY() : (int) current.getX()),
                            2);
                current = graph.fromScreen(e.getPoint());
                int orient = proposeOrientation(e);
                // After a switch, start moves to the cursor, so switching back needs another move
                // of more than 20 pixels.
                if (orient != previousOrient) {
                    previousOrient = orient;
                    start = graph.snap(e.getPoint());
                }
                graph.paintSplitLine(
                        graph.getForeground(),
                        graph.getBackground(),
                        g,
                        orient,
                        (orient == 0 ? (int) current.getY() : (int) current.getX()),
                        2);
            } else {
                PortView newPort = getTargetPortAt(e.getPoint());
                // A port that refuses a connection from firstPort counts as no port. firstPort
                // itself is kept.
                if (newPort != null && newPort != firstPort && !graph.acceptsConnection(firstPort, newPort))
                    newPort = null;
                // If Snap-Mode on Valid Port underneath Mousepointer
                if (newPort == null || newPort != port) {
                    // Do Erase Old Port (if valid)
                    paintConnector(Color.black, graph.getBackground(), g);
                    // Reset Remembered Port
                    port = newPort;
                    if (port != null)
                        // Use Port Location (but Keep Unsnapped)
                        current = graph.toScreen(port.getLocation(null));
                    else
                        current = graph.snap(e.getPoint());
                    // Do Draw New Port (if valid)
                    paintConnector(graph.getBackground(), Color.black, g);
                }
            }
        }
        super.mouseDragged(e);
    }

    /**
     * Return a Port View for node if the mouse event occurs near the cell bounds.
     *
     * @param point the current mouse location
     *
     * @return node matching to location
     */
    public PortView getSourcePortAt(Point2D point) {
        // Disable jumping behavior
        graph.setJumpToDefaultPort(false);
        // The finally block turns jumping back on even if the lookup throws.
        PortView result;
        try {
            // Find Topmost Cell
            result = graph.getPortViewAt(point.getX(), point.getY());
        } finally {
            graph.setJumpToDefaultPort(true);
        }
        return result;
    }

    /**
     * Returns a PortView for node if the mouse is over a port, ignoring the cell bounds.
     *
     * @param point the current mouse location
     *
     * @return node matching to point
     */
    protected PortView getTargetPortAt(Point2D point) {
        // Find the cell under the mouse ignoring Ports and Cell Bounds
        PortView portView = graph.getPortViewAt(point.getX(), point.getY());
        // Falls back to a plain port lookup. The cast expects that result to be a PortView.
        if (portView == null) {
            portView = (PortView) graph.getPortForLocation(point.getX(), point.getY());
        }
        return portView;
    }

    // Proposes Orientation based on Mouse Event
    protected int proposeOrientation(MouseEvent e) {
        int orient = previousOrient;
        int deltaX = Math.abs(e.getX() - (int) start.getX());
        int deltaY = Math.abs(e.getY() - (int) start.getY());
        // Switches only away from the current orientation, and only past 20 pixels. Start
        // (100,100) and cursor (125,110) give deltaX 25 > deltaY 10, so 0 becomes 1.
        if ((deltaX > deltaY) && (orient == 0) && (deltaX > 20))
            return 1;
        else if ((deltaY > deltaX) && (orient == 1) && (deltaY > 20))
            return 0;
        return orient;
    }

    // Override to Gain Control (for PortView and Bar Selection)
    public void mouseReleased(MouseEvent e) {
        // Commits the split from snapped model coordinates: Y for orientation 0, X for orientation
        // 1.
        if (graph.splitOn() && barDragged) {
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
        // Connects only when the drag ends on a different port. Otherwise the repaint clears the
        // rubber-band drawing.
        if (e != null && port != null && firstPort != null && firstPort != port)
            // Make Connection
            graph.connect((Port) firstPort.getCell(), (Port) port.getCell());
        else {
            graph.updateSplitVertices();
            graph.repaint();
        }

        // Drag state is cleared before the superclass call and the popup, so the next press starts
        // fresh.
        port = null;
        firstPort = null;
        current = null;
        start = null;
        barDragged = false;
        super.mouseReleased(e);

        // GENERATE RIGHT CLICK CONTEXTUAL MENU
        // Trigger if it's right or this is a Mac popup.

        if (e != null && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
            Object cell = graph.getLastCellForLocation(e.getX(), e.getY());
            Object ngcell = graph.getLastNestedGraphCellForLocation(e.getX(), e.getY());
            Object edgecell = graph.getLastEdgeForLocation(e.getX(), e.getY());

            graph.getUI().setInsertionLocation(new Point(e.getPoint()));
            Point2D modelPoint = graph.snap(graph.fromScreen(e.getPoint()));
            // The marquee above has emptied the selection: the clicked cell is selected again
            // before the menu's actions (pin, properties, neighbours) read it
            if (cell != null)
                graph.setSelectionCell(cell);
            // Create a Popup Menu from the Stack of Cells
            JPopupMenu menu = graph.createPopupMenu(e.getPoint(), edgecell, ngcell, cell);
            if (menu != null) {
                menu.show(graph, e.getX(), e.getY());
            }
        }
    }

    /**
     * Return whether or not the mouse is hovering over a split bar
     *
     * @param e the mouse event
     */
    protected boolean mouseInSplitBar(MouseEvent e) {
        Point2D p = graph.fromScreen(e.getPoint());
        // Hit when within 2 model units of the split coordinate on the axis of the current
        // orientation. The && terms bind before the ||.
        if ((graph.getSplitOrientation() == 0)
                && (Math.abs(p.getY() - graph.getSplitCoord()) <= 2)
                || (graph.getSplitOrientation() == 1)
                && (Math.abs(p.getX() - graph.getSplitCoord()) <= 2))
            return true;
        return false;
    }

    // Override to Provide Feedback of Cursor Changes
    public void mouseMoved(MouseEvent e) {
        // Any Throwable raised here is swallowed, and the event falls through to the superclass.
        try {
            if ((e != null) && (getSourcePortAt(e.getPoint()) != null) && graph.isPortsVisible()) {
                // Set Cusor on Graph (Automatically Reset)
                graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
                // Consume Event
                e.consume();
                return;
            } // Else Test for Bar Selection
            else if ((e != null) && (graph.splitOn()) && (mouseInSplitBar(e))) {
                // Set Cusor on Graph (Automatically Reset)
                graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                // Consume Event
                e.consume();
                return;
            }
        }
        catch (Throwable ex) {
        }
        super.mouseMoved(e);
    }

    // Use the Graphics for Drawing Connectors
    protected void paintConnector(Color fg, Color bg, Graphics g) {
        // Set Foreground
        g.setColor(fg);
        // Set Background
        g.setXORMode(bg);
        // Highlight the Current Port
        paintPort(graph.getGraphics());
        // If Valid First Port, Start and Current Point
        if (firstPort != null && start != null && current != null)
            // Then Draw A Line From Start to Current Point
            g.drawLine((int) start.getX(), (int) start.getY(), (int) current.getX(), (int) current.getY());
    }

    // Use the Preview Flag to Draw a Highlighted Port
    protected void paintPort(Graphics g) {
        // If Current Port is Valid
        if (port != null) {
            // If Not Floating Port...
            boolean o = (GraphConstants.getOffset(port.getAttributes()) != null);
            // ...Then use Parent's Bounds
            Rectangle2D r = (o) ? port.getBounds() : port.getParentView().getBounds();

            // Works on a clone because toScreen changes its argument, which would otherwise alter
            // the view's own bounds.
            r = graph.toScreen((Rectangle2D) r.clone());
            // Grows the highlight by 3 pixels on each side: a 10x10 port becomes 16x16, shifted 3
            // up and left.
            r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);
            graph.getUI().paintCell(g, port, r, true); // Preview = true
        }
    }

}
