/*
 * Holds three edit permissions, for vocabulary, facts and rules: they are read as text from the
 * option table at construction, shown as check boxes, and written back on verification. A missing
 * entry counts as allowed, and any text other than "true", ignoring case, counts as forbidden. The
 * check boxes exist only once createEditorComponent has run; until then verify leaves the flags
 * and the table untouched, and the accessors report the values parsed at construction. The section
 * is shown expanded.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.util.VerticalFlowLayout;

import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditorPermissionsProperty extends CGOptionProperty {

    protected String key;
    protected boolean voc_modif = true;
    protected boolean fact_modif = true;
    protected boolean rule_modif = true;
    protected JCheckBox checkBoxVocModif = null;
    protected JCheckBox checkBoxFactModif = null;
    protected JCheckBox checkBoxRuleModif = null;

    public EditorPermissionsProperty(String name,
            Hashtable values,
            String edit_string) {
        super(name, values, edit_string);
        // Reads through this.values, the table the superclass filled, which is a new empty one
        // when null was passed; for example "FALSE" gives false, and an absent entry gives true.
        String svoc_modif = (String) this.values.get("modify_vocabulary");
        if (svoc_modif == null) {
            svoc_modif = "true";
        }
        voc_modif = svoc_modif.equalsIgnoreCase("true");

        String sfact_modif = (String) this.values.get("modify_facts");
        if (sfact_modif == null) {
            sfact_modif = "true";
        }
        fact_modif = sfact_modif.equalsIgnoreCase("true");

        String srule_modif = (String) this.values.get("modify_rules");
        if (srule_modif == null) {
            srule_modif = "true";
        }
        rule_modif = srule_modif.equalsIgnoreCase("true");

    }

    /**
     * Copies each check box state into its flag and stores it in the table as a Boolean under the
     * same key the constructor read; a box that was never created is skipped.
     */
    protected boolean verify() {
        if (checkBoxVocModif != null) {
            voc_modif = checkBoxVocModif.isSelected();
            values.put("modify_vocabulary", new Boolean(voc_modif));
        }
        if (checkBoxFactModif != null) {
            fact_modif = checkBoxFactModif.isSelected();
            values.put("modify_facts", new Boolean(fact_modif));
        }
        if (checkBoxRuleModif != null) {
            rule_modif = checkBoxRuleModif.isSelected();
            values.put("modify_rules", new Boolean(rule_modif));
        }
        return true;
    }

    public boolean validComponent(JComponent c) {
        return true;
    }

    public JComponent createEditorComponent() {

        Font font = new Font("SansSerif", Font.PLAIN, 11);
        JPanel panel = new JPanel();
        VerticalFlowLayout vlayout = new VerticalFlowLayout();
        vlayout.setVgap(1);
        panel.setLayout(vlayout);

        // Each call replaces the check boxes that verify reads, so only the choices made in the
        // latest component are saved.
        checkBoxVocModif = new JCheckBox("allow vocabulary edition", voc_modif);
        checkBoxVocModif.setFont(font);

        checkBoxFactModif = new JCheckBox("allow to edit facts graphs", fact_modif);
        checkBoxFactModif.setFont(font);

        checkBoxRuleModif = new JCheckBox("allow to edit rules and constraints", rule_modif);
        checkBoxRuleModif.setFont(font);

        panel.add(checkBoxVocModif);
        panel.add(checkBoxFactModif);
        panel.add(checkBoxRuleModif);
        return panel;
    }

    public boolean allowChangeVocabulary() {
        return voc_modif;
    }

    public boolean allowChangeFacts() {
        return fact_modif;
    }

    public boolean allowChangeRules() {
        return rule_modif;
    }

    public boolean expanded() {
        return true;
    }
}
