/*
 * Writes a JGraph diagram as FIG text to a PrintStream. encode prints fixed header lines, then
 * walks every cell view and builds one buffered string of object records: containers as boxes,
 * edges as two- or three-point polylines, and vertices as ellipses or boxes, each followed by a
 * text record. An optional split line is appended last. Colour lookups made while drawing give
 * each distinct RGB string a user colour number, so the colour definitions can only be printed
 * after all objects are built and before the buffered objects. Coordinates are multiplied by
 * factor and truncated to int.
 */
package tallatec.io;

import tallatec.editor.jgraph.TallatecEdgeGraphCell;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class FigEncoder {

    /**
     * Maps "#RRGGBB" strings to user colour numbers, filled by the three colour getters. Insertion
     * order is kept, so definitions print in the order numbers were handed out. Never cleared, so
     * a second encode on the same instance reprints earlier colours.
     */
    private LinkedHashMap	usercolor_index = new LinkedHashMap();
    /**
     * Scale from graph coordinates to FIG units, e.g. 10.5 becomes 168.
     */
    private double		factor = 16.0;
    /**
     * Next free user colour number. It starts at 32 and grows by one per new colour, and it is
     * never reset between encode calls.
     */
    private int			usercolor_num = 32;
    /**
     * Header values, printed one per line by encode in this field order.
     */
    private String		name_and_version = "#FIG 3.2";
    private String		orientation = "Landscape";
    private String		justification = "Center";
    private String		units = "Metric";
    private String		papersize = "A4";
    private String		magnification = "100.0";
    private String		multiple_page = "Single";
    private String		transparent_color = "-2";
    private String		resolution_coord_system = "1200 2";

    public void		encode(TallatecJGraph jgraph, PrintStream os)
    {
	os.println(this.name_and_version);
	os.println(this.orientation);
	os.println(this.justification);
	os.println(this.units);
	os.println(this.papersize);
	os.println(this.magnification);
	os.println(this.multiple_page);
	os.println(this.transparent_color);
	os.println(this.resolution_coord_system);

	// Objects are buffered because the colour definitions they reference must be written before
	// them, yet those colours are only known once drawing is done.
	String objects = "";
	GraphLayoutCache cache = jgraph.getGraphLayoutCache();
	CellView[] views = cache.getAllDescendants(cache.getRoots());
	int edgeCount = 0, ports = 0, vertices = 0;
	// Decremented before each use, so the first container gets depth 998, the next 997, and so on.
	int	depth = 999;
	for (int i = 0; i < views.length; i++)
	{
	    // Any view with children is drawn as a container, and its cell must be a TallatecGraphCell
	    // or the cast fails.
	    if (views[i].isLeaf() == false)
	    {
                objects = objects + drawContainer(jgraph, (TallatecGraphCell) views[i].getCell(), --depth) + "\n";
	    }
	    else if (views[i] instanceof EdgeView)
	    {
                edgeCount++;
                EdgeView ev = (EdgeView)views[i];
                CGObject  cnx = ((TallatecEdgeGraphCell)ev.getCell()).getCGObject();
                // Edges of nature 11 become a bare arrowed segment. All others become a
                // three-point polyline with a text label.
                if (cnx.getNature() == 11) {
                    objects = objects + this.drawArc2(jgraph, ev) + "\n";
                }
                else {
                    objects = objects + this.drawLabeledEdge(jgraph, ev) + "\n";
                }
	    }
	    else if (views[i] instanceof PortView)
	    {
                // Ports are counted but add nothing to the output.
                ports++;
	    }
	    else
	    {
                VertexView vv = (VertexView)views[i];
                TallatecGraphCell cell = (TallatecGraphCell)vv.getCell();
                String vertex_shape = (String) cell.getCGObject().getPropertyValue("vertex_shape");
                // Shape names are compared ignoring case. A missing or unknown shape falls back to
                // a box.
                if (vertex_shape != null && (vertex_shape.equalsIgnoreCase("oval") || vertex_shape.equalsIgnoreCase("ellipse"))) {
                    objects = objects + drawOval((DefaultGraphCell) cell)  + "\n";
                }
                else {
                    objects = objects + drawRect((DefaultGraphCell) cell)  + "\n";
                }
	    }
	}
        // A negative split coordinate means no split line. The split record is appended without a
        // trailing newline.
        if (jgraph.getSplitCoord() >= 0)
            objects = objects + this.drawSplitLine(jgraph);

	// One "0 <number> <#RRGGBB>" line per registered colour.
	Iterator i = usercolor_index.keySet().iterator();
	while (i.hasNext())
	{
	    String key = (String) i.next();
	    Integer num = (Integer) usercolor_index.get(key);
	    os.println("0 " + num + " " + key);
	}
        os.print(objects);
    }

    /**
     * Uses the foreground colour, else the line colour. One of the two must be set, because
     * getRGBColorString dereferences the result.
     */
    private int getForegroundColor(DefaultGraphCell cell)
    {
	Color	c = GraphConstants.getForeground(cell.getAttributes());
	if (c == null)
	    c = GraphConstants.getLineColor(cell.getAttributes());

	// First lookup of a new colour registers it, so the first colour gets 32 and the second 33.
	// Repeats of the same string return the stored number.
	Integer  num_color = (Integer) usercolor_index.get(getRGBColorString(c));
	if (num_color != null)
		return num_color.intValue();
	else
	    {
		usercolor_index.put(getRGBColorString(c), new Integer(this.usercolor_num));
		this.usercolor_num++;
		return this.usercolor_num - 1;
	    }
    }

    /**
     * Same registration scheme as getForegroundColor, but it prefers the border colour before
     * falling back to the line colour.
     */
    private int getBorderColor(DefaultGraphCell cell)
    {
	Color	c = GraphConstants.getBorderColor(cell.getAttributes());
	if (c == null)
	    c = GraphConstants.getLineColor(cell.getAttributes());

	Integer  num_color = (Integer) usercolor_index.get(getRGBColorString(c));
	if (num_color != null)
	    return num_color.intValue();
	else
	    {
		usercolor_index.put(getRGBColorString(c), new Integer(this.usercolor_num));
		this.usercolor_num++;
		return this.usercolor_num - 1;
	    }
    }

    /**
     * With no background the fixed number 7 is returned and nothing is registered.
     */
    private int getBackgroundColor(DefaultGraphCell cell)
    {
	Color	c = GraphConstants.getBackground(cell.getAttributes());
	if (c == null)
	    return 7;

	Integer  num_color = (Integer) usercolor_index.get(getRGBColorString(c));
	if (num_color != null)
	    return num_color.intValue();
	else
	    {
		usercolor_index.put(getRGBColorString(c), new Integer(this.usercolor_num));
		this.usercolor_num++;
		return this.usercolor_num - 1;
	    }
    }

    /**
     * getRGB packs alpha into the top byte. For an opaque colour toHexString gives eight digits,
     * and substring(2) drops the alpha pair, e.g. opaque red "FFFF0000" becomes "#FF0000".
     */
    private String getRGBColorString(Color c)
    {
	return "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
    }

    /**
     * Any dash pattern at all maps to 1. The pattern itself is not inspected.
     */
    private int	getLineStyle(DefaultGraphCell cell)
    {
	if (GraphConstants.getDashPattern(cell.getAttributes()) != null)
	    return 1;
	else
	    return 0;
    }

    /**
     * Ellipse record with centre, radii and the bounding box corners as start and end. For bounds
     * x=10, y=20, w=40, h=30 this gives centre 480 560, radii 320 240, start 160 320 and end 800
     * 800. The vertex text record follows on the next line.
     */
    private String drawOval(DefaultGraphCell cell)
    {
	String	s = "1";				// Type == ellipse
	s += " " + "1 ";				// Subtype == ellipse by Radii
	s += " " + getLineStyle(cell);			// Line style
	s += " " + 2;					// Thickness
	s += " " + getBorderColor(cell);		// Pen color
	s += " " + getBackgroundColor(cell);		// Fill color
	s += " " + 9;					// Depth
	s += " " + 1;					// Pen style
	s += " " + 20;					// Area fill
	s += " " + "6.40";				// Style val (?)
	s += " " + 1;					// Direction
	s += " " + 0;					// Angle

	Rectangle2D	rect = GraphConstants.getBounds(cell.getAttributes());
	// Each value is scaled then truncated toward zero on its own, so rounding differs per field.
	int	center_x = (int) (rect.getCenterX() * this.factor);
	int	center_y =  (int) (rect.getCenterY() * this.factor);
	int	radius_x = (int) (rect.getWidth() * this.factor / 2);
	int	radius_y = (int) (rect.getHeight() * this.factor / 2);
	int	start_x = (int) (rect.getMinX() * this.factor);
	int	start_y = (int) (rect.getMinY() * this.factor);
	int	end_x = (int) (rect.getMaxX() * this.factor);
	int	end_y = (int) (rect.getMaxY() * this.factor);
	s += " " + center_x;
	s += " " + center_y;
	s += " " + radius_x;
	s += " " + radius_y;
	s += " " + start_x;
	s += " " + start_y;
	s += " " + end_x;
	s += " " + end_y;
	s += "\n" + this.drawVertexText((TallatecGraphCell) cell);
	return s;
    }

    /**
     * Two-point polyline with a forward arrow and fixed colour 0, so it registers no colours. The
     * second line holds the arrow parameters, with width and height 10 × 16 = 160.
     */
    private String	drawArc2(JGraph jgraph, EdgeView view)
    {
	String	s = "2";					// Type == polyline
	s += " " + "1 ";					// Subtype == polyline
	s += " "+ getLineStyle((DefaultGraphCell) view.getCell());	// Line style
	s += " " + 2;						// Thickness
	s += " " + 0 + " " + 0;					// Pen color, Fill color
	s += " " + 0;						// Depth
	s += " " + 1;						// Pen style
	s += " " + 20;						// Area fill
	s += " " + "6.40";					// Style val (?)
	s += " " + 0;						// Join style
	s += " " + 0;						// Cap style
	s += " " + 0;						// Radius
	s += " " + 1;						// Forward arrow
	s += " " + 0;						// Backward arrow
	s += " " + 2;						// Number of points
	s += "\n";

	s += " " + 1;						// Arrow type
	s += " " + 0;						// Arrow style
	s += " " + 2;						// Arrow thickness
	s += " " + (int) (10f * this.factor);			// Arrow width
	s += " " + (int) (10f * this.factor);			// Arrow height
	s += "\n";

	// The variable names are swapped: the line runs from the view's final point to point 0, so the
	// forward arrowhead sits at point 0.
	Point2D last_point = view.getPoint(0);
	Point2D first_point = view.getPoint(view.getPointCount() - 1);
	int	x1 = (int) (first_point.getX() * this.factor);
	int	y1 = (int) (first_point.getY() * this.factor);
	int	x2 = (int) (last_point.getX() * this.factor);
	int	y2 = (int) (last_point.getY() * this.factor);
	s += "\t" + x1 + " " + y1 + " " + x2 + " " + y2;
	s += "\n";

	return s;
    }

    /**
     * Arc record with three points. The arc centre comes from the cell bounds centre, truncated to
     * int but stored in a float, so it prints as e.g. "480.0". The result ends after the arrow
     * parameters with no newline.
     */
    private String	drawArc(JGraph jgraph, EdgeView view)
    {
	TallatecEdgeGraphCell	arc = (TallatecEdgeGraphCell)view.getCell();
	String	s = "5";					// Type == arc
	s += " " + 1 + " ";					// Subtype
	s += " "+ getLineStyle(arc);				// Line style
	s += " " + 2;						// Thickness
	s += " " + getForegroundColor(arc);			// Pen color
	s += " " + getForegroundColor(arc);			// Fill color
	s += " " + 0;						// Depth
	s += " " + 1;						// Pen style
	s += " " + -1;						// Area fill
	s += " " + "6.40";					// Style val (?)
	s += " " + 0;						// Cap style
	s += " " + 0;						// Direction
	s += " " + 1;						// Forward arrow
	s += " " +  0;						// Backward arrow
	Rectangle2D rect = jgraph.getCellBounds(arc);
	float	center_x = (int) (rect.getCenterX() * this.factor);
	float	center_y = (int) (rect.getCenterY() * this.factor);
	Point2D last_point = view.getPoint(0);
	Point2D first_point = view.getPoint(view.getPointCount() - 1);
	int	x1 = (int) (first_point.getX() * this.factor);
	int	y1 = (int) (first_point.getY() * this.factor);
	int	x3 = (int) (last_point.getX() * this.factor);
	int	y3 = (int) (last_point.getY() * this.factor);
	int	x2, y2;
	// Picks the arc's middle point: the single interior point when there are three, the midpoint
	// of the two interior points when there are four, otherwise the midpoint of the ends.
	if (view.getPointCount() == 3)
	{
	    x2 = (int) (view.getPoint(1).getX() * this.factor);
	    y2 = (int) (view.getPoint(1).getY() * this.factor);
	}
	else if (view.getPointCount() == 4)
	{
	    // Sum is scaled before halving, e.g. interior x 10 and 20 give (30 × 16) / 2 = 240.
	    x2 = (int) ((view.getPoint(2).getX() + view.getPoint(1).getX()) * this.factor) / 2;
	    y2 = (int) ((view.getPoint(2).getY() + view.getPoint(1).getY()) * this.factor) / 2;
	}
	else
	{
	    x2 = (x1 + x3) / 2;
	    y2 = (y1 + y3) / 2;
	}
	s += " " + center_x;
	s += " " + center_y;
	s += " " + x1;
	s += " " + y1;
	s += " " + x2;
	s += " " + y2;
	s += " " + x3;
	s += " " + y3;
	s += "\n";
	s += " " + 1;						// Arrow type
	s += " " + 0;						// Arrow style
	s += " " + 2;						// Arrow thickness
	s += " " + (int) (10f * this.factor);			// Arrow width
	s += " " + (int) (10f * this.factor);			// Arrow height
	return s;
    }

    /**
     * Three-point polyline without arrows, using the foreground colour for both pen and fill,
     * followed by the edge's text record.
     */
    private String      drawLabeledEdge(JGraph jgraph, EdgeView view)
    {
	TallatecEdgeGraphCell arc = (TallatecEdgeGraphCell)view.getCell();
	String	s = "2";					// Type == polyline
	s += " " + "1 ";					// Subtype == polyline
	s += " "+ getLineStyle(arc);				// Line style
	s += " " + 2;						// Thickness
	s += " " + getForegroundColor(arc);			// Pen color
	s += " " + getForegroundColor(arc);			// Fill color
	s += " " + 0;						// Depth
	s += " " + 1;						// Pen style
	s += " " + -1;						// Area fill
	s += " " + "6.40";					// Style val
	s += " " + 0;						// Join style
	s += " " + 0;						// Cap style
	s += " " + 0;						// Radius
	s += " " + 0;						// Forward arrow
	s += " " + 0;						// Backward arrow
	s += " " + 3;						// Number of points
	s += "\n";

	Rectangle2D rect = jgraph.getCellBounds(arc);
	Point2D last_point = view.getPoint(0);
	Point2D first_point = view.getPoint(view.getPointCount() - 1);
	int	x1 = (int) (first_point.getX() * this.factor);
	int	y1 = (int) (first_point.getY() * this.factor);
	int	x3 = (int) (last_point.getX() * this.factor);
	int	y3 = (int) (last_point.getY() * this.factor);
	int	x2, y2;
	// Same middle-point rule as drawArc. With more than four points, only the two ends and that
	// midpoint are written, so extra bends are lost.
	if (view.getPointCount() == 3)
	{
	    x2 = (int) (view.getPoint(1).getX() * this.factor);
	    y2 = (int) (view.getPoint(1).getY() * this.factor);
	}
	else if (view.getPointCount() == 4)
	{
	    x2 = (int) ((view.getPoint(2).getX() + view.getPoint(1).getX()) * this.factor) / 2;
	    y2 = (int) ((view.getPoint(2).getY() + view.getPoint(1).getY()) * this.factor) / 2;
	}
	else
	{
	    // For a straight two-point edge the middle is the midpoint of the scaled ends, e.g. 0 and
	    // 320 give 160.
	    x2 = (x1 + x3) / 2;
	    y2 = (y1 + y3) / 2;
	}
	s += "\t" + x1;
	s += " " + y1;
	s += " " + x2;
	s += " " + y2;
	s += " " + x3;
	s += " " + y3;

        s += "\n" + drawEdgeText(jgraph, (TallatecEdgeGraphCell) view.getCell(),view);

        return s;
    }

    /**
     * Closed box as five points, clockwise from the top-left corner and back to it. Width and
     * height are truncated separately from x1, e.g. x = 10.7 gives 171 and width 5 gives x2 = 251.
     */
    private String	drawRect(DefaultGraphCell cell)
    {
	String	s = "2";					// Type == polyline
	s += " " + "2 ";					// Subtype == box
	s += " "+ getLineStyle(cell);				// Line style
	s += " " + 2;						// Thickness
	s += " " + getBorderColor(cell);			// Pen color
	s += " " + getBackgroundColor(cell);			// Fill color
	s += " " + 10;						// Depth
	s += " " + 1;						// Pen style
	s += " " + 20;						// Area fill
	s += " " + "6.40";					// Style val
	s += " " + 0;						// Join style
	s += " " + 0;						// Cap style
	s += " " + 0;						// Radius
	s += " " + 0;						// Forward arrow
	s += " " + 0;						// Backward arrow
	s += " " + 5;						// Number of points
	s += "\n";

	Rectangle2D rect = GraphConstants.getBounds(cell.getAttributes());
	int	x1 = (int) (rect.getX() * this.factor);
	int	y1 = (int) (rect.getY() * this.factor);
	int	x2 = x1 + (int) (rect.getWidth() * this.factor), y2 = y1;
	int	x3 = x2, y3 = y1 + (int) (rect.getHeight() * this.factor);
	int	x4 = x1, y4 = y3;
	int	x5 = x1, y5 = y1;
	s += " " + x1;
	s += " " + y1;
	s += " " + x2;
	s += " " + y2;
	s += " " + x3;
	s += " " + y3;
	s += " " + x4;
	s += " " + y4;
	s += " " + x5;
	s += " " + y5;
	s += "\n" + this.drawVertexText((TallatecGraphCell)cell);
	return s;
    }

    /**
     * Scales 12 by factor/16, so with the default factor it is 12.0, and it prints with a decimal
     * because it is a double.
     */
    private double	getFontSize()
    {
	return Math.round(12.0 * this.factor / 16.0);
    }

    /**
     * Text record centred on the vertex. The string ends with the literal characters backslash, 0,
     * 0, 1.
     */
    private String	drawVertexText(TallatecGraphCell cell)
    {
	String	s = "4";			// Type == text
	s += " " + 1;				// Justification
	s += " " + getForegroundColor(cell);	// Pen color
	s += " " + 0;				// Depth
	s += " " + 0;				// Pen Style
	s += " " + 18;				// Font
	s += " " + getFontSize();		// Font size
	s += " " + ("0.0");			// Angle

	s += " " + 0;				// Font flag ???

	Rectangle2D rect = GraphConstants.getBounds(cell.getAttributes());
	int	center_x = (int) (rect.getCenterX() * this.factor);
	int	center_y =  (int) (rect.getCenterY() * this.factor);
	// Height then width, both printed as untruncated doubles.
	s += " " + (rect.getHeight() * this.factor);
	s += " " + (rect.getWidth() * this.factor);
	// Baseline is pushed down by 4.5 × 16 = 72 units from the centre.
	s += " " + center_x + " " + (center_y + (int) (4.5 * this.factor));
	String text = cell.getCGObject().displayText();
	s += " " + transformSpecialChar(text) + "\\001";
	return s;
    }

    /**
     * Rotated text for an edge label. The angle is in radians and is derived from the edge's two
     * end points.
     */
    private String	drawEdgeText(JGraph jgraph, TallatecEdgeGraphCell cell, EdgeView view)
    {
	String	s = "4";			// Type == text
	s += " " + 1;				// Justification
	s += " " + getForegroundColor(cell);	// Pen color
	s += " " + 0;				// Depth
	s += " " + 0;				// Pen Style
	s += " " + 18;				// Font
	s += " " + getFontSize();		// Font size
	Point2D last_point = view.getPoint(0);
	Point2D first_point = view.getPoint(view.getPointCount() - 1);
	// Swaps so that last_point.x >= first_point.x, keeping the label from being drawn upside down.
	if (last_point.getX() < first_point.getX()) {
	    Point2D p = last_point;
	    last_point = first_point;
	    first_point = p;
	}
	// Arguments are (dx, dy), not (dy, dx). A horizontal edge from (0,0) to (10,0) gives
	// atan2(-10, 0) = -π/2, plus π/2 = 0, so the text is level. A vertical edge gives π + π/2 ≈
	// 4.712.
	double  radian = Math.atan2(first_point.getX() - last_point.getX(),
				    first_point.getY() - last_point.getY());
	radian += Math.PI / 2.0;
	if (radian > 2 * Math.PI)
	    radian -= 2 * Math.PI;
	s += " " + radian;			// Angle
	s += " " + 0;				// Font flag ???

	Rectangle2D rect = jgraph.getCellBounds(cell);
	int	center_x = (int) (rect.getCenterX() * this.factor);
	int	center_y =  (int) (rect.getCenterY() * this.factor);
	// Compound assignment truncates the double result back to int. For angle 0 the label moves 4 ×
	// 16 = 64 units up and does not move sideways.
	center_x -= Math.sin(radian) * 4.0 * this.factor;
	center_y -= Math.cos(radian) * 4.0 * this.factor;

	s += " " + (rect.getHeight() * this.factor);
	s += " " + (rect.getWidth() * this.factor);
	s += " " + center_x + " " + center_y;
	String text = cell.getCGObject().displayText();
	s += " " + transformSpecialChar(text) + "\\001";
	return s;
    }

    /**
     * Characters above 127 become a backslash plus their octal code, e.g. é (233) becomes "\351".
     * All ASCII, including a backslash, passes through unchanged.
     */
    private String	transformSpecialChar(String s)
    {
	String result = "";
	for (int i = 0; i < s.length(); i++)
	{
	    int cnum = (int) s.charAt(i);
	    if (cnum > 127)
	    {
		result += "\\" + Integer.toOctalString(cnum);
	    }
	    else
		result += s.charAt(i);
	}
	return result;
    }

    /**
     * Same box layout as drawRect, but bounds come from jgraph.getCellBounds and the depth is
     * supplied by encode. Its label is anchored at the top-left rather than centred.
     */
    private String drawContainer(JGraph jgraph, TallatecGraphCell cell, int depth)
    {
	String	s = "2";				// Type == Polyline
	s += " " + "2 ";				// Subtype == box
	s += " " + getLineStyle(cell);			// Line style
	s += " " + 2;					// Thickness
	s += " " + getBorderColor(cell);		// Pen color
	s += " " + getBackgroundColor(cell);		// Fill color
	s += " " + depth;				// Depth
	s += " " + 1;					// Pen style
	s += " " + 20;					// Area fill
	s += " " + "6.40";				// Style val
	s += " " + 0;					// Join Style
	s += " " + 0;					// Cap Style
	s += " " + 0;					// Radius
	s += " " + 0;					// Forward arrow
	s += " " + 0;					// Backward arrow
	s += " " + 5;					// Number of points
	s += "\n";
	Rectangle2D rect = jgraph.getCellBounds(cell);
	int x1 = (int) (rect.getX() * this.factor);
	int y1 = (int) (rect.getY() * this.factor);
	int x2 = x1 + (int) (rect.getWidth() * this.factor), y2 = y1;
	int x3 = x2, y3 = y1 + (int) (rect.getHeight() * this.factor);
	int x4 = x1, y4 = y3;
	int x5 = x1, y5 = y1;
	s += " " + x1;
	s += " " + y1;
	s += " " + x2;
	s += " " + y2;
	s += " " + x3;
	s += " " + y3;
	s += " " + x4;
	s += " " + y4;
	s += " " + x5;
	s += " " + y5;
	s += "\n" + this.drawContainerText(jgraph, cell);
	return s;
    }

    /**
     * Left-justified label placed at (minX + 5, minY + 15) scaled, with the height field fixed at
     * 150 × 16 = 2400.0.
     */
    private String drawContainerText(JGraph jgraph, TallatecGraphCell cell)
    {
	String	s = "4";			// Type == text
	s += " " + 0;				// Justification
	s += " " + getForegroundColor(cell);	// Pen color
	s += " " + 0;				// Depth
	s += " " + 0;				// Pen Style
	s += " " + 18;				// Font
	s += " " + getFontSize();		// Font size
	s += " " + ("0.0");			// Angle
	s += " " + 0;				// Font flag ???
	Rectangle2D rect = jgraph.getCellBounds(cell);
	int	center_x = (int) ((rect.getMinX() + 5.0) * this.factor);
	int	center_y =  (int) ((rect.getMinY() + 15.0) * this.factor);
	s += " " + (150.0 * this.factor);
	s += " " + (rect.getWidth() * this.factor);
	s += " " + center_x + " " + center_y;

	String text = cell.getCGObject().displayText();
	s += " " + transformSpecialChar(text) + "\\001";
	return s;
    }

    /**
     * Dashed two-point line across the whole component at the split coordinate, e.g. 100.4 becomes
     * 1606.
     */
    private String	drawSplitLine(TallatecJGraph jgraph)
    {
	String	s = "2 1 ";					// Polyline
	s += " " + 3;					// Line style
	s += " " + 2;					// Thickness
	s += " " + 0 + " " + 0;				// Pen color, Fill color
	s += " " + 0;					// Depth
	s += " " + 1;					// Pen style
	s += " " + 20;					// Area fill
	s += " " + "6.40";				// Style val
	s += " " + 0;					// Join style
	s += " " + 0;					// Cap style
	s += " " + 0;					// Radius
	s += " " + 0;					// Forward arrow
	s += " " + 0;					// Backward arrow
	s += " " + 2;					// Number of points
	s += "\n";
        int splitcoord = (int) (jgraph.getSplitCoord() * this.factor);
        // Orientation 0 draws from x = 0 to the full width at that y, and 1 draws from y = 0 to
        // the full height at that x. Any other value leaves the header with no points.
        switch (jgraph.getSplitOrientation())
        {
            case 0:	// horizontal split
                s += " " + 0 + " " + splitcoord;
                s += " " + (int) (jgraph.getSize().getWidth() * this.factor) + " " + splitcoord;
                break;
            case 1:	// vertical split
                s += " " + splitcoord + " " + 0;
                s += " " + splitcoord + " " + (int) (jgraph.getSize().getHeight() * this.factor);
                break;
        }
	return s;
    }

}
