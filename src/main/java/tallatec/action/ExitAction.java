package tallatec.action;

import tallatec.action.editor.EditorAction;
import tallatec.appli.ProjectEnvironment;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Provides an mechanism to exit from the application.
 */
public class ExitAction extends EditorAction {
	/// ACTION_COMMAND_KEY_EXIT used for autonomous action call
	private static final String ACTION_COMMAND_KEY_EXIT = "exit-command";
	/// NAME_EXIT to be displayed with this action
	private static final String NAME_EXIT = "Exit";
	/// SHORT_DESCRIPTION_EXIT to be displayed with this action
	private static final String SHORT_DESCRIPTION_EXIT = "Quit application";
	/// LONG_DESCRIPTION_EXIT to be displayed with this action
	private static final String LONG_DESCRIPTION_EXIT = "Terminate with TallaTec ?";
	/// MNEMONIC_KEY_EXIT to be displayed with this action
	private static final int MNEMONIC_KEY_EXIT = KeyEvent.VK_X;

	public ExitAction(ProjectEnvironment pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_EXIT);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXIT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXIT);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXIT));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXIT);
	}

	public void actionPerformed(ActionEvent event) {
		// The project is closed before the JVM ends, because nothing after System.exit runs.
		pEnv.closeProject();
		if (!pEnv.isClosed())
			return;

		// Status 0 is returned even when the project was closed without saving.
		System.exit(0);
	}

    public void updateState() {
        // Exit stays available whatever the project state or permissions.
        setEnabled(true);
    }
}
