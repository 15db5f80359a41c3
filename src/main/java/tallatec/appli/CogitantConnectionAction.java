package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.xml.CogitantClient;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Connect to the cogitant server through http
 */

public class CogitantConnectionAction extends EditorAction {
/**
 * Icon for the action, according to the state of the connection
 */
protected static final ImageIcon connectIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/start.gif"));
protected static final ImageIcon disConnectIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/stop.gif"));


/**
 * Specific information for the action (command key, name, descriptions)  
 */
private static final String ACTION_COMMAND_KEY_CONNECT_COGITANT = "cogitant-command";
private static final String NAME_CONNECT_COGITANT = "Connect to Cogitant";
private static final String NAME_DISCONNECT_COGITANT = "Disconnect from Cogitant";
private static final String SHORT_DESCRIPTION_CONNECT_COGITANT = "Connect to cogitant server";
private static final String SHORT_DESCRIPTION_DISCONNECT_COGITANT = "Disconnect from cogitant server";
/**
 * Host and port are fixed into this text when the class is initialised.
 */
private static final String LONG_DESCRIPTION_CONNECT_COGITANT =
						"Open XML connection to cogitant server at http://"+CogitantClient.COGITANT_IP+":"+CogitantClient.COGITANT_PORT;
private static final int MNEMONIC_KEY_CONNECT_COGITANT = KeyEvent.VK_C;
private static final String LONG_DESCRIPTION_DISCONNECT_COGITANT = "Close XML connection to cogitant server";

/**
 * Construct a new instance.
 */
public CogitantConnectionAction() {     
    // Labels start in the connect form regardless of the client's actual state.
    putValue(Action.NAME, NAME_CONNECT_COGITANT);
    putValue(SMALL_ICON, connectIcon);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONNECT_COGITANT));
    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONNECT_COGITANT);
}

/**
 * Enabled if already connected or if a vocabulary has been opened
 */
public void updateState() {
    // Stays enabled while connected so the user can disconnect even after the vocabulary is
    // closed.
    setEnabled(
    	CogitantClient.getInstance().isConnected() || (EditorManager.instance().getVocabulary() != null)
    );
}

/**
 * Toggle the connection with the Cogitant server:
 * - when connecting, the server support is created from the current vocabulary
 * - when disconnecting, the server support is closed
 */
@Override
public void actionPerformed(ActionEvent e) {
	try {
		// The branch follows the client's real state, not the current label.
		if (CogitantClient.getInstance().isConnected()) {
			  // The server support is closed while the connection is still open.
			  CogitantClient.getInstance().closeServerSupport();
			  CogitantClient.getInstance().disconnect();
			putValue(Action.NAME, NAME_CONNECT_COGITANT);
			putValue(SMALL_ICON, connectIcon);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
			putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
		}		
		else {
		 	CogitantClient.getInstance().connect();
		 	// Support is built from the vocabulary current at click time.
		 	CogitantClient.getInstance().createServerSupport(EditorManager.instance().getVocabulary());
			// Labels switch only after connect and createServerSupport both succeed.
			putValue(SMALL_ICON, disConnectIcon);
			putValue(Action.NAME, NAME_DISCONNECT_COGITANT);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_DISCONNECT_COGITANT);
			putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_DISCONNECT_COGITANT);
		}
	} catch (Exception ex) { 
		// on failure, disconnect and reset the action to its disconnected state
		ex.printStackTrace(); 
		// Whichever branch failed, the client is disconnected and labels reset to connect; an
		// exception thrown here escapes the handler.
		CogitantClient.getInstance().disconnect(); 		
		putValue(Action.NAME, NAME_CONNECT_COGITANT);
		putValue(SMALL_ICON, connectIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
	}
}
}
