package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.editor.factory.CGObjectFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action class to insert gene. graphs in the edition space
 *
 */
public class FactoryInsertAction extends EditorAction
{

  /** Factory que cette action represente. */
  protected CGObjectFactory factory;

  /** Point ou sera insere le CGObject. */
  private Point insertPoint;
   
  /** Constructeur.
    * @param attached_ed editeur a la creation duquel participe cette action.
    * @param factory CGObjectFactory concretisee par cette action.
    */
  public FactoryInsertAction (ProjectEnvironment pEnv, TallatecEditor attached_ed, 
                              CGObjectFactory factory)
   { this(pEnv,attached_ed,factory,new Point(30,30));
   } //new ()
  /**
   * Uses the default insertion point (30,30) and no attached editor.
   */
  public FactoryInsertAction (ProjectEnvironment pEnv,CGObjectFactory factory)
   { this(pEnv,factory,new Point(30,30));
   } //new ()
  public FactoryInsertAction (ProjectEnvironment pEnv,
                              CGObjectFactory factory, Point point)
   { this(pEnv,null,factory,point);
   } //new ()

  /**
   * The factory must be non-null: the name, icon, both descriptions and the command key all come
   * from it, the key from its string form.
   */
  public FactoryInsertAction (ProjectEnvironment pEnv,TallatecEditor attached_ed,
                              CGObjectFactory factory, Point point)
   { super(pEnv,attached_ed);
     this.factory=factory;
     insertPoint=point;
     putValue(Action.NAME,factory.getInsertString());
     putValue(Action.SMALL_ICON,new ImageIcon(factory.getInsertIcon()));
     putValue(Action.SHORT_DESCRIPTION,factory.getInsertString());
     putValue(Action.LONG_DESCRIPTION,factory.getInsertString());
     putValue(Action.ACTION_COMMAND_KEY,""+factory);
   } //new ()

  /** Met a jour l'etat (enabled/disabled) de l'action. */
  public void updateState()
   {
     //cette action peut toujours etre executee.
   } //updateState ()
  
  
  /** Effectue l'action. */
  public void actionPerformed (ActionEvent e)
   { 
     // With no editor the action does nothing, since updateState always leaves it enabled.
     TallatecEditor editor=getEditor();
     if (editor!=null)
      { editor.insertVertex(factory,insertPoint); }
   } //actionPerformed ()

   
} //class FactoryInsertAction
