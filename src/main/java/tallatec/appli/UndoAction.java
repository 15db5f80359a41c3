/*
 * Undoes the last edit in the attached editor through that editor's UndoManager. The constructor
 * fills the standard Swing Action keys used by menus and toolbars. updateState enables the action
 * only when an editor is present and its UndoManager can undo, and actionPerformed calls undo on
 * that same manager. undoableEditHappened simply reruns updateState, so the enabled flag follows
 * each new edit.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.undo.UndoManager;

/**
 * Cancel last action
 */
public class UndoAction extends EditorAction {

    // Constants
    protected static final ImageIcon undoIcon =
        new ImageIcon(TallaTecEditor.class.getResource("resources/undo.gif"));
    private static final String ACTION_COMMAND_KEY_UNDO = "undo-command";
    private static final String NAME_UNDO = "Undo";
    private static final String SHORT_DESCRIPTION_UNDO = "Undo";
    private static final String LONG_DESCRIPTION_UNDO = "Cancel last action.";
    private static final int MNEMONIC_KEY_UNDO = KeyEvent.VK_U;

    public UndoAction() {
        // Passing null means the action starts with no editor, so updateState disables it until
        // getEditor returns one.
        this(null);
    }

    public UndoAction(TallaTecEditor attached_ed) {
        super(attached_ed);
        putValue(Action.NAME, NAME_UNDO);
        putValue(Action.SMALL_ICON, undoIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNDO);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_UNDO);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNDO));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNDO);
    }

    /******************************/
    /* To relfect state of action */
    /******************************/
    public void updateState() {
        TallaTecEditor editor = getEditor();
        boolean avail = (editor != null);
        if (avail) {
            UndoManager undoManager =
                editor.getUndoManager();
            // canUndo is false when the undo history is empty, which greys out the menu item and
            // toolbar button.
            setEnabled(undoManager.canUndo());
        } else {
            setEnabled(false);
            // Only the no-editor branch resets NAME to the plain "Undo"; the enabled branch leaves
            // the name unchanged.
            putValue(Action.NAME, NAME_UNDO);
        }
    }

    /*******************/
    /* Abstract method */
    /*******************/
    public void actionPerformed(ActionEvent event) {
       TallaTecEditor editor = getEditor();
       if (editor == null) return ;
       // UndoManager.undo throws CannotUndoException when nothing can be undone, so this call
       // relies on updateState having disabled the action beforehand.
       editor.getUndoManager().undo();
    }

    /**********************************/
    /* To reflect undo event if occur */
    /**********************************/
    public void undoableEditHappened() {
        updateState();
    }
}
