package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.undo.UndoManager;

/**
 * This <code>UndoAction</code> allows the user to undo modification to the 
 * current editor.
 * 
 */
public class UndoAction extends EditorAction {


    /** Icon display on buttons of this action*/
    protected static final ImageIcon undoIcon = IconFactory.getImageIcon("undo.gif");
    
    private static final String ACTION_COMMAND_KEY_UNDO = "undo-command";
    private static final String NAME_UNDO = "Undo";
    private static final String SHORT_DESCRIPTION_UNDO = "Undo";
    private static final String LONG_DESCRIPTION_UNDO = "Cancel last action.";
    private static final int MNEMONIC_KEY_UNDO = KeyEvent.VK_U;
    
    /**
     * Instanciate this action, to be bound later to an editor
     */
    public UndoAction(ProjectEnvironment pEnv)  {
        // The null editor leaves the action disabled until one is bound.
        this(pEnv, null);        
    }
    
    /**
     * Instanciate this action and bind it to an editor
     * @param attached_ed the editor
     */
    public UndoAction(ProjectEnvironment pEnv, TallatecEditor attached_ed)  {
        super(pEnv, attached_ed);
        this.putValue(Action.NAME, NAME_UNDO);
        this.putValue(Action.SMALL_ICON, undoIcon);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNDO);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_UNDO);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNDO));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNDO);
    }
    
    
    /**
     * updates the state of this action (enabled vs disabled) according to the 
     * current editor state
     */
    @Override
    public void updateState() {
        TallatecEditor editor = this.getEditor();
        boolean avail = (editor != null);
        
        if (avail) {
            UndoManager undoManager = editor.getUndoManager();
        
            // Enabled only while the editor's undo manager has an edit it can undo.
            this.setEnabled(undoManager.canUndo());
        } else {
            this.setEnabled(false);
            // Without an editor the default name is put back, in case it was changed elsewhere.
            this.putValue(Action.NAME, NAME_UNDO);        
        }
    }
    
    
    /**
     * launches the undo action
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        TallatecEditor editor = this.getEditor();
        if (editor == null)
            return ;
        
        // After an undo the enabled state is refreshed only when undoableEditHappened or
        // updateState is called.
        editor.getUndoManager().undo();
    }
  
    
    /**
     * listens to modif in the editor
     */
    public void undoableEditHappened() {
        // Recomputed on each edit so the button is enabled once there is something to undo.
        this.updateState(); 
    }

}
