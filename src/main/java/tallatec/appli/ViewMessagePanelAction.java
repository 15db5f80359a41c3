/*
 * Toggles the errors and results message panels of the main window. Unlike the editor-bound
 * actions, it never consults getEditor. actionPerformed goes straight to the TallatecMain
 * singleton, and updateState is empty, so nothing in this class changes whether the action is
 * enabled.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * View or hide the message panels (errors and results)
 */
public class ViewMessagePanelAction extends EditorAction {

    // Constants
    protected static final ImageIcon vmpIcon =
        new ImageIcon(TallaTecEditor.class.getResource("resources/view_message_panel.png"));
    private static final String ACTION_COMMAND_KEY_VMP = "view_message-command";
    private static final String NAME_VMP = "View/Hide messages";
    private static final String SHORT_DESCRIPTION_VMP = "View or hide message panels";
    private static final String LONG_DESCRIPTION_VMP = "View or hide errors and results panels";
    /**
     * The char literal is widened to its int code, which the constructor boxes for MNEMONIC_KEY.
     */
    private static final int MNEMONIC_KEY_VMP = 'm';

    public ViewMessagePanelAction() {
        super();
        putValue(Action.NAME, NAME_VMP);
        putValue(Action.SMALL_ICON, vmpIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_VMP);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_VMP);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_VMP));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_VMP);
    }

    /*******************/
    /*  Abstract method */
    /*******************/
    public void actionPerformed(ActionEvent event) {
        // The toggle works on the main window singleton, so it behaves the same whether or not an
        // editor is attached.
        TallatecMain.getInstance().expandCollapseMessagePanel();
    }

    /******************************/
    /* To relfect state of action */
    /******************************/
    public void updateState() {
    }
}
