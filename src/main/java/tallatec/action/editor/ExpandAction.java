package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

/**
 * ExpandAction.java
 * Editor action to unfold the selected nested graphs
 */
public class ExpandAction extends EditorAction
{

  private static final String ACTION_COMMAND_KEY_EXPAND="expand-command";
  private static final String NAME_EXPAND="Expand";
  private static final String SHORT_DESCRIPTION_EXPAND="Expand nested graphs";
  private static final String LONG_DESCRIPTION_EXPAND="Display the content of the selected nested graphs.";
  private static final int MNEMONIC_KEY_EXPAND='E';

  /** Constructeur.
    */
  public ExpandAction (ProjectEnvironment pEnv)
   {  super(pEnv);
      putValue(Action.NAME,NAME_EXPAND);
      putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_EXPAND);
      putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_EXPAND);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_EXPAND));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_EXPAND);
   } //new ()

  /** Met a jour l'etat (enabled/disabled) de l'action.
    */
  public void updateState ()
   {  TallatecEditor editor=getEditor();
      setEnabled(editor!=null && editor.getSelectionCount()>0);
   } //updateState ()

  /** Effectue l'action : le groupe et ses concepts sont depliés,
    * comme le fait un clic sur la zone de pliage.
    */
  public void actionPerformed (ActionEvent event)
   {
     TallatecEditor editor=getEditor();
     if(editor==null)
      return;
     TallatecJGraph graph=(TallatecJGraph)editor.getComponent();
     Object[] groups=getNestedGraphCells(editor);
     // The groups are expanded first. Their internal children are then reached through the graph
     // model.
     graph.getGraphLayoutCache().expand(groups);
     // expand internal edges
     List to_expand=new ArrayList();
     // Only the direct children of each selected nested graph are checked. Those of nature 1 are
     // expanded too, and cells of other kinds are left as they are.
     for (int i=0;i<groups.length;i++)
      for (int j=0;j<graph.getModel().getChildCount(groups[i]);j++)
       {
        Object child=graph.getModel().getChild(groups[i],j);
        // Children that are not TallatecGraphCell are skipped before getCGObject is called on
        // them.
        if (child instanceof TallatecGraphCell &&
            ((TallatecGraphCell)child).getCGObject().getNature()==1)
          to_expand.add(child);
       }
     graph.getGraphLayoutCache().expand(to_expand.toArray());
   } //actionPerformed ()

  /** Cellules des graphes emboites (nature 5) de la selection de l'editeur.
    */
  static Object[] getNestedGraphCells(TallatecEditor editor)
   {
     // An empty selection, or one with no nested graph, gives an empty array, so both Collapse and
     // Expand receive no cells.
     Vector v=new Vector();
     for (Enumeration e=editor.getSelectedObjects().elements();e.hasMoreElements();)
      {
       CGObject c=(CGObject)e.nextElement();
       if (c.getNature()==5)
        v.addElement(c);
      }
     return ((TallatecJGraph)editor.getComponent()).getGraphCells(v);
   } //getNestedGraphCells ()

} //class ExpandAction
