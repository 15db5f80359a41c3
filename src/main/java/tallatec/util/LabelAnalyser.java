package tallatec.util;

import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.util.ArrayList;

/**
 * Reads the types of an edited label such as "Type1, Type2 : marker": the type labels
 * come before the colon, separated by commas.
 */
public class LabelAnalyser {

    /**
     * Returns the part of a concept label that names its types, "Type1, Type2" for
     * "Type1, Type2 : marker". A label with no colon after its first character is all types.
     */
    public static String getTypesStringForConcepts(String label) {
        String s = label.trim();
        // The check is > 0, not >= 0. A label that starts with a colon, as ":x", stays whole and
        // counts as all types. "Person : Paul" gives "Person".
        if (s.indexOf(':') > 0)
            s = s.substring(0, s.indexOf(':'));
        return s.trim();
    }

    /**
     * Looks up each comma separated type label in the main hierarchy, then in the local one.
     * Unknown labels are skipped.
     * @return the type of the found types, or null if none is found
     */
    public static TypeProperty getType(ProjectEnvironment pEnv, String types, HierarchyProperty hprop,
            HierarchyProperty localhprop) {
        ArrayList<CGObject> found = new ArrayList<CGObject>();
        String[] labels = types.split(",");
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i].trim();
            // Empty pieces, as from "A,,B" or a trailing comma, are skipped.
            if (label.length() == 0)
                continue;
            // The main hierarchy is searched first, so a label known in both hierarchies resolves
            // to the main one.
            CGObject type = hprop.searchByLabel(label);
            if (type == null)
                type = localhprop.searchByLabel(label);
            if (type != null)
                found.add(type);
        }
        if (found.size() == 0)
            return null;
        // Duplicates are kept: "A, A" puts the same type in twice.
        return new TypeProperty(found, "type");
    }
}
