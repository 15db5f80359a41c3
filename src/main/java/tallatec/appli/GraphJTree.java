/*
 * Shows graphs in a Swing tree grouped into named sets, and lets the user rename sets and graphs
 * in place. The constructor groups the given graphs by their "set" property into graphsBySet, then
 * builds one folder node per set with a leaf per graph and installs the model. The nested renderer
 * draws labels with selection and alternating row colours. The nested editor records the user
 * object of the node being edited; when editing stops, it applies the new name either to
 * graphsBySet and each graph's set property, or to a graph's label through EditorManager. The map
 * is state shared between the tree and its editor.
 */
package tallatec.appli;

import tallatec.model.CGObject;
import tallatec.model.HierarchyProperty;
import tallatec.model.StringProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class GraphJTree extends JTree {

  /**
   * Maps a set name to a Vector of CGObject graphs; insertion order fixes the order of set folders
   * in the tree, and the cell editor re-keys entries when a set is renamed.
   */
  protected LinkedHashMap graphsBySet = new LinkedHashMap();
  protected ImageIcon editing_icon;

  GraphJTree(Vector graphs) {
    editing_icon = new ImageIcon(getResourceClass().getResource("resources/edit.gif"));
    setRootVisible(false);
    setShowsRootHandles(true);
    setEditable(true);
    setDragEnabled(true);
    setCellRenderer(new GraphTreeCellRenderer(this));
    // The editor reuses the renderer installed on the line above, so this cast holds only while
    // that renderer is a DefaultTreeCellRenderer.
    setCellEditor(new GraphTreeCellEditor(this,this,(DefaultTreeCellRenderer) getCellRenderer()));
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Graphs",true);
    // With no graphs the map stays empty, so a single empty default_set folder is shown and the
    // loop below adds nothing.
    if (graphs == null || graphs.size() == 0) {
      DefaultMutableTreeNode defaultSet = new DefaultMutableTreeNode("default_set",true);
      root.add(defaultSet);
    }
    else {
      for (int i = 0; i < graphs.size(); i++)
        addGraph((CGObject) graphs.elementAt(i));
    }
    Object key;
    Iterator i = graphsBySet.keySet().iterator();
    DefaultMutableTreeNode parent;
    while (i.hasNext()) {
      key = i.next();
      // Graphs whose set is "?" hang directly under the hidden root instead of inside a folder.
      if (key.equals("?"))
      	parent = root;
      else {
	parent = new DefaultMutableTreeNode(key,true);
	root.add(parent);
      }
      Vector v = (Vector) graphsBySet.get(key);
      for (int x = 0; x < v.size(); x++) {
	CGObject cog = (CGObject) v.elementAt(x);
	// Leaves are created with allowsChildren false, so only set folders accept children.
	parent.add(new DefaultMutableTreeNode(cog,false));
      }
    }
    setModel(new DefaultTreeModel(root));
  }

  protected void addGraph(CGObject graph) {
    String setname = (String) graph.getPropertyValue("set");
    // Graphs without a set property fall into default_set, and a set seen for the first time gets
    // a new Vector, so sets keep the order of their first graph. Example: graphs with sets A,
    // none, A give keys A then default_set, with two graphs under A.
    if (setname == null)
      setname = "default_set";
    Vector v = (Vector) graphsBySet.get(setname);
    if (v == null) {
      v = new Vector();
      graphsBySet.put(setname,v);
    }
    v.addElement(graph);
  }

  protected static Class cachedEditorClass = null;
  /**
   * Resources are looked up relative to the tallatec.TallaTecEditor class. The class is loaded once and
   * cached; if it is missing, this fails with NoClassDefFoundError.
   */
  protected static Class getResourceClass() {
    if (cachedEditorClass != null) return cachedEditorClass;
    try {
      cachedEditorClass = Class.forName(String.valueOf("tallatec.TallaTecEditor"));
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return cachedEditorClass;
  }

  protected static class GraphTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

    final GraphJTree owner;

    protected Font defaultFont;
    protected boolean selected;

    /**
     * Creates a GraphTreeCellRenderer instance.
     */
    public GraphTreeCellRenderer(GraphJTree tree) {
      owner = tree;
      defaultFont = new Font("SansSerif",Font.PLAIN,11);
      setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus) {
      if (value instanceof DefaultMutableTreeNode) {
	if (((DefaultMutableTreeNode) value).getUserObject() instanceof CGObject) {
	  CGObject cog = (CGObject) ((DefaultMutableTreeNode) value).getUserObject();
	  setText((String) cog.getPropertyValue("LABEL"));
	  setToolTipText(cog.toString());
	}
	else {
	  setText(((DefaultMutableTreeNode) value).getUserObject() + "");
	}
	Color bg_color = null;
	Color fg_color = null;
	if (selected) {
	  bg_color = new Color((float) 0.29,(float) 0.349,(float) 0.643);
	  fg_color = Color.white;
	}
	else {
	  // Unselected rows alternate by row index: even rows are white and odd rows light grey, while
	  // selected rows use one fixed colour with white text.
	  if (row%2 == 0)
	    bg_color = Color.white;
	  else
	    bg_color = new Color((float) 0.933,(float) 0.933,(float) 0.933);
	  fg_color = Color.black;
	}
	setForeground(fg_color);
	setBackground(bg_color);
	setFont(defaultFont);
      }
      return this;
    }
  }

  public static class GraphTreeCellEditor extends DefaultTreeCellEditor {

    /**
     * User object of the node last opened for editing: a String for a set folder or a CGObject for
     * a graph; getCellEditorValue branches on its type.
     */
    private Object item;
    final GraphJTree owner;

    public GraphTreeCellEditor(GraphJTree tree,JTree tree1,DefaultTreeCellRenderer renderer) {
      super(tree1,renderer);
      owner = tree;
    }

    public Object getCellEditorValue() {
      Object value = super.getCellEditorValue();
      if (item == null)
	return value;
      else if (item instanceof String) {    // renaming graph set
	// A blank name keeps the old set name.
	if (((String) value).trim().length() == 0)
	  return item;
	else if (item != value) {
	  Object o = owner.graphsBySet.get(value);
	  if (o != null)                                             // test if a graph set with this name already exist or not
	    return item;
	  o = owner.graphsBySet.get(item);
	  if (o != null) {
	    // The old key is removed and the new one put, so the renamed set moves to the end of the
	    // map order, and each graph in it has its set property rewritten to the new name.
	    owner.graphsBySet.remove(item);
	    owner.graphsBySet.put(value,o);
	    Enumeration e = ((Vector) o).elements();
	    CGObject graph;
	    while (e.hasMoreElements()) {
	      graph = (CGObject) e.nextElement();
	      graph.addProperty(new StringProperty("set",(String) value,"graph family"));
	    }
	  }
	  else
	    owner.graphsBySet.put(value,new Vector());
	}
	return value;
      }
      else if (item instanceof CGObject) {  // renaming graph
	boolean isRule = ((CGObject) item).getNature() == 8;   // 8: rule nature
	EditorManager man = EditorManager.instance();
	// Rule labels are checked against RULE_HIERARCHY and other labels against GRAPH_HIERARCHY; a
	// blank name or one already found there leaves the graph unchanged.
	HierarchyProperty hp = (HierarchyProperty) man.getGraphSet().getProperty(isRule ? "RULE_HIERARCHY" : "GRAPH_HIERARCHY");
	if (((String) value).trim().length() != 0 && hp.searchByLabel((String) value) == null) {
	  ((CGObject) item).addProperty(new StringProperty("LABEL",(String) value,"label"));
	  ((CGObject) item).addProperty(new StringProperty("DISPLAY_TEXT",(String) value,"displayed text"));
	  man.graphLabelUpdated((CGObject) item);
	}
	// The CGObject itself is returned, not the typed string, so the node keeps its graph as user
	// object and the renderer shows the updated LABEL.
	return item;
      }
      return value;
    }

    protected void determineOffset(JTree tree,Object value,boolean isSelected,boolean expanded,boolean leaf,int row) {
      // The editing icon replaces the node icon, and the text field is shifted by that icon's
      // width plus the renderer's icon-text gap.
      editingIcon = owner.editing_icon;
      offset = renderer.getIconTextGap() + owner.editing_icon.getIconWidth();
    }

    public Component getTreeCellEditorComponent(JTree tree,Object value,boolean isSelected,boolean expanded,boolean leaf,int row) {
      if (value instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      Object userObject = node.getUserObject();
      // Any non-null user object passes this test; for other values item keeps what the previous
      // edit stored.
      if (userObject instanceof Object)
          this.item = node.getUserObject();
      }
      return super.getTreeCellEditorComponent(tree,value,isSelected,expanded,leaf,row);
    }
  }
}
