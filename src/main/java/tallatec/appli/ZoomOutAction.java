/*
 * Shrinks the editor view by multiplying the current scale by 1/1.3, bound to Ctrl+F5. updateState
 * uses the same rule as zoom in: an editor must exist and accept zooming. actionPerformed applies
 * the factor and snaps results near 1 to exactly 1, matching ZoomInAction. Unlike zoom in, it has
 * no limit on the scale.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Reduce the editor view
 */
public class ZoomOutAction extends EditorAction {

    // Constants
    protected static final ImageIcon zoomOutIcon =
        new ImageIcon(TallaTecEditor.class.getResource("resources/zoomout.gif"));
    private static final String nameAction = "Zoom out";
    /**
     * 1/1.3 is about 0.769, so each step leaves the view at roughly 77% of its current scale.
     */
    private static final float zoom_factor = 1.0f / 1.3f;
    private static final String shortDescAction = "Zoom out";
    private static final String longDescAction = "Reduce the view down to 30%";
    private static final int mnemonicAction = KeyEvent.VK_O;
    private static final int keyAction = KeyEvent.VK_F5;
    private static final int keyModifier = InputEvent.CTRL_MASK;

    public ZoomOutAction() {
        super();
        putValue(Action.NAME, nameAction);
        putValue(Action.SMALL_ICON, zoomOutIcon);
        putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        putValue(Action.LONG_DESCRIPTION, longDescAction);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
        putValue(Action.ACCELERATOR_KEY, keyStroke);
        putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
    }

    /******************************/
    /* To relfect state of action */
    /******************************/
    public void updateState() {
        // The null test comes first, so acceptZoomAction is only called on an existing editor.
        setEnabled(getEditor() != null && 
                   getEditor().acceptZoomAction());
    }

    /*******************/
    /*  Abstract method */
    /*******************/
    public void actionPerformed(ActionEvent evt) {
        TallaTecEditor editor = getEditor();
        // Zooming out has no lower bound.
        if (editor == null)
		  return ;       
        // Example: a scale of 1.3 times about 0.769 gives a value near 1. The next line catches
        // that value.
        double d = zoom_factor * editor.getScale();
        // Any result within 0.01 of 1 becomes exactly 1, so alternating zoom out and zoom in does
        // not drift away from the natural scale.
        if ((0.99 < d) && (d < 1.01)) d = 1;
        editor.setScale(d);
    }
}
