package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * CopyAction.java
 * Editor action to copy the selection of the editor through the
 * tallatec_specific transfer mecanism, to be inserted by "Paste".
 *
 */
public class CopyAction extends EditorAction
{

  // ****************** Constantes statiques **************************

  /* Icones associees a l'action. */
  protected static final ImageIcon copySmallIcon;

  // Constantes pour l'action...

  private static final String ACTION_COMMAND_KEY_COPY="copy-command";
  private static final String NAME_COPY="Copy";
  private static final String SHORT_DESCRIPTION_COPY="Copy";
  private static final String LONG_DESCRIPTION_COPY=
   "Copy the selected objects, to be inserted via \"Paste\"";
  private static final int MNEMONIC_KEY_COPY='C';

  static
   { 
     copySmallIcon=IconFactory.getImageIcon("copy.gif");
   }

  // ****************** METHODES **************************
   
  /** Constructeur.
    */
  public CopyAction (ProjectEnvironment pEnv)
   {  super(pEnv);
      putValue(Action.NAME,NAME_COPY);
      putValue(Action.SMALL_ICON,copySmallIcon);
      putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_COPY);
      putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_COPY);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_COPY));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_COPY);
   } //new ()

  /** Met a jour l'etat (enabled/disabled) de l'action.
    */
  public void updateState ()
   {  TallatecEditor editor=getEditor();
      // Only a selection is needed. Unlike Cut, a graph that is not editable can still be copied.
      setEnabled(editor!=null && editor.getSelectionCount()>0);
   } //updateState ()


  /** Effectue l'action, c-a-d lance l'action TransferHandler.getCopyAction,
    * puis autorise le collage.
    */
  public void actionPerformed (ActionEvent e)
   {
     // The copy goes through the standard Swing TransferHandler copy action, with the editor
     // component as source. The component's own transfer handler therefore does the work.
     TallatecEditor editor=getEditor();
     if (editor!=null)
      { TransferHandler.getCopyAction().actionPerformed(
          new ActionEvent(editor.getComponent(),
                          ActionEvent.ACTION_PERFORMED,
                          ACTION_COMMAND_KEY_COPY));
        // Paste is allowed only after the copy has run. updateActions is called afterwards so the
        // new paste state is taken into account.
        PasteAction.setPaste(true);
        pEnv.updateActions();
      }
   } //actionPerformed ()
  
} //class CopyAction
