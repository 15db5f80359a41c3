/*
 * Creates relation objects (nature 3) and handles the editor's actions on them: menu insertion,
 * dropping a relation or a relation type, and in-place retyping. New relations take the first root
 * of the relation-type hierarchy as their type. They get "_r" identifiers from a static counter
 * shared by every instance, including subclasses that inherit these methods. updateCGObject raises
 * that counter past loaded identifiers. Styling goes through addDisplayProperties, which
 * subclasses may override.
 */
package tallatec.model;

import tallatec.TallaTecEditor;
import tallatec.ProfileHandler;
import tallatec.appli.EditorManager;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/** tallatec.mode.CGObject factory for relation */
public class RelationFactory extends DefaultCGObjectFactory {

    /**
     * Private static, so this class and subclasses such as RelationRuleFactory share one "_r"
     * sequence.
     */
    private static int num=0;
    /** creates instance of tallatec.model.CGObject with all properties of a relation */
    public CGObject createCGObject() {
        CGObject cog = new CGObject();
        cog.addProperty(new NatureProperty(3)); // relation
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "relation", null));

        // Called through the overridable hook, so a subclass's styling applies to new relations
        // too.
        addDisplayProperties(cog);

        num ++;
        cog.addProperty(new StringProperty("ID", "_r"+num, "Identifier"));

        HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
        Vector roots = hprop.getRoots();
        // Any non-empty root list gives a default type, its first element; with no roots the
        // untyped form built from nature 4 is used.
        if (roots.size() >= 1) {
            CGObject rt = (CGObject)roots.elementAt(0);
            cog.addProperty(new TypeProperty(rt, "relation type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", ""+rt.getPropertyValue("LABEL"), "displayed text"));
        } else {
            cog.addProperty(new TypeProperty(4, "type")); // relation type
            cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped_relation", "displayed text"));
        }

        return cog;
    }//createCGObject

    public CGObject updateCGObject(CGObject cog) {
        String id = (String)cog.getPropertyValue("ID");
        // Example: ID "_r9" with num at 2 sets num to 9. "_rt3" also starts with "_r", but "t3"
        // fails to parse and num is left unchanged.
        if (id!=null && id.startsWith("_r") && (id.length()>2)) {
            try {
                int new_num = Integer.parseInt(id.substring(2));
                if (new_num > num) num = new_num;
            } catch (Exception e) {}
        }//if update id

        addDisplayProperties(cog);

        return cog;
    }//updateCGObject

    protected void addDisplayProperties(CGObject cog) {
        VertexAppearanceProperty vprop = (VertexAppearanceProperty)ProfileHandler.instance().getProperty("display", "display_relation");
        vprop.addPropertiesToVertex(cog);
    }//addDisplayProperties

    // ---------------------------- drop

    /** acceptDropAction and drop methods are implemented */
    public boolean acceptDropAction() {
        return true;
    }//acceptDropAction

    public boolean canDrop(CGObject cog) {
        if ((cog.getNature() == 4) ||
            (cog.getNature()== 3) ) return true;
        return false;
    }//canDrop

    public CGObject drop(CGObject cog) {
        // Dropping a relation copies its properties under a new identifier: with num at 4 the copy
        // becomes "_r5".
        if (cog.getNature()== 3) {
            CGObject new_rel = new CGObject();
            new_rel.setProperties(cog.cloneProperties());

            num++;
            new_rel.addProperty(new StringProperty("ID", "_r"+num, "Identifier"));
            return new_rel;
        }//if nature relation

        if (cog.getNature() == 4) {
            // Dropping a relation type builds a new relation through createCGObject, which uses up
            // one number itself. The new relation is then typed with the dropped type and shows
            // that type's label.
            CGObject clone = createCGObject();
            clone.addProperty(new TypeProperty(cog, "relation type"));
            clone.addProperty(new StringProperty("DISPLAY_TEXT", ""+cog.getPropertyValue("LABEL"), "displayed text"));
            return clone;
        }
        return null;
    }//drop

    // -------------------------------- editionInPlace

    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        if (cog.getNature() == 3) {
            if (newValue.trim().length()>0) return true;
        }
        return false;
    }//acceptEditInPlace

    public String editInPlace(CGObject cog, String newValue) {
        if ((cog.getNature() == 3) && (newValue.trim().length()>0)) {
            HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
            String s = (String)newValue;
            // The typed text must match a label in the relation-type hierarchy; if none matches,
            // the current displayed text is returned and the relation is not touched.
            CGObject rt = hprop.searchByLabel(s);
            if (rt == null) return (String)cog.getPropertyValue("DISPLAY_TEXT");
            // The displayed text comes from the found type's own label rather than from the typed
            // string.
            s = (String)rt.getPropertyValue("LABEL");

            cog.addProperty(new TypeProperty(rt, "type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));
        }//valid 
         // On success the typed string, not the stored label, is returned.
         return newValue;
    }//editInPlace


   //------------------------------------------------------------------- ajout par les menus

    /** acceptInsertAction() returns true */
    public boolean acceptInsertAction() {
        return true;
    }//acceptInsertAction
    /**
     * Menu text and icon for inserting a relation; the icon image is read once, when the class
     * initialises.
     */
    public String getInsertString() {return "Insert relation";}
    public Image getInsertIcon() {
            return insertRelationIcon.getImage();
    }//getInsertIcon



    //---------------------------------------------------------------------- edition a l'aide d'un dialogue

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 3 ) return true;
        return false;
    }//canUpdate


    /**
     * The icon is loaded once with the class, from resources relative to the TallaTecEditor class.
     */
    private static final ImageIcon insertRelationIcon =
                new ImageIcon(TallaTecEditor.class.getResource("resources/relation.png"));
}//RelationFactory
