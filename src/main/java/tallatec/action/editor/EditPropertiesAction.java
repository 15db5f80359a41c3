package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.EditPropertiesDialog;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Opens a properties dialog for the object selected in the editor, then
 * refreshes that object in the editor.
 */
public class EditPropertiesAction extends EditorAction {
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

	/// The editor location
	private Point insertPoint;

	/**
	 * With no attached editor, the action follows the focused editor, and the insert point stays
	 * null.
	 */
	public EditPropertiesAction(ProjectEnvironment pEnv) {
		this(pEnv, null, null);
	}

	public EditPropertiesAction(ProjectEnvironment pEnv, TallatecEditor ed, Point point) {
		super(pEnv, ed);
		insertPoint = point;
		putValue(Action.NAME, NAME_EDIT_PROPERTIES);
		putValue(Action.SMALL_ICON, IconFactory.getImageIcon("properties.gif"));
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EDIT_PROPERTIES);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EDIT_PROPERTIES);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EDIT_PROPERTIES));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EDIT_PROPERTIES);
	}

	/** Updates the state of this action. It is enabled only if an object is selected.
	 */
	public void updateState() {
		TallatecEditor editor = getEditor();
		setEnabled((editor != null) && (editor.getSelectionCount() > 0));
	}

	/** Called when an action is performed
	 * @param e The details of this action
	 */
	public void actionPerformed(ActionEvent e) {
		TallatecEditor editor = getEditor();
		if (editor == null)
			return;
		// Only one object is edited even when several are selected. When getSelectedObject gives
		// null, no dialog opens.
		CGObject cgo = editor.getSelectedObject();
		if (cgo == null)
			return;
		EditPropertiesDialog dlg = new EditPropertiesDialog(pEnv, cgo, editor, "Object properties", true);
		// The refresh below runs whatever the dialog's outcome, since no accept check is made.
		dlg.setVisible(true);
		editor.refresh(cgo);
	}
}
