/*
 * Holds one option section as a key, a section title and a table of named values that subclasses
 * read and update. A null table is replaced by an empty one, so the table is not null after
 * construction. The renderer reuses the editor component, and verification accepts everything by
 * default.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import java.util.Hashtable;

import javax.swing.JComponent;

public class CGOptionProperty extends CGObjectProperty {

    protected String key;
    protected String section_title;
    protected Hashtable values;

    public CGOptionProperty(String key,
            Hashtable values,
            String section_title) {

        if (values == null) {
            this.values = new Hashtable();
        } else {
            this.values = values;
        }
        this.key = key;
        this.section_title = section_title;
    }

    public JComponent createRendererComponent() {
        return createEditorComponent();
    }

    public Object getValue() {
        return values;
    }

    public String getKey() {
        return key;
    }

    public String getEditString() {
        return section_title;
    }

    public boolean expanded() {
        return false;
    }

    protected boolean verify() {
        return true;
    }
}
