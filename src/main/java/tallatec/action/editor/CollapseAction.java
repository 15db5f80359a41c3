/*
 * Folds the nested graph cells of the current editor. updateState enables the action only while an
 * editor exists and has at least one selected object. actionPerformed takes the cells from
 * ExpandAction.getNestedGraphCells and hands them to the JGraph layout cache's collapse.
 */
package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * CollapseAction.java
 * Editor action to fold the selected nested graphs
 */
public class CollapseAction extends EditorAction
{

  private static final String ACTION_COMMAND_KEY_COLLAPSE="collapse-command";
  private static final String NAME_COLLAPSE="Collapse";
  private static final String SHORT_DESCRIPTION_COLLAPSE="Collapse nested graphs";
  private static final String LONG_DESCRIPTION_COLLAPSE="Hide the content of the selected nested graphs.";
  /**
   * The char 'C' widens to its code, which is the same value as KeyEvent.VK_C.
   */
  private static final int MNEMONIC_KEY_COLLAPSE='C';

  /** Constructeur.
    */
  public CollapseAction (ProjectEnvironment pEnv)
   {  super(pEnv);
      putValue(Action.NAME,NAME_COLLAPSE);
      putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_COLLAPSE);
      putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_COLLAPSE);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_COLLAPSE));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_COLLAPSE);
   } //new ()

  /** Met a jour l'etat (enabled/disabled) de l'action.
    */
  public void updateState ()
   {  TallatecEditor editor=getEditor();
      // Only a non-empty selection is checked here, not whether that selection contains a nested
      // graph.
      setEnabled(editor!=null && editor.getSelectionCount()>0);
   } //updateState ()

  /** Effectue l'action : les graphes emboites selectionnes sont plies.
    */
  public void actionPerformed (ActionEvent event)
   {
     // The editor is fetched again, and a null editor makes the action do nothing. The editor's
     // component must be a TallatecJGraph, because it is cast to one.
     TallatecEditor editor=getEditor();
     if(editor==null)
      return;
     ((TallatecJGraph)editor.getComponent()).getGraphLayoutCache().collapse(
       ExpandAction.getNestedGraphCells(editor));
   } //actionPerformed ()

} //class CollapseAction
