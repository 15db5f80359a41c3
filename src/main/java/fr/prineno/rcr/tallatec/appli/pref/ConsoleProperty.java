/*
 * Console option section built on the shared option table. Its editor is a panel holding only a
 * fixed label, verification always accepts, and this class neither reads nor writes any table
 * entry.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConsoleProperty extends CGOptionProperty {

    protected String key;

    public ConsoleProperty(String name,
            Hashtable values,
            String edit_string) {

        super(name, values, edit_string);
    }

    protected boolean verify() {
        return true;
    }

    public JComponent createEditorComponent() {

        JPanel panel = new JPanel();
        panel.add(new JLabel("coming soon"));
        return panel;
    }
}
