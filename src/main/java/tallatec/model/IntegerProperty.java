/*
 * Holds one integer under a key and lets the user edit it through a panel of a label and a text
 * field, where validComponent parses the field's text back into value.
 */
package tallatec.model;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IntegerProperty extends CGObjectProperty {
  protected String key;
  protected Integer value;
  protected String edit_string;

  public IntegerProperty(String key,int value,String edit_string) {
    this.key = key;
    this.value = new Integer(value);
    this.edit_string = edit_string;
  }

  public Object getValue() { return(value); }
  protected boolean verify() { return(true); }
  public String getKey() { return(key); }
  /**
   * Appending "" yields the text "null" when no label is set.
   */
  public String getEditString(){ return(edit_string+""); }
  public void setEditString(String s) { edit_string = s; }

  /**
   * Editable only when a label text is set and the superclass also allows editing.
   */
  public boolean isEditable() {
    if (edit_string != null && super.isEditable())
      return(true);
    else return(false);
  }

  public JComponent createComponent() {
    JTextField textField = new JTextField(value+"");
    JPanel panel = new JPanel();
    panel.add(new JLabel(edit_string));
    panel.add(textField);
    return(panel);
  }

  /**
   * Each text field found is parsed in turn; text that is not an integer, such as "12a", returns
   * false and leaves value unchanged, while a panel with no text field returns true and leaves
   * value unchanged.
   */
  public boolean validComponent(JComponent panel) {
    Component[] components = panel.getComponents();
    for (int i=0;i<components.length;i++)
      if (components[i] instanceof JTextField)
        try { value = new Integer(((JTextField)components[i]).getText()); }
        catch (Exception e) { return(false); }
    return(true);
  }
}
