package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Vector;

/**
 * Base of the CG object factories: refuses every interaction its subclass does not
 * redefine, as the connection handlers do.
 * 
 */
public abstract class DefaultCGObjectFactory implements CGObjectFactory {

	public boolean acceptGroupingAction() {
		return false;
	}

	public boolean acceptDragAction() {
		return false;
	}

	public boolean acceptDropAction() {
		return false;
	}

	public boolean canDrop(CGObject cog) {
		return false;
	}

	public boolean canContain(CGObject parent, CGObject child) {
		return false;
	}

	/**
	 * Null means the drop creates nothing.
	 */
	public CGObject drop(CGObject cog) {
		return null;
	}

	public void delete(CGObject cog) {
	}

	public boolean canGroup(Vector grouped_objects) {
		return false;
	}

	public CGObject group(Vector grouped_objects) {
		return null;
	}

	/**
	 * Accepts the typed text as is, without changing the object.
	 */
	public String editInPlace(CGObject cog, String newValue) {
		return newValue;
	}
}
