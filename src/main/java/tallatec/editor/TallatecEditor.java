/*
 * Holds the state of one graph editor and forwards most graph operations to the
 * TallatecEditorModel given to setGraphModel. Creating, grouping, dropping, updating and in-place
 * editing of objects are decided by the registered CGObjectFactory list, and connections by the
 * CGConnectionHandler list. Zoom and undo are optional and depend on whether a ScaleManager or
 * UndoManager was supplied. Named GraphArrangement objects run against the component given to
 * setComponent, and listeners hear of graph or selection changes through graphChanged and
 * selectionGraphChanged.
 */
package tallatec.editor;

import fr.prineno.rcr.tallatec.editor.factory.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.undo.UndoManager;

/**
 * Editor facade over a TallatecEditorModel. Registered factories and connection handlers are
 * consulted in the order they were added, and the first one that matches decides the result.
 */
public class TallatecEditor {
    /**
     * The Swing component that arrange hands to a GraphArrangement; null until setComponent is
     * called.
     */
    protected Component graph_component = null;

    /**
     * Optional; its presence alone makes acceptUndoRedo return true.
     */
    protected UndoManager undoManager = null;

    /**
     * Optional zoom source; when null, acceptZoomAction is false and setScale does nothing.
     */
    protected ScaleManager scaleManager = null;

    /**
     * Null until setGraphModel; methods that guard against that do nothing or return 0 while it is
     * missing, and the rest need it set.
     */
    protected TallatecEditorModel model = null;

    protected boolean partial = false;

    /**
     * selectable, grid and pinned are only stored and returned by this class; nothing here acts on
     * them.
     */
    protected boolean selectable = true;

    protected boolean grid = false;

    protected boolean pinned = false;

    protected java.awt.Color mnemonicColor = java.awt.Color.black;

    protected char mnemonicChar = ' ';

    protected String ontologic_dimension = null;

    /**
     * Maps an arrangement name to its GraphArrangement; adding a second one with the same name
     * replaces the first.
     */
    protected Hashtable arrangements = new Hashtable();

    /**
     * Maps an object id to the removed CGObject; filled by addRemoveHistory and pruned by
     * getRemovedHistory.
     */
    protected Hashtable remove_history = new Hashtable();

    /**
     * Serves as both title and name: getTitle and getName return this same field.
     */
    protected String name = null;

    /**
     * Ordered CGObjectFactory list; the 1-based insertVertex index and the 0-based getFactoryAt
     * index both point into it.
     */
    protected Vector factories = new Vector();

    protected Vector cnxHandlers = new Vector();

    /**
     * Stores listeners as class/listener pairs, which fireEditorChanged walks two slots at a time.
     */
    protected javax.swing.event.EventListenerList listenerList = new javax.swing.event.EventListenerList();

    public TallatecEditor() {
        this("New graph");
    }

    public TallatecEditor(String name) {
        this.name = name;
    }

    public TallatecEditor(String name, boolean partial) {
        this(name);

        this.setPartial(partial);
    }

    public void select(CGObject cog) {
        Vector v = new Vector();

        v.addElement(cog);

        this.model.select(v);
    }

    public void select(Vector v) {
        this.model.select(v);
    }

    public void addFactory(CGObjectFactory factory) {
        factories.add(factory);
    }
    
    public void addConnectionHandler(CGConnectionHandler cnxHandler) {
        cnxHandlers.add(cnxHandler);
    }
    
    /**
     * True as soon as one factory accepts the whole vector; with no factories registered it is
     * false.
     */
    public boolean canGroup(Vector cgobjects) {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.canGroup(cgobjects)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A factory counts only if it both accepts drop actions and accepts this object; drop applies
     * the same two tests, so it reaches the factory this method found.
     */
    public boolean canDrop(CGObject cog) {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.acceptDropAction() && factory.canDrop(cog)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when no factory passes both tests; a matching factory's own result is returned
     * as is, even if null.
     */
    public CGObject drop(CGObject cog) {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.acceptDropAction() && factory.canDrop(cog)) {
                CGObject cgo = factory.drop(cog);

                return cgo;
            }
        }

        return null;
    }

