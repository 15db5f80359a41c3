package tallatec.action;

import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.EditPropertiesDialog;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Opens a properties dialog for the one CGObject fixed at construction; a different object needs a
 * new action.
 */
public class EditCGObjectPropertyAction extends TallatecAction {
	public static final ImageIcon editPropertiesIcon = IconFactory.getImageIcon("properties.gif");

	/// ACTION_COMMAND_KEY_EDIT_PROPERTIES used for autonomous action call
	private static final String ACTION_COMMAND_KEY_EDIT_PROPERTIES = "edit-properties";
	/// NAME_EDIT_PROPERTIES to be displayed with this action
	private static final String NAME_EDIT_PROPERTIES = "Properties...";
	/// SHORT_DESCRIPTION_EDIT_PROPERTIES to be displayed with this action
	private static final String SHORT_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
	/// LONG_DESCRIPTION_EDIT_PROPERTIES to be displayed with this action
	private static final String LONG_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
	/// MNEMONIC_KEY_EDIT_PROPERTIES to be displayed with this action
	private static final int MNEMONIC_KEY_EDIT_PROPERTIES = KeyEvent.VK_P;

	ProjectEnvironment pEnv ;
	CGObject cog ;

	public EditCGObjectPropertyAction(ProjectEnvironment pEnv, CGObject cog) {
		this.pEnv = pEnv ;
		this.cog = cog ;
		putValue(Action.NAME, NAME_EDIT_PROPERTIES);
		putValue(Action.SMALL_ICON, IconFactory.getImageIcon("properties.gif"));
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EDIT_PROPERTIES);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EDIT_PROPERTIES);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EDIT_PROPERTIES));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EDIT_PROPERTIES);
	}

	/** Updates the state of this action. It is enabled only if both the
	 * environment and the object are set.
	 */
	public void updateState() {
		// Until updateState() is first called the action keeps AbstractAction's default enabled
		// state, even with a null environment or object.
		setEnabled((pEnv != null) && (cog != null)) ;
	}

	public void actionPerformed(ActionEvent evt) {
		// No null check here; disabling through updateState() is what keeps a null pEnv or cog
		// from reaching the dialog.
		EditPropertiesDialog dlg = new EditPropertiesDialog(pEnv, cog, null, "Object properties", true);
		dlg.setVisible(true);
	}
}
