/*
 * Toggles the shared native cogitant environment between connected and disconnected, and swaps
 * this action's name, icon and descriptions to offer the opposite operation. Connecting runs in a
 * waiting dialog: it connects, then loads the project's vocabulary and graph set into cogitant. A
 * failure in those steps is reported, the environment is disconnected again, and the action
 * returns to its connect presentation. updateState enables the action only while a vocabulary is
 * loaded.
 */
package tallatec.action.cogitant;

import tallatec.action.editor.EditorAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.WaitingDialog;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Use native cogitant library
 * 
 */
public class NativeCogitantConnectionAction extends EditorAction {
	protected static final ImageIcon connectIcon = IconFactory.getImageIcon("disconnect.png");
	protected static final ImageIcon disConnectIcon = IconFactory.getImageIcon("connect.png");

	private static final String ACTION_COMMAND_KEY_CONNECT_COGITANT = "cogitant-command";
	private static final String NAME_CONNECT_COGITANT = "Connect to Cogitant";
	private static final String NAME_DISCONNECT_COGITANT = "Disconnect from Cogitant";

	private static final String SHORT_DESCRIPTION_CONNECT_COGITANT = "Connect to local cogitant";
	private static final String SHORT_DESCRIPTION_DISCONNECT_COGITANT = "Disconnect from cogitant";

	private static final String LONG_DESCRIPTION_CONNECT_COGITANT = "Use native JNI library";
	private static final String LONG_DESCRIPTION_DISCONNECT_COGITANT = "Close local connection to cogitant";

	private static final int MNEMONIC_KEY_CONNECT_COGITANT = KeyEvent.VK_C;

	/**
	 * Create action
	 * 
	 * @param pEnv project environment
	 */
	public NativeCogitantConnectionAction(ProjectEnvironment pEnv) {
		super(pEnv);
		// The action starts in its connect presentation, matching the environment's connected
		// flag, which starts false.
		this.putValue(Action.NAME, NAME_CONNECT_COGITANT);
		this.putValue(Action.SMALL_ICON, connectIcon);
		this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
		this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
		this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONNECT_COGITANT));
		this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONNECT_COGITANT);
	}

	/*
	 * @see tallatec.action.editor.EditorAction#updateState()
	 */
	public void updateState() {

		// enabled only when a vocabulary is loaded
		this.setEnabled(this.pEnv.getVocabulary() != null);
	}

	/**
	 * Connect/disconnect native cogitant
	 */
	public void actionPerformed(ActionEvent event) {
		// The branch follows the singleton's state, not this action's current label.
		if (NativeCogitantEnvironment.instance().isConnected()) {
			NativeCogitantEnvironment.instance().disconnect();
			this.putValue(Action.NAME, NAME_CONNECT_COGITANT);
			this.putValue(Action.SMALL_ICON, connectIcon);
			this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
			this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
		} else {
			WaitingDialog waitDlg = new WaitingDialog(pEnv, "Commit graphs to cogitant", true) {
				// Exceptions are caught and returned as the result instead of thrown, so
				// actionPerformed tells failure from success by the type of the returned value.
				protected Object doWork() throws Exception {
					try {
						NativeCogitantEnvironment.instance().connect();
						// connect must run first: both commit methods do nothing unless the
						// environment is marked connected.
						NativeCogitantEnvironment.instance().commitVocabulary(pEnv.getVocabulary());
						NativeCogitantEnvironment.instance().commitGraphs(pEnv.getGraphSet());
						// Reached only if connecting and both commits succeed, so the disconnect
						// presentation appears only for a loaded environment.
						NativeCogitantConnectionAction.this.putValue(Action.SMALL_ICON, disConnectIcon);
						NativeCogitantConnectionAction.this.putValue(Action.NAME, NAME_DISCONNECT_COGITANT);
						NativeCogitantConnectionAction.this.putValue(Action.SHORT_DESCRIPTION,
								SHORT_DESCRIPTION_DISCONNECT_COGITANT);
						NativeCogitantConnectionAction.this.putValue(Action.LONG_DESCRIPTION,
								LONG_DESCRIPTION_DISCONNECT_COGITANT);
					} catch (Exception e) {
						return e;
					}
					// Any non-Exception value counts as success, since the caller tests only
					// instanceof Exception.
					return "";
				}
			};
			Object o = waitDlg.show("cogitant");
			if (o instanceof Exception) {
				((Exception) o).printStackTrace();
				JOptionPane.showMessageDialog(pEnv.getFrame(), o, "unable to connect cogitant", JOptionPane.ERROR_MESSAGE);
				// Also needed when connect succeeded but a commit failed, so the flag is cleared
				// and the next click tries a fresh connection.
				NativeCogitantEnvironment.instance().disconnect();
				this.putValue(Action.NAME, NAME_CONNECT_COGITANT);
				this.putValue(Action.SMALL_ICON, connectIcon);
				this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
				this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
			}
		}
	}

}
