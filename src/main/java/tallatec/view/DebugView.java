/*
 * Shows a debug tree of the graph model behind the focused graph editor, in a docking view that
 * cannot be moved or resized. A focus listener and editorChanged both record the current editor
 * and rebuild the tree. updateView instead replaces the tree and the view's component whenever the
 * project environment changes, and otherwise only rebuilds the tree. updateTree walks the model
 * roots, populateTree recurses into cell children, and the inner renderer labels each node from
 * its cell's LABEL property or its class name. The tree field stays null until a non-null
 * environment arrives, and rebuilds are skipped while it is null.
 */
package tallatec.view;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;

import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;

public class DebugView extends View implements TallatecView, TallatecEditorListener {

	/**
	 * Environment last passed to updateView, compared by reference to decide whether the tree and
	 * component must be recreated.
	 */
	private ProjectEnvironment last_pEnv = null;
	private CGObject currentCGObject = null;
	private JTree tree;
	/**
	 * Editor last reported by a focus change or editorChanged, so that updateView can rebuild the
	 * tree when the environment is unchanged.
	 */
	private TallatecEditor currentEditor = null;

	public DebugView() {
		super("Debug", IconFactory.getViewIcon(), new JLabel("TallaTec 0.6.0"));

		// The view is pinned in its layout: docking, minimizing, maximizing, undocking and
		// dragging are all turned off.
		this.getWindowProperties().setDockEnabled(false);
		this.getWindowProperties().setMinimizeEnabled(false);
		this.getWindowProperties().setMaximizeEnabled(false);
		this.getWindowProperties().setUndockEnabled(false);
		this.getWindowProperties().setUndockOnDropEnabled(false);
		this.getWindowProperties().setDragEnabled(false);

		// Register ViewListener
		this.addListener(new DockingWindowAdapter() {
			@Override
			public void viewFocusChanged(View previouslyFocusedView, View focusedView) {
				// Only graph edition views change the debugged editor; focusing any other view
				// leaves the last tree in place.
				if (focusedView instanceof GraphEditionView) {
					currentEditor = ((GraphEditionView) focusedView).getEditor();
					// editorChanged ignores the selection flag, so every such focus change
					// rebuilds the whole tree.
					editorChanged(currentEditor, true);
				}
			}
		});
	}

	// /////////////////////////////////////////////////////////
	// EDITOR LISTENER METHODS
	// /////////////////////////////////////////////////////////
	@Override
	public void editorChanged(TallatecEditor ed, boolean selection) {
		// The editor is stored even while there is no tree, so a later updateView with an
		// unchanged environment can fill the tree from it.
		currentEditor = ed;
		if (tree != null) {
			updateTree(ed);
		}
	}

	// /////////////////////////////////////////////////////////
	// VIEW METHODS
	// /////////////////////////////////////////////////////////
	@Override
	public void updateView(ProjectEnvironment pEnv) {
		// Reference comparison. Example: updateView(a) twice calls updateTree on the second call
		// once a tree and an editor exist, while updateView(b) creates a new JTree without filling
		// it.
		if (pEnv == last_pEnv) {
			if (tree != null && currentEditor != null) {
				updateTree(currentEditor);
			}

		} else {
			if (pEnv == null) {
				// Without an environment there is no tree, and createComponent shows a placeholder
				// label instead.
				tree = null;
			} else {
				tree = new JTree();
				tree.setCellRenderer(new JGModelTreeCellRenderer());
			}

			// Must be set before createComponent, which chooses between the placeholder and the
			// tree panel from last_pEnv.
			last_pEnv = pEnv;
			// will take the tree

			setComponent(createComponent());
		}
	}

