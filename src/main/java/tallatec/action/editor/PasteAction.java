package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * PasteAction.java
 * Editor action to paste a data through the tallatec_specific paste
 * mecanism. Only the paste action is concerned, not a simple data paste.
 *
 */
public class PasteAction extends EditorAction
{

  // ****************** Constantes statiques **************************

  /* Icones associees a l'action. */
  protected static final ImageIcon pasteSmallIcon;

  // Constantes pour l'action...

  private static final String ACTION_COMMAND_KEY_PASTE="paste-command";
  private static final String NAME_PASTE="Paste...";
  private static final String SHORT_DESCRIPTION_PASTE="Paste";
  private static final String LONG_DESCRIPTION_PASTE=
   "Insert an object or data previously selected via \"Copy\" or \"Cut\"";
  private static final int MNEMONIC_KEY_PASTE='P';

  static
   { 
     pasteSmallIcon=IconFactory.getImageIcon("paste.gif");
   }

  // ****************** ATTRIBUTS **************************

  private static boolean canPaste=false;

  // ****************** METHODES **************************
   
  /** Constructeur.
    */
  public PasteAction (ProjectEnvironment pEnv)
   { this(pEnv,null);
   } //new ()

  /** Constructeur.
    * @param attached_ed editeur a la creation duquel participe cette action.
    */
  public PasteAction (ProjectEnvironment pEnv, TallatecEditor attached_ed)
   {  super(pEnv,attached_ed);
      putValue(Action.NAME,NAME_PASTE);
      putValue(Action.SMALL_ICON,pasteSmallIcon);
      putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_PASTE);
      putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_PASTE);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_PASTE));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_PASTE);
   } //new ()

  /** Met a jour l'etat (enabled/disabled) de l'action.
    */
  public void updateState ()
   {  TallatecEditor editor=getEditor();
      boolean avail=((editor!=null)?true:false);
      // canPaste is static, so setPaste switches every PasteAction at once; each one shows the
      // change only on its next updateState.
      setEnabled(avail && canPaste);
   } //updateState ()


  /** Effectue l'action, c-a-d lance l'action TransferHandler.getPasteAction.
    */
  public void actionPerformed (ActionEvent e)
   {
     // Delegates to the shared Swing paste action, which pastes through the TransferHandler of the
     // component given as event source; that is why the editor component is passed as the source.
     TallatecEditor editor=getEditor();
     if (editor!=null)
      TransferHandler.getPasteAction().actionPerformed(
        new ActionEvent(editor.getComponent(),
                        ActionEvent.ACTION_PERFORMED,
                        ACTION_COMMAND_KEY_PASTE));
   } //actionPerformed ()


  /** Modifie etat general de l'action paste.
    */
  public static void setPaste (boolean paste)
   { canPaste=paste;
   } //setPaste ()
   
  
} //class PasteAction
