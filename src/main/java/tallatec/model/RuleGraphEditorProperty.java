/*
 * Option property whose verify accepts every value and whose editor is only a placeholder panel
 * holding a "coming soon" label.
 */
package tallatec.model;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RuleGraphEditorProperty extends CGOptionProperty {

    public RuleGraphEditorProperty(String name, Hashtable values, String edit_string) {
        super(name, values, edit_string);
    }//constructor


    protected boolean verify() {
      return true;
    }//verify

    public JComponent createEditorComponent() {
        JPanel panel = new JPanel();
        panel.add(new JLabel("coming soon"));
        return panel;
    }//createEditorComponents

    protected String key;
}//RuleGraphEditorProperty
