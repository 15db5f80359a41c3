package tallatec.model;

/** 
 * This object is used to connect 2 different objects of nature 1.
 * The created CGObjectConnection is such that:
 *  its nature is 16
 *  it carries a label displayed along the edge
 * 
 */
public class BinaryRelationConnection extends CGConnectionHandler {


  /**
   * Dragging, dropping, pasting and deleting are all refused or ignored for these connections;
   * only creation and update do anything.
   */
  public boolean acceptDragAction() {
    return false;
  }

  public boolean acceptDropAction() {
    return false;
  }

  public boolean canDrop(CGObject cog) {
    return false;
  }

  public CGObjectConnection drop(CGObjectConnection cog) {
    return null;
  }

  public boolean canPaste(CGObjectConnection cog) {
    return false;
  }

  public CGObjectConnection paste(CGObjectConnection cog) {
    return null;
  }

  public void delete(CGObjectConnection cog) {
  }


  /**
   * Accepts only two distinct objects, compared by identity, that both have nature 1. This rules
   * out self-loops and any other nature.
   */
  public boolean acceptConnection(CGObject source, CGObject target) {
    // only different objects, both of nature 1, could be connected
    if( (source != target) &&
    (source.getNature() == 1) &&
    (target.getNature() == 1) ) return true;
    return false;
  }



  /**
   * Builds the edge with nature 16, end style 3, the text "binary_relation" and its label drawn
   * along the edge.
   */
  public CGObjectConnection createCGObjectConnection(CGObject source,
						     CGObject target) {

    IntegerProperty edge_end_style =     new IntegerProperty("DISPLAY_EDGE_END_STYLE", 3, "endline style");
    CGObjectConnection cnx = new CGObjectConnection(source, target);
    cnx.addProperty(new NatureProperty(16));
    cnx.addProperty(edge_end_style);
    cnx.addProperty(new tallatec.model.StringProperty("DISPLAY_TEXT", "binary_relation", null));
    cnx.addProperty(new tallatec.model.BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge"));
    return cnx;

  }


	/**
	 * addProperty replaces entries by key, so this overwrites the end style with 1 and resets the
	 * label-along flag on an existing edge.
	 */
	public CGObject updateCGObjectConnection

	(CGObjectConnection cnx){

	    cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1 , "endline style"));
	    cnx.addProperty(new tallatec.model.BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge"));
	  
	  return cnx;
    }
}
