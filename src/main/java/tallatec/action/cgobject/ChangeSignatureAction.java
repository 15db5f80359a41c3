package tallatec.action.cgobject;

import tallatec.action.editor.EditorAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.RelationSignatureDialog;
import tallatec.editor.TallatecEditor;
import tallatec.util.TallatecUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;

/** Implements a signature change for relation. Displays a dialog
  * to edit the signature of the selected relation type in the 
  * editor.
  */
public class ChangeSignatureAction extends EditorAction {
	/// ACTION_COMMAND_KEY_CHANGE_SIGNATURE used for autonomous action call
	private static final String ACTION_COMMAND_KEY_CHANGE_SIGNATURE = "edit-signature";
	/// NAME_CHANGE_SIGNATURE to be displayed with this action
	private static final String NAME_CHANGE_SIGNATURE = "Edit signature...";
	/// SHORT_DESCRIPTION_CHANGE_SIGNATURE to be displayed with this action
	private static final String SHORT_DESCRIPTION_CHANGE_SIGNATURE = "Edit relation type signature";
	/// LONG_DESCRIPTION_CHANGE_SIGNATURE to be displayed with this action
	private static final String LONG_DESCRIPTION_CHANGE_SIGNATURE = "Edit dialog to change signature of selected relation type.";
	/// MNEMONIC_KEY_CHANGE_SIGNATURE to be displayed with this action
	private static final int MNEMONIC_KEY_CHANGE_SIGNATURE = KeyEvent.VK_S;

	/// The editor location
	private Point insertPoint;

	public ChangeSignatureAction(ProjectEnvironment pEnv, Point point) {
				super(pEnv);
		insertPoint = point;
		putValue(Action.NAME, NAME_CHANGE_SIGNATURE);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CHANGE_SIGNATURE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CHANGE_SIGNATURE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CHANGE_SIGNATURE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CHANGE_SIGNATURE);
	}

	/** Updates the state of this action. It is enabled only if exactly one object is selected.
	 */
	public void updateState() {
		TallatecEditor editor = getEditor();
		// Enabling needs exactly one selected object. actionPerformed still checks that it is a
		// relation type.
		setEnabled((editor != null) && (editor.getSelectionCount() == 1));
	}

	/** Called when an action is performed
	 * @param e THe details of this action
	 */
	public void actionPerformed(ActionEvent e) {
		TallatecEditor editor = getEditor();
		if ( editor != null ) {
			CGObject cgo = editor.getSelectedObject() ;

			// nature 4: relation type
			if ( cgo != null &&
					cgo.getNature() == 4 ) {

				// A relation type is expected to hold a SignatureProperty under "signature"; any
				// other value makes the cast throw.
				SignatureProperty signature_prop =
					(SignatureProperty)cgo.getProperty("signature") ;

				RelationSignatureDialog dialog =
					new RelationSignatureDialog( pEnv, signature_prop ) ;
				TallatecUtils.centerDialog(dialog);
				// The editor refresh below shows the edit only if setVisible blocks until the
				// dialog closes.
				dialog.setVisible( true ) ;

				// Only the edited relation type is passed for redraw.
				Vector v = new Vector() ;
				v.addElement(cgo);

				editor.refresh(v) ;
			}

		}
	}
}