	/**
	 * Adds a node for each child of parent in the graph model, recursing into non-port children so
	 * nested cells appear at any depth. Ports are not recursed through the model; their direct
	 * children become leaf nodes under the port node.
	 */
	private void populateTree(DefaultMutableTreeNode parentNode,
			Object parent, GraphModel model) {
		// Attach children to tree node
		for (int i = 0; i < model.getChildCount(parent); i++) {
			Object child = model.getChild(parent, i);

			if (child instanceof Port) {
				// Assumes every port in the model is a DefaultPort, since the children enumeration
				// used below comes from that class.
				DefaultPort port = (DefaultPort) child;
				DefaultMutableTreeNode portNode = new DefaultMutableTreeNode(port);
				portNode.setUserObject(port);
				Enumeration e = port.children();
				while (e.hasMoreElements()) {
					Object pchild = e.nextElement();
					portNode.add(new DefaultMutableTreeNode(pchild));
				}
				parentNode.add(portNode);
			} else {
				DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(
						child);

				childNode.setUserObject(child);
				populateTree(childNode, child, model);
				parentNode.add(childNode);
			}
		}
	}

	/**
	 * Requires a non-null tree and an editor whose component is a TallatecJGraph. The model is
	 * rebuilt on every call, so the tree's expansion state is reset.
	 */
	protected void updateTree(TallatecEditor ed) {
		GraphModel model = ((TallatecJGraph) ed.getComponent()).getModel();
		// The root node has no user object; each model root becomes a child of it and is filled by
		// populateTree.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		for (int index = 0; index < model.getRootCount(); index++) {
			Object child = model.getRootAt(index);

			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(
					child);

			populateTree(childNode, child, model);

			root.add(childNode);

		}
		// Replacing the model also clears any selection in the debug tree.
		tree.setModel(new DefaultTreeModel(root));

	}

	protected Component createComponent() {
		// Reads last_pEnv rather than the tree, so updateView must set both before calling this.
		if (last_pEnv == null) {
			return new JLabel("No hierarchy loaded");
		}
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JLabel label = new JLabel();
		panel.add(new JScrollPane(tree), BorderLayout.CENTER);
		panel.add(label, BorderLayout.SOUTH);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		return panel;
	}

	/**
	 * Tree cell renderer for the graph model cells.
	 */
	public class JGModelTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
		protected Font boldFont = new Font("SansSerif", Font.BOLD, 11);
		protected boolean selected;

		public JGModelTreeCellRenderer() {
			setOpaque(true);
		}

		/**
		 * Overrides <code>DefaultTreeCellRenderer</code>.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			String txt;

			// Tree nodes carry the model cell as their user object; a value that is not a tree
			// node is treated as the cell itself.
			Object cell = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : value;
			if (cell instanceof TallatecGraphCell) {
				CGObject cog = ((TallatecGraphCell) cell).getCGObject();
				// The cast assumes LABEL holds a String, and the tooltip gives the object's full
				// toString form.
				txt = (String) cog.getPropertyValue("LABEL");
				// A cell whose object has no label, such as a concept or a relation, shows its class.
				this.setText(txt != null ? txt : cell.getClass().getName());
				setToolTipText(cog.toString());

			} else if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() != null) {
				// Nodes holding anything other than a TallatecGraphCell show their user object's
				// class name. The empty root built by updateTree has no user object, so it reaches
				// the final branch and shows "? =" followed by the node's class name.
				txt = ((DefaultMutableTreeNode) value).getUserObject().getClass().getName();
				this.setText(txt);

			} else
				this.setText("? =" + value.getClass().getName());

			Color bg_color = null;
			Color fg_color = null;
			// With highlight false, unselected rows are black on white and selected rows are white
			// on the selection color.
			boolean highlight = false;

			if (selected) {
				bg_color = new Color(0.290f, 0.349f, 0.643f); // PURPLE
				fg_color = (highlight ? Color.yellow : Color.white);
			} else {
				bg_color = (highlight ? new Color(0.933f, 0.933f, 0.933f) : Color.white);
				fg_color = (highlight ? Color.blue : Color.black);
			}

			setForeground(fg_color);
			setBackground(bg_color);
			setFont(defaultFont);

			// The same renderer instance serves every row, so text, colors and font are set again
			// on each call.
			return this;
		}
	}// end JGModelTreeCellRenderer
}
