package fr.prineno.rcr.tallatec.model.properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class represents a property with a string value.
 *
 */
public class StringProperty extends CGObjectProperty {

    protected String key;

    protected String value;

    protected String edit_string;

    /**
     * Constructor
     * @param key
     */
    public StringProperty(String key, String value, String edit_string) {
        this.key = key;
        this.value = value;
        this.edit_string = edit_string;
    }

    /**
     * Get the value
     * @return
     */
    public Object getValue() {
        return value;
    }

    /**
     * Verify the value
     * @return
     */
    protected boolean verify() {
        return true;
    }

    /**
     * Gets the name of the propety
     * @return
     */
    public String getKey() {
        return key;
    }

    /**
     * Edit
     */    
    public String getEditString() {
        // Concatenating with "" turns a null edit string into "null".
        return "" + edit_string;
    }

    public void setEditString(String s) {
        edit_string = s;
    }

    /**
     * Specify that the property is editable
     * 
     * @return
     */
    public boolean isEditable() {
        // The property is editable only when an edit string was given and the parent class also
        // allows editing.
        if (edit_string != null && super.isEditable())
            return true;
        else
            return false;
    }

    /**
     * Create the component that edit the value
     * 
     * @return
     */
    public JComponent createEditorComponent() {
        JTextField textField = new JTextField(value);
        return textField;
    }

    /**
     * Check the validity of the component
     * 
     * @param jTextField
     * @return
     */
    public boolean validComponent(JComponent jTextField) {
        // Any text is accepted, including an empty string.
        value = ((JTextField) jTextField).getText();
        return true;
    }

    /**
     * Create the component that render the value
     * 
     * @return
     */
    public JComponent createRendererComponent() {
        // An editable property renders as a text field, not as a label.
        if (isEditable())
            return createEditorComponent();
        else
            return new JLabel(value);
    }
}
