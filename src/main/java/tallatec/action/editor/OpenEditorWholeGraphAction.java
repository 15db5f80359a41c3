/*
 * Opens the whole graph in a graphical editor, bypassing the preferred reduced-edition limit but
 * guarded by two profile thresholds from general/fact_graph_editor. Above the forbid limit, an
 * error dialog is shown and nothing is opened. Above the warn limit, the user must confirm with
 * Yes before editing continues. As with the reduced-edition variant, a graph whose editor can
 * already be selected is not reopened, and enabling follows the profile's editor permissions.
 */
package tallatec.action.editor;

import tallatec.action.TallatecAction;
import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class OpenEditorWholeGraphAction extends TallatecAction {
    // ****************** Constantes statiques **************************

    /*
     * Constantes pour l'action...
     */
    private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-whole-command";

    private static final String NAME_OPEN_EDITOR = "Edit whole graph";

    private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit whole graph";

    private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open whole graph in graphical editor";

    private static final int MNEMONIC_KEY_OPEN_EDITOR = 'N';

    // ****************** ATTRIBUTS **************************

    private CGObject graph;

    /**
     * Kept here because this class extends TallatecAction, not EditorAction.
     */
    private ProjectEnvironment pEnv;

    // ****************** METHODES **************************

    /**
     * Constructeur.
     * 
     */
    public OpenEditorWholeGraphAction(ProjectEnvironment pEnv, CGObject graph) {
        this.graph = graph;
        this.pEnv = pEnv;
        putValue(Action.NAME, NAME_OPEN_EDITOR);
        putValue(Action.SMALL_ICON, IconFactory.getImageIcon("edit_whole.gif"));
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_EDITOR);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_EDITOR);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_EDITOR));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_EDITOR);
    } //new ()

    /**
     * Met a jour l'etat (enabled/disabled) de l'action.
     */
    public void updateState() {
        EditorPermissionsProperty permProp = 
         (EditorPermissionsProperty)ProfileHandler.instance().
                           getProperty("permission","editors_permissions");
        // Same rule as the reduced variant: no editors_permissions property, or one allowing
        // vocabulary change, enables the action.
        setEnabled(permProp==null || permProp.allowChangeVocabulary());
    } //updateState ()

    /** Effectue l'action... */
    public void actionPerformed(ActionEvent evt) {
        TallatecEditor editor;
        // check a selected graph editor;
        boolean selected = pEnv.selectGraphEditor(graph);
        // When the graph's editor is reported selected, no size checks or dialogs happen.
        if (selected) return;

        SGGraphProperty gprop =
            (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        FactGraphEditorProperty gep =
            (FactGraphEditorProperty)
              ProfileHandler.instance().getProperty(
                    "general",
                    "fact_graph_editor"
             );
		// The count is read once and tested against both limits in order, forbid first. With
		// forbid 1000 and warn 300: 1200 vertices gives only the error, 500 asks for confirmation,
		// 300 opens directly since both tests are strict.
		int vcount = gprop.getVertexCount();
		if (vcount > gep.getForbidWholeGraphEditionLimit()) {
            // The modal message is parented on the application frame; the return after it ends the
            // action with no editor opened.
            JOptionPane.showMessageDialog(
                pEnv.getFrame(),
		        "Graph contains too much vertices. It can't be edited entirely.\n"+
		          " Use reduced edition instead. Forbid limit can be changed in preferences.",
		        "Whole graph edition is forbidden",
		        JOptionPane.ERROR_MESSAGE
		    );
			return;
		}
   		if (vcount > gep.getWarnWholeGraphEditionLimit()) {
           // Of the possible results of this modal question, only YES_OPTION falls through to
           // editing.
           switch (JOptionPane.showConfirmDialog(
                pEnv.getFrame(),
		        "Graph contains "+vcount+" vertices. "+
		                                             "Whole edition of the graph could take a long time.\n"+
		                                             "Do you want to continue ?",
		        "Big graph edition ",
		        JOptionPane.YES_NO_CANCEL_OPTION))
           {
             case JOptionPane.YES_OPTION: break;
             // No, Cancel and closing the dialog all land here and abandon the edition.
             default: return;
           }
        }
		// Reached only when the graph is within the forbid limit and either under the warn limit
		// or confirmed; selection follows only when an editor was returned.
		editor = pEnv.editGraph(graph,true);
		// get it selected:
        if (editor!=null)
         pEnv.selectGraphEditor(graph);
      }
} //OpenEditorWholeGraphAction
