/*
 * Enlarges the editor view by multiplying the current scale by 1.3, bound to Ctrl+F4. updateState
 * enables the action only when an editor exists and accepts zooming. actionPerformed refuses to
 * zoom once the scale has reached 10. It also snaps results near 1 to exactly 1, so a zoom out
 * followed by a zoom in lands back on the natural size.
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
 * Enlarge the editor view
 */
public class ZoomInAction extends EditorAction {

    // Constants
    protected static final ImageIcon zoomInIcon =
        new ImageIcon(TallaTecEditor.class.getResource("resources/zoomin.gif"));
    private static final String nameAction = "Zoom in";
    /**
     * Each step is a 30% enlargement. ZoomOutAction uses the reciprocal, so the two actions undo
     * each other.
     */
    private static final float zoom_factor = 1.3f;
    private static final String shortDescAction = "Zoom in";
    private static final String longDescAction = "Enlarge the view up to 30%";
    private static final int mnemonicAction = KeyEvent.VK_I;
    private static final int keyAction = KeyEvent.VK_F4;
    private static final int keyModifier = InputEvent.CTRL_MASK;

    public ZoomInAction() {
        super();
        putValue(Action.NAME, nameAction);
        putValue(Action.SMALL_ICON, zoomInIcon);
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
        setEnabled(getEditor() != null && 
                   getEditor().acceptZoomAction());
    }

    /*******************/
    /*  Abstract method */
    /*******************/
    public void actionPerformed(ActionEvent evt) {
        TallaTecEditor editor = getEditor();
        // The limit only checks the scale before the step. A scale of 9.5 still zooms, to 12.35,
        // and only the step after that is refused.
        if ((editor == null) || (editor.getScale() >= 10))
		  return ;       
        double d = zoom_factor * editor.getScale();
        // The float factor leaves rounding error. For example, 1 zoomed out to about 0.769 and
        // then zoomed in gives a value close to 1 but not exactly 1, and this line sets it to 1.
        if ((0.99 < d) && (d < 1.01)) d = 1;
        editor.setScale(d);
    }
}
