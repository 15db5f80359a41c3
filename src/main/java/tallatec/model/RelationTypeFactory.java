/*
 * Creates and maintains relation-type objects (nature 4). A new type gets an "_rt" identifier and
 * a placeholder label from a per-instance counter, plus a signature built from the concept-type
 * hierarchy. updateCGObject raises the counter past loaded identifiers. drop copies an existing
 * type under a new number and a "Copy_of_" label, and in-place editing renames a type.
 */
package tallatec.model;

import tallatec.TallaTecEditor;
import tallatec.ProfileHandler;
import tallatec.appli.EditorManager;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/** tallatec.mode.CGObject factory for relation type */
public class RelationTypeFactory extends DefaultCGObjectFactory {

    /**
     * Per-instance counter; unlike the static relation counter, separate instances number
     * independently.
     */
    private int compteur=0;

    /** creates instance of tallatec.model.CGObject with all properties of a relation type */
    public CGObject createCGObject() {
        CGObject cog = new CGObject();
        cog.addProperty(new NatureProperty(4)); // relation type
        compteur++;
        cog.addProperty(new StringProperty("ID", "_rt"+compteur, "Identifier"));
        // Example: the third type created by one instance is "_rt3", with label and displayed text
        // "New_relation_type3".
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "New_relation_type"+compteur, "displayed text"));
        cog.addProperty(new StringProperty("LABEL", "New_relation_type"+compteur, "Label"));

        HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
        Vector sign = new Vector();
        Vector roots = hprop.getRoots();
        // With no concept-type roots the signature stays empty rather than binary.
        if (roots.size() >= 1) {
            // default binary signature on the first concept type root
            sign.addElement(roots.elementAt(0));
            sign.addElement(roots.elementAt(0));
        }
        cog.addProperty(new SignatureProperty(sign));

        addDisplayProperties(cog);

        return cog;
    }//createCGObject

    protected void addDisplayProperties(CGObject cog) {
        VertexAppearanceProperty vprop = (VertexAppearanceProperty)ProfileHandler.instance().getProperty("display", "display_relation_type");
        vprop.addPropertiesToVertex(cog);
    }//addDisplayProperties

    public CGObject updateCGObject(CGObject cog) {
        String id = (String)cog.getPropertyValue("ID");
        // Example: "_rt20" with compteur at 5 sets compteur to 20, so the next type is "_rt21"; a
        // non-numeric suffix is caught and ignored.
        if (id!=null && id.startsWith("_rt") && (id.length()>3)) {
            try {
                int new_num = Integer.parseInt(id.substring(3));
                if (new_num > compteur) compteur = new_num;
            } catch (Exception e) {}
        }//if update id

        addDisplayProperties(cog);
        addDisplayProperties(cog);
        return cog;
    }//updateCGObject


    // ---------------------------- drop

    /** acceptDropAction and drop methods are implemented */
    public boolean acceptDropAction() {
        return true;
    }//acceptDropAction

    public boolean canDrop(CGObject cog) {
        if (cog.getNature() == 4) return true;
        return false;
    }//canDrop

    public CGObject drop(CGObject cog) {
        if (cog.getNature() == 4) {
            CGObject new_rel = new CGObject();
            // Starts from the dropped type's cloneProperties and then gets a new identifier and
            // label; the displayed text is not renamed to match.
            new_rel.setProperties(cog.cloneProperties());

            compteur++;
            new_rel.addProperty(new StringProperty("ID", "_rt"+compteur, "Identifier"));
            new_rel.addProperty(new StringProperty("LABEL", "Copy_of_"+cog.getPropertyValue("LABEL"), "Label"));
            return new_rel;
        }//if nature
        return null;
    }//drop


    // ---------------------- edition in place

    /** acceptEditInPlace and editInPlace methods are implemented */
    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        // Only relation types are accepted, and only with a value that is non-blank after
        // trimming.
        if (cog.getNature() != 4) return false;
        if (newValue.trim().length()>0) return true;
        return false;
    }//acceptEditInPlace

    public String editInPlace(CGObject cog, String newValue) {
        if (cog.getNature() == 4 &&
            newValue.trim().length()>0) {
            // Label and displayed text are both set to the raw new value, not the trimmed one.
            cog.addProperty(new StringProperty("LABEL", newValue, "Label"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", newValue, "displayed text"));
        }//newValue is valid
        return newValue;
    }//editInPlace


    //------------------------------------------------------------------- ajout par les menus

    /** acceptInsertAction() returns true */
    public boolean acceptInsertAction() {
        return true;
    }//acceptInsertAction
    /**
     * Menu text and icon for inserting a relation type; the icon image is loaded once, when the
     * class initialises, from resources/relation_type.png relative to TallaTecEditor.
     */
    public String getInsertString() {return "Insert relation type";}
    public Image getInsertIcon() {
            return insertRelationTypeIcon.getImage();
    }//getInsertIcon


    //---------------------------------------------------------------------- edition a l'aide d'un dialogue

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 4 ) return true;
        return false;
    }//canUpdate

//-----------------------------------------------------------------------
    private static final ImageIcon insertRelationTypeIcon =
            new ImageIcon(TallaTecEditor.class.getResource("resources/relation_type.png"));
}//RelationTypeFactory
