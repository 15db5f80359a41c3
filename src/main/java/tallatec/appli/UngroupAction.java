/*
 * Detaches a nested graph from the current editor selection by calling the editor's ungroup. The
 * constructor sets the Swing Action keys, with R as the mnemonic. updateState enables the action
 * only when there is an editor, the selection is not empty and the editor accepts grouping
 * actions.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Detach data nested graph
 */
public class UngroupAction extends EditorAction {

    protected static final ImageIcon ungroupIcon
	= new ImageIcon(TallaTecEditor.class.getResource("resources/ungroup.gif"));
// Constants
    private static final String ACTION_COMMAND_KEY_UNGROUP =    
	"ungroup-command";
    private static final String NAME_UNGROUP = "Ungroup";
    private static final String SHORT_DESCRIPTION_UNGROUP = "Ungroup";
    private static final String LONG_DESCRIPTION_UNGROUP = "Detach nested graph.";
    private static final int MNEMONIC_KEY_UNGROUP = KeyEvent.VK_R;

    public UngroupAction() {
        super();
        putValue(Action.NAME, NAME_UNGROUP);
        putValue(Action.SMALL_ICON, ungroupIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNGROUP);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_UNGROUP);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNGROUP));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNGROUP);
    }

    /******************************/
    /* To relfect state of action */
    /******************************/
    public void updateState() {
        TallaTecEditor editor = getEditor();
        // The && chain short-circuits, so getSelectionCount and acceptGroupingAction are never
        // called on a null editor. An empty selection disables the action even if grouping is
        // accepted.
        setEnabled((editor != null) && 
                  (editor.getSelectionCount() > 0) &&
                  editor.acceptGroupingAction());
    }

    /*******************/
    /*  Abstract method */
    /*******************/
    public void actionPerformed(ActionEvent event) {
       TallaTecEditor editor = getEditor();
       // The action can still fire when no editor is attached, so the call is skipped in that
       // case.
       if (editor == null) return ;
       editor.ungroup();
    }

}
