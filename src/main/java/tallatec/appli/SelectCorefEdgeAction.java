package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action to select the type of edge to create as special edges.
 */
public class SelectCorefEdgeAction extends EdgeSelectorAction
{
    /** Icon for this action */
    protected static final ImageIcon normalEdgeIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/arrow_coref.gif"));

    /** Action command key for selecting the special edge type */
    private static final String ACTION_COMMAND_KEY_COREF_EDGE = "select-coref-edge";

    /** Name for selecting the special edge type */
    private static final String NAME_COREF_EDGE = "Special edge";

    /** Short description for selecting the special edge type */
    private static final String SHORT_DESCRIPTION_COREF_EDGE= "Select special edge type";

    /** Long description for selecting the special edge type */
    private static final String LONG_DESCRIPTION_COREF_EDGE= "Select type for edge creation as special";

    /** Key mnemonic for selecting the special edge type */
    private static final int MNEMONIC_KEY_COREF_EDGE = KeyEvent.VK_F;

    public SelectCorefEdgeAction()
    {
        // The argument is handed to EdgeSelectorAction unchanged. The action name, icon,
        // descriptions, mnemonic and command key are set afterwards.
        super(2);
        putValue(Action.NAME, NAME_COREF_EDGE);
        putValue(Action.SMALL_ICON, normalEdgeIcon);
        putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_COREF_EDGE);
        putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_COREF_EDGE);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_COREF_EDGE));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_COREF_EDGE);
    }

    /**
     * Enabled only when an editor is attached.
     */
    public void updateState()
    {
        TallaTecEditor editor = getEditor();
        // No server or vocabulary check is made here. An attached editor is enough to enable the
        // selection.
        setEnabled(editor != null);
    }

    public void actionPerformed(ActionEvent e)
    {
    }
}
