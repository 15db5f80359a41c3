/*
 * Creates and maintains nesting-type objects (nature 6). New types get "_nt" identifiers and
 * placeholder labels from a per-instance counter. updateCGObject raises that counter past loaded
 * identifiers, and drop advances it when copying an existing type. In-place editing renames a type
 * by rewriting both its label and its displayed text.
 */
package tallatec.model;

import tallatec.ProfileHandler;

/** factory for nesting type managemenent */
public class NestedGraphTypeFactory extends DefaultCGObjectFactory {

    /**
     * Instance field, so each factory instance numbers its own "_nt" sequence independently.
     */
    private int compteur=0;

    /** creates empty instance of a nesting type **/
    public CGObject createCGObject() {
        CGObject cog = new CGObject();
        cog.addProperty(new NatureProperty(6)); // nesting type
        compteur++;
        cog.addProperty(new StringProperty("ID", "_nt"+compteur, "Identifier"));
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "New_nesting_type"+compteur, "displayed text"));
        cog.addProperty(new StringProperty("LABEL", "New_nesting_type"+compteur, "Label"));
        addDisplayProperties(cog);

        return cog;
    }//createCGObject

    protected void addDisplayProperties(CGObject cog) {
        VertexAppearanceProperty vprop = (VertexAppearanceProperty)ProfileHandler.instance().getProperty("display", "display_nesting_type");
        vprop.addPropertiesToVertex(cog);
    }//addDisplayProperties

    public CGObject updateCGObject(CGObject cog) {
        String id = (String)cog.getPropertyValue("ID");
        if (id!=null && id.startsWith("_nt") && (id.length()>3)) {
            try {
                // Example: "_nt12" parses to 12; with compteur at 4 it becomes 12, so the next new
                // type is "_nt13". A non-numeric suffix is caught and ignored.
                int new_num = Integer.parseInt(id.substring(3));
                if (new_num > compteur) compteur = new_num;
            } catch (Exception e) {}
        }//if update id

        addDisplayProperties(cog);
        return cog;
    }//updateCGObject


    /** acceptDropAction and drop methods are implemented */
    public boolean acceptDropAction() {
        return true;
    }//acceptDropAction

    public boolean canDrop(CGObject cog) {
        if (cog.getNature() == 6) {
            return true;
        }
        return false;
    }//canDrop

    public CGObject drop(CGObject cog) {
        if (cog.getNature() == 6) {
            CGObject new_ng = new CGObject();
            // The copy starts from the dropped type's cloneProperties, then gets a fresh
            // identifier and a "Copy_of_" label; its displayed text is not rewritten here.
            new_ng.setProperties(cog.cloneProperties());

            compteur++;
            new_ng.addProperty(new StringProperty("ID", "_nt"+compteur, "Identifier"));
            new_ng.addProperty(new StringProperty("LABEL", "Copy_of_"+cog.getPropertyValue("LABEL"), "Label"));
            return new_ng;
        }//if nature
        return null;
    }//drop

    /** acceptEditInPlace and editInPlace methods are implemented */
    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        // Objects that are not nesting types are refused, as is a value that is blank after
        // trimming.
        if (cog.getNature() != 6) return false;
        if (newValue.trim().length()>0) return true;
        return false;
    }//acceptEditInPlace

    public String editInPlace(CGObject cog, String newValue) {
        if (cog.getNature() == 6 &&
            newValue.trim().length()>0) {
            cog.addProperty(new StringProperty("LABEL", newValue, "Label"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", newValue, "displayed text"));
        }//newValue is valid
        // newValue is returned even when the object was left unchanged.
        return newValue;
    }//editInPlace

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 6 ) return true;
        return false;
    }//canUpdate

}//NestedGraphTypeFactory
