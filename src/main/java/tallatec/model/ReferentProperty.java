package tallatec.model;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** This class describes the property <pre><b>referent</b></pre> of a CGObject.  
  * This property is valuable only for instances of CGObject describing a marker.
  */
public class ReferentProperty extends StringProperty {

    protected String edit_string;
    protected  String markerLabel;
    protected  String markerId;

 /**
  * LABEL and ID on the marker, when present, must be strings or the casts fail. The referent
  * starts as individual.
  */
 public ReferentProperty(CGObject marker) {
     super("referent", "individual", "referent");
     markerLabel = (String)marker.getPropertyValue("LABEL");
     markerId = (String)marker.getPropertyValue("ID");

  }//constructor : creates default property for given marker

  /**
   * This form leaves the marker label and id null.
   */
  public ReferentProperty(String value) {
      super("referent", value, "referent");
  }
  
    public JComponent createEditorComponent() {
        JComboBox jCombo = new JComboBox(referent_values);
        // Matching ignores case. An unknown or null value leaves the combo on its first entry,
        // generic.
        if (value != null) {
            for (int index = 0; index<referent_values.length ; index++) {
                if (value.equalsIgnoreCase(referent_values[index])) {
                    jCombo.setSelectedIndex(index);
                    return jCombo;
                }//if valid selection
            }//for known referent_values
        }//if there's a value
        return jCombo;
    }//createEditorComponent

    public boolean validComponent(JComponent jCombo) {
        String choice = (String)((JComboBox) jCombo).getSelectedItem();
        for (int index = 0; index<referent_values.length ; index++) {
            if (choice.equalsIgnoreCase(referent_values[index])) {
                // The text is stored as spelled in the list. A null selection throws on the
                // comparison above.
                value = choice;
                return true;
           }//if valid selection
        }//for known referent_values
        return false;
    }//validComponent


    public JComponent createRendererComponent() {
        // The renderer is also a combo, preselected the same way as the editor.
        return createEditorComponent();
    }

    //---------------------------------------- Methodes specifiques referent

    /** returns the label of the marker */
    public String getMarkerLabel() {
        return markerLabel;
    }

    /** returns the identifier of the marker */
    public String getMarkerId() {
        return markerId;
    }


    static protected String[] referent_values = {"generic", "individual", "variable"};
}//ReferentProperty
