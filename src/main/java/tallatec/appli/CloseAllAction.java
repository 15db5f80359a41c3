package tallatec.appli;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Action to close all the project ( delete everything ), starting from a new project
 */

public class CloseAllAction extends EditorAction {
/**
 * Specific information for the action (command key, name, descriptions)  
 */
private static final String ACTION_COMMAND_KEY_CLOSEALL = "closeall-command";
private static final String NAME_CLOSEALL = "Close all";
private static final String SHORT_DESCRIPTION_CLOSEALL = "Close all";
private static final String LONG_DESCRIPTION_CLOSEALL = "Close current vocabulary and opened graphs";
private static final int MNEMONIC_KEY_CLOSEALL = KeyEvent.VK_C;

/**
 * Construct a new instance.
 */
public CloseAllAction() {
    putValue(Action.NAME, NAME_CLOSEALL);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CLOSEALL);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CLOSEALL);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CLOSEALL));
    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CLOSEALL);
}

/**
 * Close the project, prompting to save it first if it has unsaved changes
 */
@Override
public void actionPerformed(ActionEvent e) {
	if (EditorManager.instance().isDirty()) {
		int ans = JOptionPane.showConfirmDialog(TallatecMain.getInstance(),"Current project is not saved.\nSave it before closing ?","Save current project",JOptionPane.YES_NO_CANCEL_OPTION);
		// 0 is Yes, 1 No, 2 Cancel; closing the dialog gives -1, which also reaches default and
		// leaves the project open.
		switch (ans) {
			// After saving, break leads on to closeAll.
			case 0: 	{ SaveAction act = new SaveAction(false);
					      act.actionPerformed(null);
					      break;
			    	}
			case 1:		break;
			case 2:
			default:	return;
		}
	}
	// Reached when nothing is unsaved, after Yes, or after No.
	EditorManager.instance().closeAll();
}

/**
 * Enabled if any graph or vocabulary has been opened
 */
public void updateState() {
	 // Enabled when a vocabulary is loaded or at least one graph tab is open.
	 setEnabled((EditorManager.instance().getVocabulary() != null) ||
	 			(EditorManager.instance().getGraphPane().getTabCount() != 0));
}
}
