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
 * This <code>ZoomOutAction</code> reduces the zoom factor applied to the
 * graph displayed in the current Editor. 
 * <br>This action can be bound to an editor or not. If it is not, its 
 * execution will do nothing.
 * 
 */
public class ZoomOutAction extends EditorAction {
    
    /** The icon displayed on buttons of this action*/
    protected static final ImageIcon zoomOutIcon = IconFactory.getImageIcon("zoomout.gif");
    
    private static final String nameAction = "Zoom out";
    /**
     * Close to 1/1.3, so a zoom out undoes a zoom in: 1.0 * 1.3 * 0.7692308 is about 1.00000004.
     */
    private static final float  zoom_factor = 0.7692308f;
    
    private static final String shortDescAction = "Zoom out";
    private static final String longDescAction = "Reduce the view down to 30%";
    
    private static final int mnemonicAction = KeyEvent.VK_O;
    /**
     * Ctrl+F5 triggers this action; Ctrl+F4 is used for zoom in.
     */
    private static final int keyAction = KeyEvent.VK_F5;
    private static final int keyModifier = KeyEvent.CTRL_MASK;
    
    
    /**
     * Instanciate this action with its default icons, button texts, etc. 
     * and bound it to no editor.
     */
    public ZoomOutAction(ProjectEnvironment pEnv)  {
        this(pEnv, null);        
    }

    /**
     * Instanciate this action with its default icons, button texts, etc. 
     * and bound it to a specific editor.
     */    
    public ZoomOutAction(ProjectEnvironment pEnv, TallatecEditor attached_ed)  {
        super(pEnv, attached_ed);
        this.putValue(Action.NAME, nameAction);
        this.putValue(Action.SMALL_ICON, zoomOutIcon);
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
        // Zooming out has no bound; the scale only gets smaller and never reaches 0.
        if (editor != null) {
            // computes the scale depending on the current scale value
            double d = zoom_factor * editor.getScale();
            // That product is within the snap window, so it is set back to exactly 1.0 and small
            // float errors do not build up.
            if (d > 0.99 && d < 1.01)
                d = 1.0 ;
            editor.setScale(d);
        }
    }
}
