package fr.prineno.rcr.tallatec.model.properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * This class represents the shape of a vertex.<br>
 * <br>
 * E.g: rectangle, oval.
 * 
 */
public class VertexShapeProperty extends StringProperty {
  protected String key;
  protected String edit_string;

  // all available shapes definitions
  protected static String shapes[] = { "rectangle", "oval" };

  /**
   * Constructor
   * 
   * @param name
   *                The name of the property
   * @param value
   *                The string that represents the shape.
   */
  public VertexShapeProperty(String name, String value) {
    super(name, value, "Vertex shape's property");
  }

  public VertexShapeProperty(String value) {
    this("vertex_shape", value);
  }

  /**
   *
   * @return
   */
  public JComponent createEditorComponent() {
    int selected = 0;
    // We create a JComboBox ////////////////////////////////////////////////////
    JComboBox jCombo = new JComboBox(shapes);

    // The match ignores case. A null or unknown value leaves the combo box on its first item,
    // "rectangle".
    if (value != null) {
      for (selected = 0; selected < shapes.length; selected++) {
        if (value.equalsIgnoreCase(shapes[selected])) {
          jCombo.setSelectedIndex(selected);
          break;
        }
      }
    }
    return jCombo;
  }

  /**
   *
   * @param jCombo
   * @return
   */
  public boolean validComponent(JComponent jCombo) {
    int i = 0;

    // here we receive a JComboBox
    String choice = (String) ((JComboBox) jCombo).getSelectedItem();
    for (i = 0; i < shapes.length; i++) {
      if (choice.equalsIgnoreCase(shapes[i])) {
        // The stored value takes the spelling from the shapes list, so after this the value
        // matches a shape exactly.
        value = choice;
        return true;
      }
    }
    return false;
  }

  /**
   *
   * @return
   */
  public JComponent createRendererComponent() {
    // The renderer is an editor combo box too, so the shape always shows as a selectable list.
    return createEditorComponent();
  }
}
