/*
 * Defines the view-side graph operations TallatecEditor forwards to: queries over vertices, edges
 * and selection, edits such as insertion, removal and grouping, and display control such as
 * highlighting, scrolling, splitting and image export. Objects are exchanged as CGObject
 * instances, mostly in untyped Vectors.
 */
package tallatec.editor;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

public interface TallatecEditorModel {
    /**
     * TOP shares 0 with LEFT and BOTTOM shares 1 with RIGHT, so a receiver sees only 0 or 1 and
     * cannot tell which name a caller used.
     */
    public static final int TOP = 0;

    public static final int LEFT = 0;

    public static final int BOTTOM = 1;

    public static final int RIGHT = 1;

    public Vector getAll();

    public Vector getAllVertices();
     
    /**
     * TallatecEditor passes TOP or BOTTOM as the level.
     */
    public Vector getVertices(int level);
    
    public Vector getAllEdges();
    
    public MutableTreeNode[] getTreeNodes();
    
    public Vector getSelected();

    public Vector getSelectedVertices();

    public Vector getSelectedEdges();

    public int getSelectionCount();

    /**
     * Replaces the selection; TallatecEditor wraps single objects into a one-element vector.
     */
    public void select(Vector cgobjects);

    public void selectAll();

    public void clear();

    public void refresh(Vector cgObjects);

    public void remove(Vector cgObjects);

    public void move(Vector cgObjects, int x, int y);

    /**
     * nested_graph may be null; TallatecEditor passes null for top-level insertion.
     */
    public void insert(double x, double y, CGObject cgo, CGObject nested_graph);

    public void insertVertex(CGObject cg_object);

    /**
     * nested_graph may be null; TallatecEditor passes null for top-level insertion.
     */
    public void insertVertices(Vector v, CGObject nested_graph);

    public void highlight(Vector cgobjects, Color color);

    public void unHighlight();

    public void insertEdges(Vector v, CGObject nestedGraph);

    /**
     * TallatecEditor calls group after marking cgo with a true container property, and
     * groupSelection with the object a factory built from the current selection.
     */
    public void group(CGObject cgo, Vector children);

    public void groupSelection(CGObject group_cgo);

    public void ungroupSelection();

    public BufferedImage getImage();

    public Rectangle getVisibleRect();

    public void scrollRectToVisible(Rectangle aRect);

    public void scrollObjectToVisible(CGObject cgo);

    public void setSplitOn(int orientation, int coordinate);

    public void setSplitOff();
    
    public java.awt.geom.Rectangle2D getVertexPosition(CGObject cgo);
}
