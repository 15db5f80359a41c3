/*
 * A string property keyed DIMENSION whose value is a module id. It is edited through a combo box
 * of module labels from the current project, where "no module" stands for null.
 */
package fr.prineno.rcr.tallatec.model.properties;

import tallatec.appli.TallatecApplication;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DimensionProperty extends StringProperty {

	public DimensionProperty(String id_module) {
		super("DIMENSION", id_module, "associated module");
	}

	public JComponent createEditorComponent() {
		Vector module_labels = new Vector();
		module_labels.addElement("no module");

		ModuleProperty moduleProp = TallatecApplication
				.getCurrentProjectEnvironment().getModules();
		for (Iterator i = moduleProp.getIterator(); i.hasNext();) {
			CGObject module = (CGObject) i.next();
			module_labels.addElement(module
					.getPropertyValue("LABEL"));
		}

		JComboBox jCombo = new JComboBox(module_labels.toArray());
		if (value != null) {
			// Index 0 is "no module"; each label is looked up back to its module and compared by
			// id, so value m2 with labels no module, A, B, where B has id m2, selects index 2.
			for (int index = 1; index < module_labels.size(); index++) {
				CGObject mod = moduleProp
						.searchByLabel((String) module_labels.elementAt(index));
				if (value.equals(mod.getId())) {
					jCombo.setSelectedIndex(index);
					break;
				}
			}
		} else {
			jCombo.setSelectedIndex(0);
		}

		return jCombo;
	}

	public boolean validComponent(JComponent jCombo) {
		String choice = (String) ((JComboBox) jCombo).getSelectedItem();
		if (choice.equals("no module"))
			value = null;
		else {
			ModuleProperty moduleProp = TallatecApplication
					.getCurrentProjectEnvironment().getModules();
			CGObject mod = moduleProp.searchByLabel(choice);
			// A label that no longer finds a module rejects the choice and keeps the old value.
			if (mod == null)
				return false;
			value = mod.getId();
		}
		return true;
	}

	public JComponent createRendererComponent() {
		// The read-only display shows the stored id, not the module label.
		if (isEditable())
			return createEditorComponent();
		else
			return new JLabel(value == null ? "no module" : (String) value);
	}

}
