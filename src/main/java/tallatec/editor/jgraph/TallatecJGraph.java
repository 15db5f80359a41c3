package tallatec.editor.jgraph;

import tallatec.action.editor.PasteAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorModel;
import tallatec.editor.ScaleManager;
import tallatec.editor.SpringLayoutArrangement;
import tallatec.editor.SugiyamaHorizontalArrangement;
import tallatec.editor.SugiyamaVerticalArrangement;
import tallatec.util.LabelUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.IndividualTransferable;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellView;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.jgraph.graph.VertexView;
import org.jgraph.plaf.basic.BasicGraphUI;

/** Class containing all tools for working on graph visualization <br>
 * This class manage all display control for graph edition and proposes different manner to view objects and nested objects.<br>
 * 
 * In fact different views are managed :
 * <ul>
 * <li> a tree view show the composition of the graph in fact objects contained by an other is under this object in the tree
 * <li> a partitioned view allow to cut the graph  in two pieces, each of them can be represented with an other color.
 * </ul>
 * Includes tools to interact with user actions like copy, cut and paste or drag'n drop a figure into the graph
 */
public class TallatecJGraph extends JGraph implements GraphModelListener, ScaleManager, TallatecEditorModel, GraphSelectionListener {

	/** True when a partition is running*/
	protected boolean splitOn = false;
	/** -1 or the value of the cutting point*/
	protected int splitCoord = -1;
	/** Number of pixel used to represent the cutting line*/
	public static final int splitBarWidth = 2;
	/** Orientation of the cutting line*/
	protected int splitOrientation = 1; // 0: Vertical split, 1: Horizontal split
	/** Set of element to highlight*/
	protected Vector highlight_objs = null;
	/**Editor in control of the display*/
	protected TallatecEditor  tallatec_editor = null;
	/** Undo manager of this graph*/
	protected TallatecUndoManager undoManager = null;
	 /** Project environment associated with this editor */
    protected ProjectEnvironment pEnv = null;

	/** Create a JGraph containing the inner structure.<br>
	 * @param pEnv The project associated to this graph
	 * @param tallatec_editor the editor able to manage elements of this graph
	 * @param partial true if this graph is only a part of the complete structure.
	 */
	public TallatecJGraph( ProjectEnvironment pEnv, TallatecEditor tallatec_editor, boolean partial ) {
		super();
		this.pEnv=pEnv;
		setModel(new DefaultGraphModel() {
			// Only TallatecGraphCell edits reach the editor. The editor gets the typed string and
			// returns the value that is actually stored. The previous user object is returned
			// because JGraph keeps it as the undo value. Edits on any other cell are dropped and
			// return null.
			public Object valueForCellChanged(Object cell, Object newValue) {
				if (cell instanceof TallatecGraphCell) {
					newValue = tallatec_editor.editInPlace(((TallatecGraphCell)cell).cgo, (String)newValue);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)cell;
					Object oldValue = node.getUserObject();
					node.setUserObject(newValue);
					return oldValue;
				}
				return null;
			}
		} );
		// The layout cache is built on the model set above, with the partial flag passed through.
		setGraphLayoutCache(new GraphLayoutCache( getModel(), new TallatecCellViewFactory(), partial));

		setAntiAliased(true);
		setTransferHandler(new TallaTecJGraphTransferHandler());
		setDragEnabled(tallatec_editor.acceptDragAction());
		setDropEnabled(tallatec_editor.acceptDropAction());
		setMoveOutOfGroups(true);
		setMoveIntoGroups(true);
		getGraphLayoutCache().setResizesParentsOnCollapse(false);
		this.tallatec_editor = tallatec_editor;
		setName(tallatec_editor.getTitle());
		getModel().addGraphModelListener(this);
		getSelectionModel().addGraphSelectionListener(this);
		setMarqueeHandler(new TallatecMouseHandler(pEnv,this) );
		setPortsVisible(tallatec_editor.isSelectable()); // visible only in edit mode
		setGridEnabled(true);
		setGridVisible(tallatec_editor.isGrid());
		setGridSize(10.0);
		setTolerance(2);
		// A focus change ends an in-place edit by committing it rather than cancelling it.
		setInvokesStopCellEditing(true);
		setCloneable(true);
		setJumpToDefaultPort(true);

		setBackground(tallatec_editor.isPartial()? Color.lightGray : Color.white);
		ToolTipManager.sharedInstance().registerComponent(this);
		// This delay applies to every component using the shared ToolTipManager.
		ToolTipManager.sharedInstance().setInitialDelay(1000);


		addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				tallatec_editor.selectionGraphChanged();
				// Losing focus removes any highlight.
				unHighlight();
			}

			public void focusGained(FocusEvent e) {
				tallatec_editor.selectionGraphChanged();
			}
		});
		undoManager = new TallatecUndoManager(this);
		tallatec_editor.setUndoManager(undoManager);
		/** Allow to treat by the program key event */
		addKeyListener(
				new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if ( (e.getKeyCode() == KeyEvent.VK_DELETE) && isEditable() ) {
							removeWithEdges(getSelectionCells());
                        } else if ((e.getKeyCode() == KeyEvent.VK_C)
                                    && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)) {
						    // Copy works even when the graph is not editable. Paste and cut below
						    // require it. PasteAction.setPaste(true) follows copy and cut only.
						    TransferHandler.getCopyAction().actionPerformed(
									new ActionEvent(tallatec_editor.getComponent(), e.getID(), "copy-command"));
                            PasteAction.setPaste(true);
                            pEnv.updateActions();
                        } else if ((e.getKeyCode() == KeyEvent.VK_V)
                                    && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) && isEditable()) {
                            TransferHandler.getPasteAction().actionPerformed(
                                    new ActionEvent(tallatec_editor.getComponent(), e.getID(), "paste-command"));
                        } else if ((e.getKeyCode() == KeyEvent.VK_X)
                                    && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) && isEditable()) {
                            TransferHandler.getCutAction().actionPerformed(
                                    new ActionEvent(tallatec_editor.getComponent(), e.getID(), "cut-command"));
                            PasteAction.setPaste(true);
                            pEnv.updateActions();
                        }
					}
				});
		getModel().addUndoableEditListener(undoManager);

		cancelEditing();
		addMouseListener( new NestedGraphFoldingManager(pEnv) ); // to allow folding or unfolding of grouped element
		addMouseListener( new EditInPlaceManager(pEnv) ); // to allow edit in place
		setSelectionEnabled(tallatec_editor.isSelectable());
		tallatec_editor.setScaleManager(this);
		tallatec_editor.setComponent(this);
		tallatec_editor.setGraphModel(this);

		tallatec_editor.addArrangement(new SpringLayoutArrangement());
		tallatec_editor.addArrangement(new SugiyamaHorizontalArrangement());
		tallatec_editor.addArrangement(new SugiyamaVerticalArrangement());
	}

	/**
	 * Called when cells are pasted as clones. Every cloned vertex must pass canDrop. Its object is
	 * replaced by the one the editor returns from drop, and index maps each original object to its
	 * dropped copy. One rejected vertex aborts the whole paste with an empty map, so nothing is
	 * inserted.
	 */
	public Map cloneCells(Object[] cells) {

		Hashtable index = new Hashtable();
		Map map = graphModel.cloneCells(cells);
		Iterator i = map.keySet().iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof TallatecGraphCell) {
				Object c = map.get(o);
				if (c instanceof TallatecGraphCell) {
					CGObject pcgo = ((TallatecGraphCell)c).getCGObject();
					if (tallatec_editor.canDrop(pcgo)) {
						((TallatecGraphCell)c).cgo = tallatec_editor.drop(pcgo);
						((TallatecGraphCell)c).setUserObject(((TallatecGraphCell)c).cgo+"");
						index.put(((TallatecGraphCell)o).getCGObject(), ((TallatecGraphCell)c).getCGObject());
					} else {
						JOptionPane.showMessageDialog(pEnv.getFrame(), "Copied elements contain unwanted vertices", "Unable to paste elements from clipboard", JOptionPane.ERROR_MESSAGE);
						return new Hashtable();
					}
				}
			}
		}

		// Second pass, run only after every vertex has been dropped. Each cloned edge gets a new
		// connection between the dropped copies of its source and target. An edge whose ends were
		// not both copied aborts the paste.
		Iterator values = map.values().iterator();

		while (values.hasNext()) {
			Object o = values.next();

			// for a new edge
			if (o instanceof TallatecEdgeGraphCell) {
				CGObjectConnection cnx = (CGObjectConnection)((TallatecEdgeGraphCell)o).getCGObject();
				CGObject clonedSource = (CGObject) index.get(cnx.getSource());
				CGObject clonedTarget = (CGObject) index.get(cnx.getTarget());

				if (clonedSource != null && clonedTarget != null) {
					CGObjectConnection new_cnx = new CGObjectConnection(clonedSource, clonedTarget);
					new_cnx.setProperties(cnx.cloneProperties());
					((TallatecEdgeGraphCell)o).cnx = new_cnx;

				} else {
					JOptionPane.showMessageDialog(pEnv.getFrame(), "Copied elements contain unplugged edge. Selection must include connected vertices", "Unable to paste elements from clipboard", JOptionPane.ERROR_MESSAGE);
					return new Hashtable();
				}
			// for a new vertex
			}else if (o instanceof TallatecGraphCell) {

			}

		}
		return map;
	}


	public void ungroupSelection () {
	}


	/**
	 * Every root is cast to MutableTreeNode.
	 */
	public MutableTreeNode[] getTreeNodes() {

		GraphModel gmodel = getModel();
		int count = gmodel.getRootCount();
		MutableTreeNode[] treeNodes = new MutableTreeNode[count];
		for (int i=0; i<count ; i++) {

			Object o =  gmodel.getRootAt(i);
			treeNodes[i] =  (MutableTreeNode)o;

		}
		return treeNodes;
	}

	/**
	 * @param container object containing the elements of the set children
	 * @param children vector of objects to group
	 */
	public void group(CGObject container, Vector children) {
		Object[] cells = getGraphCells(children);
		order(cells);
		// The container must already have a cell in the graph. It receives an extra port and,
		// through createCellAttributes, bounds at (40, 40).
		DefaultGraphCell group = (DefaultGraphCell) getGraphCell(container);
		group.add(new DefaultPort());
		Map map = this.createCellAttributes(40.0, 40.0, container);
		group.getAttributes().applyMap(map);
		getGraphLayoutCache().insertGroup(group, cells);
		// Containers of nature 5 are shown collapsed right after grouping.
		if (container.getNature()== 5)
			getGraphLayoutCache().collapse(new Object[] {group});
	}

    public void select(Vector v) {
        Object[] cells = this.getGraphCells(v);
        this.setSelectionCells(cells);
    }

    public void unSelect() {
        this.setSelectionCells(new Object[0]);
    }

	public void groupSelection(CGObject container) {
		Object[] cells = getSelectionCells();
		cells = order(cells);
		// An empty selection does nothing.
		if (cells == null || cells.length == 0) return;

		DefaultGraphCell group = null;
		boolean container_exist = false;
		// If the container is itself selected, it becomes the group and is left out of its own
		// children.
		for (int i=0; i<cells.length;i++ ) {
			if (cells[i] instanceof TallatecGraphCell) {
				CGObject cgo = ((TallatecGraphCell)(cells[i])).getCGObject();
				if (container == cgo) {
					container_exist = true;
					group = (DefaultGraphCell) cells[i];
					break;
				}
			}
		}

		//  the new selection contains the container node
		if (container_exist) {
			//  remove the container node of the new selection
			Object[] ncells = new Object[cells.length-1];
			int k=0;
			for (int j=0;j<cells.length; j++) {
				if (cells[j] != group)
					ncells[k++]=cells[j];
			}
			cells = ncells;

		// create a new container
		} else {
			group = new TallatecGraphCell(container);
			group.add( new DefaultPort());
		}

		Map map = this.createCellAttributes(40.0, 40.0, container);
		group.changeAttributes(map);
		getGraphLayoutCache().insertGroup(group, cells);
		// The group is sent to the back so its members paint over it.
		getGraphLayoutCache().toBack(new Object[] {group});


	}

	/**
	 * Fill the attribute map of an edge according to the display properties of the connection
	 * @param map attribute map to fill
	 * @param cnx connection to display
	 * @return the filled attribute map
	 */
	protected Map createEdgeAttributes(Map map, CGObject cnx) {
		// Properties that are absent or null are not written. A map that already holds a dash
		// pattern, width or colour keeps it when refreshed.
		Boolean dashed = (Boolean)(cnx.getPropertyValue("DISPLAY_EDGE_STYLE_DASHED"));
		if (dashed != null && dashed.booleanValue())
			GraphConstants.setDashPattern(map, new float[] {3.0f, 3.0f});

		// arrow drawn at the end of the edge
		Integer arrow_end_style = (Integer)(cnx.getPropertyValue("DISPLAY_EDGE_END_STYLE"));
		// Stored styles 1 to 7 map onto JGraph line-end codes. Null or any other value leaves the
		// end as it is.
		int arrow_style = (arrow_end_style == null) ? 0 : arrow_end_style.intValue();
		switch (arrow_style) {
			case 1: GraphConstants.setLineEnd(map, 0); break;
			case 2: GraphConstants.setLineEnd(map, 7); break;
			case 3: GraphConstants.setLineEnd(map, 1); break;
			case 4: GraphConstants.setLineEnd(map, 2); break;
			case 5: GraphConstants.setLineEnd(map, 9); break;
			case 6: GraphConstants.setLineEnd(map, 5); break;
			case 7: GraphConstants.setLineEnd(map, 8); break;
			default: break;
		}

		// arrow drawn at the beginning of the edge
		Integer arrow_begin_style = (Integer)(cnx.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE"));
		arrow_style = (arrow_begin_style == null) ? 0 : arrow_begin_style.intValue();
		switch (arrow_style) {
			case 1: GraphConstants.setLineBegin(map, 0); break;
			case 2: GraphConstants.setLineBegin(map, 7); break;
			case 3: GraphConstants.setLineBegin(map, 1); break;
			case 4: GraphConstants.setLineBegin(map, 2); break;
			case 5: GraphConstants.setLineBegin(map, 9); break;
			case 6: GraphConstants.setLineBegin(map, 5); break;
			case 7: GraphConstants.setLineBegin(map, 8); break;
			default: break;
		}

		Float line_width = (Float)(cnx.getPropertyValue("DISPLAY_LINE_WIDTH"));
		if (line_width != null)
			GraphConstants.setLineWidth(map, line_width.floatValue());
		Color line_color = (Color)(cnx.getPropertyValue("DISPLAY_LINE_COLOR"));
		if (line_color != null)
			GraphConstants.setLineColor(map, line_color);
		// Edges are never edited in place.
		GraphConstants.setEditable(map, false);
		Boolean label_along = (Boolean)(cnx.getPropertyValue("DISPLAY_LABEL_ALONG"));
		if (label_along != null && label_along.booleanValue())
			GraphConstants.setLabelAlongEdge(map, true);
		else
			GraphConstants.setLabelAlongEdge(map, false);
		String display_text = cnx.displayText();
		if (display_text != null)
			GraphConstants.setValue(map, display_text);
		// Every edge gets the same line style and the TallatecEdgeRouting instance.
		GraphConstants.setLineStyle(map, 12);
		GraphConstants.setRouting(map, TallatecEdgeRouting.instance());
		return map;
	}

	/**
	 * Create the attributes of a vertex without location
	 * @param cog_object object to display
	 * @return the attribute map
	 */
	protected Map createCellAttributes(CGObject cog_object) {
		return createCellAttributes(-1.0, -1.0, cog_object);
	}

	/**
	 * Create the attributes of a vertex according to its display properties
	 * @param x location, ignored if negative
	 * @param y location, ignored if negative
	 * @param cog_object object to display
	 * @return the attribute map
	 */
	protected Map createCellAttributes(double x, double y, CGObject cog_object) {
		Map map = new Hashtable();
		Boolean gradient = (Boolean)(cog_object.getPropertyValue("gradient"));
		Color backgroundColor = (Color)(cog_object.getPropertyValue("background_color"));
		// Defaults when a colour is missing: red background, white border and white foreground.
		if (backgroundColor == null)
			backgroundColor = Color.red;
		// With a gradient, the object colour becomes the gradient colour over a white background.
		if (gradient != null && gradient.booleanValue()) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}

		// colors depend on the partition the vertex is placed in
		if (splitOn && splitCoord >= 0 && x >= 0 && y >= 0) {
			// This runs only with the split on, a non-negative coordinate and an explicit
			// location. It writes CONCLUSION and the two colours onto the object itself, before
			// they are read below. With orientation 0, CONCLUSION and the foreground follow y and
			// the border follows x. Other orientations swap the axes. For example, coordinate 300,
			// orientation 0, vertex at (50, 400) gives CONCLUSION true, a green foreground and a
			// black border.
			if (splitOrientation == 0) {
				cog_object.addProperty(new BooleanProperty("CONCLUSION", y > splitCoord, null));
				cog_object.addProperty(new ColorProperty("foreground_color", y > splitCoord ? Color.green : Color.black, "foreground"));
				cog_object.addProperty(new ColorProperty("border_color", x > splitCoord ? Color.green : Color.black, "border color"));
			} else {
				cog_object.addProperty(new BooleanProperty("CONCLUSION", x > splitCoord, null));
				cog_object.addProperty(new ColorProperty("foreground_color", x > splitCoord ? Color.green : Color.black, "foreground"));
				cog_object.addProperty(new ColorProperty("border_color", y > splitCoord ? Color.green : Color.black, "border color"));
			}
		}

		Color borderColor = (Color)(cog_object.getPropertyValue("border_color"));
		if (borderColor == null)
			borderColor = Color.white;
		GraphConstants.setBorderColor(map, borderColor);
		Color foregroundColor = (Color)(cog_object.getPropertyValue("foreground_color"));
		if (foregroundColor == null)
			foregroundColor = Color.white;
		GraphConstants.setForeground(map, foregroundColor);
		GraphConstants.setOpaque(map, true);

		Boolean container = (Boolean)(cog_object.getPropertyValue("container"));
		if (container != null && container.booleanValue()) {
			GraphConstants.setGroupOpaque(map, true);
			// Containers get a 25 pixel inset and a titled border showing their display text.
			GraphConstants.setInset(map, 25);
			GraphConstants.setBorder(map, BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(borderColor, 1), cog_object.displayText(), 4, 1));
		}
		Boolean pointer = (Boolean)(cog_object.getPropertyValue("pointer"));
		// Pointers override the background with light gray and the border with a 3 pixel line,
		// replacing a container's titled border.
		if (pointer != null && pointer.booleanValue()) {
			GraphConstants.setBackground(map, Color.LIGHT_GRAY);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 3));
		}
		// Negative coordinates, as passed by the one-argument form used for refresh and highlight,
		// leave out the bounds. The cell then keeps its current position.
		if (x >= 0 && y >= 0) {
			Point2D point = new Point2D.Double(x, y);
			snap((Point2D)point.clone());
			// Width and height are 0 with resize on, so the view takes its size from its renderer.
			GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0, 0));
		}
		GraphConstants.setResize(map, true);
		return map;
	}

	/**
	 * Insert a vertex for the given object, at its stored position if any
	 * @param cgo object to insert
	 */
	public void insertVertex(CGObject cgo) {
		TallatecGraphCell vertex = new TallatecGraphCell(cgo);
		vertex.add(new DefaultPort());
		PositionProperty posProp = (PositionProperty)(cgo.getProperty("position"));
		Map map;
		// A vertex without a position property is placed at (10, 10).
		if (posProp != null) {
			int x = posProp.getX();
			int y = posProp.getY();
			map = createCellAttributes(x, y, cgo);
		} else {
			map = createCellAttributes(10.0, 10.0, cgo);
		}
		GraphConstants.setResize(map, true);
		vertex.getAttributes().applyMap(map);
		getGraphLayoutCache().insert(new Object[] {vertex});
		if (!tallatec_editor.isSelectable())
			unSelect();
	}

	/**
	 * Insert a vertex for each given object, inside the nested graph if it is one
	 * @param cog_objects objects to insert
	 * @param nested_graph containing object or null
	 */
	public void insertVertices(Vector cog_objects, CGObject nested_graph) {
		Object[] cells = new Object[cog_objects.size()];
		for (int i=0; i<cog_objects.size(); i++) {
			CGObject cog = (CGObject)(cog_objects.elementAt(i));
			TallatecGraphCell vertex = new TallatecGraphCell(cog);
			vertex.add(new DefaultPort());
			PositionProperty posProp = (PositionProperty)(cog.getProperty("position"));
			Map map;
			if (posProp != null) {
				int x = posProp.getX();
				int y = posProp.getY();
				map = createCellAttributes(x, y, cog);
			} else {
				map = createCellAttributes(10.0, 10.0, cog);
			}
			GraphConstants.setResize(map, true);
			vertex.getAttributes().applyMap(map);
			cells[i] = vertex;
		}
		// Vertices are built first and then inserted in one call. They become children only when
		// the nested graph's cell has nature 5; otherwise they are inserted at top level.
		TallatecGraphCell parent = null;
		if (nested_graph != null)
			parent = (TallatecGraphCell)getGraphCell(nested_graph);
		if (parent != null && parent.getCGObject().getNature() == 5)
			getGraphLayoutCache().insertGroup(parent, cells);
		else
			getGraphLayoutCache().insert(cells);
		if (!tallatec_editor.isSelectable())
			unSelect();
	}

	/**
	 * Return the first port child of the given cell
	 * @param obj graph cell
	 * @return the port or null
	 */
	public Port getPortForCell(Object obj) {
		GraphModel graphmodel = getModel();
		for (int i=0; i<graphmodel.getChildCount(obj); i++) {
			Object child = getModel().getChild(obj, i);
			if (getModel().isPort(child))
				return (Port)child;
		}
		return null;
	}

	/**
	 * Insert an edge for each given connection
	 * @param cog_objects connections to insert
	 * @param nestedGraph parent object of the edges or null
	 */
	public void insertEdges(Vector cog_objects, CGObject nestedGraph) {
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();
		Object[] cells = new Object[cog_objects.size()];
		for (int i=0; i<cog_objects.size(); i++) {
			CGObjectConnection cnx = (CGObjectConnection)(cog_objects.elementAt(i));
			TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell(cnx);
			// Ends are found by object identity among vertices. Both end vertices must already be
			// in the graph.
			TallatecGraphCell cell1 = (TallatecGraphCell)getGraphCell(cnx.getSource());
			TallatecGraphCell cell2 = (TallatecGraphCell)getGraphCell(cnx.getTarget());
			Port port1 = getPortForCell(cell1);
			Port port2 = getPortForCell(cell2);
			Map map = edge.getAttributes();
			map = createEdgeAttributes(map, cnx);
			GraphConstants.setResize(map, true);
			nested.put(edge, map);
			cells[i] = edge;
			connectionSet.connect(edge, port1, port2);
			if (nestedGraph != null)
				parentMap.addEntry(edge, getGraphCell(nestedGraph));
			else
				parentMap.addEntry(edge, null);
		}
		// All edges are inserted in one call, then brought in front of the vertices and the
		// selection is cleared.
		getGraphLayoutCache().insert(cells, nested, connectionSet, parentMap);
		getGraphLayoutCache().toFront(cells);
		getSelectionModel().setSelectionCells(new Object[0]);
	}

	/**
	 * Insert a vertex at the given location, inside the given or located nested graph
	 * @param x location
	 * @param y location
	 * @param cog_object object to insert
	 * @param nested_graph containing object or null to use the one at the location
	 */
	public void insert(double x, double y, CGObject cog_object, CGObject nested_graph) {
		// Without an explicit nested graph, the last nature-5 cell under the point becomes the
		// parent.
		TallatecGraphCell parent = null;
		if (nested_graph != null)
			parent = (TallatecGraphCell)getGraphCell(nested_graph);
		else
			parent = (TallatecGraphCell)getLastNestedGraphCellForLocation(x, y);
		TallatecGraphCell vertex = new TallatecGraphCell(cog_object);
		vertex.add(new DefaultPort());
		Map map = createCellAttributes(x, y, cog_object);
		GraphConstants.setResize(map, true);
		vertex.getAttributes().applyMap(map);
		if (parent != null && parent.getCGObject().getNature() == 5)
			getGraphLayoutCache().insertGroup(parent, new Object[] {vertex});
		else
			getGraphLayoutCache().insert(new Object[] {vertex});
		if (!tallatec_editor.isSelectable())
			unSelect();
	}

	/**
	 * Remove the cells of the given objects
	 * @param cg_objects objects to remove
	 */
	public void remove(Vector cg_objects) {
		// One slot per object. An object with no cell leaves its slot null.
		Object[] to_remove = new Object[cg_objects.size()];
		Object[] objs = getDescendants(getRoots());
		for (int j=0; j<cg_objects.size(); j++) {
			CGObject cog_object = (CGObject)(cg_objects.elementAt(j));
			for (int i=0 ;i < objs.length; i++) {
				if (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell)(objs[i])).getCGObject() == cog_object) {
					to_remove[j] = objs[i];
					break;
				}
				if (objs[i] instanceof TallatecEdgeGraphCell && ((TallatecEdgeGraphCell)(objs[i])).getCGObject() == cog_object) {
					to_remove[j] = objs[i];
					break;
				}
			}
		}
		getModel().remove(to_remove);
	}

	/**
	 * Remove the given cells with the edges of their vertices in one model change (Delete key, cut)
	 * @param selected cells to remove
	 */
	public void removeWithEdges(Object[] selected) {
		// Delete dangling edges (use getDescendants to get ports too)
		// Descendants are taken so that deleting a group also takes its
		// members and their ports.
		selected = getDescendants(selected);
		Hashtable selected_index = new Hashtable ();
		for (int i=0;i<selected.length;i++) {
			// Build a table allowing to search a graph cell by identifier
			if (selected[i] instanceof TallatecGraphCell) {
				// Ids are indexed, not cells. Edges are matched to deleted
				// vertices by object id, and the stored value is only a
				// presence marker.
				selected_index.put( ((TallatecGraphCell)(selected[i])).getCGObject().getId(), "");
			}
		}
		Vector edges_to_remove = new Vector();
		// Look for all edges

		Object[] objs = getDescendants(getRoots());
		// Every edge in the whole graph is scanned, not only the selected
		// ones. An edge goes when either end's id is in the index.
		for (int i=0 ;i < objs.length; i++) {

			// for graph abstract cell
			if (objs[i] instanceof TallatecEdgeGraphCell) {
				CGObjectConnection cnx = (CGObjectConnection)(((TallatecEdgeGraphCell)(objs[i])).getCGObject()) ;

				// check if the source of the selected is selected
				if ( (cnx.getSource() != null) && (selected_index.get(((CGObject)(cnx.getSource())).getId()) != null) )
					edges_to_remove.addElement(objs[i]);

				// check if the target of the selected is selected
				else if (( cnx.getTarget() != null) && (selected_index.get(((CGObject)(cnx.getTarget())).getId()) != null) )
					edges_to_remove.addElement(objs[i]);

			}
		}

		// Dangling edges and the selected cells go in one model change, so one undo brings all back.
		for (int i=0;i<selected.length;i++)
			if (!edges_to_remove.contains(selected[i]))
				edges_to_remove.addElement(selected[i]);
		getModel().remove(edges_to_remove.toArray());
	}

	/**
	 * Update the display of the given objects
	 * @param cg_objects objects to refresh
	 */
	public void refresh(Vector cg_objects) {
		Map updates = new Hashtable();
		Object[] objs = getDescendants(getRoots());
		for (int j=0; j<cg_objects.size(); j++) {
			for (int i=0 ;i < objs.length; i++) {
				if (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell)(objs[i])).getCGObject() == cg_objects.elementAt(j)) {
					// The attributes are built without a location, so the vertex keeps its bounds
					// while colours and borders follow the object.
					Map map = createCellAttributes((CGObject)(cg_objects.elementAt(j)));
					((TallatecGraphCell)(objs[i])).setUserObject(((CGObject)(cg_objects.elementAt(j))).displayText());
					updates.put(objs[i], map);
				} else if (objs[i] instanceof TallatecEdgeGraphCell && ((TallatecEdgeGraphCell)(objs[i])).getCGObject() == cg_objects.elementAt(j)) {
					// The edge's own attribute map is updated in place. A missing DISPLAY_TEXT
					// becomes the string "null".
					Map map = ((TallatecEdgeGraphCell)objs[i]).getAttributes();
					this.createEdgeAttributes(map, (CGObject)(cg_objects.elementAt(j)));
					((TallatecEdgeGraphCell)(objs[i])).setUserObject(((CGObject)(cg_objects.elementAt(j))).getPropertyValue("DISPLAY_TEXT") + "");
					updates.put(objs[i], map);
				}
			}
		}
		// All updates go through a single edit call.
		getGraphLayoutCache().edit(updates, null, null, null);
	}


	public class TallaTecJGraphTransferHandler extends GraphTransferHandler {

		public boolean importData(JComponent comp, Transferable t) {
			// Flavours are tried in order: marker, tree nodes, then graph cells. An exception in
			// one branch is swallowed and the next flavour is tried.
			if (t.isDataFlavorSupported(IndividualTransferable.MARKER_FLAVOR)) {
              try {
            	TallatecJGraph graph = (TallatecJGraph) comp;
          	    CGObject marker = (CGObject) t.getTransferData(IndividualTransferable.MARKER_FLAVOR);
                Point p =  graph.getUI().getInsertionLocation();
                // The drop point is divided by this graph's scale to get model coordinates. For
                // example, (300, 150) at scale 1.5 gives (200, 100).
                double x = p.getX()/getScale();
                double y = p.getY()/getScale();
          	  	if (graph.getTallatecEditor().canDrop(marker))
          	   	  	graph.insert(x,y, graph.getTallatecEditor().drop(marker),null);
          	  	// True is returned even when canDrop refused the marker.
          	  	graph.getUI().setInsertionLocation(null);
          	  	return true;
              } catch (Exception e) { }
			}

			if (t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
              try {
            	TallatecJGraph graph = (TallatecJGraph) comp;
          	  	Vector nodes = (Vector) t.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
          	  	Point p =  graph.getUI().getInsertionLocation();
          	  	double x = p.getX()/getScale();
          	  	double y = p.getY()/getScale();
          	  	for (int i =0; i< nodes.size(); i++) {
          	  		CGObject cog = (CGObject) nodes.elementAt(i);
          	  		if (graph.getTallatecEditor().canDrop(cog))
          	  			graph.insert(x,y, graph.getTallatecEditor().drop(cog),null);
          	  		// Each node is offset by 30 pixels in x and y so the nodes do not stack. The
          	  		// offset also applies to nodes that were refused.
          	  		x += 30;
          	  		y += 30;
          	  	}
          	  	graph.getUI().setInsertionLocation(null);
          	  	return true;
              } catch (Exception e) {}
			}

          if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {
				try {
					TallatecJGraph graph = (TallatecJGraph) comp;
					GraphTransferable gtransfer = (GraphTransferable) t.getTransferData(GraphTransferable.dataFlavor);
					Object[] cells = gtransfer.getCells();

					for (int i =0; i< cells.length;i++) {
						if (cells[i] instanceof TallatecGraphCell) {
							// A single vertex the editor refuses rejects the whole graph transfer.
							if (!graph.getTallatecEditor().canDrop(((TallatecGraphCell)(cells[i])).getCGObject())) {
								return false;
							}
						}
					}
					boolean ret = importData2(comp,(Transferable)t);
					TallatecJGraph.this.getUI().setInsertionLocation(null);
					return ret;
				} catch (Exception e) {
					return false;
				}
			}
			return false;
		}



		/**
		 * A cut takes the edges of the cut vertices with them, in one model change.
		 */
		protected void exportDone(JComponent comp, Transferable data, int action) {
			if (action == MOVE && data instanceof GraphTransferable) {
				removeWithEdges(((GraphTransferable) data).getCells());
				action = NONE;
			}
			super.exportDone(comp, data, action);
		}

		public boolean importData2(JComponent comp, Transferable t) {
			try {
				Object obj;
				if (comp instanceof JGraph) {
					JGraph graph = (JGraph) comp;
					GraphModel model = graph.getModel();
					GraphLayoutCache cache = graph.getGraphLayoutCache();
					if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)&& graph.isEnabled()) {
						Point p = graph.getUI().getInsertionLocation();
						obj = t.getTransferData(GraphTransferable.dataFlavor);
						GraphTransferable gt = (GraphTransferable) obj;
						Object[] cells = gt.getCells();
						boolean allInModel = true;
						for (int i = 0; i < cells.length && allInModel; i++) allInModel = allInModel && model.contains(cells[i]);
						// in, out and inCount are inherited GraphTransferHandler state. inCount
						// counts repeated imports of the same cell array and is reset to 1 or 0
						// for a new one.
						if (in == cells)
							inCount++;
						else
							inCount = (allInModel) ? 1 : 0;
						in = cells;
						// When the cells came from this handler's own export and a handle is
						// active, the drop is replayed as a mouse release on that handle, with
						// Ctrl added when the drop action is COPY. That turns it into an in-graph
						// move or copy. Returning false keeps the exporter from removing the
						// cells.
						if (p != null && in == out && graph.getUI().getHandle() != null) {
							int mod = (graph.getUI().getDropAction() == TransferHandler.COPY) ? InputEvent.CTRL_MASK
									: 0;
							graph.getUI().getHandle().mouseReleased(
								new MouseEvent(comp, 0, 0, mod, p.x, p.y, 1,
										false));
							return false;
						}
						else {
							Map nested = gt.getAttributeMap();
							ConnectionSet cs = gt.getConnectionSet();
							ParentMap pm = gt.getParentMap();
							// With no insertion location, as with a keyboard paste, clones are moved
							// by (30, 30); a drop point is where their bounds start.
							boolean dropped = p != null;
							if (p == null) p = new Point(30, 30);

							double dx = p.x / getScale();
							double dy = p.y / getScale();
							if (dropped) {
								Rectangle2D bounds = gt.getBounds();
								dx -= bounds.getX();
								dy -= bounds.getY();
							}

							// graph.cloneCells dispatches to the override above, so pasted
							// vertices go through canDrop and drop.
							Map clones = graph.cloneCells(cells);
							// An empty map is a refused paste: nothing is inserted.
							if (clones.isEmpty())
								return false;
							cache.insertClones(cells, clones,
								nested, cs, pm, dx, dy);
							// True only for a MOVE of cells that did not all come from this model,
							// so only then does the source side remove its originals.
							return graph.getUI().getDropAction() == TransferHandler.MOVE && !allInModel;
						}
					}
					return false;
				}
				// Only reached for components that are not a JGraph.
				return importDataImpl(comp, t);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}
		}


		public boolean canImport(JComponent c, DataFlavor[] flavors) {
			for (int i = 0; i < flavors.length; i++) {
				// Flavours are compared by identity. For these three, the editor's
				// acceptDropAction alone decides.
				if ((flavors[i] == HierarchyTransferableTreeNode.NODE_FLAVOR) || (flavors[i] == IndividualTransferable.MARKER_FLAVOR)|| flavors[i] == GraphTransferable.dataFlavor) {

					TallatecJGraph graph = (TallatecJGraph) c;
					return graph.getTallatecEditor().acceptDropAction();
				}
			}
			return super.canImport(c, flavors);

		}
	}


	/**
	 * Create and return a popup menu according to the selected graph element
	 * @param pt location on the graphic interface to associate to the popup menu
	 * @param edgeGraphCell edge graph cell selected
	 * @param lastNestedGraphCell nested graph selected
	 * @param lastCell selected cell
	 * @return the menu
	 */
	public JPopupMenu createPopupMenu(Point pt, Object edgeGraphCell, Object lastNestedGraphCell, Object lastCell ) {
		CGObject cog = null;
		CGObject ng = null;
		CGObject edge = null;
		if (lastCell instanceof TallatecGraphCell )
			cog = ((TallatecGraphCell)lastCell).getCGObject();
		if (lastCell instanceof TallatecEdgeGraphCell )
			cog = ((TallatecEdgeGraphCell)lastCell).getCGObject();
		if (lastNestedGraphCell != null)
			ng = ((TallatecGraphCell)lastNestedGraphCell).getCGObject();
		if (edgeGraphCell != null)
			edge = ((TallatecEdgeGraphCell)edgeGraphCell).getCGObject();
		return pEnv.createPopupMenu(tallatec_editor, cog, ng, (CGObjectConnection)edge, pt);
	}

	/**
	 * Connect a source Port and a target Port child of a graph cell
	 *
	 * @param source port
	 * @param target port
	 */
	public void connect(Port source, Port target) {
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();
		// The ports' parents are the vertices, and the vertices' parents are their enclosing group
		// cells, or null at top level.
		TallatecGraphCell cell1 = (TallatecGraphCell)getModel().getParent(source);
		TallatecGraphCell cell2 = (TallatecGraphCell)getModel().getParent(target);
		TallatecGraphCell ng1 = (TallatecGraphCell)getModel().getParent(cell1);
		TallatecGraphCell ng2 = (TallatecGraphCell)getModel().getParent(cell2);
		CGObjectConnection cnx = tallatec_editor.createCGObjectConnection(cell1.getCGObject(), cell2.getCGObject());

		TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell(cnx);
		Map map = this.createEdgeAttributes(edge.getAttributes(),cnx);
		edge.changeAttributes(map);
		nested.put(edge, map);
		// The editor may create the connection with the ends swapped. The ports are swapped to
		// match, so the edge runs from the connection's source to its target.
		if (cnx.getSource() == cell2.getCGObject()) {
			connectionSet.connect(edge, target, source);
		} else {
			connectionSet.connect(edge, source, target);
		}
		// Ends in the same group put the edge in that group. Otherwise it goes under the nearest
		// ancestor-or-self of cell1 that also contains cell2, or at top level.
		if (ng1 == ng2)
		{
			parentMap.addEntry(edge, ng1);
		} else {
			parentMap.addEntry(edge, this.lastParentOf(cell1,cell2));

		}
		getGraphLayoutCache().insert(new Object[]{edge}, nested, connectionSet, parentMap);
	}
	/**
	 * Return true if the parameter cell is child of an other cell
	 * @param child
	 * @param parent
	 * @return
	 */
	protected boolean isChildOf(TallatecGraphCell child, TallatecGraphCell parent) {
		// Walks strictly above child, never testing child itself. A null parent always yields true
		// once the walk reaches the root.
		do {
			child =  (TallatecGraphCell)getModel().getParent(child);
		} while ( child != null && child != parent );
		if ( child  == parent)
			return true;
		return false;
	}
	/**
	 * Return the last parent of cell1 or cell2
	 * @param cell1
	 * @param cell2
	 * @return the last parent of cell1 or cell2
	 */
	protected TallatecGraphCell lastParentOf(TallatecGraphCell cell1, TallatecGraphCell cell2) {
		if ((cell1 == null) || (cell2 == null))
			return null;
		// Starts with cell1 itself and climbs its ancestors. For example, with A containing B and
		// C inside A, lastParentOf(B, C) tests B and then returns A.
		do {
			// if cell2 is child of cell1 return cell1
			if ( isChildOf(cell2, cell1))
				return cell1;
			cell1 = (TallatecGraphCell)getModel().getParent(cell1);
		} while (cell1 != null);
		return null;
	}


	/**
	 * return an approriate tooltip text according to the situation
	 */
	public String getToolTipText(MouseEvent e) {
		if (e != null) {
			try {
				// Only vertices show a tooltip. Any failure during lookup means no tooltip.
				Object cell = getFirstCellForLocation(e.getX(), e.getY());
				if (cell != null) {
					if (cell instanceof TallatecGraphCell)
					return LabelUtils.getTooltipText(pEnv, ((TallatecGraphCell)cell).getCGObject());
				}
			} catch (Throwable t) {
				// no tooltip when the lookup fails
			}
		}
		return null;
	}

	/**
	 * @return the undoManager
	 */
	public TallatecUndoManager getUndoManager() {
		return undoManager;
	}

	/*
	 * @see org.jgraph.event.GraphSelectionListener#valueChanged(org.jgraph.event.GraphSelectionEvent)
	 */
	public void valueChanged(GraphSelectionEvent e) {
		tallatec_editor.selectionGraphChanged();
	}

	/*
	 * @see org.jgraph.event.GraphModelListener#graphChanged(org.jgraph.event.GraphModelEvent)
	 */
	public void graphChanged(GraphModelEvent e) {
		tallatec_editor.graphChanged();
		// Only removed vertices reach the editor's remove history; removed edges are not recorded.
		Object[] removed = e.getChange().getRemoved();
		if ((removed != null) && (removed.length > 0)) {
			for (int i = 0; i < removed.length; i++) {
				if (removed[i] instanceof TallatecGraphCell)
					tallatec_editor.addRemoveHistory(((TallatecGraphCell)removed[i]).getCGObject());
			}
		}
	}

	/** return true if the abstract graphical editor accept a connection between both ports
	 * @param port1 source port selected
	 * @param port2 target port selected
	 * @return true if both TallatecObject are not the same and respect the model specifications
	 */
	public boolean acceptsConnection(CellView port1, CellView port2) {
		try {
			// Both ports must sit under vertex views of TallatecGraphCell, otherwise the cast fails
			// and false is returned. isNodeDescendant also holds for the node itself, so
			// self-connections and connections to an ancestor or descendant are rejected.
			TallatecGraphCell cell1 = (TallatecGraphCell)((VertexView)port1.getParentView()).getCell();
			TallatecGraphCell cell2 = (TallatecGraphCell)((VertexView)port2.getParentView()).getCell();
			// A cell with an ancestor is no possible
			if (cell1.isNodeDescendant(cell2) || cell2.isNodeDescendant(cell1))
				return false;

			// abstract graph edge
			return tallatec_editor.acceptConnection(cell1.getCGObject(), cell2.getCGObject());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	/** return the tallatec abstract graph editor associated to this graphic representation
	 * @return the tallatec abstract graph editor associated to this graphic representation
	 */
	TallatecEditor getTallatecEditor() {
		return tallatec_editor;
	}

	/**
	 * Return all the cells of the graph
	 * @return all the cells of the graph
	 */
	public Object[] getAllCells() {
		return getDescendants(getRoots());
	}


	class TallatecJGraphModel extends DefaultGraphModel {
		protected CGObject cog_graph;

		TallatecJGraphModel(CGObject cog_graph) {
			this.cog_graph = cog_graph;
		}


		/**
		 * An edge may not use the same port as both source and target.
		 */
		public boolean acceptsSource(Object edge, Object port) {
			if ( ((Edge)edge).getTarget() != port )
				return true;
			return false;
		}

		public boolean acceptsTarget(Object edge, Object port) {
			if ( ((Edge)edge).getSource() != port )
				return true;
			return false;

		}
	}


	/*
	 * @see tallatec.editor.ScaleManager#setScale(double)
	 */
	public void setScale(double newValue) {
		super.setScale(newValue);
		// After zooming, the selected cell is scrolled back into view.
		if (getSelectionCell() != null)
			scrollCellToVisible(getSelectionCell());
	}

	/**
	 * Return the list of all visible objets contained in the graph
	 * @return the list of all visible objets contained in the graph
	 */
	public Vector getAll() {
		Object[] objs = getDescendants(getRoots());
		Vector v = new Vector();

		for (int i=0 ;i < objs.length; i++) {
			if (objs[i] instanceof TallatecGraphCell) {
				v.addElement(((TallatecGraphCell)(objs[i])).getCGObject());
			}

			else if (objs[i] instanceof TallatecEdgeGraphCell) {
				v.addElement(((TallatecEdgeGraphCell)(objs[i])).getCGObject());
			}
		}
		return v;
	}

	/**
	 * Return the list of all visible vertex objets contained in the graph
	 * @return the list of all visible vertex objets contained in the graph
	 */
	public Vector getAllVertices() {
		Object[] objs = getDescendants(getRoots());
		Vector v = new Vector();

		for (int i=0 ;i < objs.length; i++) {
			if (objs[i] instanceof TallatecGraphCell) {
				v.addElement(((TallatecGraphCell)(objs[i])).getCGObject());
			}
		}
		return v;
	}

 /**
  * return the graphical cells corresponding to the abstract cgos
  *  @param cgos the abstract element who are in the graph ( source and target, not the one of the arcs)
  * @return the graphical cells corresponding to the tallatec objects
  */
 public Object[] getGraphCells(Vector cgos) {
  // The result is aligned with the input. A slot stays null when no vertex holds that object,
  // which is always the case for connections.
  Object[] cells = new Object[cgos.size()];
  Object[] objs = getDescendants(getRoots());
  for (int i=0 ;i < objs.length; i++) {
		if (objs[i] instanceof TallatecGraphCell) {
			CGObject cog = ((TallatecGraphCell)(objs[i])).getCGObject();
			for (int j=0; j<cgos.size(); j++) {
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
  * return the graphical cell corresponding to the tallatec abstract object
  *  @param cog the abstract element who are in the graph ( source and target, not the one of the arcs)
  * @return the graphical cell corresponding to the tallatec object
  */
 public Object getGraphCell(CGObject cog) {
	// Only vertices are searched. null means no vertex holds this object.
	Object[] objs = getDescendants(getRoots());
	for (int i=0 ;i < objs.length; i++) {
		if (objs[i] instanceof TallatecGraphCell) {
			if (cog == ((TallatecGraphCell)(objs[i])).getCGObject()) {
				return objs[i];
			}
		}
	}
	return null;
 }

 /**
 * Return the list of all visible edge objets contained in the graph
 * @return the list of all visible edge objets contained in the graph
 */
 public Vector getAllEdges() {
	Object[] objs = getDescendants(getRoots());
	Vector v = new Vector();

	for (int i=0 ;i < objs.length; i++) {
		if (objs[i] instanceof TallatecEdgeGraphCell) {
			v.addElement(((TallatecEdgeGraphCell)(objs[i])).getCGObject());
		}
	}

	return v;
}


	/**
	 * Return the selected object in the graph
	 * @return the selected object in the graph
	 */
	public Vector getSelected() {
		Object[] objs = getSelectionCells();
		Vector v = new Vector();

		for (int i=0 ;i < objs.length; i++) {
			if (objs[i] instanceof TallatecGraphCell) {
				v.addElement(((TallatecGraphCell)(objs[i])).getCGObject());
			}
			else if (objs[i] instanceof TallatecEdgeGraphCell) {
				v.addElement(((TallatecEdgeGraphCell)(objs[i])).getCGObject());
			}
		}
		return v;
	}


	/**
	* Return the selected vertex object in the graph
	* @return the selected vertex object in the graph
	*/
	public Vector getSelectedVertices() {
		Object[] objs = getSelectionCells();
		Vector v = new Vector();

		for (int i=0 ;i < objs.length; i++) {
			if (objs[i] instanceof TallatecGraphCell) {
				v.addElement(((TallatecGraphCell)(objs[i])).getCGObject());
			}
		}
		return v;
	}

	/**
	* Return the selected edges object in the graph
	* @return the selected edges object in the graph
	*/
	public Vector getSelectedEdges() {
		Object[] objs = getSelectionCells();
		Vector v = new Vector();

		for (int i=0 ;i < objs.length; i++) {
			if (objs[i] instanceof TallatecEdgeGraphCell) {
				v.addElement(((TallatecEdgeGraphCell)(objs[i])).getCGObject());
			}
		}
		return v;
	}

	/**
	 * Highlight the set of object with a given color
	 * @param cg_objects set of objects to highlight
	 * @param hcolor color to use for highlighting
	 */
	public void highlight(Vector cg_objects, Color hcolor) {
		// The previous highlight is restored first. The new set is kept so unHighlight can refresh
		// it back to the object's own colours.
		unHighlight();
		Map updates = new Hashtable();
		Object[] objs = getDescendants(getRoots());
		for (int j=0; j<cg_objects.size(); j++) {
			CGObject cog_object = (CGObject)(cg_objects.elementAt(j));
			for (int i=0 ;i < objs.length; i++) {
				if (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell)(objs[i])).getCGObject() == cog_object) {
					Map map = createCellAttributes((CGObject)(cg_objects.elementAt(j)));
					((TallatecGraphCell)(objs[i])).setUserObject(cog_object.getPropertyValue(
							"DISPLAY_TEXT") + "");
					// Highlighted vertices get a white foreground. The background, border and,
					// with a gradient, the gradient colour all take hcolor.
					GraphConstants.setForeground(map, Color.white);
					GraphConstants.setBackground(map, hcolor);
					Boolean gradient = 	(Boolean)(cog_object.getPropertyValue("gradient"));
					if ( gradient != null && gradient.booleanValue() ) 	{
						GraphConstants.setGradientColor(map, hcolor);
					}
					GraphConstants.setBorderColor(map, hcolor);
					updates.put(objs[i], map);
				} else if (objs[i] instanceof TallatecEdgeGraphCell &&  ((TallatecEdgeGraphCell)(objs[i])).getCGObject() == cg_objects.elementAt(j)) {
					Map map = ((TallatecEdgeGraphCell)objs[i]).getAttributes();
					this.createEdgeAttributes(map, (CGObject)(cg_objects.elementAt(j)));
					((TallatecEdgeGraphCell)(objs[i])).setUserObject(((CGObject)(cg_objects.elementAt(j))).getPropertyValue( "DISPLAY_TEXT") + "");
					GraphConstants.setLineColor(map, hcolor);
					updates.put(objs[i], map);
				}
			}
		}
		getGraphLayoutCache().edit(updates);
		highlight_objs = cg_objects;
	}

	/**
	 * Inhibit all highlighted object of the graph
	 */
	public void unHighlight() {
		if (highlight_objs != null)
			refresh(highlight_objs);
		highlight_objs = null;
	}

	/**
	 * Clear all the content of the Graph
	 *
	 */
	public void clear() {
		Object[] cells = DefaultGraphModel.getAll(getModel());
		getModel().remove(cells);
	}

	/**
	 * Return an image of the graph, with the selection cleared
	 */
	public BufferedImage getImage() {
		// The selection is cleared so selection handles are not drawn. The image has no alpha
		// channel and uses the component's current size.
		clearSelection();
		BufferedImage image = new BufferedImage(getWidth(), getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		paint(g2);
		g2.dispose();
		return image;
	}

	/** return the last nested cell present a the location specified
	 * @param x location
	 * @param y location
	 * @return the last cell present a: location (x,y)
	 */
    public Object getLastNestedGraphCellForLocation(double x, double y) {
		// getNextCellForLocation cycles through the cells under the point and wraps back to
		// firstCell. That wrap is the loop's only exit. The result is the last nature-5 cell met
		// in the cycle.
		Object firstCell = getNextCellForLocation(null, x, y);
		Object lastCell = firstCell;
		Object ngCell = null;

		if (firstCell == null)
			return null;

		if (firstCell instanceof TallatecGraphCell) {
			if (((TallatecGraphCell)firstCell).getCGObject().getNature() == 5) {
				ngCell = firstCell;
			}
		}

		do {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				return ngCell;
			lastCell = o;
			if (lastCell instanceof TallatecGraphCell)
			if (((TallatecGraphCell)lastCell).getCGObject().getNature() == 5) {
				ngCell = o;
			}
		} while (true);
	}

	/**
	 * Return the last edge cell present at the location specified
	 * @param x
	 * @param y
	 * @return the last edge cell present at the location specified
	 */
	public Object getLastEdgeForLocation(double x, double y) {
		Object firstCell = getNextCellForLocation(null, x, y);
		Object lastCell = firstCell;
		Object edgeCell = null;

		if (firstCell == null)
			return null;

		if (firstCell instanceof TallatecEdgeGraphCell) {
				edgeCell = firstCell;
		}

		// Same cycle as above. The last edge met wins.
		do {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				return edgeCell;
			lastCell = o;
			if (lastCell instanceof TallatecEdgeGraphCell) {
				edgeCell = o;
			}
		} while (true);
	}

	protected boolean isNestingView(CellView port) {
		if (port.getCell() instanceof TallatecGraphCell) {
			if (((TallatecGraphCell)(port.getCell())).getCGObject().getNature() == 5)
				return true;
		}
		return false;
	}


	/*
	 * @see org.jgraph.JGraph#getPortForLocation(double, double)
	 */
	public Object getPortForLocation(double x, double y) {
		// Any cell that is not an edge answers with its default port, so hovering anywhere on a
		// vertex targets it and edges are never endpoints.
		Object cell = getLastCellForLocation(x, y);
		if ( cell != null && !(cell instanceof TallatecEdgeGraphCell)) {
			return getDefaultPortForCell(cell);
		}
		return null;
	}


	/**
	 * Return the last cell present at the location specified
	 * @param x
	 * @param y
	 * @return the last cell present at the location specified
	 */
	public Object getLastCellForLocation(double x, double y) {
		Object firstCell = getNextCellForLocation(null, x, y);
		Object lastCell = firstCell;
		if (firstCell == null)
			return null;
		  // Same cycle. The last cell before wrapping back is returned.
		  do {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				return lastCell;
			lastCell = o;
		} while (true);
	}


	/**
	 * Scroll the graph so that the cell of the given object is visible
	 * @param cog object to show
	 */
	public void scrollObjectToVisible(CGObject cog) {
		Object cell = getGraphCell(cog);
		scrollCellToVisible(cell);

	}

	/**
	 * Paint the partition line
	 * @param fg forground color
	 * @param bg background color
	 * @param g Graphics used for drawing
	 * @param orientation orientation used for painting
	 * @param coord coordinates of the drawing
	 * @param width width associated to the line
	 */
	public void paintSplitLine(Color fg, Color bg, Graphics g, int orientation, int coord, int width) {
		g.setColor(fg);
		// XOR mode makes the line visible on any background, and drawing it twice erases it.
		g.setXORMode(bg);
		if (orientation == 0) {
			// The coordinate is in model units and is scaled to pixels. For example, 200 at scale
			// 0.5 draws at y 100. Orientation 0 draws a bar across the full width.
			g.drawRect(0, (int) (coord* getScale()), getSize().width, width	);
			g.drawString("Conclusion",10, (int)(coord*getScale()+20));
		} else if (orientation == 1) {
			g.drawRect((int)(coord*getScale()), 0, width, getSize().height);
			g.drawString("Conclusion",10+(int)(coord*getScale()), 20);
		}
		g.drawString("Hypothesis",10, 20);
	}

	/*
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// If JGraph's own painting throws, the error is printed and the split line is not drawn
		// for this frame. When the split is on but has no coordinate yet, the coordinate is set to
		// half the component's pixel size and kept. For example, a width of 800 with orientation 1
		// stores 400.
		try {
			super.paint(g);
		} catch ( Throwable t) {
			System.out.println("Exception occurs in JGraph.paint: " + t);
			return;
		}
		if (splitOn()) {
			if (splitCoord < 0 ) { // 0: Vertical split, 1: Horizontal split
				if (splitOrientation == 0) {
					splitCoord = getSize().height/2;
				} else if (splitOrientation == 1){
					splitCoord = getSize().width/2;
				}
			}
			paintSplitLine(Color.black, getBackground(), g, splitOrientation, splitCoord, splitBarWidth);
		}
	}

	/**
	 * Return the location for the processed tallatec object, or null if does not exists
	 * @param cog CGObject to process
	 * @return the location for the processed tallatec object
	 */
	public Rectangle2D getVertexPosition(CGObject cog) {
	    try {
	        TallatecGraphCell cell = (TallatecGraphCell)getGraphCell(cog);
	        Map cellAttr = cell.getAttributes();
	        // Reads the cell's own bounds entry. A missing cell or bounds gives null.
	        Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
	        return rect;
	    } catch ( Exception e ){
	        return null;
	    }

	}

    /** change the position of a vector of CGObject
     * @param v Vector to move
     * @param x first coordinate (used for all elements)
     * @param y first coordinate (used for all elements)
     */
    public void move(Vector v , int x, int y) {
	    Map updates = new Hashtable();
		Object[] objs = getDescendants(getRoots());

        for (int j = 0 ; j < v.size(); j++)
        for (int i=0 ;i < objs.length; i++) {
            if (objs[i] instanceof TallatecGraphCell) {
	            if (((TallatecGraphCell)(objs[i])).getCGObject() == v.elementAt(j) ) {
	                CGObject cog = ((TallatecGraphCell)(objs[i])).getCGObject();
	                PositionProperty prop = (PositionProperty) cog.getProperty("position");

	                if (prop == null) prop = new PositionProperty(0,0);
	                Map map = new Hashtable();
			        // New bounds are the stored position property plus the offset, not the cell's
			        // current bounds. A missing position counts as (0, 0). For example, (100, 50)
			        // moved by (20, -10) gives (120, 40). The property itself is not changed.
			        GraphConstants.setBounds(map,new Rectangle2D.Double(prop.getX() + x, prop.getY() + y, 0, 0));
			        GraphConstants.setResize(map, true);
                    updates.put(objs[i], map);
                }
  			}
	    }
        getGraphLayoutCache().edit(updates, null, null,null);
    }

	/**
	 * Initialise the values need to perform a partition and enable partition
	 * @param orientation value of the orientation
	 * @param coord value of the cutting coordinate
	 */
	public void setSplitOn(int orientation, int coord) {
			// The orientation is stored as given. Only setSplitOrientation maps unknown values to
			// 1. Vertex colours change only when updateSplitVertices runs.
			splitOn = true;
			splitCoord = coord;
			splitOrientation = orientation;
	}


	/**
	 * Disable the partition
	 */
	public void setSplitOff() {
		// Coordinate and orientation are kept for the next activation.
		splitOn = false;
	}

	/**
	 * change the value of the orientation used for the partition line
	 */
	public void setSplitOrientation(int orientation){
		switch (orientation) {
		// 0: Vertical split, 1: Horizontal split
			case 0:
			case 1:
				splitOrientation = orientation;
				break;
			default:
				splitOrientation = 1;
		}
	}

	/**
	 * Modify the cutting coordinate for the partition line
	 * @param coord
	 */
	public void setSplitCoord(int coord){
		splitCoord = coord;
	}

	/**
	 * Return the value of the orientation used for the partition
	 */
	public int getSplitOrientation(){
		return splitOrientation;
	}

	/**
	 * return the location of the cutting coordinate
	 */
	public int getSplitCoord(){
		return splitCoord;
	}

	/**
	 * Return true if a partition is activated
	 */
	public boolean splitOn(){
		return splitOn;
	}

	/**
	 * Update the display color of all vertex according to the cutting coordinate and the chosen partition orientation
	 */
	public void updateSplitVertices() {
		  // get all cells
		if (splitOn()) {
			Object[] objs = getDescendants(getRoots());
			Vector v = new Vector();
			for (int i=0 ;i < objs.length; i++) {
				if (objs[i] instanceof TallatecGraphCell) {
					Map cellAttr = ((TallatecGraphCell)(objs[i])).getAttributes();
			        Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
					// A vertex is on the top side when its bounds' y (orientation 0) or x
					// (orientation 1) is strictly below the coordinate. A vertex exactly on the
					// coordinate is a conclusion. With any other orientation value every vertex is
					// a conclusion.
					boolean isTop = (splitOrientation == 0 && rect.getY() < splitCoord) ||
									(splitOrientation == 1 && rect.getX() < splitCoord) ;
					CGObject cog = ((TallatecGraphCell)(objs[i])).getCGObject();
					// modify color according the position in the plan
					cog.addProperty(new BooleanProperty("CONCLUSION", !isTop, null));
					// The object properties are rewritten first. The refresh below then rebuilds
					// the cell attributes from them.
					cog.addProperty(new ColorProperty("foreground_color", isTop? Color.black : Color.green, "foreground"));
					cog.addProperty(new ColorProperty("border_color", isTop? Color.black : Color.green,"border color"));
					v.addElement(cog);
				}
			}
			refresh(v);
		}
	}

	/**
	 * return a vector containing all vertices localized in the partition indexed by partition
	 * @param partition
	 * @return if the partition is 0, get all vertices in the top partition, if 1 get all others
	 */
	public Vector getVertices(int partition) {
		if ( ! splitOn())  {
			// With the split off, partition 0 holds every vertex and any other value is empty.
			return partition==0? getAllVertices() : new Vector();
		}
		Object[] objs = getDescendants(getRoots());
		Vector v = new Vector();
		for (int i=0 ;i < objs.length; i++) {
			if (objs[i] instanceof TallatecGraphCell) {
				Map cellAttr = ((TallatecGraphCell)(objs[i])).getAttributes();
			    Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
				// Same top-side rule as updateSplitVertices. A partition value other than 0 or 1
				// matches nothing.
				boolean isTop = (splitOrientation == 0 && rect.getY() < splitCoord) ||
				(splitOrientation == 1 && rect.getX() < splitCoord) ;
				if ((partition==0 && isTop) || (partition==1 && !isTop)) {
					v.addElement(((TallatecGraphCell)(objs[i])).getCGObject());
				}
			}
		}
		return v;
	}


	/*
	 * @see javax.swing.JComponent#updateUI()
	 */
	public void updateUI() {
		// Any look-and-feel update reinstalls TallatecGraphUI, so the custom painting and handle
		// survive.
		setUI( new TallatecGraphUI() );
		invalidate();
	}

    public class TallatecGraphUI extends BasicGraphUI {



		private void sort(CellView[] views) {
			Arrays.sort (views,
					new Comparator<CellView>() {
				public int compare(CellView o1,
						CellView o2) {
					// Edges sort after vertices, so they are painted on top. Within each group the
					// order is by toString.
					if (o1.getCell() instanceof TallatecEdgeGraphCell) {
						if (!(o2.getCell() instanceof TallatecEdgeGraphCell)) return 1 ;
					} else if (o2.getCell() instanceof TallatecEdgeGraphCell) return -1 ;
					return o1.toString().compareTo(o2.toString());
				}

			});
		}

		protected void paintCells(Graphics g, Rectangle2D realClipBounds) {
			// The roots are re-sorted on every paint. Only views whose bounds meet the clip are
			// painted.
			CellView[] views = graphLayoutCache.getRoots();
			/**new method to sort Edges after vertices */
			sort(views);
			for (int i = 0; i < views.length; i++) {
				Rectangle2D bounds = views[i].getBounds();
				if (bounds != null)
					if (realClipBounds == null)
						paintCell(g, views[i], bounds, false);
					else if (bounds.intersects(realClipBounds))
						paintCell(g, views[i], bounds, false);
			}
		}


		public void paintCell(Graphics g, CellView view, Rectangle2D bounds,
				boolean preview) {
			if (view != null && bounds != null) {
				boolean bfocus = view == focus; // Check Focus
				boolean sel = graph.isCellSelected(view.getCell()); // Check
				// Selection
				Component component = view.getRendererComponent(graph, sel,
						bfocus, preview);
				rendererPane.paintComponent(g, component, graph,
						(int) bounds.getX(), (int) bounds.getY(),
						(int) bounds.getWidth(), (int) bounds.getHeight(), true);
			}
			// Children are sorted by the same rule, so edges inside a group are also painted over
			// its vertices.
			if (!view.isLeaf()) {
				CellView[] children = view.getChildViews();
				/**new method to sort Edges after vertices */
				sort(children);
				for (int i = 0; i < children.length; i++)
					paintCell(g, children[i], children[i].getBounds(), preview);
			}
		}


    	public CellHandle createHandle(GraphContext context) {
    		// Building RootHandle can throw a NullPointerException. In that case no handle is
    		// returned and nothing can be dragged.
    		if (context != null && !context.isEmpty() && graph.isEnabled()) {
    			// creating the handle may throw a NullPointerException, no handle in that case
    			try {
        			return new RootHandle(context) {

						protected CellView findUnselectedInnermostGroup(double x, double y) {
							Object[] cells = graph.getDescendants(graph.getRoots());
							// Scans from the last descendant back to the first. A cell is accepted
							// only if it is not being moved, contains the point, is a
							// TallatecGraphCell, and the editor lets it contain every moved object.
							for (int i = cells.length - 1; i >= 0; i--) {
								CellView view = graph.getGraphLayoutCache().getMapping(cells[i], false);
								// only a vertex able to contain all the moved cells is accepted as group
								if (view != null) {

									if (  !context.contains(view.getCell()) && view.getBounds().contains(x, y))
									{
										if (view.getCell() instanceof TallatecGraphCell) {
											CGObject[] candidates = new CGObject[context.getCells().length];
											boolean err = false;
											int index =0;

											for (Object cell:context.getCells()){
												if (cell instanceof TallatecGraphCell) {
													candidates[index++] = ((TallatecGraphCell)cell).getCGObject();
												} else if (cell instanceof TallatecEdgeGraphCell) {
													candidates[index++] = ((TallatecEdgeGraphCell)cell).getCGObject();

												} else {
													// A moved cell that is neither vertex nor edge, such
													// as a port, rules out this candidate. The scan then
													// goes on to the next one.
													err=true;
													break;
												}
											}
											if (!err && tallatec_editor.canContain(((TallatecGraphCell)view.getCell()).getCGObject(), candidates))
												return view;
										}
									}
								}
							}
							return null;
						}
        			};
    			} catch ( NullPointerException e) {
    				return null;
    			}
    		}
    		return null;
    	}

    }

	/**
	 * Return the project environment associated to this graph
	 */
	public ProjectEnvironment getProjectEnvironment() {
		return pEnv;
	}

    /**
     * Select all the root cells of the graph
     */
    public void selectAll()
    {

        // Only root cells are added. Children of groups are not selected one by one.
        addSelectionCells(getRoots());
    }

}
