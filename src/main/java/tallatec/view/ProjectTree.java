package tallatec.view;

import tallatec.action.cgobject.NewGraphAction;
import tallatec.action.cgobject.NewRuleAction;
import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree of the Project view: the fact graphs, rules, patterns and prototypic graphs of the
 * project, grouped by set. Graph and set names are renamed in place.
 */
public class ProjectTree extends GraphJTree {

	public ProjectTree(ProjectEnvironment pEnv) {
		super(pEnv, getGraphs(pEnv));
		setCellRenderer(new ProjectTreeCellRenderer());
		// The cast relies on the renderer set just above, so the renderer must be set before the
		// editor.
		setCellEditor(new GraphTreeCellEditor(this, (ProjectTreeCellRenderer) getCellRenderer()));
		// Sets start expanded, both here and after every update().
		expandSets();
	}

	/**
	 * The top level graphs of the project: facts, rules, then patterns and prototypic graphs when
	 * the project holds them.
	 */
	private static Vector getGraphs(ProjectEnvironment pEnv) {
		Vector graphs = new Vector();
		graphs.addAll(pEnv.getGraphHierarchy().getRoots());
		graphs.addAll(pEnv.getRuleHierarchy().getRoots());
		// The pattern and prototypic hierarchies are only read when the project holds the matching
		// set.
		if (pEnv.getPatternSet() != null)
			graphs.addAll(pEnv.getPatternGraphHierarchy().getRoots());
		if (pEnv.getProtoSet() != null)
			graphs.addAll(pEnv.getProtoGraphHierarchy().getRoots());
		return graphs;
	}

	/**
	 * Rebuilds the tree from the project.
	 */
	public void update() {
		update(getGraphs(pEnv));
		expandSets();
	}

	private void expandSets() {
		// getRowCount() grows as rows expand, so the loop reaches newly shown rows too and opens
		// the whole tree.
		for (int i = 0; i < getRowCount(); i++)
			expandRow(i);
	}

	/**
	 * The actions of a node that is not a graph: a set.
	 */
	public JMenuItem[] createActions(final TreePath selPath) {
		AbstractAction renAction = new AbstractAction("Rename", null) {
			public void actionPerformed(ActionEvent evt) {
				startEditingAtPath(selPath);
				// The set is marked changed as soon as editing starts, whether or not a new name
				// is then entered.
				pEnv.dirtyGraphSet();
			}
		};
		return new JMenuItem[] { new JMenuItem(new NewGraphAction(pEnv, this, selPath)),
				new JMenuItem(new NewRuleAction(pEnv, this, selPath)), new JMenuItem(renAction) };
	}

	/**
	 * The default action of a node that is not a graph: a set has none (the Project view opens
	 * the graphs itself).
	 */
	public void executeDefaultAction(TreePath selPath) {
	}

	/**
	 * Shows the icon of the kind of each graph, and a folder for the sets.
	 */
	protected class ProjectTreeCellRenderer extends GraphTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// Every node must be a DefaultMutableTreeNode, or the cast fails.
			Object o = ((DefaultMutableTreeNode) value).getUserObject();
			// Nodes holding no CGObject, the sets, keep getFactIcon(true). Graphs get the false
			// variants below.
			Icon icon = IconFactory.getFactIcon(true);
			if (o instanceof CGObject) {
				CGObject graph = (CGObject) o;
				String type = (String) graph.getPropertyValue("graph_type");
				// Nature 8 is tested before graph_type, so such a graph gets the rule icon
				// whatever its graph_type says.
				if (graph.getNature() == 8)
					icon = IconFactory.getRuleIcon(false);
				else if ("pattern".equals(type))
					icon = IconFactory.getPatternIcon(false);
				else if ("prototypic".equals(type))
					icon = IconFactory.getProtoIcon(false);
				else
					icon = IconFactory.getFactIcon(false);
			}
			// Set after the super call, so this icon replaces the one the base renderer chose.
			setIcon(icon);
			return this;
		}
	}
}
