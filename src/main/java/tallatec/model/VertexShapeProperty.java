/*
 * A string property limited to the names in shapes and edited through a combo box. validComponent
 * stores the combo's choice as the value only if it matches a listed name, ignoring case.
 */
package tallatec.model;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class VertexShapeProperty extends StringProperty {

   protected String key;
   protected String edit_string;

   protected static String [] shapes={"rectangle","oval"};

  public VertexShapeProperty (String name, String value)
  {super(name, value,"Vertex shape's property");

  }

   public VertexShapeProperty (String value)
  { this("vertex_shape",value);
  }

 public JComponent createEditorComponent ()
  {

   JComboBox jCombo= new JComboBox(shapes);
   // A null value, or one matching no name, leaves the combo on its first entry, "rectangle".
   if (value!=null)
   {for (int i=0; i<shapes.length; i++)
      if (value.equalsIgnoreCase(shapes[i]))
      {jCombo.setSelectedIndex(i);
       return jCombo;
      }
   }
  return jCombo;
}

public boolean validComponent(JComponent jCombo)
 {String choice= (String)((JComboBox)jCombo).getSelectedItem();
  for (int i=0; i<shapes.length; i++)
      if (choice.equalsIgnoreCase(shapes[i]))
      {
        value= choice;
        return true;
      }
   return false;
}

 /**
  * The renderer is a fresh combo box built the same way as the editor.
  */
 public JComponent createRendererComponent ()
  {
   return createEditorComponent();
  }

}
