package tallatec.action.cgobject;

import tallatec.appli.ProjectEnvironment;
import tallatec.view.ProjectTree;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.tree.TreePath;

/** Adds a new empty rule, with its frontier property, to the Project
* environment, then starts renaming it.
*/
public class NewRuleAction extends NewGraphAction {
	/// ACTION_COMMAND_KEY_NEW_RULE used for autonomous action call
	private static final String ACTION_COMMAND_KEY_NEW_RULE = "new-rule-command";
	/// NAME_NEW_RULE to be displayed with this action
	private static final String NAME_NEW_RULE = "New rule";
	/// SHORT_DESCRIPTION_NEW_RULE to be displayed with this action
	private static final String SHORT_DESCRIPTION_NEW_RULE = "New rule";
	/// LONG_DESCRIPTION_NEW_RULE to be displayed with this action
	private static final String LONG_DESCRIPTION_NEW_RULE = "Add a new rule to knowledge base" ;
	/// MNEMONIC_KEY_NEW_RULE to be displayed with this action
	private static final int MNEMONIC_KEY_NEW_RULE = KeyEvent.VK_R;

	/**
	 * This constructor only sets the display values; the environment, tree and selected path go
	 * unchanged to NewGraphAction.
	 */
	public NewRuleAction(ProjectEnvironment pEnv, ProjectTree tree, TreePath selPath) {
		super(pEnv, tree, selPath);
		putValue(Action.NAME, NAME_NEW_RULE);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_NEW_RULE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_NEW_RULE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NEW_RULE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW_RULE);
	}

	/** Called when an action is performed
	 * @param evt The details of this action
	 */
	public void actionPerformed(ActionEvent evt) {
		// The argument 8 is passed to createGraph as it stands.
		CGObject rule = createGraph(8);
		// The frontier property is attached before the rule is added as a root, so the rule never
		// sits in the rule hierarchy without it.
		rule.addProperty(new FrontierProperty("FRONTIER"));
		pEnv.getRuleHierarchy().addRoot(rule);
		// Renaming starts only once the rule is in the rule hierarchy.
		showAndRename(rule);
	}
}
