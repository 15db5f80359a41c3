package tallatec.appli;

import tallatec.util.BrowserControl;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/** Go to the Tallatec home web site
 */
public class HomeWebAction extends EditorAction {

  protected final static ImageIcon aboutSmallIcon;

  static {
    aboutSmallIcon = new ImageIcon(getResourceClass().getResource("resources/about16.gif"));
  }

  /** Create a new HomeWebAction instance */
  public HomeWebAction() {
    putValue(NAME,NAME_HOMEWEB);
    putValue(SMALL_ICON,aboutSmallIcon);
    putValue(SHORT_DESCRIPTION,SHORT_DESCRIPTION_HOMEWEB);
    putValue(LONG_DESCRIPTION,LONG_DESCRIPTION_HOMEWEB);
    putValue(MNEMONIC_KEY,new Integer(MNEMONIC_KEY_HOMEWEB));
    putValue(ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_HOMEWEB);
  }

  /** Update the state of the action */
  public void updateState() {
  }

  /** Perform home web action */
  public void actionPerformed(ActionEvent event) {
    // Delegates to BrowserControl to open the system browser on the home site constant.
    BrowserControl.displayURL(HOME_WEBSITE);
  }

  public static final String HOME_WEBSITE = "http://www.lab.example/~devteam/tallatec";
  private static final String ACTION_COMMAND_KEY_HOMEWEB = "homeweb-command";
  private static final String NAME_HOMEWEB = "TallaTec home site";
  private static final String SHORT_DESCRIPTION_HOMEWEB = "Go to Tallatec home site";
  private static final String LONG_DESCRIPTION_HOMEWEB = "Open default web browser on http://www.lab.example/~devteam/tallatec";
  private static final int MNEMONIC_KEY_HOMEWEB = KeyEvent.VK_W;

  static Class cachedEditorClass;

  /**
   * Loads and caches tallatec.TallaTecEditor as the anchor for resources/about16.gif. If it is missing,
   * the NoClassDefFoundError aborts class initialization.
   */
  static Class getResourceClass() {
    if (cachedEditorClass != null) return cachedEditorClass;
    try {
      cachedEditorClass = Class.forName(String.valueOf("tallatec.TallaTecEditor"));
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return cachedEditorClass;
  }
}
