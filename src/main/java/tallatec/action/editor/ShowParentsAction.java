package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * This <code>Action</code> selects in the hierarchy editor the direct
 * supertypes of a type.
 */
public class ShowParentsAction extends EditorAction {

    private static final String ACTION_COMMAND_KEY_SHOW_PARENTS = "show-parents-command";
    private static final String NAME_SHOW_PARENTS = "Show parents";
    private static final String SHORT_DESCRIPTION_SHOW_PARENTS = "Select the direct supertypes";
    private static final String LONG_DESCRIPTION_SHOW_PARENTS = "Select the direct supertypes of the current type";
    /**
     * The same as KeyEvent.VK_P, because letter key codes equal their uppercase character.
     */
    private static final int MNEMONIC_KEY_SHOW_PARENTS = 'P';

    /** The type whose neighbours are selected */
    protected CGObject cog = null;

    /**
     * Creates a new <code>Action</code> to select the parents of a type
     *
     * @param pEnv The project environment this action belongs to
     * @param ed the editor
     * @param cog the type
     */
    public ShowParentsAction(ProjectEnvironment pEnv, TallatecEditor ed, CGObject cog) {
        super(pEnv, ed);
        this.cog = cog;
        this.putValue(Action.NAME, NAME_SHOW_PARENTS);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW_PARENTS);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW_PARENTS);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW_PARENTS));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW_PARENTS);
    }

    /**
     * updates the state of this action according to the current editor state
     */
    @Override
    public void updateState() {
        // This depends only on having an editor. The stored type is not checked here.
        this.setEnabled(this.getEditor() != null);
    }

    /**
     * Selects the ends of the kind-of edges of the type.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        TallatecEditor editor = this.getEditor();
        if (editor != null)
            editor.select(getNeighbours(true));
    }

    /**
     * Returns the direct supertypes (or subtypes) of the type: a kind-of edge
     * (nature 11) goes from the supertype to the subtype.
     *
     * @param parents true for the supertypes, false for the subtypes
     * @return the neighbour types
     */
    protected Vector getNeighbours(boolean parents) {
        Vector v = new Vector();
        // The type's nature selects which hierarchy is searched, so cog must be non-null when the
        // action runs.
        HierarchyProperty hprop = pEnv.getHierarchy(cog.getNature());
        for (Iterator i = hprop.getEdgeIterator(); i.hasNext();) {
            CGObjectConnection cnx = (CGObjectConnection) i.next();
            // Every edge that is not a kind-of edge is skipped.
            if (cnx.getNature() != 11)
                continue;
            // Ends are compared by identity. cog must be the very instance held in the hierarchy,
            // otherwise nothing matches and the selection is empty.
            if (parents && cnx.getTarget() == cog)
                v.addElement(cnx.getSource());
            if (!parents && cnx.getSource() == cog)
                v.addElement(cnx.getTarget());
        }
        // The vector may be empty, or may hold the same type twice if two kind-of edges link the
        // same pair.
        return v;
    }
}
