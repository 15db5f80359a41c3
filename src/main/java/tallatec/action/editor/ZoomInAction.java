package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This <code>ZoomInAction</code> augments the zoom factor applied to the
 * graph displayed in the current Editor. 
 * <br>This action can be bound to an editor or not. If it is not, its 
 * execution will do nothing.
 * 
 */
public class ZoomInAction extends EditorAction {
    
    /** The icon displayed on buttons of this action*/
    protected static final ImageIcon zoomInIcon = IconFactory.getImageIcon("zoomin.gif");
    
    private static final String nameAction = "Zoom in";
    /**
     * Each zoom multiplies the scale by 1.3, a 30% enlargement.
     */
    private static final float  zoom_factor = 1.3f;
    
    private static final String shortDescAction = "Zoom in";
    private static final String longDescAction = "Enlarge the view up to 30%";
    
    private static final int mnemonicAction = KeyEvent.VK_I;
    /**
     * Ctrl+F4 triggers this action; Ctrl+F5 is used for zoom out.
     */
    private static final int keyAction = KeyEvent.VK_F4;
    private static final int keyModifier = KeyEvent.CTRL_MASK;
    
    
    /**
     * Instanciate this action with its default icons, button texts, etc. 
     * and bound it to no editor.
     */
    public ZoomInAction(ProjectEnvironment pEnv) {
        this(pEnv, null);
    }
    
    /**
     * Instanciate this action with its default icons, button texts, etc. 
     * and bound it to a specific editor.
     */    
    public ZoomInAction(ProjectEnvironment pEnv, TallatecEditor attached_ed)  {
        super(pEnv, attached_ed);
        this.putValue(Action.NAME, nameAction);
        this.putValue(Action.SMALL_ICON, zoomInIcon);
        this.putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        this.putValue(Action.LONG_DESCRIPTION, longDescAction);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
        this.putValue(Action.ACCELERATOR_KEY, keyStroke);
        this.putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
    }

    
    /**
     * updates the state of this action (enabled vs disabled) according to the 
     * current editor state
     */
    @Override
    public void updateState() {
        // Both an editor and its acceptance of zooming are needed for the button to be enabled.
        this.setEnabled(getEditor() != null && getEditor().acceptZoomAction());
    }
    
    
    /**
     * perform the zoom action this corresponds to
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        TallatecEditor editor = this.getEditor();
        // No zoom-in once the scale reaches 10; the last step can still go past it, e.g. 9.0
        // becomes 11.7.
        if (editor != null && editor.getScale() < 10.0) {
            // compute the scale depending on the current scale value
            double d = zoom_factor * editor.getScale();
            // Scales close to 1 snap to exactly 1.0, so rounding does not leave values like 0.9999
            // after a zoom-in following a zoom-out.
            if (d > 0.99 && d < 1.01)
                d = 1.0 ;
            editor.setScale(d);
        }
    }
}
