package tallatec.util;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;
import tallatec.editor.jgraph.HierarchyTransferableTreeNode;

import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree of a type hierarchy: each node is a HierarchyProperty.HNode, under its supertypes. The
 * selected types are dragged into the graph editors.
 */
public class HierarchyJTree extends JTree implements TallatecEditorListener {

	protected ProjectEnvironment pEnv;
	/** The shown hierarchy */
	protected HierarchyProperty hp;

	public HierarchyJTree(ProjectEnvironment pEnv, HierarchyProperty hp, boolean rootVisible) {
		this(pEnv, hp.getRoot(), rootVisible);
		// Only this constructor sets hp. The other constructors leave it null, and update() reads
		// hp.getRoot(), so it is only usable on trees built here.
		this.hp = hp;
	}

	public HierarchyJTree(ProjectEnvironment pEnv, TreeNode root) {
		this(pEnv, root, false);
	}

	public HierarchyJTree(ProjectEnvironment pEnv, TreeNode root, boolean rootVisible) {
		super(new HierarchyTreeModel(root));
		this.pEnv = pEnv;
		setRootVisible(rootVisible);
		setShowsRootHandles(true);
		setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// the types of the module chosen in the module selector are highlighted
				if (!sel && value instanceof HierarchyProperty.HNode
						&& HierarchyJTree.this.pEnv.isInCurrentModule(((HierarchyProperty.HNode) value).cog))
					setForeground(Color.blue);
				return this;
			}
		});
		setDragEnabled(true);
		setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				// Dragging only copies the types. It never moves nodes out of this tree.
				return COPY;
			}

			protected Transferable createTransferable(JComponent c) {
				TreePath[] paths = getSelectionPaths();
				// With nothing selected there is nothing to drag, so no transfer is made.
				if (paths == null)
					return null;
				Vector types = new Vector();
				for (int i = 0; i < paths.length; i++)
					types.addElement(((HierarchyProperty.HNode) paths[i].getLastPathComponent()).cog);
				return new HierarchyTransferableTreeNode(types);
			}
		});
	}

	/**
	 * Shows the hierarchy again (it is built anew at each call), keeping the expanded types open.
	 * While a type is renamed in place, the model shows the edited cell again instead.
	 */
	public void update() {
		// Replacing the model would drop the cell being edited. The model's valueForPathChanged
		// redraws the renamed cell instead.
		if (isEditing())
			return;
		TreeNode oldRoot = (TreeNode) getModel().getRoot();
		TreeNode root = hp.getRoot();
		// The expanded paths are read from the old model before setModel replaces it, since they
		// are no longer known afterwards.
		Enumeration expanded = getExpandedDescendants(new TreePath(oldRoot));
		setModel(new HierarchyTreeModel(root));
		while (expanded != null && expanded.hasMoreElements()) {
			Object[] path = ((TreePath) expanded.nextElement()).getPath();
			// The new model has another root object, so the first element of each saved path is
			// swapped for it. The deeper elements are kept as they were.
			path[0] = root;
			expandPath(new TreePath(path));
		}
	}

	/**
	 * A change in the hierarchy editor shows the hierarchy again.
	 */
	public void editorChanged(TallatecEditor editor, boolean selection) {
		// A change of selection alone leaves the hierarchy as it is. Only other changes rebuild
		// it.
		if (!selection)
			update();
	}

	/**
	 * The nodes of a hierarchy are not mutable: an edited cell has already renamed its type, so
	 * the model only shows it again.
	 */
	static class HierarchyTreeModel extends DefaultTreeModel {
		HierarchyTreeModel(TreeNode root) {
			super(root);
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
			TreePath parent = path.getParentPath();
			Object node = path.getLastPathComponent();
			// Nothing is stored. A single change event is fired at the node's index under its
			// parent, so only that cell is redrawn.
			fireTreeNodesChanged(this, parent.getPath(), new int[] { getIndexOfChild(parent.getLastPathComponent(), node) },
					new Object[] { node });
		}
	}
}
