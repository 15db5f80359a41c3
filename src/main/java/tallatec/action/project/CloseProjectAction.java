package tallatec.action.project;

import tallatec.appli.ProjectEnvironment;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Action to close the project (vocabulary, graphs and their editors), prompting to save it first
 * if it has unsaved changes.
 */
public class CloseProjectAction extends ProjectAction {
	/**
	 * Specific information for the action (command key, name, descriptions)
	 */
	private static final String ACTION_COMMAND_KEY_CLOSE = "close-project-command";
	private static final String NAME_CLOSE = "Close";
	private static final String SHORT_DESCRIPTION_CLOSE = "Close project";
	private static final String LONG_DESCRIPTION_CLOSE = "Close current vocabulary and opened graphs";
	private static final int MNEMONIC_KEY_CLOSE = KeyEvent.VK_C;

	/**
	 * Construct a new instance.
	 */
	public CloseProjectAction(ProjectEnvironment pm) {
		super(pm);
		putValue(Action.NAME, NAME_CLOSE);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CLOSE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CLOSE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CLOSE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CLOSE);
	}

	/**
	 * Close the project; the environment asks to save it first if it has unsaved changes
	 */
	public void actionPerformed(ActionEvent e) {
		pm.closeProject();
	}

	/**
	 * Enabled while a project is open
	 */
	public void updateState() {
		setEnabled(!pm.isClosed());
	}
}
