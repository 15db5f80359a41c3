/*
 * Reads five on/off options from the inherited values table, where each is stored as text and is
 * on only when it equals "true" in any case. The console, preference-edition and restriction flags
 * default to off and the prototype and pattern options default to on. createEditorComponent shows
 * the first three as checkboxes seeded from those fields, and verify later copies their selected
 * states back into the fields and into values. The getters expose the fields, turning the two
 * "forbidden" flags into "allow" answers.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.util.VerticalFlowLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * preference panel where permissions of tools can be modified
 * 
 */
public class ToolsPermissionsProperty extends CGOptionProperty {

    protected String key;

    // if true ; the use of the console is forbidden
    protected boolean console_forbidden = false;

    // if true ; the edition of the preferences is forbidden
    protected boolean profile_forbidden = false;

    // if true ; only the "appearance" section is available
    // of the preferences panel
    protected boolean profile_restricted = false;

    // value of the "use_prototype" option (true by default)
    protected boolean use_prototype = true;

    // value of the "use_patterns" option (true by default)
    protected boolean use_patterns = true;

    // Display components
    protected JCheckBox checkBoxForbidConsole = null;

    protected JCheckBox checkBoxForbidProfile = null;

    protected JCheckBox checkBoxRestrictProfile = null;

    /**
     * constructor
     */
    public ToolsPermissionsProperty(String name, Hashtable values,
            String edit_string) {
        // The reads below go through this.values, the inherited table, rather than the values
        // parameter.
        super(name, values, edit_string);
        String sconsole_forbidden = (String) this.values
                .get("console_forbidden");
        // A missing key counts as "false", so the console stays allowed unless the table says
        // "true"; any other text, such as "yes", also reads as false.
        if (sconsole_forbidden == null) {
            sconsole_forbidden = "false";
        }
        console_forbidden = sconsole_forbidden.equalsIgnoreCase("true");

        String sprofile_forbidden = (String) this.values.get("profile_forbidden");
        if (sprofile_forbidden == null) {
            sprofile_forbidden = "false";
        }
        profile_forbidden = sprofile_forbidden.equalsIgnoreCase("true");

        String sprofile_restricted = (String) this.values.get("profile_restricted");
        if (sprofile_restricted == null) {
            sprofile_restricted = "false";
        }
        profile_restricted = sprofile_restricted.equalsIgnoreCase("true");

        // Unlike the three permission flags, these two options default to true when absent, yet
        // any stored text other than "true" (for example "no" or "1") turns them off.
        String use_proto = (String) this.values.get("use_prototype");
        if (use_proto == null) {
            use_proto = "true";
        }
        use_prototype = use_proto.equalsIgnoreCase("true");

        String use_patt = (String) this.values.get("use_patterns");
        if (use_patt == null) {
            use_patt = "true";
        }
        use_patterns = use_patt.equalsIgnoreCase("true");
    }

    /******************* implementation of CGOptionProperty methods **********/

    /**
     * verifies values corectness and updates class fields. No verifications are
     * done
     * 
     * @return true (always)
     */
    protected boolean verify() {
        // Each checkbox stays null until createEditorComponent has run, so calling verify before
        // the editor exists leaves both the fields and the table unchanged.
        if (checkBoxForbidConsole != null) {
            console_forbidden = checkBoxForbidConsole.isSelected();
            // The table now holds a Boolean object under this key rather than the text form read
            // at construction.
            values.put("console_forbidden", new Boolean(console_forbidden));
        }
        if (checkBoxForbidProfile != null) {
            profile_forbidden = checkBoxForbidProfile.isSelected();
            values.put("profile_forbidden", new Boolean(profile_forbidden));
        }
        if (checkBoxRestrictProfile != null) {
            profile_restricted = checkBoxRestrictProfile.isSelected();
            values.put("profile_restricted",
                    new Boolean(profile_restricted));
        }
        return true;
    }

    /**
     * create an component allowing to modify the property
     * 
     * @return the component
     */
    public JComponent createEditorComponent() {
        Font font = new Font("SansSerif", Font.PLAIN, 11);
        JPanel panel = new JPanel();
        VerticalFlowLayout vlayout = new VerticalFlowLayout();
        vlayout.setVgap(1);
        panel.setLayout(vlayout);
        checkBoxForbidConsole = new JCheckBox("forbid use of console",
                console_forbidden);
        checkBoxForbidConsole.setFont(font);
        checkBoxForbidProfile = new JCheckBox(
                "forbid preferences edition", profile_forbidden);
        checkBoxForbidProfile.setFont(font);
        // Selecting "forbid" disables the restrict checkbox and clearing it re-enables it; the
        // restrict box keeps its selected state either way. The listener reads
        // checkBoxRestrictProfile, which is assigned below, but it only runs on a user click after
        // this method has returned.
        checkBoxForbidProfile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkBoxRestrictProfile
                        .setEnabled(!checkBoxForbidProfile.isSelected());
            }
        });
        checkBoxRestrictProfile = new JCheckBox(
                "restrict preferences edition (only appearance section "
                        + "available)", profile_restricted);
        checkBoxRestrictProfile.setFont(font);
        // Applies the listener's rule to the starting value, so a forbidden profile opens with the
        // restrict box already greyed out.
        checkBoxRestrictProfile.setEnabled(!profile_forbidden);
        panel.add(checkBoxForbidConsole);
        panel.add(checkBoxForbidProfile);
        panel.add(checkBoxRestrictProfile);
        return panel;
    }

    /*********************** getters *********************************/

    public boolean allowConsole() {
        // True unless console_forbidden was loaded as "true" or last saved from a selected
        // checkbox.
        return (!console_forbidden);
    }

    public boolean allowPreferencesEdition() {
        return (!profile_forbidden);
    }

    /**
     * This flag is independent of profile_forbidden, so both may be true at once, because verify
     * saves the restrict box even while it is disabled.
     */
    public boolean allowRestrictedPrefEdition() {
        return profile_restricted;
    }
}
