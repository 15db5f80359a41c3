/*
 * Holds an integer under a key, edited as a text field next to the edit_string label and parsed
 * back when the editor is validated.
 */
package fr.prineno.rcr.tallatec.model.properties;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IntegerProperty extends CGObjectProperty {
	protected String key;
	protected Integer value;

	protected String edit_string;

	public IntegerProperty(String key, int value, String edit_string) {
		this.key = key;
		this.value = new Integer(value);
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
		// Concatenation turns a null edit_string into the text "null".
		return edit_string + "";
	}

	public void setEditString(String s) {
		this.edit_string = s;
	}

	/**
	 * Editing needs both a label and the inherited permission.
	 */
	public boolean isEditable() {
		if (edit_string != null && super.isEditable())
			return true;
		else
			return false;
	}

	public JComponent createEditorComponent() {
		JTextField textField = new JTextField("" + value);
		JPanel panel = new JPanel();
		panel.add(new JLabel(edit_string));
		panel.add(textField);
		return panel;
	}

	public boolean validComponent(JComponent panel) {
		Component[] c = panel.getComponents();
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof JTextField) {
				// Text such as "42" sets the value to 42; "4x" or an empty field throws, so the
				// method returns false and the previous value stays.
				try {
					value = new Integer((((JTextField) c[i]).getText()));
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;
	}

}
