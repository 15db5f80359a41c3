package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * This <code>ZoomResetAction</code> sets to 100% the zoom factor applied to the
 * graph displayed in the current Editor. 
 * <br>This action can be bound to an editor or not, its execution does nothing
 * if it is bound to no editor.
 * 
 */
public class ZoomResetAction extends EditorAction {
    
    /** The icon displayed on buttons of this action*/
    protected static final ImageIcon zoomResetIcon = IconFactory.getImageIcon("zoom100.gif");
    
    private static final String nameAction = "Scale 1:1";
    private static final String shortDescAction = "Scale 1:1";
    private static final String longDescAction = "Set scale to 1:1";
    /**
     * Same mnemonic key as the spring layout action; where both appear in one menu, the key does
     * not pick one of them alone.
     */
    private static final int mnemonicAction = KeyEvent.VK_S;
        
    
    /**
     * Instanciate this action with its default icons, button texts, etc. 
     * and bound it to no editor.
     */
    public ZoomResetAction(ProjectEnvironment pEnv)  {
        // The null editor leaves the action disabled, and triggering it does nothing until an
        // editor is bound.
        this(pEnv, null);        
    }

    /**
     * Instanciate this action with its default icons, button texts, etc. 
     * and bound it to a specific editor.
     */    
    public ZoomResetAction(ProjectEnvironment pEnv, TallatecEditor attached_ed)  {
        super(pEnv, attached_ed);
        this.putValue(Action.NAME, nameAction);
        this.putValue(Action.SMALL_ICON, zoomResetIcon);
        this.putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        this.putValue(Action.LONG_DESCRIPTION, longDescAction);
        this.putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
    }

    /**
     * updates the state of this action (enabled vs disabled) according to the 
     * current editor state
     */    
    @Override
    public void updateState() {
        // Enabled only when zooming would be enabled, even though a reset needs nothing from the
        // current scale.
        this.setEnabled(getEditor() != null && getEditor().acceptZoomAction());
    }
    
    
    /**
     * perform the zoom action this corresponds to
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        TallatecEditor editor = this.getEditor();
        if (editor != null)
            editor.setScale(1.0d);
    }
}
