/*
 * Shows a set of CGObject domain objects as JGraph vertex and edge cells and reports graph changes
 * back to a TallaTecEditor. The editor drives the view through insert, refresh, highlight, group
 * and move calls. Cells are found by walking every descendant of the model roots and comparing
 * getCGObject() by reference. createCellAttributes and createEdgeAttributes turn CGObject display
 * properties into JGraph attribute maps. Copy, paste and drag-and-drop go through the nested
 * transfer handler, which asks the editor canDrop and drop and rebuilds connections between cloned
 * objects in cloneCells. An optional split line divides the canvas into hypothesis and conclusion
 * parts and tags vertices with a CONCLUSION property by their side.
 */
package tallatec.editor;

import tallatec.TallaTecEditor;
import tallatec.TallatecEditorModel;
import tallatec.ScaleManager;
import tallatec.appli.TallatecMain;
import tallatec.appli.PasteAction;
import tallatec.model.BooleanProperty;
import tallatec.model.CGObject;
import tallatec.model.CGObjectConnection;
import tallatec.model.ColorProperty;
import tallatec.model.PositionProperty;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;
import org.jgraph.plaf.basic.BasicGraphUI;
import org.jgraph.util.JGParallelEdgeRouter;

/**
 * A JGraph used in the TallaTec jgraph editor, which manages JGraph elements.
 */

