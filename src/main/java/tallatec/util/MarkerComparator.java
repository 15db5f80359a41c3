/*
 * Orders CGObjects by their LABEL strings, ignoring case; both labels must be non-null or
 * comparison throws.
 */
package tallatec.util;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Comparator;

public class MarkerComparator implements Comparator<CGObject> {
    public int compare(CGObject m1, CGObject m2) {
        return ((String)m1.getPropertyValue("LABEL")).compareToIgnoreCase(
                (String)m2.getPropertyValue("LABEL"));
    }
}
