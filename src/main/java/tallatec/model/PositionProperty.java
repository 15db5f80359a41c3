package tallatec.model;

/** This class describes a property containing the position of a vertex.
  * There are a lots of properties containing a position for a CGObject,
  * at each depth of correspondance relation.
  * These properties have different 'key', so that the property <pre><b>position</b></pre> of a CGObject
  * refers to the 'higher' position.     
   */
public class PositionProperty extends CGObjectProperty {

    protected Integer x;
    protected Integer y;

    public PositionProperty(double dx, double dy) {
        // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        x = new Integer((int)dx);
        y = new Integer((int)dy);
    }//PositionProperty

    public PositionProperty(int ix, int iy) {
        x = new Integer(ix);
        y = new Integer(iy);
    }//PositionProperty

    public PositionProperty(String sx, String sy) {
        try {
            x = new Integer(sx);
            y = new Integer(sy);
        } catch (Exception e) {
            // If either coordinate fails to parse, both are reset, so the vertex lands at (0,0)
            // even when x parsed.
            x = new Integer(0);
            y = new Integer(0);
        }
    }//PositionProperty

    protected boolean verify() {
        return true;
    }//verify

    public Object getValue() {
        // The value is rendered as (x,y), for example (10,-4).
        return new StringBuffer("(").append(x).append(",").append(y).append(")").toString();
    }//getValue

    /** returns x */
    public int getX() { return x.intValue();}
    /** returns y */
    public int getY() { return y.intValue();}

    /** returns the property key : "position" */
    public String getKey() {
        return "position";
    }

    public String getEditString() {
        return "vertex coordinates";
    }

     public boolean isEditable() {
        return false;
    }
    
}//PositionProperty
