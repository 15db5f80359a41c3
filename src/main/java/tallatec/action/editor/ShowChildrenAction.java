package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This <code>Action</code> selects in the hierarchy editor the direct
 * subtypes of a type.
 */
public class ShowChildrenAction extends ShowParentsAction {

    /**
     * Inherits cog and updateState from ShowParentsAction and only reverses the direction of the
     * edges it follows.
     */
    private static final String ACTION_COMMAND_KEY_SHOW_CHILDREN = "show-children-command";
    private static final String NAME_SHOW_CHILDREN = "Show children";
    private static final String SHORT_DESCRIPTION_SHOW_CHILDREN = "Select the direct subtypes";
    private static final String LONG_DESCRIPTION_SHOW_CHILDREN = "Select the direct subtypes of the current type";
    /**
     * A char is used as the key code. Letter key codes equal their uppercase character, so 'C' is
     * KeyEvent.VK_C.
     */
    private static final int MNEMONIC_KEY_SHOW_CHILDREN = 'C';

    /**
     * Creates a new <code>Action</code> to select the children of a type
     *
     * @param pEnv The project environment this action belongs to
     * @param ed the editor
     * @param cog the type
     */
    public ShowChildrenAction(ProjectEnvironment pEnv, TallatecEditor ed, CGObject cog) {
        // The parent constructor stores the values for parents first. Every key is overwritten
        // below.
        super(pEnv, ed, cog);
        this.putValue(Action.NAME, NAME_SHOW_CHILDREN);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW_CHILDREN);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW_CHILDREN);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW_CHILDREN));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW_CHILDREN);
    }

    /**
     * Selects the subtypes of the type.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        TallatecEditor editor = this.getEditor();
        // With false, the targets of kind-of edges leaving the type are selected.
        if (editor != null)
            editor.select(getNeighbours(false));
    }
}
