package fr.prineno.rcr.tallatec.model;

/**
 * This object realizes the specific task for the connexion creation in a model.
 * All methods  called  by the tallatec model when a user interaction occurs on a
 * connection item.
 * Each created model is defining its own specific code.
 * @see CGObjectFactory
 */
public class CGConnectionHandler {

	/*
	 Defines the actions: drag action start
	 @return true if accept, else returns false
	 */
	public boolean acceptDragAction() {
		// Base handler that refuses every interaction and creates nothing. Each model overrides
		// what it supports.
		return false;
	}

	/*
	 Defines the actions: drop action end
	 @return true if accept, else returns false
	 */
	public boolean acceptDropAction() {
		return false;
	}

	/*
	 When a drag action is processing, this tells you if
	 selected object could be dropped on
	 */
	public boolean canDrop(CGObject over_object) {
		return false;
	}

	/*
	 * Realize the drop operation of a selection on
	 * the given object.
	 * The selection is retrieved from the model:
	 *  selection= mymodel.getSelection()
	 * @param over_object the object to drop.
	 * @return the user object resulting from this action or null if none.
	 */
	public CGObjectConnection drop(CGObjectConnection over_object) {
		return null;
	}

	/*
	 Tells if the object could be pasted
	 @param to_paste the object to test if it could be paste or not
	 @return true if acceptable paste, else false
	 */
	public boolean canPaste(CGObjectConnection to_paste) {
		return false;
	}

	/*
	 paste the given connection
	 @param to_paste the connection to paste
	 @return the resulting connection or null if none
	 */
	public CGObjectConnection paste(CGObjectConnection to_paste) {
		return null;
	}

	/*
	  Delete this object for the model tree
	  @ param: cog object to delete
	  @ return none 
	 */
	public void delete(CGObjectConnection to_delete_cog) {
	}

	
	
	/*
	  returns true if c1 and c2 could be connected
	  c1: the first connected element
	  c2: element
	*/
	public boolean acceptConnection(CGObject c1, CGObject c2) {
	  // The default rejects every pair, so no connection can be drawn unless a subclass accepts
	  // it.
	  return false;
	}
	
 		/**
	   Create the connection object between source and target.
	   Default: none is created, returns null.
	 */
 	public CGObjectConnection createCGObjectConnection(CGObject source, CGObject target) {
 	  return null;
 	  }
	
	
	
	
	/**
	   Defines the updated aspect of connexion.
	 */
	
	public boolean canUpdate(CGObjectConnection cog) {
    // Updates are off by default. The default update hands back the same connection unchanged.
    return false;
  }

   public CGObject updateCGObjectConnection(CGObjectConnection cog) {
    return cog;
  }  
	
}
