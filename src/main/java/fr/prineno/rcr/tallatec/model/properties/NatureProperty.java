/*
 * Wraps an integer code that classifies a graph object and always reports the key "nature". verify
 * accepts only a fixed set of codes and records a message for any other. The renderer turns codes
 * into readable names in a label, and isConcept and isRelation test for the codes 1 and 3.
 */
package fr.prineno.rcr.tallatec.model.properties;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class NatureProperty extends CGObjectProperty {
    protected Vector types = new Vector() ;


    protected int nature;
    
    public NatureProperty(int nature) {
        super();
        this.nature = nature;
    }

    public Object getValue() {
        // The code is returned boxed as an Integer.
        return new Integer(this.nature);
    }

    protected boolean verify()

    {
		// Accepts only the listed codes; any other value makes verify fail.
		if (nature != 1 &&
		    nature != 3 &&
			nature != 17 &&
			nature != 2 &&
			nature != 4 &&
			nature != 5 &&
			nature != 6 &&
			nature != 7 && 
			nature != 12 &&
			nature != 13 &&
			nature != 18 &&
			nature != 10)
		{
			// Stores the error text for the caller before returning false.
			setMessage(0,
					   "Unknown kind of object: edit nature property") ;
			return false ;
			}

		return true ;
    }

    public String getKey()
    {
		return "nature";
    }

    public boolean isEditable() {
		return false ;
    }

    public JComponent createRendererComponent()
    {
		// Any code not matched by the checks below keeps this default text.
		String nature_name = "unknown object";
		if (this.nature == 1)
			nature_name = "concept";
		if (this.nature == 17)
			nature_name = "marker";
		if (this.nature == 2)
			nature_name = "concept type";
		if (this.nature == 3)
			nature_name = "relation";
		if (this.nature == 4)
			nature_name = "relation type";
		if (this.nature == 5)
			nature_name = "nested graph";
		if (this.nature == 6)
			nature_name = "nesting type";
		if (this.nature == 7)
			nature_name = "graph";
		if (this.nature == 12)
			nature_name = "concept-relation edge";
		if (this.nature == 13)
			nature_name = "coreference edge";

		JLabel label = new JLabel(nature_name) ;
		return label ;
    }

    public String getEditString() {
		return "nature identifier";
    }

    /**
     * True only for code 1, which the renderer names "concept".
     */
    public boolean isConcept() {
		if ( this.nature == 1 )
			return true ;
		return false ;
    }
    /**
     * True only for code 3, which the renderer names "relation".
     */
    public boolean isRelation() {
		if ( this.nature == 3 )
			return true ;
		return false ;
    }
}
