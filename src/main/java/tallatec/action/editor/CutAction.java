package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

import org.jgraph.JGraph;

/**
 * CutAction.java
 * Editor action to remove the selection of the editor through the
 * tallatec_specific transfer mecanism, to be inserted by "Paste".
 *
 */
public class CutAction extends EditorAction
{

  // ****************** Constantes statiques **************************

  /* Icones associees a l'action. */
  protected static final ImageIcon cutSmallIcon;

  // Constantes pour l'action...

  private static final String ACTION_COMMAND_KEY_CUT="cut-command";
  private static final String NAME_CUT="Cut";
  private static final String SHORT_DESCRIPTION_CUT="Cut";
  private static final String LONG_DESCRIPTION_CUT=
   "Remove the selected objects, to be inserted via \"Paste\"";
  private static final int MNEMONIC_KEY_CUT='T';

  static
   { 
     cutSmallIcon=IconFactory.getImageIcon("cut.gif");
   }

  // ****************** METHODES **************************
   
  /** Constructeur.
    */
  public CutAction (ProjectEnvironment pEnv)
   {  super(pEnv);
      putValue(Action.NAME,NAME_CUT);
      putValue(Action.SMALL_ICON,cutSmallIcon);
      putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_CUT);
      putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_CUT);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_CUT));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_CUT);
   } //new ()

  /** Met a jour l'etat (enabled/disabled) de l'action : un graphe
    * modifiable et une selection.
    */
  public void updateState ()
   {  TallatecEditor editor=getEditor();
      // Cutting removes objects, so the graph must also be editable. The editor component must be
      // a JGraph for this cast.
      setEnabled(editor!=null && editor.getSelectionCount()>0 &&
                 ((JGraph)editor.getComponent()).isEditable());
   } //updateState ()


  /** Effectue l'action, c-a-d lance l'action TransferHandler.getCutAction,
    * puis autorise le collage.
    */
  public void actionPerformed (ActionEvent e)
   {
     // The cut goes through the standard Swing TransferHandler cut action, with the editor
     // component as source. The component's own transfer handler therefore removes and exports the
     // selection.
     TallatecEditor editor=getEditor();
     if (editor!=null)
      { TransferHandler.getCutAction().actionPerformed(
          new ActionEvent(editor.getComponent(),
                          ActionEvent.ACTION_PERFORMED,
                          ACTION_COMMAND_KEY_CUT));
        // As after a copy, Paste is allowed only once the cut has run. updateActions then takes
        // the new paste state into account.
        PasteAction.setPaste(true);
        pEnv.updateActions();
      }
   } //actionPerformed ()
  
} //class CutAction
