package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Image;
import java.util.Vector;

/**
 * The CGObjectFactory interface defines default methods to handle graphical
 * editing of CG objects (creation, modification, deletion, etc.)
 * 
 */
public interface CGObjectFactory {

	/**
	 * Gets the insert string.
	 * 
	 * @return the insert string
	 */
	public String getInsertString();

	/**
	 * Gets the insert icon.
	 * 
	 * @return the insert icon
	 */
	public Image getInsertIcon();

	/**
	 * create a new graphic object with this specific type.
	 * 
	 * @return CGObject
	 */
	public CGObject createCGObject();

	/**
	 * Tells whether updateCGObject applies to the given object. The implementations shown decide
	 * by nature value: ConceptFactory and ConceptRuleFactory accept nature 1, and
	 * BannedTypeFactory accepts nature 19. This check pairs with updateCGObject, which in those
	 * factories restores display properties and moves the shared ID counter past numbers already
	 * in use.
	 */
	public boolean canUpdate(CGObject cgo);

	/**
	 * update a graphic object of this specific type
	 * 
	 * @param cog
	 *            the CGObject to update
	 * @return a graphic object of this specific type
	 */
	public CGObject updateCGObject(CGObject cog);

	/**
	 * Accept grouping action.
	 * 
	 * @return true, if successful
	 */
	public boolean acceptGroupingAction();

	/**
	 * Accept drag action.
	 * 
	 * @return true, if successful
	 */
	public boolean acceptDragAction();

	/**
	 * Accept drop action.
	 * 
	 * @return true, if successful
	 */
	public boolean acceptDropAction();

	/**
	 * Can drop.
	 * 
	 * @param cog
	 *            the cog
	 * @return true, if successful
	 */
	public boolean canDrop(CGObject cog);

	/**
	 * Can contain.
	 * 
	 * @param parent
	 *            the parent
	 * @param child
	 *            the child
	 * @return true, if successful
	 */
	public boolean canContain(CGObject parent, CGObject child);

	/**
	 * Drop.
	 * 
	 * @param cog
	 *            the cog
	 * @return the CG object
	 */
	public CGObject drop(CGObject cog);

	/**
	 * Delete.
	 * 
	 * @param cog
	 *            the cog
	 */
	public void delete(CGObject cog);

	/**
	 * Can group.
	 * 
	 * @param grouped_objects
	 *            the grouped_objects
	 * @return true, if successful
	 */
	public boolean canGroup(Vector grouped_objects);

	/**
	 * Group.
	 * 
	 * @param grouped_objects
	 *            the grouped_objects
	 * @return the CG object
	 */
	public CGObject group(Vector grouped_objects);

	/**
	 * Accept edit in place.
	 * 
	 * @param cog
	 *            the cog
	 * @param newValue
	 *            the new value
	 * @return true, if successful
	 */
	public boolean acceptEditInPlace(CGObject cog, String newValue);

	/**
	 * Edits the in place.
	 * 
	 * @param cog
	 *            the cog
	 * @param newValue
	 *            the new value
	 * @return the string
	 */
	public String editInPlace(CGObject cog, String newValue);

	/**
	 * Accept insert action.
	 * 
	 * @return true, if successful
	 */
	public boolean acceptInsertAction();
}
