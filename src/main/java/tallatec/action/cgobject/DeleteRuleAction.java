package tallatec.action.cgobject;

import tallatec.action.ProjectTreeAction;
import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.view.IconFactory;
import tallatec.view.ProjectTree;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** Delete the rule selected in the Project tree from the Project environment
*/
public class DeleteRuleAction extends ProjectTreeAction {
	/// ACTION_COMMAND_KEY_DELETE_RULE used for autonomous action call
	private static final String ACTION_COMMAND_KEY_DELETE_RULE = "del-rule-command";
	/// NAME_DELETE_RULE to be displayed with this action
	private static final String NAME_DELETE_RULE = "Delete rule";
	/// SHORT_DESCRIPTION_DELETE_RULE to be displayed with this action
	private static final String SHORT_DESCRIPTION_DELETE_RULE = "Delete rule";
	/// LONG_DESCRIPTION_DELETE_RULE to be displayed with this action
	private static final String LONG_DESCRIPTION_DELETE_RULE = "Delete rule from knowledge base" ;
	/// MNEMONIC_KEY_DELETE_RULE to be displayed with this action
	private static final int MNEMONIC_KEY_DELETE_RULE = KeyEvent.VK_D;

	public DeleteRuleAction(ProjectEnvironment pEnv, ProjectTree tree, TreePath selPath) {
		super(pEnv, tree, selPath);
		putValue(Action.NAME, NAME_DELETE_RULE);
		putValue(Action.SMALL_ICON, IconFactory.getImageIcon("delete.gif"));
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_DELETE_RULE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_DELETE_RULE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_DELETE_RULE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_DELETE_RULE);
	}

	/** Updates the state of this action. It is enabled if a deletion rule 
	* is permitted
	*/
	public void updateState() {
		 EditorPermissionsProperty permProp = (EditorPermissionsProperty)
                     ProfileHandler.instance().getProperty("permission",
										 "editors_permissions") ;

                 // A missing permission property means rule deletion is allowed.
                 setEnabled(permProp == null || permProp.allowChangeRules());
	}

    /** Called when an action is performed
	 * @param evt THe details of this action
	 */
    public void actionPerformed(ActionEvent evt) {
		// A null path makes the action a no-op.
		if(selPath!=null){
			// The node's user object must be a CGObject, or the cast throws.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)((TreePath)selPath ).getLastPathComponent();
			CGObject graph = (CGObject)node.getUserObject() ;

			pEnv.getEditor(graph);
			// Any editor on the rule is closed before it leaves the rule hierarchy.
			pEnv.closeEditor(graph) ;

			// delete the datas of the graph
			HierarchyProperty hp = (HierarchyProperty)pEnv.getRuleHierarchy() ;
			// The rule is detached only if found; removeVertice runs in both cases.
			if (hp.searchById(graph.getId()) != null) {
			    hp.detachBranch(graph, "") ;
			}
			hp.removeVertice(graph) ;

			try {
                                // The rule is removed from the rule hierarchy, but the set passed
                                // on here is the main graph set.
                                pEnv.getEditionManager().updateGraphSet(pEnv.getGraphSet());
			} catch ( Exception ex ) {
				// A failure is only printed; the tree node is still removed afterwards.
				ex.printStackTrace();
			}

			pEnv.updateGraphTree() ;

			((DefaultTreeModel)tree.getModel()).removeNodeFromParent(node);

            // The graph set, not a rule set, is the one flagged as modified.
            pEnv.dirtyGraphSet() ;
		}
	}
}
