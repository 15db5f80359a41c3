/*
 * Quits the application, first offering to save when EditorManager reports unsaved changes, then
 * closing all editors and ending the JVM.
 */
package tallatec.appli;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class ExitAction extends EditorAction
{
  private static final String ACTION_COMMAND_KEY_EXIT = "exit-command";
  private static final String NAME_EXIT = "Exit";
  private static final String SHORT_DESCRIPTION_EXIT = "Quit application";
  private static final String LONG_DESCRIPTION_EXIT = "Terminate with TallaTec ?";
  private static final int MNEMONIC_KEY_EXIT = KeyEvent.VK_X;


  public ExitAction() {
                putValue(Action.NAME, NAME_EXIT);
                putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXIT);
                putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXIT);
                putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXIT));
                putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXIT);

    }

  public void actionPerformed(ActionEvent e) {
     // With no unsaved changes, the prompt is skipped and the action exits directly.
     if (EditorManager.instance().isDirty()) {
        int option = JOptionPane.showConfirmDialog(
                TallatecMain.getInstance(),
                "Current project is not saved.\nSave it before exiting ?",
                "Save current project",
                JOptionPane.YES_NO_CANCEL_OPTION
                );

        switch(option) {
        // Yes runs a new SaveAction and then falls through to the No case, so both go on to
        // closeAll and exit; Cancel or closing the dialog returns and the application keeps
        // running.
        case JOptionPane.YES_OPTION:
            SaveAction saveActionInstance = new SaveAction(false);
            saveActionInstance.actionPerformed(null);
        case JOptionPane.NO_OPTION:
            break;
        default:
            return;
        }
    }

    // All editors are closed before System.exit ends the JVM with status 0.
    EditorManager.instance().closeAll();
    System.exit(0);
  }


   /**
    * The action is always enabled, whether or not an editor is open.
    */
   public void updateState() {
	// for the moment the state of the exit event is always available
	setEnabled(true);
   }


}
