package tallatec.action;

import tallatec.appli.ProfileHandler;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/** A Preference Action to edit the preferences  */
public class PreferencesAction extends TallatecAction {
	/// prefIcon used for this action
	protected static final ImageIcon prefIcon = IconFactory.getImageIcon("preferences.gif");

	/// ACTION_COMMAND_KEY_PREFERENCES used for autonomous action call
	private static final String ACTION_COMMAND_KEY_PREFERENCES = "preferences-command";
	/// NAME_PREFERENCES to be displayed with this action
	private static final String NAME_PREFERENCES = "Preferences...";
	/// SHORT_DESCRIPTION_PREFERENCES to be displayed with this action
	private static final String SHORT_DESCRIPTION_PREFERENCES = "Preferences dialog";
	/// LONG_DESCRIPTION_PREFERENCES to be displayed with this action
	private static final String LONG_DESCRIPTION_PREFERENCES = "Shows the preferences dialog to modify default behaviour";
	/// MNEMONIC_KEY_PREFERENCES to be displayed with this action
	private static final int MNEMONIC_KEY_PREFERENCES = KeyEvent.VK_P;

	/// the JFrame to be used to create this Preference dialog
	private JFrame frame;

	public PreferencesAction(JFrame frame) {
		this.frame = frame;
		putValue(Action.NAME, NAME_PREFERENCES);
		putValue(Action.SMALL_ICON, prefIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PREFERENCES);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PREFERENCES);
		// VK_P is also the mnemonic of the edit-properties action, so the two clash if they appear
		// in the same menu.
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PREFERENCES));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PREFERENCES);
	}

	public void actionPerformed(ActionEvent event) {
		// The dialog is parented on whichever frame is current at invocation, so setFrame() can
		// redirect it after construction.
		ProfileHandler.instance().editOptions(frame);
	}

	/**
	 * May be null; no check is made before the frame is handed to editOptions.
	 */
	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

    /** stub for the abstract method updateState. In this case, 
      * the menu is always enable
      */
    public void updateState() {
    }
}