public class TallatecJGraph extends JGraph implements GraphModelListener,
                                                   ScaleManager,
                                                   TallatecEditorModel,
                                                   GraphSelectionListener
{
 
    /**
     * Delegates with partial set to false, then registers this graph with the editor as its scale
     * manager, component and graph model, and adds two layout arrangements.
     */
    public TallatecJGraph(final TallaTecEditor tallatec_editor) {
      
       this(tallatec_editor,false);
       // The two-argument constructor never sets selection, so only graphs built through this
       // constructor take the editor's selectable flag.
       setSelectionEnabled(tallatec_editor.isSelectable());

       tallatec_editor.setScaleManager(this);
       tallatec_editor.setComponent(this);
       tallatec_editor.setGraphModel(this);
       tallatec_editor.addArrangement(new SugiyamaHorizontalArrangement());
       tallatec_editor.addArrangement(new SugiyamaVerticalArrangement());
    }


    /**
     * Builds the model, view factory, transfer handler, listeners and undo manager; partial is
     * passed on as the layout cache's partial flag.
     */
    public TallatecJGraph(final TallaTecEditor tallatec_editor,boolean partial) {

        // Construct Model
        setModel(new DefaultGraphModel() {

                // In-place edits are routed through the editor, which may change the text before
                // it is stored as the cell's user object; non-TallatecGraphCell cells are not
                // changed.
                protected Object valueForCellChanged(Object cell, Object newValue) {
                    if (cell instanceof TallatecGraphCell) {
                        newValue = tallatec_editor.editInPlace(((TallatecGraphCell)cell).cgo, (String)newValue);
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)cell;
                        Object oldValue = node.getUserObject();
                        node.setUserObject(newValue);
                        // The previous user object is returned so the model's change can put it
                        // back on undo.
                        return oldValue;
		    }
                    return null;
                }

            });

        // These settings go to the shared router instance, so they affect every graph that routes
        // edges with it, not only this one.
        JGParallelEdgeRouter.getSharedInstance().setEdgeSeparation(20.0);
        //The minimum separation between the two lines exiting the same side of a port
        JGParallelEdgeRouter.getSharedInstance().setEdgeDeparture(20.0);
        //The distance from the port where all edges leave before blending
        
        
        setGraphLayoutCache(new GraphLayoutCache(getModel(), new TallatecCellViewFactory(), partial));
 
        setAntiAliased(true);

        setTransferHandler(new TallaTecJGraphTransferHandler(this));

        setDragEnabled(tallatec_editor.acceptDragAction ());
        setDropEnabled(tallatec_editor.acceptDropAction());
      
        // The field is set only here; the anonymous model and listeners capture the constructor
        // parameter instead, so they do not depend on this order.
        this.tallatec_editor = tallatec_editor;
        
        setName(tallatec_editor.getTitle());
                              
        // Every model change is forwarded to the editor through graphChanged, and selection
        // changes through valueChanged.
        getModel().addGraphModelListener(this);

        getSelectionModel().addGraphSelectionListener(this);
                
        setMarqueeHandler(new TallatecMouseHandler(this));

        // Misc
        setPortsVisible(tallatec_editor.isSelectable());
        setGridEnabled(true);
        setGridVisible(tallatec_editor.isGrid());
        setGridSize(10.0);
        setTolerance(2);
        setInvokesStopCellEditing(true);
        setCloneable(true);
        setJumpToDefaultPort(true);
        
        // Uses the editor's partial flag, not the partial argument of this constructor.
        setBackground(tallatec_editor.isPartial() ? Color.lightGray:Color.white);

        // Registration is needed for Swing to ask getToolTipText; the delay setting applies to the
        // shared manager, so it affects every component.
        ToolTipManager.sharedInstance().registerComponent(this);
        ToolTipManager.sharedInstance().setInitialDelay(1000);

        // Any focus change notifies the editor and clears a highlight, restoring attributes
        // computed from properties.
        addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    tallatec_editor.selectionGraphChanged();
                    unHighlight();
                }
                public void focusGained(FocusEvent e) {
                    tallatec_editor.selectionGraphChanged();
                    unHighlight();
                }
            });
    
        // Created once the model exists; it is hooked to the model as an undoable edit listener
        // further down, after the key listener.
        undoManager = new TallatecUndoManager(this);
        tallatec_editor.setUndoManager(undoManager);

        addKeyListener(new KeyAdapter() {

                public void keyPressed(KeyEvent e) {

                    // Descendants are added so that ports and the children of groups go with their
                    // parents in one remove.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE && isEditable()) {

                        // Remove Selection Cells from Model
                        Object[] selected = getSelectionCells();
                        selected = getDescendants(selected);
                        getModel().remove(selected);

                    } else if (e.getKeyCode() == KeyEvent.VK_C && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 ) {
                        // Copy goes through Swing's standard copy action, using the editor's
                        // component as source so that component's transfer handler exports the
                        // selection; unlike paste and cut it works when the graph is not editable.
                        System.out.println("copy invoked");
                        TransferHandler.getCopyAction().actionPerformed(new ActionEvent(tallatec_editor.getComponent(),e.getID(),"copy-command"));
                        // Sets the static paste flag in PasteAction once content has been copied.
                        PasteAction.setPaste(true);
                    } else if (e.getKeyCode() == KeyEvent.VK_V && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 && isEditable()) {
                        System.out.println("paste invoked");
                        TransferHandler.getPasteAction().actionPerformed(new ActionEvent(tallatec_editor.getComponent(),e.getID(),"paste-command"));
                    } else if (e.getKeyCode() == KeyEvent.VK_X && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 && isEditable()) {
                        System.out.println("cut invoked");
                        // Cut also sets the paste flag, since it places the cells on the clipboard
                        // as copy does.
                        TransferHandler.getCutAction().actionPerformed(new ActionEvent(tallatec_editor.getComponent(),e.getID(),"cut-command"));
                        PasteAction.setPaste(true);
                    }
                }
            });

        getModel().addUndoableEditListener(undoManager);
        cancelEditing();
        getGraphLayoutCache().setFactory(new TallatecCellViewFactory());

        
    }

  /**
   * Called while clones are inserted (see importData2). Pass one swaps each cloned vertex's
   * CGObject for the one the editor returns from drop and records original-to-new objects in
   * index. Pass two gives each cloned edge a new connection between the new objects. Example:
   * copying vertices A and B with edge A→B gives index {A:A', B:B'} and the edge clone gets
   * CGObjectConnection(A', B') with copied properties; copying A and the edge alone finds no entry
   * for B and aborts.
   */
  public Map cloneCells(Object[] cells) {
    Hashtable index = new Hashtable();
    Map map = graphModel.cloneCells(cells);
    //map contains association between cells and their clones
    Iterator i = map.keySet().iterator();
    while(i.hasNext()) {
      Object o = i.next();
      if (o instanceof TallatecGraphCell) {
        Object c = map.get(o);
	if (c instanceof TallatecGraphCell) {
          CGObject pcgo = ((TallatecGraphCell)c).getCGObject();
          if (tallatec_editor.canDrop(pcgo)) {
            ((TallatecGraphCell)c).cgo = tallatec_editor.drop(pcgo);
          }  
          else {
	    // One vertex the editor refuses ends the whole paste.
	    JOptionPane.showMessageDialog(TallatecMain.getInstance(),
					  "Copied elements contain unwanted vertices",
					  "Unable to paste elements from clipboard",
					  JOptionPane.ERROR_MESSAGE);
            // An empty map is returned in place of the clone map when the paste is refused.
            return new Hashtable();
          }
          index.put(((TallatecGraphCell)o).getCGObject(),((TallatecGraphCell)c).getCGObject());

       }
      
      }
    }
    // Iterates the clones, whose connections still point at the original source and target objects
    // used as keys in index.
    i = map.values().iterator();
    
    while(i.hasNext()) {
      Object o = i.next();
      if (o instanceof TallatecEdgeGraphCell) {
        CGObjectConnection cnx = (CGObjectConnection)((TallatecEdgeGraphCell)o).getCGObject();
        System.out.println("cnx=" + cnx);
        
        CGObject clonedSource = (CGObject)index.get(cnx.getSource());
        CGObject clonedTarget = (CGObject)index.get(cnx.getTarget());
	if (clonedSource == null || clonedTarget == null) {
	  JOptionPane.showMessageDialog(TallatecMain.getInstance(),
					"Copied elements contain unplugged edge. Selection must include connected vertices",
					"Unable to paste elements from clipboard",
					JOptionPane.ERROR_MESSAGE);
          // An edge whose ends were not both copied has no cloned end to attach to, so the paste
          // is refused.
          return new Hashtable();
        }
        CGObjectConnection new_cnx = new CGObjectConnection(clonedSource,clonedTarget);
        new_cnx.setProperties(cnx.cloneProperties());
        ((TallatecEdgeGraphCell)o).cnx = new_cnx;
      }
      else if (o instanceof TallatecGraphCell) {
      }
    }
    return map;
  }

  public void ungroupSelection() {
  }

  /**
   * Each root cell is cast to MutableTreeNode; DefaultGraphCell roots satisfy this, and any other
   * root type would throw ClassCastException.
   */
  public MutableTreeNode[] getTreeNodes() {
    GraphModel gmodel = (GraphModel)getModel();
    int count = gmodel.getRootCount();
    MutableTreeNode[] treeNodes = new MutableTreeNode[count];
    for (int i=0; i<count; i++) {
      Object o = (Object)gmodel.getRootAt(i);
      treeNodes[i] = (MutableTreeNode)o;
    }
    return treeNodes;
  }

  /**
   * The container must already have a vertex, since getGraphCell returns null otherwise. The
   * container cell gets another port, and attributes at (20,20) that can also tag it with split
   * properties.
   */
  public void group(CGObject container, Vector children) {
    Object[] cells = getGraphCells(children);
    order(cells);
    DefaultGraphCell group = (DefaultGraphCell)getGraphCell(container);
    group.add(new DefaultPort());
    //You must set a boundary of this group, which may-be dynamic such as (0,
    //0). Ensure that all cells you want to add
    //to this group have a valid boundary when you pass them.
    Map map = createCellAttributes(20.0,
				   20.0,
				   container);
    group.changeAttributes(map);
    this.getGraphLayoutCache().insertGroup(group, cells);
  }

    /**
     * Objects without a vertex leave null entries in the array passed to the selection.
     */
    public void select(Vector v) {
      Object[] cells = getGraphCells(v);
      setSelectionCells(cells);
    }

    /**
     * An empty array clears the selection.
     */
    public void unSelect(){
      setSelectionCells(new Object[0]);
    }
    
    /**
     * If the container's own cell is among the selected cells it is taken out of the children and
     * reused as the group; otherwise a new cell with one port is made. Example: selection [C, A,
     * B] with container C groups A and B under C.
     */
    public void groupSelection(CGObject container) {
      Object[] cells = getSelectionCells();
      cells = order(cells);
      if (cells == null || cells.length == 0)
	  return;

      DefaultGraphCell group = null;
      boolean container_exist = false;
      // does a cell with container exist; and if it is the case cells must be added to it
      for (int i=0;i<cells.length;i++)
	  if (cells[i] instanceof TallatecGraphCell) {
	      CGObject cgo = ((TallatecGraphCell)cells[i]).getCGObject();
	      if (container == cgo) {
		  container_exist = true;
		  group = (DefaultGraphCell)cells[i];
		  break;
	      }
	  }
      if (container_exist) {
	  // One slot fewer, as the group cell appears once in the selection and is skipped.
	  Object[] ncells = new Object[cells.length -1];
	  for (int j=0,k=0 ; j<cells.length ; j++ ) 
	      if (cells[j] != group) 
		  ncells[k++] = cells[j];
	  cells = ncells;
      }
      else {
	  group = new TallatecGraphCell(container);
	  group.add(new DefaultPort());
      }

      //You must set a boundary of this group, which may-be dynamic such as (0,
      //0). Ensure that all cells you want to add
      //to this group have a valid boundary when you pass them.
      Map map = createCellAttributes(20.0,
				     20.0,
				     container);
      group.changeAttributes(map);
      this.getGraphLayoutCache().insertGroup(group, cells);
  }


    /**
     * Writes into the map it is given, usually the edge's own attributes, so a property that is
     * absent leaves the value already there. Only dash pattern, line ends, width, color, label
     * placement and text come from properties; edit lock, line style and routing are always set.
     */
    protected Map createEdgeAttributes(Map map, CGObject cnx) {
      Boolean dashed = (Boolean)  cnx.getPropertyValue("DISPLAY_EDGE_STYLE_DASHED");
      if (dashed != null && dashed.booleanValue())
          GraphConstants.setDashPattern(map,new float[]{3,3});

      Integer arrow_end_style = (Integer) cnx.getPropertyValue("DISPLAY_EDGE_END_STYLE");
      // A missing style property counts as 0, which sets no decoration.
      int arrow_s = (arrow_end_style == null) ? 0: arrow_end_style.intValue();
      // maps the TallaTec arrow style to the JGraph line decoration
      switch (arrow_s) {
          case 0:
	    break;
	  case 1:
            GraphConstants.setLineEnd(map, 0);
	    break;
          case 2:
            GraphConstants.setLineEnd(map, 7);
	    break;
	  case 3:
            GraphConstants.setLineEnd(map, 1);
	    break;
          case 4:
            GraphConstants.setLineEnd(map, 2);
	    break;
          case 5:
            GraphConstants.setLineEnd(map, 9);
	    break;
          case 6:
            GraphConstants.setLineEnd(map, 5);
	    break;
          case 7:
            GraphConstants.setLineEnd(map, 8);
	    break;
          default:
              break;
      }
        Integer arrow_begin_style = (Integer) cnx.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE");
        arrow_s = (arrow_begin_style == null) ? 0: arrow_begin_style.intValue();
        // Same code table as the end style, applied to the line start.
        switch (arrow_s) {
	  case 0:
	    break;
	  case 1:
            GraphConstants.setLineBegin(map, 0);
	    break;
          case 2:
            GraphConstants.setLineBegin(map, 7);
	    break;
	  case 3:
            GraphConstants.setLineBegin(map, 1);
	    break;
          case 4:
            GraphConstants.setLineBegin(map, 2);
	    break;
          case 5:
            GraphConstants.setLineBegin(map, 9);
	    break;
          case 6:
            GraphConstants.setLineBegin(map, 5);
	    break;
          case 7:
            GraphConstants.setLineBegin(map, 8);
	    break;
          default:
              break;
      }
      Float line_width = (Float)  cnx.getPropertyValue("DISPLAY_LINE_WIDTH");
      if (line_width != null)
          GraphConstants.setLineWidth(map,line_width.floatValue());
      Color line_color = (Color)  cnx.getPropertyValue("DISPLAY_LINE_COLOR");
      if (line_color != null)
          GraphConstants.setLineColor(map,line_color);
      // Edges are never edited in place, so only vertices reach the model's valueForCellChanged
      // path.
      GraphConstants.setEditable(map, false);

      //label along edge
      Boolean label_along = (Boolean)  cnx.getPropertyValue("DISPLAY_LABEL_ALONG");
      // Set both ways so that refresh on a reused map turns off a label-along setting that has
      // since been removed.
      if (label_along != null && label_along.booleanValue())
          GraphConstants.setLabelAlongEdge(map,true);
      else 	  GraphConstants.setLabelAlongEdge(map,false);
      //display text
      String display_text = (String) cnx.getPropertyValue("DISPLAY_TEXT");
      // Without DISPLAY_TEXT the edge keeps whatever value it had.
      if (display_text != null) {
          GraphConstants.setValue(map,display_text);
      }

      // Every edge gets line style 12 and the shared parallel-edge router, which spreads edges
      // between the same vertices by the separation set in the constructor.
      GraphConstants.setLineStyle(map, 12);
      GraphConstants.setRouting(map, JGParallelEdgeRouter.getSharedInstance());

      return map;
   }

    /**
     * Passing -1 for both coordinates skips split tagging and bounds, so refresh and highlight
     * recolor a cell without moving it.
     */
    protected Map createCellAttributes(CGObject cog_object) {
       return createCellAttributes(-1.,-1.,cog_object);
    }

    protected Map createCellAttributes(double x, double y, CGObject cog_object) {
        Map map = new Hashtable();

	Boolean gradient =   (Boolean)cog_object.getPropertyValue("gradient");
	Color backgroundColor = (Color)cog_object.getPropertyValue("background_color");
	// A missing background falls back to red; with gradient on, the fill is white blending into
	// that color.
	if ( backgroundColor == null)  backgroundColor = Color.red;
	if ( gradient != null && gradient.booleanValue() ) {
	    GraphConstants.setGradientColor(map, backgroundColor);
	    GraphConstants.setBackground(map, java.awt.Color.white);
	}
	else GraphConstants.setBackground(map,backgroundColor);
	// Tagging needs the split on, a known split coordinate and a real position. Example: vertical
	// split at 200 and a vertex at (50, 250) gives CONCLUSION true and a green foreground (250 >
	// 200), but a black border because the border compares x (50 is not > 200).
	if (splitOn && splitCoord >= 0 && x>=0 && y>=0) {
	    if (splitOrientation == JSplitPane.VERTICAL_SPLIT) {
		cog_object.addProperty(new BooleanProperty("CONCLUSION", y > splitCoord, null));
		cog_object.addProperty(new ColorProperty("foreground_color",y > splitCoord ? Color.green : Color.black, "foreground"));
		cog_object.addProperty(new ColorProperty("border_color", x > splitCoord ? Color.green : Color.black, "border color"));
	    }
	    else {
		cog_object.addProperty(new BooleanProperty("CONCLUSION", x > splitCoord, null));
		cog_object.addProperty(new ColorProperty("foreground_color",x > splitCoord ? Color.green : Color.black, "foreground"));
		cog_object.addProperty(new ColorProperty("border_color",y > splitCoord ? Color.green : Color.black, "border color"));
	    }
	}
	// Read after tagging so the colors just stored on the object are the ones placed in this map.
	Color borderColor =   (Color)cog_object.getPropertyValue("border_color");
	if ( borderColor == null)  borderColor = Color.white;
	GraphConstants.setBorderColor(map, borderColor);
	Color foregroundColor =  (Color) cog_object.getPropertyValue("foreground_color");
	if (  foregroundColor == null)  foregroundColor = Color.white;
	GraphConstants.setForeground(map, foregroundColor);
	GraphConstants.setOpaque(map, true);

	// Containers get a 25-pixel inset and a titled line border in the border color, using
	// DISPLAY_TEXT as the title.
	Boolean container =  (Boolean)cog_object.getPropertyValue("container");
	if ( container != null && container.booleanValue() ) {
	    GraphConstants.setInset(map,25);
	    GraphConstants.setBorder(map,BorderFactory.createTitledBorder(BorderFactory.createLineBorder(borderColor,1),(String) cog_object.getPropertyValue("DISPLAY_TEXT"),TitledBorder.LEADING,TitledBorder.ABOVE_TOP));

	}
  
	// Bounds start at (x, y) with zero size; with resize set, JGraph sizes the view to its
	// preferred size.
	if (x>=0 && y >=0 ) {
	    Point2D point = new Point2D.Double(x,y);
	    point = (Point2D)snap((Point2D)point.clone());
            GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0, 0));
	}
        GraphConstants.setResize(map, true);
        return map;
    }

  /**
   * The single port added here is child 0 of the vertex, which insertEdges uses as the end of each
   * edge.
   */
  public void insertVertex (CGObject cgo) {
    TallatecGraphCell vertex = new TallatecGraphCell(cgo);
    vertex.add(new DefaultPort());


    Map map;
    // A stored position sets the place; without one the vertex goes to (10,10).
    PositionProperty posProp = (PositionProperty) cgo.getProperty("position");
    if (posProp != null) {
      int x = posProp.getX();
      int y = posProp.getY();
      map = createCellAttributes(x, y, cgo);
    }
    else map = createCellAttributes(10.0,10.0,cgo);
    GraphConstants.setResize(map, true);
    
    vertex.getAttributes().applyMap(map);
    getGraphLayoutCache().insert(new Object[] {vertex});

    // A non-selectable editor must not show a selection after the insert.
    if (!tallatec_editor.isSelectable()) {
      unSelect();
    }
  }

  /**
   * Same per-object setup as insertVertex, but every vertex goes into one insert call, so
   * listeners see one change for the whole batch.
   */
  public void insertVertices (Vector cog_objects) {
    Object[] cells = new Object[cog_objects.size()];
    for (int i = 0; i< cog_objects.size();i++) {
      CGObject cog  = (CGObject) cog_objects.elementAt(i);
      TallatecGraphCell vertex = new TallatecGraphCell(cog);
      vertex.add(new DefaultPort());
      Map map;
      PositionProperty posProp = (PositionProperty) cog.getProperty("position");
      if (posProp != null) {
          int x = posProp.getX();
          int y = posProp.getY();
          map = createCellAttributes(x, y, cog);
      }
      else map = createCellAttributes(10.0,10.0,cog);
      
      GraphConstants.setResize(map, true);

      vertex.getAttributes().applyMap(map);
      cells[i] = vertex;
    }
    getGraphLayoutCache().insert(cells);

    if (!tallatec_editor.isSelectable()) {
      unSelect();
    }
  }

  /**
   * Source and target must already have vertices, since a null from getGraphCell fails at
   * getChildAt. Each edge joins the first child (the port) of each vertex, and all edges go in one
   * insert call.
   */
  public void insertEdges (Vector cog_objects) {
    Object[] cells   = new Object[cog_objects.size()];
    for (int i = 0; i< cog_objects.size();i++) {
      TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell((CGObjectConnection) cog_objects.elementAt(i));
      // the edge ends are the default ports of the source and target vertices
      TallatecGraphCell cell1 = (TallatecGraphCell) getGraphCell(((CGObjectConnection) cog_objects.elementAt(i)).getSource());
      TallatecGraphCell cell2 = (TallatecGraphCell) getGraphCell(((CGObjectConnection) cog_objects.elementAt(i)).getTarget());
      edge.setSource(cell1.getChildAt(0));
      edge.setTarget(cell2.getChildAt(0));
      
      Map map = edge.getAttributes();
      map = createEdgeAttributes(map,(CGObjectConnection) cog_objects.elementAt(i));
      GraphConstants.setResize(map, true);
      edge.getAttributes().applyMap(map);
      cells[i] = edge;
    }
    getGraphLayoutCache().insert(cells);
    // Clears the selection after every batch, whatever the editor's selectable flag.
    getSelectionModel().setSelectionCells(new Object[0]);
  }

  /**
   * Places a vertex at model coordinates (the transfer handler divides view points by the scale
   * first). If the topmost nested cell under the point has nature 5, the vertex becomes its child.
   */
  public void insert(double x, double y, CGObject  cog_object) {
    TallatecGraphCell vertex = new TallatecGraphCell(cog_object);
    vertex.add(new DefaultPort());
    Map map = createCellAttributes(x,y, cog_object);
    GraphConstants.setResize(map, true);
    vertex.getAttributes().applyMap(map);
    // getLastNestedGraphCellForLocation returns only a TallatecGraphCell or null, so this cast
    // holds.
    TallatecGraphCell parent = (TallatecGraphCell)getLastNestedGraphCellForLocation(x,y);
    if (parent != null && ((TallatecGraphCell)parent).getCGObject().getNature() == 5) {
      getGraphLayoutCache().insertGroup(parent,new Object[] {vertex});
    }
    else
      getGraphLayoutCache().insert(vertex);
    if (!tallatec_editor.isSelectable()) {
      unSelect();
    }
  }

    /**
     * Recomputes attributes from current properties for each given object and resets the label to
     * DISPLAY_TEXT, then applies all updates in one edit. A missing DISPLAY_TEXT becomes the text
     * "null" through StringBuffer.append. Cost grows with objects times cells.
     */
    public void refresh(Vector cg_objects){
	Map updates = new Hashtable();
	Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
	int i,j;
	for (j=0; j<cg_objects.size(); j++) 
	    for (i=0; i<objs.length; i++) {
		if  (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell)objs[i]).getCGObject() == cg_objects.elementAt(j) ) { 
		  Map map = createCellAttributes((CGObject)cg_objects.elementAt(j));
		  ((TallatecGraphCell)objs[i]).setUserObject(new StringBuffer("").append(((CGObject)cg_objects.elementAt(j)).getPropertyValue("DISPLAY_TEXT")).toString());
		  updates.put(objs[i],map);
	    }
	    else if (objs[i] instanceof TallatecEdgeGraphCell  && ((TallatecEdgeGraphCell)objs[i]).getCGObject() == cg_objects.elementAt(j) ) {
                
                // The edge's own attribute map is changed in place and then passed to edit.
                Map map = ((TallatecEdgeGraphCell)objs[i]).getAttributes();
                map = createEdgeAttributes(map, (CGObject)cg_objects.elementAt(j));
                ((TallatecEdgeGraphCell)objs[i]).setUserObject(new StringBuffer("").append(((CGObject)cg_objects.elementAt(j)).getPropertyValue("DISPLAY_TEXT")).toString());
                
                updates.put(objs[i],map);
	    }
	}
	getGraphLayoutCache().edit(updates,null, null, null); 
    }

    /**
     * The owner reference gives access to the graph's scale when turning drop points into model
     * coordinates.
     */
    public static class TallaTecJGraphTransferHandler extends GraphTransferHandler {
     final TallatecJGraph owner;
      public TallaTecJGraphTransferHandler(TallatecJGraph graph) {
        owner = graph;
      }
        /**
         * Tree-node drops insert each accepted object at the drop point, stepping 30 model units
         * right and down per node, refused ones included. Example: a drop at view (300,150) with
         * scale 1.5 puts the first node at (200,100) and the next at (230,130). That branch
         * returns true even if nothing was accepted. Graph-cell transfers are refused as a whole
         * if any vertex fails canDrop.
         */
        public boolean importData(JComponent comp, Transferable t) {
	    if (t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) //
		try {
		    TallatecJGraph graph = (TallatecJGraph)comp;

		    Vector nodes = (Vector)t.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
		    // Drop Location
		    Point p = graph.getUI().getInsertionLocation();
		    double x = p.getX()/owner.getScale();
		    double y = p.getY()/owner.getScale();
		    for (int i = 0; i < nodes.size(); i++){
                      CGObject cog = (CGObject)nodes.elementAt(i);
                      if (graph.getTallatecEditor().canDrop(cog)) {
                        graph.insert(x,y,graph.getTallatecEditor().drop(cog));
                      }
                      x += 30;
                      y += 30;
                    }
		    // Remove Insertion Preview
		    graph.getUI().setInsertionLocation(null);
		    return true;
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    else if (t.isDataFlavorSupported(GraphTransferable.dataFlavor) ) {
	      //Test whether every graph node can be dropped in this editor
	      try {
		TallatecJGraph graph = (TallatecJGraph)comp;
		GraphTransferable gtransfer = (GraphTransferable)t.getTransferData(GraphTransferable.dataFlavor);

                Object[] cells = gtransfer.getCells();
                for (int i = 0 ; i< cells.length ; i++)
                  if (cells[i] instanceof TallatecGraphCell && ! graph.getTallatecEditor().canDrop(((TallatecGraphCell)cells[i]).getCGObject()))
		    return false;
                boolean ret = importData2(comp, t);
		owner.getUI().setInsertionLocation(null);
		return ret;
	      }
	      catch (Exception e) {
		e.printStackTrace();
	      }
	  }
	  return false;
	}

        /**
         * The inherited in, out and inCount fields track repeated drags of the same cells. A drag
         * that started in this graph with a drop point is replayed as a mouse release on the UI
         * handle, which then moves or copies the cells, and false is returned. Otherwise clones go
         * in at an offset, and true is returned only for a move of cells not all already in this
         * model.
         */
        public boolean importData2(JComponent comp, Transferable t)
	{
		try
		{
			if (comp instanceof JGraph)
			{
				JGraph graph = (JGraph) comp;
				GraphModel model = graph.getModel();
				GraphLayoutCache cache = graph.getGraphLayoutCache();
				if (t.isDataFlavorSupported(GraphTransferable.dataFlavor) && graph.isEnabled())
				{
					Point p = graph.getUI().getInsertionLocation();
					Object obj = t.getTransferData(GraphTransferable.dataFlavor);
					GraphTransferable gt = (GraphTransferable) obj;
					Object[] cells = gt.getCells();
					// Check If Can Import
					boolean allInModel = true;
					for (int i = 0; i < cells.length && allInModel; i++)
						allInModel = allInModel && model.contains(cells[i]);
					// Increment Number of Successive Drags
					if (in == cells)
						inCount++;
					else
						inCount = (allInModel) ? 1 : 0;
					in = cells;
					// If not successive drags and first subset of cloneable
					if (p != null && in == out && graph.getUI().getHandle() != null)
					{
						// The control mask tells the handle to treat the release as a copy.
						int mod = (graph.getUI().getDropAction() == DnDConstants.ACTION_COPY) ? MouseEvent.CTRL_MASK : 0;
						graph.getUI().getHandle().mouseReleased(new MouseEvent(comp, 0, 0, mod, p.x, p.y, 1, false));
						return false;
					}
					Map nested = gt.getAttributeMap();
					ConnectionSet cs = gt.getConnectionSet();
					ParentMap pm = gt.getParentMap();
					boolean dropped = p != null;
					// A paste has no drop point, so clones are shifted by (30,30) view pixels,
					// which become 30 divided by the scale in model units.
					if (p == null) //p is null when there is no drop location, e.g. on a paste
                                          p = new Point(30,30);
					double dx = p.x/owner.getScale();
					double dy = p.y/owner.getScale();
					// A real drop moves the clones so their bounds start at the drop point.
					if (dropped) {
						Rectangle2D bounds = gt.getBounds();
						dx -= bounds.getX();
						dy -= bounds.getY();
					}
					// graph.cloneCells resolves to this class's override, which can return an
					// empty map to refuse the paste.
					cache.insertClones(cells, graph.cloneCells(cells), nested, cs, pm, dx, dy);
					return graph.getUI().getDropAction() == DnDConstants.ACTION_MOVE && !allInModel;
				}
			}
			else
			{
				return importDataImpl(comp, t);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return false;
	}

        /**
         * Flavors are compared by reference. If either supported flavor is offered, the editor
         * alone decides; other flavor sets go to the default handler.
         */
        public boolean canImport(JComponent c, DataFlavor[] flavors) {
	    for (int i = 0; i < flavors.length; i++) {
		if (flavors[i] == HierarchyTransferableTreeNode.NODE_FLAVOR || flavors[i] == GraphTransferable.dataFlavor) {
		    TallatecJGraph graph = (TallatecJGraph)c;
		    return graph.getTallatecEditor().acceptDropAction();
		}
	    }
	    return super.canImport(c, flavors);
	}
    }

  public void getVisibleRect2() {
    getVisibleRect();
  }

  /**
   * lastNestedGraphCell must be a TallatecGraphCell when not null; the editor builds the menu from
   * the clicked object, the enclosing group object and the point.
   */
  public JPopupMenu createPopupMenu(Point pt, Object lastNestedGraphCell, Object lastCell) {
    CGObject cog = null;
    CGObject ng = null;
    if (lastCell instanceof TallatecGraphCell) {
      cog = ((TallatecGraphCell)lastCell).getCGObject();
    }
    if (lastCell instanceof TallatecEdgeGraphCell) {
      cog = ((TallatecEdgeGraphCell)lastCell).getCGObject();
    }
    if (lastNestedGraphCell != null) {
      ng = ((TallatecGraphCell)lastNestedGraphCell).getCGObject();
    }

    return tallatec_editor.createPopupMenu(cog, ng,pt);
  }

  /**
   * The editor creates the connection and may reverse its direction; when its source is the target
   * vertex's object, the ports are swapped. Example: dragging from A to B with a returned
   * connection B→A draws the edge from B's port to A's.
   */
  public void connect(Port source, Port target) {
    TallatecGraphCell cell1 = (TallatecGraphCell)getModel().getParent(source);
    TallatecGraphCell cell2 = (TallatecGraphCell)getModel().getParent(target);
    CGObjectConnection cnx = tallatec_editor.createCGObjectConnection(cell1.getCGObject(),cell2.getCGObject());
   
    TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell(cnx);
    if (cnx.getSource() == cell2.getCGObject()) {
      edge.setSource(target);
      edge.setTarget(source);
    }
    else {
      edge.setSource(source);
      edge.setTarget(target);
    }
    Map map = edge.getAttributes();
    map = createEdgeAttributes(map, cnx);
    edge.changeAttributes(map);
    getGraphLayoutCache().insert(edge);

  }

    /**
     * Only vertices have tooltips. getFirstCellForLocation here returns the last cell in the hit
     * cycle, and any failure gives no tooltip.
     */
    public String getToolTipText(MouseEvent e) {
	if(e != null) {
	    try {
	      Object cell = getFirstCellForLocation(e.getX(), e.getY());
	      if (cell != null && cell instanceof TallatecGraphCell) {
		return(((TallatecGraphCell)cell).getCGObject().getToolTipText());
	      }
	    }
	    catch (Throwable t){
	      return null;
	    }
	}
	return null;
    }

    public TallatecUndoManager getUndoManager() {
        return undoManager;
    }

    public void valueChanged(GraphSelectionEvent e) {
      tallatec_editor.selectionGraphChanged();
    }

    public void graphChanged(GraphModelEvent e) {
      tallatec_editor.graphChanged();
    }

    /**
     * Ports whose parents are not TallatecGraphCell vertices make the casts fail; this is caught and
     * the connection refused.
     */
    public boolean acceptsConnection(PortView port1,PortView port2) {
      try {
        TallatecGraphCell cell1 = (TallatecGraphCell)((VertexView)port1.getParentView()).getCell();
        TallatecGraphCell cell2 = (TallatecGraphCell)((VertexView)port2.getParentView()).getCell();
        CGObject cgo1 = cell1.getCGObject();
        CGObject cgo2 = cell2.getCGObject();
        return tallatec_editor.acceptConnection(cgo1,cgo2);
        }
      catch (Throwable t) {
        t.printStackTrace();
        return false;
      }
    }

    TallaTecEditor getTallatecEditor() {
      return tallatec_editor;
    }

    /**
     * Includes ports and all nested cells, not only the top-level roots.
     */
    public Object[] getAllCells() {
      return DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
    }

    /**
     * Rejects an edge whose source and target would be the same port; any other port is accepted.
     */
    static class TallatecJGraphModel extends DefaultGraphModel {
      protected CGObject cog_graph;
      final TallatecJGraph owner;
      TallatecJGraphModel (TallatecJGraph graph, CGObject cog_graph) {
        owner = graph;
        this.cog_graph = cog_graph;
      }
      public boolean acceptsSource(Object edge, Object port) {
        if (((Edge) edge).getTarget()!=port)
          return true;
        return false;
      }

      public boolean acceptsTarget(Object edge, Object port) {
        if (((Edge) edge).getSource()!=port)
          return true;
        return false;
      }
    }

    protected TallaTecEditor tallatec_editor = null;
    protected TallatecUndoManager undoManager = null;


    /**
     * After zooming, the selected cell is scrolled back into view.
     */
    public void setScale(double newValue) {
      super.setScale(newValue);
      if (getSelectionCell() != null) 
        scrollCellToVisible(getSelectionCell());
    }
      //
      // TallatecEditorModel public method implementation
      //


    public Vector getAll() {
      Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
      Vector v  = new Vector();
      for (int i=0; i<objs.length; i++) {
        if  (objs[i] instanceof TallatecGraphCell) { 
          v.addElement(((TallatecGraphCell)objs[i]).getCGObject());
        }
        else if (objs[i] instanceof TallatecEdgeGraphCell) {
          v.addElement(((TallatecEdgeGraphCell)objs[i]).getCGObject());
        }
      }
      return v;
    }

    public Vector getAllVertices() {
      Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
      Vector v  = new Vector();
      for (int i=0; i<objs.length; i++) {
        if  (objs[i] instanceof TallatecGraphCell) { 
          v.addElement(((TallatecGraphCell)objs[i]).getCGObject());
        }
      }
      return v;
    }

    /**
     * The result lines up with the input: cells[j] holds the vertex for cgos[j]. Objects without a
     * vertex, and edge objects, leave null. An object listed twice fills only its first position,
     * because of the break.
     */
    public Object[] getGraphCells(Vector cgos) {
      int i,j;
      Object[] cells = new Object[cgos.size()];
      Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
      for (i=0; i<objs.length; i++) {
  	if  (objs[i] instanceof TallatecGraphCell) { 
          CGObject cog = ((TallatecGraphCell)objs[i]).getCGObject();
          for (j = 0; j<cgos.size(); j++) {
            if (cog == cgos.elementAt(j)) {
              cells[j] = objs[i];
              break;
	    }
	  }
        }
      }
      return cells;
    }

    /**
     * Matches vertices only and returns the first match, or null.
     */
    public Object getGraphCell(CGObject cog) {
      Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
      for (int i=0; i<objs.length; i++) {
        if  (objs[i] instanceof TallatecGraphCell && cog == ((TallatecGraphCell)objs[i]).getCGObject()  )
          return objs[i];
      }
      return null;
    }

    public Vector getAllEdges() {
      Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
      Vector v  = new Vector();
      for (int i=0; i<objs.length; i++) {
        if (objs[i] instanceof TallatecEdgeGraphCell) {
          v.addElement(((TallatecEdgeGraphCell)objs[i]).getCGObject());
        }
      }
      return v;
    }

    public Vector getSelected() {
      Object[] objs = getSelectionCells();
      Vector v  = new Vector();
      for (int i=0; i<objs.length; i++) {
        if  (objs[i] instanceof TallatecGraphCell) { 
          v.addElement(((TallatecGraphCell)objs[i]).getCGObject());
        }
        else if (objs[i] instanceof TallatecEdgeGraphCell) {
          v.addElement(((TallatecEdgeGraphCell)objs[i]).getCGObject());
        }
      }
      return v;
    }

    public Vector getSelectedVertices() {
      Object[] objs = getSelectionCells();
      Vector v  = new Vector();
      for (int i=0; i<objs.length; i++) {
        if  (objs[i] instanceof TallatecGraphCell) { 
          v.addElement(((TallatecGraphCell)objs[i]).getCGObject());
        }
      }
      return v;
    }

    public Vector getSelectedEdges() {
      Object[] objs = getSelectionCells();
      Vector v  = new Vector();
      for (int i=0; i<objs.length; i++) {
        if (objs[i] instanceof TallatecEdgeGraphCell) {
          v.addElement(((TallatecEdgeGraphCell)objs[i]).getCGObject());
        }
      }
      return v;
    }
    /**
     * The objects currently shown highlighted, kept so unHighlight can restore them.
     */
    protected Vector highlight_objs=null;

    /**
     * Clears any earlier highlight first, so only one set is highlighted at a time. Vertices get
     * white text and fill, gradient and border in hcolor; edges get an hcolor line.
     */
    public void highlight(Vector cg_objects,Color hcolor){
	unHighlight();
	Map updates = new Hashtable();
	Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
	int i,j;
	for (j=0; j<cg_objects.size(); j++) 
	    for (i=0; i<objs.length; i++) {
		if  (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell)objs[i]).getCGObject() == cg_objects.elementAt(j)) { 
          Map map = createCellAttributes((CGObject)cg_objects.elementAt(j));
          ((TallatecGraphCell)objs[i]).setUserObject(new StringBuffer("").append(((CGObject)cg_objects.
                                                                                elementAt(j)).getPropertyValue("DISPLAY_TEXT")).toString());

		  GraphConstants.setForeground(map, Color.white);
		  GraphConstants.setBackground(map, hcolor);
		  GraphConstants.setGradientColor(map, hcolor);
		  GraphConstants.setBorderColor(map, hcolor);
		  updates.put(objs[i],map);
		}
		else if (objs[i] instanceof TallatecEdgeGraphCell  && ((TallatecEdgeGraphCell)objs[i]).getCGObject() == cg_objects.elementAt(j) ) {
		  // The edge's own attribute map is changed in place before the edit.
		  Map map = ((TallatecEdgeGraphCell)objs[i]).getAttributes();
                  map = createEdgeAttributes(map, (CGObject)cg_objects.elementAt(j));
                  ((TallatecEdgeGraphCell)objs[i]).setUserObject(new StringBuffer("").append(((CGObject)cg_objects.elementAt(j)).getPropertyValue("DISPLAY_TEXT")).toString());

		  GraphConstants.setLineColor(map, hcolor);
		  updates.put(objs[i],map);
 
		}
	    }
	getGraphLayoutCache().edit(updates,null, null, null); 
	highlight_objs=cg_objects;
    }

    /**
     * Restores by recomputing attributes from properties through refresh, then forgets the set.
     */
    public void unHighlight(){
	if (highlight_objs != null )
	    refresh(highlight_objs);
	highlight_objs=null;
    }
	

    /**
     * Removes every cell, ports and edges included, in one model change.
     */
    public void clear() {
      Object[] cells  = DefaultGraphModel.getAll(getModel());
      getModel().remove(cells);
    }

    /**
     * Selection is cleared so handles are not drawn. The image is the component's current pixel
     * size, and BufferedImage throws when either side is zero, as before the component is laid
     * out. The split line is drawn too, through the paint override.
     */
    public java.awt.image.BufferedImage getImage() {
      clearSelection();
	  java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_INT_RGB);
	  Graphics2D g2 = image.createGraphics();
	  paint(g2);
	  g2.dispose();
	  return image;
    }

  /**
   * getNextCellForLocation cycles through the cells under the point and returns to the first, so
   * the loop stops after one full round. The last cell seen with nature 5 wins, or null if none.
   */
  public Object getLastNestedGraphCellForLocation(double x, double y) {
    Object firstCell = getNextCellForLocation(null, x,y);
    Object lastCell = firstCell;
    Object ngCell = null;

    if (firstCell == null)
      return null;
    if (firstCell instanceof TallatecGraphCell && 
                                  ((TallatecGraphCell)firstCell).getCGObject().getNature() == 5)
      ngCell = firstCell;
    while(true) {
      Object o = getNextCellForLocation(lastCell, x,y);
      if (o == firstCell)
	break;
      else 
        lastCell = o;
      if (lastCell instanceof TallatecGraphCell && ((TallatecGraphCell)lastCell).getCGObject().getNature() == 5)
        ngCell = o;
    }
    return ngCell;
  }

  /**
   * Returns the last cell of one round of the hit cycle; with a single cell under the point that
   * is the first cell.
   */
  public Object getLastCellForLocation(double x, double y) {
    Object firstCell = getNextCellForLocation(null, x, y);
    Object lastCell = firstCell;

    if (firstCell == null)
      return null;
    while(true) {
      Object o = getNextCellForLocation(lastCell, x,y);
      if (o == firstCell)
	break;
      else 
        lastCell = o;
    }
    return lastCell;
  }

  /**
   * Any caller of getFirstCellForLocation on this graph, the tooltip included, gets the last cell
   * of the cycle.
   */
  public Object getFirstCellForLocation(double x, double y) {
    return getLastCellForLocation(x, y);
  }

  /**
   * Works for vertices only, since getGraphCell matches no edges.
   */
  public void scrollObjectToVisible(CGObject cog) {
    Object cell = getGraphCell(cog);
    scrollCellToVisible(cell);
  }

     /**
      * XOR mode means drawing the same line twice erases it. coord is scaled to pixels: coord 200
      * at scale 1.5 draws at 300. "Hypothesis" is written at the top left and "Conclusion" just
      * past the line.
      */
     public void paintSplitLine(Color fg, Color bg,Graphics g,int orientation, int coord, int width) {
       g.setColor(fg);
       g.setXORMode(bg);
       if (orientation == JSplitPane.VERTICAL_SPLIT) {
         g.drawRect(0,(int)(coord*getScale()),getSize().width, width);
         g.drawString("Conclusion",10,(int)(coord*getScale() + 20));
       }
       else if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
         g.drawRect((int)(coord*getScale()),0,width,getSize().height);
         g.drawString("Conclusion",10 + (int)(coord*getScale()),20);
       }
       g.drawString("Hypothesis",10,20);
     }               

     /**
      * If JGraph painting throws, the error is printed and the split line is not drawn. An unset
      * split coordinate is filled lazily with half the component's pixel size, such as 300 for a
      * height of 600 under a vertical split.
      */
     public void paint(Graphics g) {
       try {
         super.paint(g);
       }
       catch(Throwable t) {
         System.out.println("Exception occurs in JGraph.paint: " + t);
         return;
       }
       if (splitOn()) {
         if (splitCoord < 0) {
           if (splitOrientation == JSplitPane.VERTICAL_SPLIT)
             splitCoord = (int)(getSize().height/2);
           else if (splitOrientation == JSplitPane.HORIZONTAL_SPLIT)
             splitCoord = (int)(getSize().width/2);
         }
         
         paintSplitLine(Color.black, getBackground(),g,splitOrientation, splitCoord, splitBarWidth);
       }
     }

  /**
   * Sets bounds to the stored position plus (x, y); no position counts as (0,0). The position
   * property is not updated, so repeated calls do not add up. Example: position (100,40) with
   * move(v, 10, -5) puts the vertex at (110,35).
   */
  public void move(Vector v, int x, int y) {
    int i,j;
    
    Map updates = new Hashtable();
    Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();

    for (j=0; j<v.size(); j++) 
        for (i=0; i<objs.length; i++) {
            if (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell)objs[i]).getCGObject() == v.elementAt(j)) {
                CGObject cog = ((TallatecGraphCell)objs[i]).getCGObject();
                PositionProperty posProp = (PositionProperty) cog.getProperty("position");
                if (posProp == null) {
                    posProp = new PositionProperty(0,0);
                }
                Map map = new Hashtable();
                GraphConstants.setBounds(map, new Rectangle2D.Double(((double)(posProp.getX())+x),((double)(posProp.getY())+y), 0.0, 0.0));
                GraphConstants.setResize(map, true);
                updates.put(objs[i],map);
            }
	}
    getGraphLayoutCache().edit(updates,null, null, null); 
  }
     /**
      * Thickness in pixels passed to paintSplitLine.
      */
     public static final int splitBarWidth = 2;
     protected boolean splitOn = false;
     /**
      * -1 means unset: paint fills it in, and createCellAttributes skips tagging while it is
      * negative.
      */
     protected int splitCoord = -1;
     protected int splitOrientation = JSplitPane.HORIZONTAL_SPLIT;
     
     /**
      * Stores the orientation as given; setSplitOrientation falls back to horizontal for any value
      * other than the two JSplitPane constants.
      */
     public void setSplitOn(int orientation, int coord) {
       splitOn = true;
       splitCoord = coord;
       splitOrientation = orientation;
     }

     /**
      * Keeps the coordinate and orientation, and leaves CONCLUSION properties already set on
      * objects as they are.
      */
     public void setSplitOff() {
       splitOn = false;
     }

     public void setSplitOrientation(int orientation) {
       switch (orientation)
       {
         case JSplitPane.VERTICAL_SPLIT: case JSplitPane.HORIZONTAL_SPLIT :
           splitOrientation = orientation; break;
         default: splitOrientation = JSplitPane.HORIZONTAL_SPLIT;
       }
     }

     public void setSplitCoord(int coord) {
       splitCoord = coord;
     }

     public int getSplitOrientation() {
       return splitOrientation;
     }

     public int getSplitCoord() {
       return splitCoord;
     }

     public boolean splitOn() {
       return splitOn;
     }

     /**
      * Re-tags each vertex by the top-left corner of its bounds: before the split it is hypothesis
      * (black), otherwise conclusion (green). Example: with a horizontal split at 300, a vertex at
      * x=300 is not < 300 and becomes conclusion. refresh then redraws them all in one edit.
      */
     public void updateSplitVertices() {
       if (splitOn()) {
         Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
         Vector v = new Vector();
         for (int i=0; i<objs.length; i++) {
           if (objs[i] instanceof TallatecGraphCell) {
             Map cellAttr = ((TallatecGraphCell)objs[i]).getAttributes();
             Rectangle2D rect = (Rectangle2D)cellAttr.get("bounds");
             boolean isTop = (splitOrientation == JSplitPane.VERTICAL_SPLIT && rect.getY() < splitCoord) ||
                             (splitOrientation == JSplitPane.HORIZONTAL_SPLIT && rect.getX() < splitCoord);
             CGObject cog = ((TallatecGraphCell)objs[i]).getCGObject();
             cog.addProperty(new BooleanProperty("CONCLUSION",!isTop,null));
             cog.addProperty(new ColorProperty("foreground_color",isTop ? Color.black : Color.green,"foreground"));
             cog.addProperty(new ColorProperty("border_color",isTop ? Color.black : Color.green,"border color"));
             v.addElement(cog);
           }
         }
         refresh(v);
       }
     }

     /**
      * Partition 0 is the top or left part and 1 the bottom or right part; any other value gives
      * an empty vector. With the split off, every vertex is in partition 0.
      */
     public Vector getVertices(int partition) {
       if (!splitOn())
         return (partition == 0) ? getAllVertices() : new Vector();
       else {
         Object[] objs = DefaultGraphModel.getDescendants(getModel(), getRoots()).toArray();
         Vector v = new Vector();
         for (int i=0; i<objs.length; i++) {
           if (objs[i] instanceof TallatecGraphCell) {
             Map cellAttr = ((TallatecGraphCell)objs[i]).getAttributes();
             Rectangle2D rect = (Rectangle2D)cellAttr.get("bounds");
             boolean isTop = (splitOrientation == JSplitPane.VERTICAL_SPLIT && rect.getY() < splitCoord) ||
                             (splitOrientation == JSplitPane.HORIZONTAL_SPLIT && rect.getX() < splitCoord);
             if ((partition == 0 && isTop) || (partition == 1 && !isTop))
               v.addElement(((TallatecGraphCell)objs[i]).getCGObject());
           }
         }
         return v;
       }
     }
      /**
       * Each call installs a new TallatecGraphUI bound to this graph.
       */
      public void updateUI() {
      this.setUI(new TallatecGraphUI(this));
      invalidate();
    }

  /**
   * Keeps a reference to its owning graph.
   */
  public static class TallatecGraphUI extends BasicGraphUI {
     public TallatecGraphUI (TallatecJGraph graph) {
       super();
       owner = graph;
     }
     final TallatecJGraph owner;
  }

}
