/*
 * Resets the editor view to a scale of 1:1 in one step. updateState enables it under the same rule
 * as zoom in and zoom out: an editor must exist and accept zooming. Unlike those two actions, it
 * sets no accelerator key, only the S mnemonic.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Reset the editor scale to 1:1
 */
public class ZoomResetAction extends EditorAction {

    // Constants
    protected static final ImageIcon zoomResetIcon =
        new ImageIcon(TallaTecEditor.class.getResource("resources/zoom100.gif"));
    private static final String nameAction = "Scale 1:1";
    private static final String shortDescAction = "Scale 1:1";
    private static final String longDescAction = "Set scale to 1:1";
    private static final int mnemonicAction = KeyEvent.VK_S;

    public ZoomResetAction() {
        super();
        putValue(Action.NAME, nameAction);
        putValue(Action.SMALL_ICON, zoomResetIcon);
        putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        putValue(Action.LONG_DESCRIPTION, longDescAction);
        putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
    }

    /******************************/
    /* To relfect state of action */
    /******************************/
    public void updateState() {
        // This uses the same acceptZoomAction check as the zoom in and zoom out actions, so all
        // three are enabled together.
        setEnabled(getEditor() != null && 
                   getEditor().acceptZoomAction());
    }

    /*******************/
    /*  Abstract method */
    /*******************/
    public void actionPerformed(ActionEvent evt) {
        TallaTecEditor editor = getEditor();
        // This sets 1 directly, so it needs none of the rounding snap that the other zoom actions
        // use.
        if (editor != null)
          editor.setScale(1);       
    }
}
