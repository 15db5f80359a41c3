/*
 * Holds a concept's referent kind, one of "generic", "individual" or "variable", and, when built
 * from a marker, that marker's label and id. The value is edited through a combo box over the
 * three kinds, and toString shows "*" for a generic referent or the marker label otherwise.
 * markerLabelUpdated keeps the stored label in step when the marker is renamed.
 */
package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ReferentProperty extends StringProperty
{
	protected String edit_string ;
	protected String markerLabel ;
	protected String markerId ;
	/**
	 * Index 0 is treated as the generic kind by toString, isGeneric and setGeneric, and index 1 is
	 * the default for marker-based referents.
	 */
	protected static String [] referent_values = { "generic", "individual", "variable" } ;

	public ReferentProperty(CGObject marker)
	{
		// A referent built from a marker starts as "individual" and copies the marker's label and
		// id.
		super("referent", referent_values[1], "referent") ;
		this.markerLabel = (String) marker.getPropertyValue("LABEL") ;
		this.markerId = marker.getId() ;
	}

	public ReferentProperty(String value)
	{
		// Built this way, the marker label and id stay null, so toString returns null for a kind
		// other than generic.
		super("referent", value, "referent") ;
	}

	public JComponent createEditorComponent()
	{
		JComboBox jCombo = new JComboBox(referent_values) ;
		int index ;
		if  ( value != null )
		{
		    for ( index = 0 ; index < referent_values.length ; index++ )
		    {
		    	// Matching ignores case, so "Generic" still selects the first entry; a value
		    	// matching nothing leaves the combo box's default selection.
		    	if ( value.equalsIgnoreCase(referent_values[index]) )
		    	{
		    		jCombo.setSelectedIndex(index) ;
		    		return jCombo ;
		    	}
		    }
		    return jCombo ;
		}
		else
		{
			return jCombo ;
		}
	}

	public boolean validComponent(JComponent jCombo)
	{
		String choice = (String) ((JComboBox) jCombo).getSelectedItem() ;
		int index ;
		for ( index = 0 ; index < referent_values.length ; index++ )
		{
		    if ( choice.equalsIgnoreCase(referent_values[index]) )
		    {
		    	// Stores the combo box item's own spelling, so the value ends up in the lower-case
		    	// form from the list.
		    	this.value = choice ;
		    	return true ;
		    }
		}
		return false ;
  	}

	public JComponent createRendererComponent()
	{
		return this.createEditorComponent() ;
	}

	public String getMarkerLabel()
	{
		return this.markerLabel ;
	}

	public void markerLabelUpdated(String new_label)
	{
		// The message is printed only when the label actually changes, but the label is assigned
		// in every case.
		if ( ! new_label.equals(this.markerLabel) )
			System.out.println("marker updated with "+new_label) ;
 		this.markerLabel = new_label ;
	}

	public String getMarkerId()
	{
		return this.markerId ;
	}

	public String toString()
	{
		if ( this.value.equals(referent_values[0]) )
			return "*";
		else
			return this.markerLabel;
	}
	
	public boolean isGeneric()
	{
		// Exact, case-sensitive comparison with "generic", unlike the matching in the editor.
		return this.value.equals(referent_values[0]);
	}

	public void setGeneric()
	{
		this.value = referent_values[0] ;
	}
}
