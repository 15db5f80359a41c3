package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/** Group selected elements
 */
public class GroupAction extends EditorAction {

  protected final static ImageIcon groupIcon;

  static {
    groupIcon = new ImageIcon(getResourceClass().getResource("resources/group.gif"));
  }

  /** Create a new GroupAction instance */
  public GroupAction() {
    putValue(NAME,NAME_GROUP);
    putValue(SMALL_ICON,groupIcon);
    putValue(SHORT_DESCRIPTION,SHORT_DESCRIPTION_GROUP);
    putValue(LONG_DESCRIPTION,LONG_DESCRIPTION_GROUP);
    putValue(MNEMONIC_KEY,new Integer(MNEMONIC_KEY_GROUP));
    putValue(ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_GROUP);
  }

  /** Update the state of the action */
  public void updateState() {
    TallaTecEditor editor = getEditor();
    boolean avail = editor != null;
    // Enabled only when an editor is open, it accepts grouping, and at least one element is
    // selected.
    setEnabled(avail && editor.acceptGroupingAction() && editor.getSelectionCount() > 0);
  }

  /** Perform group action */
  public void actionPerformed(ActionEvent event) {
    TallaTecEditor editor = getEditor();
    // The editor can be absent when the action fires after all editors are closed, so this returns
    // quietly in that case.
    if (editor == null) return;
    editor.group();
  }

  private static final String ACTION_COMMAND_KEY_GROUP = "group-command";
  private static final String NAME_GROUP = "Group";
  private static final String SHORT_DESCRIPTION_GROUP = "Group";
  private static final String LONG_DESCRIPTION_GROUP = "Create a nested graph or insert nested graphs into vertex dependending on selection.";
  private static final int MNEMONIC_KEY_GROUP = KeyEvent.VK_G;

  static Class cachedEditorClass;

  /**
   * Resources are resolved through tallatec.TallaTecEditor, loaded once and cached. The static
   * initializer above depends on this, so a missing class fails class initialization of this
   * action.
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
