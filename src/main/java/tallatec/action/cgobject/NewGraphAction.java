package tallatec.action.cgobject;

import tallatec.action.ProjectTreeAction;
import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.view.IconFactory;
import tallatec.view.ProjectTree;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.rmi.dgc.VMID;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Adds a new empty fact graph to the Project environment, in the set of
* the node selected in the Project tree, then starts renaming it.
*/
public class NewGraphAction extends ProjectTreeAction {
	/// ACTION_COMMAND_KEY_NEW_GRAPH used for autonomous action call
	private static final String ACTION_COMMAND_KEY_NEW_GRAPH = "new-graph-command";
	/// NAME_NEW_GRAPH to be displayed with this action
	private static final String NAME_NEW_GRAPH = "New graph";
	/// SHORT_DESCRIPTION_NEW_GRAPH to be displayed with this action
	private static final String SHORT_DESCRIPTION_NEW_GRAPH = "New graph";
	/// LONG_DESCRIPTION_NEW_GRAPH to be displayed with this action
	private static final String LONG_DESCRIPTION_NEW_GRAPH = "Add a new fact graph to knowledge base" ;
	/// MNEMONIC_KEY_NEW_GRAPH to be displayed with this action
	private static final int MNEMONIC_KEY_NEW_GRAPH = KeyEvent.VK_N;

	public NewGraphAction(ProjectEnvironment pEnv, ProjectTree tree, TreePath selPath) {
		super(pEnv, tree, selPath);
		putValue(Action.NAME, NAME_NEW_GRAPH);
		putValue(Action.SMALL_ICON, IconFactory.getImageIcon("new.gif"));
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_NEW_GRAPH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_NEW_GRAPH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NEW_GRAPH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW_GRAPH);
	}

	/** Updates the state of this action. It is enabled if a change of
	* the graphs is permitted
	*/
	public void updateState() {
		EditorPermissionsProperty permProp = (EditorPermissionsProperty)
			ProfileHandler.instance().getProperty("permission", "editors_permissions");
		// Without a permission property in the profile, the action stays enabled.
		setEnabled(permProp == null || permProp.allowChangeFacts());
	}

	/** Called when an action is performed
	 * @param evt The details of this action
	 */
	public void actionPerformed(ActionEvent evt) {
		// Nature 7 with graph_type "fact" marks a fact graph, as opposed to a rule.
		CGObject graph = createGraph(7);
		graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		pEnv.getGraphHierarchy().addRoot(graph);
		showAndRename(graph);
	}

	/** Builds an empty graph (nature 7) or rule (nature 8) labelled by its
	 * identifier, in the set of the selected node.
	 * @param nature the nature of the new object
	 * @return the new graph
	 */
	protected CGObject createGraph(int nature) {
		CGObject new_graph = new CGObject();
		// The VMID string is used as ID, label and displayed text, so the new graph shows it until
		// renamed.
		String new_graph_id = new VMID().toString();
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(nature));
		// the set of the selected graph, or the selected set itself
		String set = null;
		// The selected node's user object is either a graph, whose set is reused, or a set name.
		Object o = ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
		if (o instanceof CGObject)
			set = (String) ((CGObject) o).getPropertyValue("set");
		else if (o instanceof String)
			set = (String) o;
		// A graph without a set, or any other node, places the new graph in "default_set".
		new_graph.addProperty(new StringProperty("set", (set == null) ? "default_set" : set, "graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", new_graph_id, "graph label"));
		return new_graph;
	}

	/** Shows a new graph in the Project tree and starts editing its label.
	 * @param graph the new graph
	 */
	protected void showAndRename(CGObject graph) {
		// The tree is rebuilt first. Otherwise the new graph would have no node to find.
		pEnv.dirtyGraphSet();
		pEnv.updateGraphTree();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// Nodes are matched by identity. If none matches, nothing is selected or edited.
			if (node.getUserObject() == graph) {
				TreePath path = new TreePath(node.getPath());
				tree.scrollPathToVisible(path);
				tree.setSelectionPath(path);
				tree.startEditingAtPath(path);
				return;
			}
		}
	}
}
