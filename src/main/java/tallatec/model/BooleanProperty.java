/*
 * Holds a keyed true/false value for a CGObject and shows it in the properties table as a checkbox
 * labelled with the edit string. The editor checkbox starts from the stored value, and
 * validComponent copies its state back and always accepts the edit.
 */
package tallatec.model;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanProperty extends CGObjectProperty {

	protected String key;
	protected Boolean value;
	protected String edit_string;

	public BooleanProperty(String key, boolean value, String edit_string) {
		super();
		this.key = key;
		this.value = new Boolean(value);
		this.edit_string = edit_string;
	}

	public Object getValue() {
		return value;
	}

	protected boolean verify() {
		return true;
	}

	public String getKey() {
		return key;
	}

	public String getEditString() {
		return new StringBuffer().append(this.edit_string).toString();
	}
	public void setEditString(String s) {
		edit_string = s;
	}
	public boolean isEditable() {
		// A null edit string keeps the property out of editing, as does the RUNNING state checked
		// by the parent.
		if( (edit_string != null) && super.isEditable() ) return true;
		return false;
	}

	public JComponent createEditorComponent() {
		JCheckBox checkbox = new JCheckBox(edit_string);
		checkbox.setSelected( this.value );
		return checkbox;
	}
	public boolean validComponent(JComponent checkbox) {
		// The component must be the JCheckBox built by createEditorComponent.
		value = new Boolean( ((JCheckBox)checkbox).isSelected() );
		return true;
	}

	public JComponent createRendererComponent() {
		JCheckBox checkbox = new JCheckBox(edit_string);
		checkbox.setSelected( this.value );
		return checkbox;
	}
	public void setTrue() {
		value = new Boolean(true);
	}
	public void setFalse() {
		value = new Boolean(false);
	}
}
