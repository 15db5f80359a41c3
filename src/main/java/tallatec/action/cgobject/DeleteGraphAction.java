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

/** Delete the graph selected in the Project tree from the Project environment
*/
public class DeleteGraphAction extends ProjectTreeAction {
	/// ACTION_COMMAND_KEY_DELETE_GRAPH used for autonomous action call
	private static final String ACTION_COMMAND_KEY_DELETE_GRAPH = "del-graph-command";
	/// NAME_DELETE_GRAPH to be displayed with this action
	private static final String NAME_DELETE_GRAPH = "Delete graph";
	/// SHORT_DESCRIPTION_DELETE_GRAPH to be displayed with this action
	private static final String SHORT_DESCRIPTION_DELETE_GRAPH = "Delete graph";
	/// LONG_DESCRIPTION_DELETE_GRAPH to be displayed with this action
	private static final String LONG_DESCRIPTION_DELETE_GRAPH = "Delete graph from knowledge base" ;
	/// MNEMONIC_KEY_DELETE_GRAPH to be displayed with this action
	private static final int MNEMONIC_KEY_DELETE_GRAPH = KeyEvent.VK_D;

	public DeleteGraphAction(ProjectEnvironment pEnv, ProjectTree tree, TreePath selPath) {
		super(pEnv, tree, selPath);
		putValue(Action.NAME, NAME_DELETE_GRAPH);
		putValue(Action.SMALL_ICON, IconFactory.getImageIcon("delete.gif"));
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_DELETE_GRAPH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_DELETE_GRAPH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_DELETE_GRAPH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_DELETE_GRAPH);
	}

	/** Updates the state of this action. It is enabled if a remove graph 
	* is permitted
	*/
	public void updateState() {
		 EditorPermissionsProperty permProp = (EditorPermissionsProperty)
                     ProfileHandler.instance().getProperty("permission",
										 "editors_permissions") ;

                 // A missing permission property means deletion is allowed.
                 setEnabled(permProp == null || permProp.allowChangeFacts());
	}

    /** Called when an action is performed
	 * @param evt THe details of this action
	 */
    public void actionPerformed(ActionEvent evt) {
		// A null path makes the action a no-op.
		if(selPath!=null){
			// The node's user object must be a CGObject, or the cast throws.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)((TreePath)selPath ).getLastPathComponent();
			CGObject del_g = (CGObject)node.getUserObject() ;

			pEnv.getEditor(del_g);
			// Any editor on the graph is closed before its data is removed.
			pEnv.closeEditor(del_g) ;

			// delete the datas of the graph
			HierarchyProperty hp = (HierarchyProperty)pEnv.getGraphHierarchy() ;
			// The graph is detached from the hierarchy only if it is found there; removeVertice
			// runs in both cases.
			if (hp.searchById(del_g.getId()) != null) {
			    hp.detachBranch(del_g, "") ;
			}
			hp.removeVertice(del_g) ;

			CGObject graphSet = pEnv.getGraphSet() ;
			// graph_type must be set, or equals() throws. "pattern" selects the pattern set,
			// "prototypic" the prototype set, and anything else the graph set.
			if ( del_g.getPropertyValue("graph_type").equals("pattern") ) {
				graphSet = pEnv.getPatternSet() ;
			}
			if ( del_g.getPropertyValue("graph_type").equals("prototypic") ) {
				graphSet = pEnv.getProtoSet() ;
			}

			// A failed set update is only printed; the tree node is still removed and the set
			// still marked modified.
			try {
                                pEnv.getEditionManager().updateGraphSet(graphSet);
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}

			pEnv.updateGraphTree() ;

			((DefaultTreeModel)tree.getModel()).removeNodeFromParent(node);

            // Flags the graph set as modified after the removal.
            pEnv.dirtyGraphSet() ;
		}
	}
}
