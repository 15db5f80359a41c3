/*
 * Keeps a project's modules in two caller-supplied maps keyed by id and by label, and creates new
 * modules with generated ids. The constructor scans the existing ids once to find the highest
 * "_mod" number, and createModule counts up from there so each new id follows it. Lookups go
 * straight to the maps; asking to create a label that already exists returns the existing module
 * instead of creating another.
 */
package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * ModuleProperty holds the modules (CGObjects) of a project, indexed both
 * by id and by label, and creates new modules with unique ids.
 * The ModuleProperty is not editable.
 */
public class ModuleProperty extends CGObjectProperty {

    protected String key;
    /**
     * Highest numeric suffix seen among "_modN" ids; createModule increments it before use.
     */
    protected int num_max_id = 0;
    protected Map modulesById = null;
    protected Map modulesByLabel = null;

    public ModuleProperty(String key,             	// key principal associe a la propriete
            Map modulesById, Map modulesByLabel) {
        super();
        this.modulesById = modulesById;
        this.modulesByLabel = modulesByLabel;
        this.key = key;
        // find the highest existing "_modN" number so that new module ids stay unique

        Iterator i = modulesById.keySet().iterator();
        String idmodule = null;
        int new_num;
        while (i.hasNext()) {
            idmodule = (String) i.next();
            // The length check skips a bare "_mod", which has no digits after it.
            if ((idmodule.startsWith("_mod")) && (idmodule.length() > 4)) {
                try {
                    // For example, ids "_mod3", "_mod12" and "_modX" leave num_max_id at 12, and
                    // the next created module gets "_mod13".
                    new_num = Integer.parseInt(idmodule.substring(4));
                    if (new_num > num_max_id) {
                        num_max_id = new_num;
                    }
                }
                catch (Exception e) {
                }
            }
        }
    }

    public Object getValue() {
        return modulesByLabel.size() + " modules (" + modulesById.size() + " by id)";
    }

    public String getKey() {
        return key;
    }

    protected boolean verify() {
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public JComponent createRendererComponent() {
        return null;
    }

    public String getEditString() {
        return "modules";
    }

    public Iterator getIterator() {
        // Iterates the id-indexed map, unlike the label lookup used by createModule.
        return modulesById.values().iterator();
    }

    public CGObject searchByLabel(String id) {
        return (CGObject) modulesByLabel.get(id);
    }

    public CGObject searchById(String id) {
        return (CGObject) modulesById.get(id);
    }

    public CGObject createModule(String label) {
        // Labels are unique here: an existing module with this label is returned unchanged.
        CGObject module = this.searchByLabel(label);
        if (module == null) {
            module = new CGObject();
            String id = "_mod" + (++num_max_id);
            module.addProperty(new StringProperty("ID", id, null));	// id
            module.addProperty(new StringProperty("LABEL", label, "label"));	// label
            module.addProperty(new NatureProperty(18));	// module = 18
            // Each new module starts with three empty type lists, one each for concept, relation
            // and nesting types.
            module.addProperty(new TypeListProperty("CONCEPT_TYPE", new Hashtable()));
            module.addProperty(new TypeListProperty("RELATION_TYPE", new Hashtable()));
            module.addProperty(new TypeListProperty("NESTING_TYPE", new Hashtable()));
            this.modulesById.put(id, module);
            this.modulesByLabel.put(label, module);
        }
        return module;
    }
}
