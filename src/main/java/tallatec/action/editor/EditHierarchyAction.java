package tallatec.action.editor;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;
import tallatec.view.TypeView;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Opens the editor of a type hierarchy of the vocabulary and selects it.
 */
public class EditHierarchyAction extends EditorAction {

    /**
     * Indexed 0, 1 and 2 for the type codes 2, 4 and 6.
     */
    protected static final ImageIcon[] editHIcon = {
        IconFactory.getImageIcon("concept_type.png"),
        IconFactory.getImageIcon("relation_type.png"),
        IconFactory.getImageIcon("nesting_type.png") };

    private static final String LONG_DESCRIPTION_EDIT_HIERARCHY =
        "Open the hierarchy in graphical editor";

    // 2: concept types, 4: relation types, 6: nesting types
    private int type;

    /**
     * Type should be 2, 4 or 6.
     */
    public EditHierarchyAction(ProjectEnvironment pEnv, int type) {
        super(pEnv);
        this.type = type;
        putValue( Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EDIT_HIERARCHY );
        // Any code other than 2, 4 or 6 leaves the action with no name, icon, mnemonic or command
        // key. Only the long description is set.
        switch (type) {
            case 2:
                putValue( Action.SMALL_ICON, editHIcon[0]);
                putValue( Action.NAME, "concept types");
                putValue( Action.SHORT_DESCRIPTION, "Edit concept type hierarchy");
                putValue( Action.MNEMONIC_KEY, new Integer( 99 ) );
                putValue( Action.ACTION_COMMAND_KEY, "edit-concept-type-action");
                break;
            case 4:
                putValue( Action.SMALL_ICON, editHIcon[1]);
                putValue( Action.NAME, "relation types");
                putValue( Action.SHORT_DESCRIPTION, "Edit relation type hierarchy");
                putValue( Action.MNEMONIC_KEY, new Integer( 114 ) );
                putValue( Action.ACTION_COMMAND_KEY, "edit-relation-type-action");
                break;
            case 6:
                putValue( Action.SMALL_ICON, editHIcon[2]);
                putValue( Action.NAME, "nesting types");
                putValue( Action.SHORT_DESCRIPTION, "Edit nesting type hierarchy");
                putValue( Action.MNEMONIC_KEY, new Integer( 110 ) );
                putValue( Action.ACTION_COMMAND_KEY, "edit-nesting-type-action");
                break;
            default: break;
        }
    }

    /**
     * Enabled when a vocabulary is loaded and the profile allows changing it.
     */
    public void updateState() {
        EditorPermissionsProperty permProp =
         (EditorPermissionsProperty)ProfileHandler.instance().
                           getProperty("permission","editors_permissions");
        // A missing permissions property means no restriction. The action is then enabled as soon
        // as a vocabulary is loaded.
        setEnabled(pEnv.getVocabulary() != null
                   && (permProp == null || permProp.allowChangeVocabulary()));
    }

    /**
     * Opens (or finds) the hierarchy editor, then selects it. The type tree is registered as a
     * listener of the editor, as when a double click in the tree opens it.
     */
    public void actionPerformed(ActionEvent event) {
        // editHierarchy may return null. Nothing is then registered or selected.
        TallatecEditor editor = pEnv.editHierarchy(type);
        if (editor != null) {
            // The type view for this code must be a TypeView, or the cast throws
            // ClassCastException.
            editor.addListener(((TypeView) pEnv.getViewHandler().getTypeView(type)).getTree());
            // The editor is selected with the same type code that opened it, after the tree is
            // registered as its listener.
            pEnv.getEditionManager().selectEditor(type);
        }
    }
}
