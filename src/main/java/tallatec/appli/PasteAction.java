/*
 * Swing action for pasting into the attached editor. It is enabled only when an editor is attached
 * and the static flag set through setPaste is true, and the flag is shared by every instance. When
 * triggered, it hands the work to Swing's standard TransferHandler paste action and points that
 * action at the editor's component.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * Action pour "coller"
 */
public class PasteAction extends EditorAction {

  //-------- Constants ---------------------------------------------------------------
  
protected final static ImageIcon pasteSmallIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/paste.gif"));

//------ name constants
 private final static String ACTION_COMMAND_KEY_PASTE  = "paste-command";
 private final static String NAME_PASTE= "Paste...";
 private final static String SHORT_DESCRIPTION_PASTE = "Paste";
 private final static String LONG_DESCRIPTION_PASTE = "Insert an object or data previously selected via \"Copy\" or \"Cut\"";
 private final static int MNEMONIC_KEY_PASTE   = KeyEvent.VK_P;
  
  
 /**
  * Static, so one setPaste call affects all PasteAction instances. Their enabled state only
  * changes when updateState next runs.
  */
 private static boolean canPaste = false;
  
  //-------- Constructor ---------------------------------------------------------------
  
  /**
   * Constructeur
   */
  public PasteAction() {
  	this(null);
  }
  
 /**
   * Constructeur
   * @param attached_ed l'diteur auquel on attache cette action
   */
  public PasteAction(TallaTecEditor attached_ed) {
  	super(attached_ed);
    putValue(Action.NAME, NAME_PASTE);
    putValue(Action.SMALL_ICON, pasteSmallIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_PASTE);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_PASTE);
    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PASTE));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_PASTE);

  } // constructor
  
  
  
  //-------- Getters and Setters---------------------------------------------------------------
  
  public void updateState() {
  	// cette action est active si un éditeur existe et qu'un collage est possible
    TallaTecEditor editor = (TallaTecEditor)getEditor();
    boolean avail = (editor != null);
    // Both conditions are needed: with no editor there is no component to paste into, and without
    // the flag there is nothing to paste.
    setEnabled(avail && canPaste);
  } // updateState
  
  
  //-------- Main method ---------------------------------------------------------------

  public void actionPerformed(ActionEvent e) {
  	TallaTecEditor ed = (TallaTecEditor)getEditor();
    if (ed != null) {
      // The standard paste action works on the event's source component, so a new event is built
      // with the editor's component as its source while keeping the original id and command. The
      // incoming event must therefore be non-null.
      TransferHandler.getPasteAction().actionPerformed(new ActionEvent(ed.getComponent(),
                                                                       e.getID(),
                                                                       e.getActionCommand()));
    } // if
  } // actionPerformed
  
  //statics
  public static void setPaste(boolean paste) { canPaste = paste; }

}
