package tallatec.editor;

/**
 * editorChanged receives selection=true from selectionGraphChanged and false from graphChanged.
 */
public interface TallatecEditorListener extends java.util.EventListener {
    /**
     * Invoked after a change happened in an editor component .
     */
    public void editorChanged(TallatecEditor editor, boolean selection);
}
