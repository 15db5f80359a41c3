package tallatec.action;

import tallatec.action.cogitant.NativeCogitantEnvironment;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/** "About" action; it runs a test of the native Cogitant environment
 */
public class AboutAction extends TallatecAction {
	/**
	 * Loaded once when the class is initialised and shared by every AboutAction instance.
	 */
	protected static final ImageIcon aboutSmallIcon = IconFactory.getImageIcon("about16.gif");

	/// ACTION_COMMAND_KEY_ABOUT used for autonomous action call
	private static final String ACTION_COMMAND_KEY_ABOUT = "about-command";
	/// NAME_ABOUT to be displayed with this action
	private static final String NAME_ABOUT = "About...";
	/// SHORT_DESCRIPTION_ABOUT to be displayed with this action
	private static final String SHORT_DESCRIPTION_ABOUT = "About the Application";
	/// LONG_DESCRIPTION_ABOUT to be displayed with this action
	private static final String LONG_DESCRIPTION_ABOUT = "Provide information regarding the application";
	/// MNEMONIC_KEY_ABOUT to be displayed with this action
	private static final int MNEMONIC_KEY_ABOUT = KeyEvent.VK_A;

	/** Constructor. Set the attibutes (Name, Icon, Descriptions)
	 */
	public AboutAction() {
		putValue(Action.NAME, NAME_ABOUT);
		putValue(Action.SMALL_ICON, aboutSmallIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_ABOUT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_ABOUT);
		// Action values are Objects, so the key code is stored boxed as an Integer.
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ABOUT));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ABOUT);
	}

	/** Run the test of the native Cogitant environment
	 */
	public void actionPerformed(ActionEvent event) {
		try {
		  // Any exception from obtaining or testing the native environment is only printed to the
		  // error stream; the user gets no feedback.
		  NativeCogitantEnvironment nc = NativeCogitantEnvironment.instance() ;
		  nc.test() ;
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

    /** stub for the abstract method updateState. In this case, 
      * the menu is always enable
      */
    public void updateState() {
    }
}
