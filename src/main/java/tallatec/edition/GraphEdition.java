package tallatec.edition;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;

import fr.prineno.rcr.tallatec.model.CGObject;

/**
 * Provides the basic edition features for a graph.
 */
public abstract class GraphEdition extends Edition implements TallatecEditorListener {

    protected TallatecEditor editor = null;

    /**
     * Creates a new graph edition.
     *
     * @param pEnv        the Environment of the project.
     * @param container   the CGraphSet object that is the container of the object being edited.
     * @param graphObject the CoGraphObject being edited.
     */
    protected GraphEdition(ProjectEnvironment pEnv, CGObject container, CGObject graphObject) {
        // Create the edition
        super(pEnv, container, graphObject);
    }

    /**
     * Create the Editor of the object being edited.
     *
     * @return the Graph Editor.
     */
    public TallatecEditor createEditor() {
        // Registers this edition on the new editor, so content changes set dirty.
        editor = initEditor();
        // Loading the graph is no edit to undo.
        editor.getUndoManager().discardAllEdits();
        editor.addListener(this);
        return editor;
    }

    /**
     * @return the TallatecEditor object associated with the graph being edited.
     */
    public TallatecEditor getEditor() {
        return editor;
    }

    /**
     * @param editor Sets the edition editor.
     */
    public void setEditor(TallatecEditor editor) {
        // Detaches from the previous editor so it stops marking this edition dirty. The new editor
        // is not registered here.
        if (this.editor != null) {
            this.editor.removeTallatecEditorListener(this);
        }
        this.editor = editor;
    }

    protected abstract TallatecEditor initEditor();

    @Override
    public void close() {
        // Safe to call twice. Afterwards getEditor returns null.
        if (editor != null) {
            editor.removeTallatecEditorListener(this);
            editor = null;
        }
    }


    // TallatecEditorListener

    @Override
    public void editorChanged(TallatecEditor editor, boolean selection) {
        // An event from an editor other than the current one detaches this listener from it. The
        // event is still handled below.
        if (this.editor != editor) {
            editor.removeTallatecEditorListener(this);
        }

        // A content change marks the edition dirty; both refresh the actions.
        if (!selection) {
            dirty = true;
        }
        pEnv.updateActions();
    }

}
