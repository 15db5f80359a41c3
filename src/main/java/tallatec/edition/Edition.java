package tallatec.edition;

import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;

/**
 * Represents an object being edited.
 */

public abstract class Edition {

    protected ProjectEnvironment pEnv;

    protected CGObject container;

    /**
     * Starts false; EditionManager saves an edition only while this is true, except hierarchy
     * editions, which are saved on every close.
     */
    protected boolean dirty = false;

    protected CGObject editedObject;

    /**
     * Creates a new Edition of an CGObject (editedObject), which is contained in a
     * CoG Object (container).
     */
    protected Edition(ProjectEnvironment pEnv, CGObject container, CGObject editedObject) {
        // Set the Knowledge Base associated to this editor
        this.pEnv = pEnv;
        // Set the CoGraph Object container of the graph being edited
        this.container = container;
        // Set the CGObject being edited
        this.editedObject = editedObject;
    }

    /**
     * Callers treat any exception as a failed save: closing the window is cancelled, and
     * saveEditions stops and rethrows.
     */
    public abstract void save() throws Exception;

    public abstract void close();

    // GETTERS/SETTERS

    /**
     * @return the CoGraphObject containing the graph being edited or the Graph Hierarchy.
     */
    public CGObject getContainer() {
        return container;
    }

    /**
     * @param container The CoGraphObject containing the graph being edited or Graph Hierarchy.
     */
    public void setContainer(CGObject container) {
        this.container = container;
    }

    /**
     * @return true if this editor is dirty, false otherwise.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets the dirty state of the graph editor.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public CGObject getEditedObject() {
        return editedObject;
    }
}
