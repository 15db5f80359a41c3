/*
 * Builds nested-graph objects (nature 5) and lets a selection of other objects be grouped into
 * one. createCGObject assembles the identifier, nature, graph, referent and display properties and
 * picks a nesting type from the vocabulary. updateCGObject reapplies display properties to loaded
 * objects and moves the shared static counter past their "_n" numbers, so new identifiers keep
 * rising. canGroup decides whether a selection may be grouped before group is asked for the new
 * container.
 */
package tallatec.model;

import tallatec.ProfileHandler;
import tallatec.appli.EditorManager;

import java.util.Enumeration;
import java.util.Vector;

/** A default factory for creating nested graphs */
public class NestedGraphFactory extends DefaultCGObjectFactory {

    /** canGroup and group methods are implemented */
    public boolean acceptGroupingAction() {
        return true;
    }//acceptGroupingAction


    /**
     * Static, so every instance of this factory draws identifiers from one "_n" sequence.
     */
    private static int num = 0;

    /** creates instance of tallatec.model.CGObject with all properties of a nested graph **/
    public CGObject createCGObject() {
        CGObject cog = new CGObject();

        num ++;
        cog.addProperty(new StringProperty("ID", "_n"+num, "Identifier"));

        cog.addProperty(new NatureProperty(5)); // nested graph
        cog.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
        cog.addProperty(new StringProperty("referent", "*", "Nested graph"));
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));

        addDisplayProperties(cog);

        HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
        Vector roots = hprop.getRoots();

        // Only a single root gives a default type without a choice to make; with zero or several
        // roots the object gets the untyped form built from nature 6, the nesting-type kind.
        if (roots.size() == 1) {
            CGObject nt = (CGObject)roots.elementAt(0);
            cog.addProperty(new TypeProperty(nt, "nesting type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", ""+nt.getPropertyValue("LABEL"), "displayed text"));
        } else {
            cog.addProperty(new TypeProperty(6, "type")); // nesting type
            cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));
        }

        return cog;
    }//createCGObject

    public CGObject updateCGObject(CGObject cog) {
        String id = (String)cog.getPropertyValue("ID");
        // Example: num is 3 and ID "_n7" is loaded, so num becomes 7 and the next created graph is
        // "_n8". An ID such as "_nt5" also passes the prefix test, but "t5" fails to parse and the
        // caught exception leaves num unchanged.
        if (id!=null && id.startsWith("_n") && (id.length()>2)) {
            try {
                int new_num = Integer.parseInt(id.substring(2));
                if (new_num > num) num = new_num;
            } catch (Exception e) {}
        }//if update id

        addDisplayProperties(cog);
        return cog;
    }//updateCGObject

    protected void addDisplayProperties(CGObject cog) {
        cog.addProperty(new BooleanProperty("container", true, null));
        VertexAppearanceProperty vprop = (VertexAppearanceProperty)ProfileHandler.instance().getProperty("display", "display_nesting");
        vprop.addPropertiesToVertex(cog);
    }//addDisplayProperties



    public boolean canGroup(Vector grouped_objects) {
        int nb_nested_graph = 0 ;
        int nb_other = 0;
        for (Enumeration e = grouped_objects.elements() ; e.hasMoreElements() ;) {
            Integer nature = (Integer)((CGObject)e.nextElement()).getPropertyValue("nature");
            switch (nature.intValue()) {
            case 5: nb_nested_graph ++; break; // nested graph
            default: nb_other++; break;
            }
        }//foreach

        // True only when the selection holds at least one object and none of them is itself a
        // nested graph; an empty vector gives false.
        if (nb_other > 0 && nb_nested_graph == 0) return true; //no nested graph
        return false;
    }//canGroup

    public CGObject group(Vector grouped_objects) {
        // The grouped objects are not read here; the caller gets a fresh nested graph.
        CGObject cgo = createCGObject();
        return cgo;
    }//group

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 5) return true;
        return false;
    }//canUpdate
}//NestedGraphFactory
