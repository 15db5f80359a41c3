/*
 * Opens a graph in a graphical editor, falling back to a reduced edition for large graphs. If
 * selectGraphEditor reports the graph's editor as selected, nothing else happens; otherwise the
 * vertex count from the graph's GRAPH_PROPERTY is compared with the preferred whole-graph limit
 * from the profile's general/fact_graph_editor property. Above that limit, a reduced edition is
 * opened, seeded with one concept. Otherwise the whole graph is edited and its editor then
 * selected. updateState enables the action from the profile's editor permissions.
 */
package tallatec.action.editor;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Action;

public class OpenEditorAction extends EditorAction {
    // ****************** Constantes statiques **************************

    /*
     * Constantes pour l'action...
     */
    private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-command";

    private static final String NAME_OPEN_EDITOR = "Edit";

    private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit graph";

    private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open graph in graphical editor";

    private static final int MNEMONIC_KEY_OPEN_EDITOR = 'N';

    // ****************** ATTRIBUTS **************************

    private CGObject graph;

    // ****************** METHODES **************************

    /**
     * Constructeur.
     * 
     */
    public OpenEditorAction(ProjectEnvironment pEnv, CGObject graph) {
        super(pEnv);
        this.graph = graph;
        this.pEnv = pEnv;
        putValue(Action.NAME, NAME_OPEN_EDITOR);
        putValue(Action.SMALL_ICON, IconFactory.getImageIcon("edit.gif"));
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
        // Enabled when the profile has no editors_permissions property at all, or when that
        // property allows changing the vocabulary.
        setEnabled(permProp==null || permProp.allowChangeVocabulary());
        
    }

    //updateState ()

    /** Effectue l'action... */
    public void actionPerformed(ActionEvent evt) {
        TallatecEditor editor;
        // check a selected graph editor;
        boolean selected = pEnv.selectGraphEditor(graph);
        // A true result ends the action before any editor is opened, so a graph already shown is
        // only brought to selection.
        if (selected) return;
        SGGraphProperty gprop =
         (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		FactGraphEditorProperty gep =
            (FactGraphEditorProperty)
              ProfileHandler.instance().getProperty(
                    "general",
                    "fact_graph_editor"
             );
        // The comparison is strict: with a preferred limit of 200, a 200-vertex graph is edited
        // whole and a 201-vertex graph gets the reduced edition.
        if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit()) {
          Hashtable selection = new Hashtable();
          Iterator it = gprop.getConceptIterator();
          // The loop body runs exactly once, so the selection holds a single concept, the first
          // one the iterator returns, keyed by its id.
          for (int i=0; i<1; i++) { // Choose the first concept in order to represent the selection.
            CGObject concept = (CGObject)it.next();
            selection.put(concept.getId(),concept);
          }
          // The return keeps the full editGraph call below from also running for a large graph.
          pEnv.editReducedGraph(graph,true,selection);
          return;
        }
        // The editor is selected only when editGraph returned one; a null result leaves the
        // selection unchanged.
        editor = pEnv.editGraph(graph,true);
        // get it selected:
        if (editor!=null)
         pEnv.selectGraphEditor(graph);
      }


} //OpenEditorAction
