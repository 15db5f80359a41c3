package tallatec.model;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** This class desribes the property <pre><b>nature</b></pre> of a CGObject.  
  * The nature of a CGObject identifies the kind of object it is
  * (ie concept, concept type, relation, ...).
  */
public class NatureProperty extends CGObjectProperty {

    protected Vector types;
    protected int nature;

    /**creates the <pre><b>nature</b></pre> property of a CGObject from the
     * integer identifying its kind.
      */
      public NatureProperty(int nature) {
        types = new Vector();
        this.nature = nature;
    }//Nature property

    /** Returns an Integer identifying the nature of the CGObject owning this property.
     * @see tallatec.model.CGObject
     */
    public Object getValue() {
        // A new Integer is boxed on each call, so callers should compare with equals or intValue,
        // not ==.
        return new Integer(nature);
    }//getValue

    protected boolean verify(){
        // Accepts the ten codes named in createRendererComponent plus 10. Code 10 passes
        // verification but still renders as unknown object.
        if (nature != 1 &&
            nature != 2 &&
            nature != 17 &&
            nature != 3 &&
            nature != 4 &&
            nature != 5 &&
            nature != 6 &&
            nature != 7 &&
            nature != 12 &&
            nature != 13 &&
            nature != 10) {
            setMessage(0,"Unknown kind of object: edit nature property");
            return false;
        }
        return true;
    }//verify

    public String getKey(){
        return "nature";
    }//getKey

    /**
     * The nature is set only by the constructor, and this class offers no way to change it.
     */
    public boolean isEditable() {
        return false;
    }


    public JComponent createRendererComponent() {
        // This is the text for any code without a name, including 10, which verify accepts.
        String nature_name = "unknown object";
        if (nature == 1) nature_name = "concept";
        if (nature == 17) nature_name = "marker";
        if (nature == 2) nature_name = "concept type";
        if (nature == 3) nature_name = "relation";
        if (nature == 4) nature_name = "relation type";
        if (nature == 5) nature_name = "nested graph";
        if (nature == 6) nature_name = "nesting type";
        if (nature == 7) nature_name = "graph";
        if (nature == 12) nature_name = "concept-relation edge";
        if (nature == 13) nature_name = "coreference edge";

        JLabel label = new JLabel(nature_name);
        return label;
    }

    public String getEditString() {
        return "nature identifier";
    }

    public boolean isConcept() {
        // Only code 1 counts, so a marker (17) is not a concept here.
        if (nature == 1) return true;
        return false;
    }//isConcept

    public boolean isRelation() {
        if (nature == 3) return true;
        return false;
    }//isRelation

}//NatureProperty
