package tallatec.model;

import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * A group of named options kept in one table under a single key, with the section title as its
 * label.
 */
public class CGOptionProperty extends CGObjectProperty {

	protected String key; 
	// the hashtable of the edited options
	protected Hashtable values;
	protected String section_title;
	
	// the options hashtable could be null
	public CGOptionProperty(String key, Hashtable values, String section_title) {
		super();
		// A null table becomes an empty one, so subclasses can call values.get right after
		// super().
		if (values == null) this.values = new Hashtable();
    else this.values = values;
		this.key = key;
		this.section_title = section_title;
	}

	// renders with the editor component
	public JComponent createRendererComponent() {
    // The read-only view reuses the editor component.
    return (JComponent)createEditorComponent();
	}

	public Object getValue() {
		// The live option table, not a copy; changes made through it are kept.
		return values;
	}
	

	protected boolean verify() {
		return true;
	}

	public String getKey() {
		return key;
	}

	/**
   * Returns the section title of the options.
	 */
	public String getEditString() {
		return section_title;
	}
	public boolean expanded() {
		return false;
	}
}
