/*
 * Swing action that asks the editor it resolves to, the attached one or else the focused one, to
 * select all of its objects, and is enabled only while such an editor exists.
 */
package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * This <code>SelectAllAction</code> selects every object of the current
 * editor.
 */
public class SelectAllAction extends EditorAction {

    /**
     * These constants are only read by the constructor, which stores them under the standard
     * Action keys for menus and toolbars.
     */
    private static final String ACTION_COMMAND_KEY_SELECT_ALL = "select-all-command";
    private static final String NAME_SELECT_ALL = "Select all";
    private static final String SHORT_DESCRIPTION_SELECT_ALL = "Select all";
    private static final String LONG_DESCRIPTION_SELECT_ALL = "Select every object of the current editor.";
    private static final int MNEMONIC_KEY_SELECT_ALL = KeyEvent.VK_A;

    /**
     * Instanciate this action, acting on the focused editor
     */
    public SelectAllAction(ProjectEnvironment pEnv) {
        super(pEnv);
        this.putValue(Action.NAME, NAME_SELECT_ALL);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SELECT_ALL);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SELECT_ALL);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SELECT_ALL));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SELECT_ALL);
    }

    /**
     * Enabled when there is an editor
     */
    @Override
    public void updateState() {
        // This constructor attaches no editor, so getEditor falls back to the focused editor and
        // enablement follows focus; it is recomputed only when updateState is called.
        this.setEnabled(this.getEditor() != null);
    }

    /**
     * Selects all the objects of the editor
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        TallatecEditor editor = this.getEditor();
        // The enabled state may be stale when the event arrives, so a null editor just makes the
        // action do nothing.
        if (editor != null)
            editor.selectAll();
    }
}
