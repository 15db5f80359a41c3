package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.ProfileHandler;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action qui affiche le dialog de pr√©f√©rences pour celles de ces proprit√©s 
 * qui peuvent √™tre chang√©es sans relancer l'application
 */
public class PreferencesAction extends EditorAction {

  //-------- Constants ---------------------------------------------------------------

protected final static ImageIcon prefIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/preferences.gif"));

//------ name constants
 private final static String ACTION_COMMAND_KEY_PREFERENCES  = "preferences-command";
 private final static String NAME_PREFERENCES= "Preferences...";
 private final static String SHORT_DESCRIPTION_PREFERENCES = "Preferences dialog";
 private final static String LONG_DESCRIPTION_PREFERENCES = "Shows the preferences dialog to modify default behaviour";
 private final static int MNEMONIC_KEY_PREFERENCES   = KeyEvent.VK_P;
  
  
  //-------- Constructor ---------------------------------------------------------------
  
  /**
   * Constructeur
   */
  public PreferencesAction() {
    // Built without an editor, unlike PasteAction and PinAction, since preferences do not depend
    // on an open project.
    putValue(Action.NAME, NAME_PREFERENCES);
    putValue(Action.SMALL_ICON, prefIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_PREFERENCES);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_PREFERENCES);
    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PREFERENCES));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_PREFERENCES);

  } // constructor
  
  
  
  //-------- Getters and Setters---------------------------------------------------------------
  
  public void updateState() {
  	
    // pas besoin que le projet soit chargÃ© pour acceder aux prÃ©fÃ©rences
  } // updateState
  
  
  //-------- Main method ---------------------------------------------------------------

  public void actionPerformed(ActionEvent event) {
    // updateState never disables this action, so it works with no project loaded. Only options
    // changeable without restarting are edited here.
    ProfileHandler.instance().editOptions();
  }
  
}
