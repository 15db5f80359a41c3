package tallatec.model;

import java.awt.Image;
import java.util.Vector;

/**
 * Defines the tallatec engine object factory.
 * All the actions that define the behaviour of a model related to its 
 * defined elementary object a defined in this class.
 * Each model creation interface defines will derivate this class to redefine 
 * the actions (syntactic objects) they want for their targeted model. 
 */
public interface CGObjectFactory {

  /**
   * Returns the the description text to display when list of possible
   * objects to insert.
   * @return list insert string
   */
  public String getInsertString();

  /**
   * Returns the the description image to display when list of possible
   * objects to insert.
   * @return list insert text icon
   */
  public Image getInsertIcon();

  /**
   * Creates a specific CG user object.
   * The created object:
   *  must have a type compatible with a nude.
   * If null is returned, no object is created.
   * @return created object, null if error or not acceptable
   */
  public CGObject createCGObject();

  /** Returns true if user object could be updated and then redisplayed.
  * @return true if updatable, false if not.
  */
  public boolean canUpdate(CGObject cog);


  /**
  * Updates  a user object from the nude.
  * @return the updated object.
  */
  public CGObject updateCGObject(CGObject cog);

  /**
    Tells if the selected objects could be grouped.
    @return true if accept the grouping action, else returns false
  */
  public boolean acceptGroupingAction();


  /**
    Defines actions to do for a drag-n-drop action start
    with the selected objects.
    @return true if accept the drag-n-drop action, else returns false
  */
  public boolean acceptDragAction();

  /**  Defines the actions: drop action end
   *  @return true if accept, else returns false
   */
  public boolean acceptDropAction();

  /**  When a drag action is processing, this tells you if
   *   the current selection could be dropped on the given
   *   object.
   *   @return true if the selection could be dropped on the target
   *           false in oppositite case.
   */
  public boolean canDrop(CGObject over_object);

  /**  Ask the user if the object could be pasted.
   *   @return true if acceptable paste, else false
   */
  public boolean canPaste(CGObject over_object);


  /**  Realize the drop operation of a selection on
   *  the given object.
   *  The selection is retrieved from the model:
   *  <code> selection= mymodel.getSelection() </code>
   *  @param over_object the object to drop.
   *  @return the user object resulting from this action or null if none.
   */
  public CGObject drop(CGObject over_object);

  /**   Paste the selected nodes
    and/or on the target of the selected connection objects.
    The selection is retrieved from the componenent:
    <code> selection= mymodel.getSelection() </code>
    @return the resulting object
    */
  public CGObject paste(CGObject over_object);

  /**   delete the given object
   */
  public void delete(CGObject obj);

  /**   Ask the manger if selected objects could be grouped.
    @param selection the current selection as a vector.
    @return true if the selection could be grouped, else false
    */
  public boolean canGroup(Vector selection);

  /**
    After a test, this method is called to group the selection objects.
    @param : selection the set of objects to group.
    @return the new group object. = null if grouping failed
   */
  public CGObject group(Vector selection);


  /**     Accept the user will do an edit in place with the given attributes.
   *   @param obj the CG object be edited
   *   @param edit_name the edition parameter name
   *   @return true the edition is accepted.
   */
  public boolean acceptEditInPlace(CGObject obj, String edit_name);


  /**    User has made editing actions with the given parameter name. Take care
   *    of the resulting action to apply.
   *    @param obj the CG object be updated
   *    @param edit_name the edition parameter name given by the user
   *    @return null nothing to display, else the resulting string
   */
  public String editInPlace(CGObject obj, String edit_name);

/**  Ask the manger if tree insertion is accepted.
  *   @return true if the insertion could be done, else false
  */
 public boolean acceptInsertAction();

}