    public void ungroup() {
        if (model != null) {
            model.ungroupSelection();
        }
    }

    // Walks the sub-hierarchy below the given graph; no change is applied to it yet.
    public void insertGraph(CGObject graphSet, CGObject high_level_graph) {
        // graphSet must carry a HierarchyProperty under GRAPH_HIERARCHY and high_level_graph an
        // SGGraphProperty under GRAPH_PROPERTY, or the casts throw ClassCastException.
        HierarchyProperty ghprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
        SGGraphProperty hl_graph_prop = (SGGraphProperty)high_level_graph.getProperty("GRAPH_PROPERTY");
        
        String hl_graph_id = high_level_graph.getId();
        
         Iterator depthIt = ghprop.getDepthFirstIterator(hl_graph_id);
        while (depthIt.hasNext()) {
            CGObject n_graph = (CGObject)depthIt.next();
            SGGraphProperty property = (SGGraphProperty) n_graph.getProperty("GRAPH_PROPERTY");
        }
        
    }


    /**
     * Asks each factory in order; one that accepts the selection but builds no group (returns
     * null) is passed over for the next. If none builds one, model and selection stay unchanged.
     */
    public void group() {
        if (model != null) {

            Vector v = model.getSelected();
            CGObject cgo = null;

            for (Enumeration e = factories.elements(); e.hasMoreElements();) {
                CGObjectFactory factory = (CGObjectFactory) e.nextElement();

                if (factory.canGroup(v)) {
                    cgo = factory.group(v);

                    if (cgo != null) {
                        model.groupSelection(cgo);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Marks the group object with a true "container" BooleanProperty before handing it and its
     * children to the model; with no model the object is not marked either.
     */
    public void group(CGObject cgo, Vector children) {
        if (model != null) {
            cgo.addProperty(new BooleanProperty("container", true, null));
            model.group(cgo, children);
        }
    }

    /**
     * Looks at factories first, then connection handlers; any one accepting is enough.
     */
    public boolean acceptDropAction() {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.acceptDropAction()) {
                return true;
            }
        }
        
        for (Enumeration e = cnxHandlers.elements(); e.hasMoreElements();) {
            CGConnectionHandler cnx = (CGConnectionHandler) e.nextElement();

            if (cnx.acceptDropAction()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only factories are consulted here; connection handlers play no part in grouping.
     */
    public boolean acceptGroupingAction() {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.acceptGroupingAction()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same order as acceptDropAction: factories, then connection handlers.
     */
    public boolean acceptDragAction() {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.acceptDragAction()) {
                return true;
            }
        }
        for (Enumeration e = cnxHandlers.elements(); e.hasMoreElements();) {
            CGConnectionHandler cnx = (CGConnectionHandler) e.nextElement();

            if (cnx.acceptDragAction()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any handler accepts the pair; argument order is kept, so whether (a, b) and (b, a)
     * agree is up to the handlers.
     */
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        for (Enumeration e = cnxHandlers.elements(); e.hasMoreElements();) {
            CGConnectionHandler cnx = (CGConnectionHandler) e.nextElement();

            if (cnx.acceptConnection(cog1, cog2)) {
                return true;
            }
        }
        return false;        
    }
    
    /**
     * Picks the first handler whose acceptConnection passes, the same test acceptConnection uses,
     * and returns its result; null when no handler accepts.
     */
    public CGObjectConnection createCGObjectConnection(CGObject cgo1, CGObject cgo2) {
        for (Enumeration e = cnxHandlers.elements(); e.hasMoreElements();) {
            CGConnectionHandler cnx = (CGConnectionHandler) e.nextElement();

            if (cnx.acceptConnection(cgo1, cgo2)) {
                return cnx.createCGObjectConnection(cgo1, cgo2);
            }
        }
        return null;        
    }

    public boolean acceptZoomAction() {
        if (scaleManager != null) {
            return true;
        }

        return false;
    }

    public String getTitle() {
        return name;
    }

    /**
     * The first handler whose canUpdate passes builds the result; null means no handler could
     * update the connection.
     */
    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
        for (Enumeration e = cnxHandlers.elements(); e.hasMoreElements();) {
            CGConnectionHandler cnx_handler = (CGConnectionHandler) e.nextElement();

            if (cnx_handler.canUpdate(cnx)) {
                return cnx_handler.updateCGObjectConnection(cnx);
            }
        }
        return null;
    }

    /**
     * Same pattern as updateCGObjectConnection but over factories; a null return means no factory
     * claimed the object.
     */
    public CGObject updateCGObject(CGObject cgo) {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.canUpdate(cgo)) {
                return factory.updateCGObject(cgo);
            }
        }
        return null;
    }

    public void updateUndoRedo() {
    }

    /**
     * Registered under the TallatecEditorListener class key so that getTallatecEditorListeners and
     * fireEditorChanged find it.
     */
    public void addListener(TallatecEditorListener l) {
        this.listenerList.add(TallatecEditorListener.class, l);
    }

    public void removeTallatecEditorListener(TallatecEditorListener l) {
        this.listenerList.remove(TallatecEditorListener.class, l);
    }

    public TallatecEditorListener[] getTallatecEditorListeners() {
        return (TallatecEditorListener[]) listenerList.getListeners(TallatecEditorListener.class);
    }

    /**
    * The listener list is processed in last to first order.
    */
    protected void fireEditorChanged(boolean selection) {
        // The array alternates listener class and listener: with two listeners its length is 4, so
        // the loop visits i = 2 and then i = 0, reading the listener at i + 1.
        final Object[] listeners = listenerList.getListenerList();

        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TallatecEditorListener.class) {
                ((TallatecEditorListener)listeners[i+1]).editorChanged(this, selection);
            }
        }
    }

    /**
     * Notifies listeners with selection set to false, meaning the graph itself changed.
     */
    public void graphChanged() {
        this.fireEditorChanged(false);
    }

    public void selectionGraphChanged() {
        this.fireEditorChanged(true);
    }

    public void setComponent(Component c) {
        graph_component = c;
    }

    public void setGraphModel(TallatecEditorModel model) {
        this.model = model;
    }

    public Component getComponent() {
        return graph_component;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
    }

    /**
     * Keyed by the arrangement's own name, which arrange later looks up; Hashtable rejects a null
     * name with NullPointerException.
     */
    public void addArrangement(GraphArrangement graphArrangement) {
        arrangements.put(graphArrangement.getName(), graphArrangement);
    }

    public boolean acceptUndoRedo() {
        if (undoManager != null) {
            return true;
        }

        return false;
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void setScaleManager(ScaleManager scaleManager) {
        this.scaleManager = scaleManager;
    }

    public double getScale() {
        if (scaleManager != null) {
            return scaleManager.getScale();
        } else {
            return 1.0d;
        }
    }

    public void setScale(double newValue) {
        if (scaleManager != null) {
            scaleManager.setScale(newValue);
        }
    }

    /**
     * An unknown name does nothing; a known one is given the current component, which is still
     * null if setComponent was never called.
     */
    public void arrange(String algo_name) {
        GraphArrangement arrangement = (GraphArrangement) arrangements.get(algo_name);

        if (arrangement != null) {
            arrangement.arrange(this.getComponent());
        }
    }

    /**
     * Reports 0 when no model is set, which getSelectedObject relies on.
     */
    public int getSelectionCount() {
        if (model == null) {
            return 0;
        } else {
            return model.getSelectionCount();
        }
    }

    /**
     * These getters dereference the model directly, so setGraphModel must have been called first.
     */
    public Vector getAll() {
        return model.getAll();
    }

    public Vector getAllVertices() {
        return model.getAllVertices();
    }
    
    /**
     * Bottom and top vertices come from getVertices with the model's BOTTOM and TOP levels.
     */
    public Vector getAllBottomVertices() {
        return model.getVertices(TallatecEditorModel.BOTTOM);
    }
    
    public Vector getAllTopVertices() {
        return model.getVertices(TallatecEditorModel.TOP);
    }

    public Vector getAllEdges() {
        return model.getAllEdges();
    }
    
    public Vector getSelectedObjects() {
        return model.getSelected();
    }

    /**
     * Returns the first element of the model's selection, or null when nothing is selected or no
     * model is set.
     */
    public CGObject getSelectedObject() {
        if (getSelectionCount() > 0) {
            return (CGObject) model.getSelected().elementAt(0);
        }

        return null;
    }

    public int getFactoryCount() {
        return this.factories.size();
    }

    /**
     * num_factory is 1-based: with three factories, 1 to 3 map to elementAt(0) to elementAt(2),
     * while 0, 4 or a missing model give null. A null point places the vertex at (30, 30), at top
     * level.
     */
    public CGObject insertVertex(int num_factory, java.awt.Point point) {
        if (num_factory > factories.size() || num_factory < 1 ||
                model == null) {
            return null;
        }

        if (point == null) {
            point = new java.awt.Point(30, 30);
        }

        CGObjectFactory factory = (CGObjectFactory) factories.elementAt(num_factory - 1);

        CGObject cgo = factory.createCGObject();

        model.insert(point.getX(), point.getY(), cgo, null);

        return cgo;
    }

    /**
     * Inserts an object built elsewhere into nested_graph, or at top level when it is null; the
     * same object is returned.
     */
    public CGObject insertVertex(double x, double y, CGObject cgo, CGObject nested_graph) {
       
        model.insert(x, y, cgo, nested_graph);
        return cgo;
    }
    
    public CGObject insertVertex(double x, double y, CGObject cgo) {
       
        model.insert(x, y, cgo, null);

        return cgo;
    }

    /**
     * Uses the given factory directly, whether or not it is registered; a null point defaults to
     * (30, 30).
     */
    public CGObject insertVertex(CGObjectFactory factory, Point point) {
        if (point == null) {
            point = new Point(30, 30);
        }

        CGObject cgo = factory.createCGObject();

        model.insert(point.getX(), point.getY(), cgo, null);

        return cgo;
    }

    /**
     * A null vector is ignored. Otherwise the first object is scrolled into view before the model
     * highlights the set; an empty vector skips the scroll but still reaches the model.
     */
    public void highlight(Vector cgobjects, java.awt.Color color) {
        if (cgobjects == null) {
            return;
        }

        if (cgobjects.size() >= 1) {
            scrollObjectToVisible((CGObject) cgobjects.elementAt(0));
        }

        model.highlight(cgobjects, color);
    }

    public void unHighlight() {
        model.unHighlight();
    }

    public void insertVertex(CGObject cgo) {
        model.insertVertex(cgo);
    }

    public void insertVertices(Vector cgobjects) {
        model.insertVertices(cgobjects, null);
    }
    
    public void insertVertices(Vector cgobjects, CGObject nested_graph) {
        model.insertVertices(cgobjects, nested_graph);
    }
    public void insertEdges(Vector cgobjects, CGObject nestedGraph) {
        model.insertEdges(cgobjects, nestedGraph);
    }

    public void clear() {
        model.clear();
    }

    public BufferedImage getImage() {
        return model.getImage();
    }

    /**
    * Refresh the display of the given object
    */
    public void refresh(CGObject cg_object) {
        // Wraps the object so the Vector overload, which checks for a model, does the work.
        Vector v = new Vector();
        v.addElement(cg_object);

        refresh(v);
    }

    /**
     * Does not add the object to the remove history; that only happens through addRemoveHistory.
     */
    public void remove(CGObject cg_object) {
        if (model != null) {
            Vector v = new Vector();
            v.addElement(cg_object);
            model.remove(v);
        }
    }

    public void remove(Vector cg_objects) {
        if (model != null) {
            model.remove(cg_objects);
        }
    }

    public void refresh(Vector cg_objects) {
        if (model != null) {
            model.refresh(cg_objects);
        }
    }

    /**
     * Does nothing while no model is set; x and y go to the model unchanged.
     */
    public void move(Vector cg_objects, int x, int y) {
        if (model != null) {
            model.move(cg_objects, x, y);
        }
    }

    /**
     * The first factory that accepts the object and text decides the stored value; when none
     * accepts, the text is returned unchanged.
     */
    public String editInPlace(CGObject cog, String newValue) {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            if (factory.acceptEditInPlace(cog, newValue)) {
                return factory.editInPlace(cog, newValue);
            }
        }

        return newValue;
    }

    /**
     * True only if one single factory accepts every candidate. Example: A accepts only the first
     * child and B only the second, so the result is false. An empty array succeeds on the first
     * factory; with no factories it is false.
     */
    public boolean canContain(CGObject parent, CGObject[] candidates) {
        for (Enumeration e = factories.elements(); e.hasMoreElements();) {
            CGObjectFactory factory = (CGObjectFactory) e.nextElement();

            boolean ok = true;

            for (CGObject child : candidates) {
                if (!factory.canContain(parent, child)) {
                    ok = false;

                    break;
                }
            }

            if (ok) {
                return true;
            }
        }

        return false;
    }

    public javax.swing.tree.MutableTreeNode[] getTreeNodes() {
        return model.getTreeNodes();
    }

    public void setMnemonic(java.awt.Color color, char c) {
        this.mnemonicChar = c;
        this.mnemonicColor = color;
    }

    public char getMnemonicChar() {
        return mnemonicChar;
    }

    public void setMnemonicChar(char mnemonicChar) {
        this.mnemonicChar = mnemonicChar;
    }

    public java.awt.Color getMnemonicColor() {
        return mnemonicColor;
    }

    public void setMnemonicColor(java.awt.Color mnemonicColor) {
        this.mnemonicColor = mnemonicColor;
    }

    /**
     * 0-based, unlike the 1-based index of insertVertex; an index at or past the end returns null.
     */
    public CGObjectFactory getFactoryAt(int index) {
        if (index >= factories.size()) {
            return null;
        } else {
            return (CGObjectFactory) factories.elementAt(index);
        }
    }

    public boolean isPartial() {
        return partial;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    public Rectangle getVisibleRect() {
        return model.getVisibleRect();
    }

    public void scrollObjectToVisible(CGObject o) {
        model.scrollObjectToVisible(o);
    }

    public void scrollRectToVisible(Rectangle r) {
        model.scrollRectToVisible(r);
    }

    public void setSplitOn(int orientation, int coordinate) {
        model.setSplitOn(orientation, coordinate);
    }

    public void setSplitOff() {
        model.setSplitOff();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setGrid(boolean grid) {
        this.grid = grid;
    }

    public boolean isGrid() {
        return grid;
    }

    /**
     * Connections and objects without an id are not recorded, since Hashtable rejects null keys; a
     * second object with the same id replaces the first.
     */
    public void addRemoveHistory(CGObject cog) {
        if (!(cog instanceof CGObjectConnection)) {
            if (cog.getId() != null) {
                remove_history.put(cog.getId(), cog);
            }
        }
    }

    /**
     * First drops every entry whose id now belongs to a top-level vertex, so objects back in the
     * graph no longer count as removed. Returns the field itself, so caller changes affect this
     * history. Needs a model.
     */
    public Hashtable getRemovedHistory() {
        for (Enumeration e = getAllTopVertices().elements();e.hasMoreElements();) {
            CGObject cog = (CGObject)e.nextElement();

            if(cog.getId() != null && remove_history.get(cog.getId()) != null) {
                remove_history.remove(cog.getId());
            }
        }

        return remove_history;
    }

    public void clearRemoveHistory() {
        remove_history.clear();
    }

    public void selectAll() {
        this.model.selectAll();
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }


    public String getOntologic_dimension() {
        return ontologic_dimension;
    }

    public void setOntologic_dimension(String ontologic_dimension) {
        this.ontologic_dimension = ontologic_dimension;
    }
    
    public Rectangle2D getVertexPosition(CGObject cog) {
        return model.getVertexPosition(cog);
    }
}
