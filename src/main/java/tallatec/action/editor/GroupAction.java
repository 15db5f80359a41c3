package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * GroupAction.java
 * Editor action to group (or nest) concepts and relations together

 */
public class GroupAction extends EditorAction
{

  // ****************** Constantes statiques **************************

  /* Icones associees a l'action. */
  protected static final ImageIcon groupIcon;

  // Constantes pour l'action...

  private static final String ACTION_COMMAND_KEY_GROUP="group-command";
  private static final String NAME_GROUP="Group";
  private static final String SHORT_DESCRIPTION_GROUP="Group";
  private static final String LONG_DESCRIPTION_GROUP=
   "Create a nested graph or insert nested graphs into vertex dependending on selection.";
  private static final int MNEMONIC_KEY_GROUP='G';
    
  /**
   * The icon is loaded once for the class and shared by every instance.
   */
  static
   { 
     groupIcon=IconFactory.getImageIcon("group.gif");
   }

  // ****************** METHODES **************************
   
  /** Constructeur.
    */
  public GroupAction (ProjectEnvironment pEnv)
   {  super(pEnv);
      putValue(Action.NAME,NAME_GROUP);
      putValue(Action.SMALL_ICON,groupIcon);
      putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_GROUP);
      putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_GROUP);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_GROUP));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_GROUP);
   } //new ()

  /** Met a jour l'etat (enabled/disabled) de l'action.
    */
  public void updateState ()
   {  TallatecEditor editor=getEditor();
      // The null test must come first; the && short-circuit keeps the editor calls below from
      // running when no editor is present.
      boolean avail=((editor!=null)?true:false);
      // Enabled only when an editor exists, accepts grouping and has at least one selected object.
      setEnabled(avail && editor.acceptGroupingAction() &&
                   editor.getSelectionCount()>0);
   } //updateState ()
  

  /** Effectue l'action... grouping d'objets de la selection ou
    * nesting graphs.
    */
  public void actionPerformed (ActionEvent event)
   {
     TallatecEditor editor=getEditor();
     // Guards a direct call while no editor is present.
     if(editor==null)
      return;
     editor.group();
   } //actionPerformed ()


} //class GroupAction
