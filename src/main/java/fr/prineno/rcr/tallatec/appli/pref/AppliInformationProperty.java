package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * Application settings read from the option table. Missing keys fall back to permissive defaults.
 */
public class AppliInformationProperty extends CGOptionProperty {

    public AppliInformationProperty(String name, String edit_string) {
        this(name, null, edit_string);
    }

    public AppliInformationProperty(String name, Hashtable values, String edit_string) {
        super(name, values, edit_string);
    }

    public String getAppliName() {
        // Null when the key is absent.
        return (String) values.get("appli_name");
    }

    public String getAppliVersion() {
        return (String) values.get("appli_version");
    }

    /**
     * Tests if the application allows to define the nesting relation
     *
     * @return true if allowed, false otherwise
     */
    public boolean nestingAllowed() {
        // A missing key means allowed. Any other value disables unless it equals "true" ignoring
        // case: "TRUE" allows, "yes" or "" forbids. The other *Allowed methods follow the same
        // rule.
        String b = (String) values.get("nesting_allowed");
        if (b != null && !b.equalsIgnoreCase("true")) {
            return false;
        }
        return true;
    }

    /**
     * returns the string value of the property "default_lang"
     *
     * @return "en" if nothing specified
     */
    public String getDefaultLanguage() {
        String lang = (String) values.get("default_lang");
        // Also returns any value present, including an empty string.
        return (lang == null) ? "en" : lang;
    }

    /**
     * Tests if the application allows to define modules in the rules base
     *
     * @return true if allowed, false otherwise
     */
    public boolean moduleAllowed() {
        String b = (String) values.get("module_allowed");
        if (b != null && !b.equalsIgnoreCase("true")) {
            return false;
        }
        return true;
    }

    /**
     * Tests if the application allows to define negative constraint
     *
     * @return true if allowed, false otherwise
     */
    public boolean negativeConstraintAllowed() {
        String b = (String) values.get("negative_constraint_allowed");
        if (b != null && !b.equalsIgnoreCase("true")) {
            return false;
        }
        return true;
    }

    /**
     * Tests if the application allows to view a graphical representation
     */
    public boolean graphEditionAllowed() {
        String b = (String) values.get("graph_allowed");
        if (b != null && !b.equalsIgnoreCase("true")) {
            return false;
        }
        return true;
    }

    /**
     * Tests if the application allows the definition of individual concepts
     */
    public boolean individualAllowed() {
        String b = (String) values.get("individual_allowed");
        if (b != null && !b.equalsIgnoreCase("true")) {
            return false;
        }
        return true;
    }
}
