package fr.prineno.rcr.tallatec.model;

/**
 * This object defines a CG connection object.
 * This object contains at least references to:
 *   - its source CGObject.
 *   - its target CGObject.
 *
 * @see CGObject
 */

public class CGObjectConnection extends CGObject {
  /**
   * Endpoints are held outside the property table, so setProperties and the clone methods leave
   * them unchanged.
   */
  protected CGObject source;
  protected CGObject target;

  public CGObjectConnection(CGObject source, CGObject target) {
	  super();
    this.source= source;
    this.target= target;
  }

  public CGObject getSource() {
    return source;
  }
  public CGObject getTarget() {
    return target;
  }

  /**
   * Replaces both endpoints together. Properties are kept.
   */
  public void remap(CGObject source, CGObject target) {
    this.source= source;
    this.target= target;
  }


  public void setSource(CGObject source) {
    this.source= source;
  }
  public void setTarget(CGObject target) {
    this.target= target;
  }

  /**
   * Unlike CGObject, the container flag is not checked here.
   */
  public String toString() {
    Object value = getPropertyValue("DISPLAY_TEXT");
    if (value == null) return "";
    else return value.toString();
  }


}
