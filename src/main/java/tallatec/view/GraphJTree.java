/*
 * Editable tree of graphs grouped by their "set" property, with a hidden root, one folder node per
 * set and a leaf per graph. update clears the set map, regroups the given graphs through addGraph
 * in first-seen order and installs a fresh model. The inner cell editor lets the user rename a set
 * folder, which moves its graphs to the new key and rewrites their set property. It also lets the
 * user rename a graph, which succeeds only when no graph in the matching hierarchy already has
 * that label. The renderer shows each graph's LABEL with its toString as tooltip and stripes
 * unselected rows.
 */
package tallatec.view;

import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;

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
	 * Maps each set name to a Vector of its graphs; LinkedHashMap keeps folders in the order their
	 * sets were first met.
	 */
	protected LinkedHashMap graphsBySet;
	ProjectEnvironment pEnv;
	protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");

	GraphJTree(ProjectEnvironment pEnv, Vector graphs) {
		super();
		graphsBySet = new LinkedHashMap();
		this.pEnv = pEnv;
		setRootVisible(false);
		setShowsRootHandles(true);
		setEditable(true);
		setDragEnabled(true);
		setCellRenderer(new GraphTreeCellRenderer());
		// The editor keeps this renderer and reads its icon-text gap to place the edit field (see
		// determineOffset).
		setCellEditor(new GraphTreeCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()));
		update(graphs);
	}

	GraphJTree(ProjectEnvironment pEnv, Vector graphs, DefaultTreeCellRenderer renderer) {
		this(pEnv, graphs);
		setCellRenderer(renderer);
		// update has already run in the other constructor; the editor is recreated so it measures
		// against the supplied renderer instead of the default one.
		setCellEditor(new GraphTreeCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()));

	}

	public void addGraph(CGObject graph) {
		// Graphs without a set go to default_set. Example: A(set=x), B(no set), C(set=x) yield
		// x=[A,C] then default_set=[B]. This only fills the map; the displayed model changes only
		// when update rebuilds it.
		String setname = (String) graph.getPropertyValue("set");
		if (setname == null) {
			setname = "default_set";
		}

		Vector v = (Vector) graphsBySet.get(setname);

		if (v == null) {
			v = new Vector();
			graphsBySet.put(setname, v);
		}

		v.addElement(graph);
	}

	protected class GraphTreeCellRenderer extends DefaultTreeCellRenderer
	implements TreeCellRenderer {
		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
		protected boolean selected;

		public GraphTreeCellRenderer() {
			setOpaque(true);
		}

		public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {

			if (value instanceof DefaultMutableTreeNode) {
				if (((DefaultMutableTreeNode) value).getUserObject() instanceof CGObject) {
					CGObject cog = (CGObject) ((DefaultMutableTreeNode) value).getUserObject();

					// LABEL is cast to String; a null label leaves the row text empty.
					setText((String) cog.getPropertyValue("LABEL"));
					this.setToolTipText(cog.toString());

				} else
					setText("" + ((DefaultMutableTreeNode) value).getUserObject());

				Color bg_color = null;
				Color fg_color = null;

				if (selected) {
					bg_color = new Color(0.290f, 0.349f, 0.643f);
					fg_color = Color.white;
				} else {
					// Unselected rows alternate background by row index, with white on even rows.
					if (row % 2 == 0)
						bg_color = Color.white;
					else
						bg_color = new Color(0.933f, 0.933f, 0.933f);
					fg_color = Color.black;
				}
				this.setForeground(fg_color);
				this.setBackground(bg_color);
				this.setFont(defaultFont);
			}

			return this;
		}

	}

	public class GraphTreeCellEditor extends javax.swing.tree.DefaultTreeCellEditor {
		/**
		 * User object of the node being edited, captured in getTreeCellEditorComponent; it decides
		 * below whether an edit renames a set folder or a graph.
		 */
		private Object item;

		public GraphTreeCellEditor(JTree tree2,
				DefaultTreeCellRenderer renderer) {
			super(tree2, renderer);
		}

		/**
		 * Turns the edited text into the node's new user object. For a set folder it returns the
		 * old name when the text is blank or already names another set, and otherwise the new
		 * name. For a graph it always returns the graph object, relabelled only when the new label
		 * is free.
		 */
		public Object getCellEditorValue() {
			Object value = super.getCellEditorValue();

			if (item == null)
				return value;

			if (item instanceof String) {

				if (((String) value).trim().length() == 0)
					return item;

				if (item != value) {

					// Sets are never merged: renaming x to y while y exists keeps x.
					if (graphsBySet.get(value) != null)
						return item;

					Vector o = (Vector) graphsBySet.get(item);

					if (o != null) {
						// Removing then putting moves the renamed set to the end of the map's
						// order.
						graphsBySet.remove(item);
						graphsBySet.put(value, o);

						Enumeration e = o.elements();

						while (e.hasMoreElements()) {
							CGObject graph = (CGObject) e.nextElement();

							// Each graph's set property is rewritten so the grouping survives the
							// next update.
							graph.addProperty(new StringProperty("set", (String) value, "graph family"));
						}

						return value;
					}

					// A folder name not in the map, such as the default_set node shown for an
					// empty list, is registered as a new empty set under the typed name.
					graphsBySet.put(value, new Vector());
				}

				return value;
			}

			if (item instanceof CGObject) {

				String newlabel = ((String) value).trim();

				if (newlabel.length() > 0) {

					// nature 8 denotes a rule graph
					boolean isRule = ((CGObject) item).getNature() == 8;
					// Rule graphs are checked against the rule hierarchy, and other graphs are
					// routed by graph_type, with a missing type counted as fact.
					boolean canRename = false;
					HierarchyProperty hp = null;
					if (isRule) {
						hp = pEnv.getRuleHierarchy();
						if (hp.searchByLabel(newlabel) == null)
							canRename = true;
					}

					else {
						String type = (String) ((CGObject) item).getPropertyValue("graph_type");

						// graph dan sous-hierarchie
						if (type != null && type.equals("pattern")) {
							hp = pEnv.getPatternGraphHierarchy();
							if (hp.searchByLabel(newlabel) == null)
								canRename = true;
						}

						// Any graph_type other than pattern, prototypic or fact leaves hp null, so
						// the label is not changed.
						if (type != null && type.equals("prototypic")) {
							hp = pEnv.getProtoGraphHierarchy();
							if (hp.searchByLabel(newlabel) == null)
								canRename = true;
						}

						if (type == null || type.equals("fact")) {
							hp = pEnv.getGraphHierarchy();
							if (hp.searchByLabel(newlabel) == null)
								canRename = true;
						}
					}

					if (canRename && hp != null) {
						// The hierarchy receives the old label before the LABEL property is
						// overwritten below.
						hp.updateLabelForGraph(((CGObject) item).getId(), (String) ((CGObject) item).getPropertyValue("LABEL"), newlabel);

						((CGObject) item).addProperty(new StringProperty("LABEL", (String) value, "label"));
						((CGObject) item).addProperty(new StringProperty("DISPLAY_TEXT", (String) value, "displayed text"));
						// The project environment is notified only after both properties hold the
						// new text.
						pEnv.graphLabelUpdated((CGObject) item);
					}
				}

				return item;
			}

			return value;
		}

		protected void determineOffset(JTree tree, Object value,
				boolean isSelected, boolean expanded, boolean leaf,
				int row) {
			// The edit field always uses the edit.gif icon, offset by that icon's width plus the
			// renderer's gap, whatever the node's own icon.
			editingIcon = editing_icon;
			offset = renderer.getIconTextGap() +
			editing_icon.getIconWidth();
		}

		public Component getTreeCellEditorComponent(JTree tree,
				Object value, boolean isSelected, boolean expanded,
				boolean leaf, int row) {
			if (value instanceof DefaultMutableTreeNode) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				Object userObject = node.getUserObject();

				// Any non-null user object becomes the edit target.
				if (userObject instanceof Object) {
					item = node.getUserObject();
				}

				if (userObject instanceof CGObject) {
					CGObject graph = (CGObject) userObject;

					// Graphs are edited through their LABEL text rather than their toString form.
					return super.getTreeCellEditorComponent(tree, graph.getPropertyValue("LABEL"), isSelected, expanded, leaf, row);
				}
			}
			return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		}
	}

	public void update(Vector graphs) {
		// Clearing drops any set name that came only from a folder rename and is carried by no
		// graph.
		graphsBySet.clear();

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Graphs", true);

		// A null or empty list still shows one empty default_set folder, so the tree is never
		// empty.
		if (graphs == null || graphs.size() == 0) {
			root.add(new DefaultMutableTreeNode("default_set", true));
		} else
			for (int i = 0; i < graphs.size(); i++)
				addGraph((CGObject) graphs.elementAt(i));
		Iterator i = graphsBySet.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();

			DefaultMutableTreeNode parent;

			// A set named "?" puts its graphs directly under the hidden root instead of in a
			// folder.
			if (key.equals("?"))
				parent = root;
			else {
				parent = new DefaultMutableTreeNode(key, true);
				root.add(parent);
			}

			Vector v = (Vector) graphsBySet.get(key);

			for (int x = 0; x < v.size(); x++) {
				CGObject cog = (CGObject) v.elementAt(x);
				// Graph nodes do not allow children, so they are always leaves.
				parent.add(new DefaultMutableTreeNode(cog, false));
			}

		}

		// A new model replaces the old one, so expansion and selection are reset on each update.
		setModel(new DefaultTreeModel(root));
	}
}
