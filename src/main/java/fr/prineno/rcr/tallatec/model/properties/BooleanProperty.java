package fr.prineno.rcr.tallatec.model.properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * This class define a boolean property editor boolean value.
 */
public class BooleanProperty extends CGObjectProperty {

    /** Unique key which identifies the property */
	protected String key;
    /** The final value */
    protected Boolean value;
    /** The edition string used to show the editor in property editor interface */
    protected String edit_string;

    /**
     * Creates a new instance of this class for the given key,
     * associated value and edit string.
     * @param key the key associated to this property
     * @param value the value associated to this property
     * @param edit_string the edit string for the interface
     */
    public BooleanProperty(String key, boolean value, String edit_string) {
        this.key = key;
        // Boxed so that getValue can return it as an Object.
        this.value = new Boolean(value);
        this.edit_string = edit_string;
    }/*BooleanProperty*/

    /**
     * Returns the value associated to this property.
     * @return the value associated to this property
     */
    public Object getValue() {
        return value;
    }/*getValue*/

    /**
     * Checks if a property value is correctly specified.
     * This implementation always verifies the value.
     * @return true in case of success, false otherwise.
     */
    protected boolean verify() {
        return true;
    }/*verify*/

    /**
     * Returns the key associated to this property.
     * @return the key associated to this property
     */
    public String getKey() {
        return key;
    }/*getKey*/

    /**
     * Returns the edit string associated to this property.
     * @return the edit string associated to this property
     */
    public String getEditString() {
        // Appending a null edit string yields the text "null".
        return new StringBuilder().append(edit_string).toString();
    }/*getEditString*/

    /**
     * Sets the new edit string for this property.
     * @param s the edit string for this property.
     */
    public void setEditString(String s) {
        edit_string = s;
    }/*setEditString*/

    /**
     * Returns true if this property is editable.
     * @return true if this property is editable
     */
    public boolean isEditable() {
        // A null edit string hides the property from editing, as does a verification in progress.
        if (edit_string == null || !super.isEditable()) {
            return false;
        }

        return true;
    }/*isEditable*/

    /**
     * Generates the associated component for the editor.
     * The associated editor is just a check box.
     * @return the associated component for the editor
     */
    public JComponent createEditorComponent() {
        // A new check box is built on each call and starts from the current value. The value
        // changes only when validComponent reads the box back.
        JCheckBox checkbox = new JCheckBox(edit_string);
        checkbox.setSelected(value.booleanValue());
        return checkbox;
    }/*createEditorComponent*/


    /**
     * Checks the correctness of the entered value in the given component.
     * @param component the component that is edited
     * @return true in case of success, else false.
     */
    public boolean validComponent(JComponent component) {
        // The component must be the JCheckBox from createEditorComponent. Any check box state is
        // accepted.
        value = new Boolean(((JCheckBox)component).isSelected());
        return true;
    }/*validComponent*/

    /**
     * Generates the associated component for the renderer.
     * The associated renderer is just a check box.
     * @return the associated component.
     */
    public JComponent createRendererComponent() {
        JCheckBox checkbox = new JCheckBox(edit_string);
        checkbox.setSelected(value.booleanValue());
        return checkbox;
    }/*createRendererComponent*/

    /**
     * Sets the current value to true.
     */
    public void setTrue() {
        value = new Boolean(true);
    }/*setTrue*/

    /**
     * Sets the current value to false.
     */
    public void setFalse() {
        value = new Boolean(false);
    }/*setFalse*/
}
