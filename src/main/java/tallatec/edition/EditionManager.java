package tallatec.edition;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;
import tallatec.view.TallatecView;
import tallatec.view.DebugView;
import tallatec.view.EditionTallatecView;
import tallatec.view.GraphEditionView;
import tallatec.view.PropertyView;

import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.View;

/**
 * Holds at most one Edition per key, so opening a key that is already open returns its existing
 * editor. It also listens to every editor it opens, to refresh the property and debug views.
 */
public class EditionManager implements TallatecEditorListener {

    // Iterator on the CGObjects being edited
    protected class EditedObjectIterator implements Iterator<CGObject> {

        Iterator<Edition> i;

        EditedObjectIterator() {
            // Iterates the map's live values, so remove() also drops the edition from
            // opened_editors.
            i = opened_editors.values().iterator();
        }

        public CGObject next() {
            return i.next().getEditedObject();
        }

        public boolean hasNext() {
            return i.hasNext();
        }

        public void remove() {
            i.remove();
        }
    }

    // id (graph key) => editor

    private HashMap<String, Edition> opened_editors = new HashMap<String, Edition>();

    private ProjectEnvironment pEnv;

    public EditionManager(ProjectEnvironment pEnv) {
        this.pEnv = pEnv;
    }

    /**
     * The reduced graph gets the id of the original plus "(r)", so it is registered apart from the
     * full graph's editor.
     */
    public TallatecEditor editReducedGraph(CGObject graphSet, CGObject graph, boolean show_neighbors,
                                        Hashtable selection) {
        // A reduced editor of this graph that lacks part of the selection is closed first, so
        // that the new reduced graph is opened in its place.
        TallatecEditor open_ed = getEditor(graph.getId() + "(r)");
        if (open_ed != null && !open_ed.getAllVertices().containsAll(selection.values())) {
            try {
                pEnv.getViewHandler().getEditionView(graph.getId() + "(r)").closeWithAbort();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Create a Views with a selection of concepts in the graph as content
        TallatecEditor ed = editGraph(graphSet, createReducedGraph(graph, show_neighbors, selection));
        // Return the editor
        return ed;
    }

    /**
     * The dimension is stored on the editor even when null. The current module label changes only
     * when the nesting type exists and carries a non-empty DIMENSION id.
     */
    public TallatecEditor editGraph(String dimension, CGObject graphSet, CGObject graph) {
        TallatecEditor ed = editGraph(graphSet, graph);
        ed.setOntologic_dimension(dimension);
        if (dimension != null) {
            HierarchyProperty hprop = pEnv.getNestingTypeHierarchy();
            CGObject nt = hprop.searchById(dimension);
            if (nt != null) {
                String module_id = (String) nt.getPropertyValue("DIMENSION");
                if (module_id != null && module_id.length() > 0) {
                    ModuleProperty moduleProp = pEnv.getModules();
                    CGObject module = moduleProp.searchById(module_id);
                    pEnv.setCurrentModuleLabel((String) module.getPropertyValue("LABEL"));
                    System.out.println("dimension set to " + module.getPropertyValue("LABEL"));
                }
            }
        }
        return ed;
    }

    /**
     * Open a TallaTec Editor to edit a graph.
     *
     * @param graphSet the CoGraphObject containing the graph being edited
     * @param graph    the graph being edited
     * @return the new CoGraphEditor.
     */
    public TallatecEditor editGraph(CGObject graphSet, CGObject graph) {
        // Check if the Editor is already opened
        if (opened_editors.get(graph.getId()) != null) {// =>Windows is already opened
            // Return the associated GraphEditor
            return ((GraphEdition) opened_editors.get(graph.getId())).getEditor();
        }

        // Reached only when nothing is registered under this graph id. Rules (nature 8) are
        // split into hypothesis and conclusion by an SGraphEdition.
        final GraphEdition edition = (graph.getNature() == 8)
                ? new SGraphEdition(pEnv, graphSet, graph) : new CGraphEdition(pEnv, graphSet, graph);

        // Create the TallatecEditor
        TallatecEditor editor = edition.createEditor();
        // Ad the TallatecEditor listener
        editor.addListener(this);

        // Create a Views for the Graph being edited
        EditionTallatecView view =
                new GraphEditionView(graph.getId(), editor, pEnv.createToolBar(editor));

        // Get the Views Handler
        pEnv.getViewHandler().insertView(view);

        final EditionManager em = this;
        // DockingWindowListener is added to the view:
        view.addListener(new DockingWindowAdapter() {
            @Override
            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                // Any exception from save or the hierarchy update is turned into
                // OperationAbortedException, which cancels the window close.
                try {
                    GraphEditionView w = (GraphEditionView) window;
                    // The entry may already be gone; then there is nothing to detach, save or
                    // close.
                    if (opened_editors.get(w.getId()) == null) {
                        return;
                    }
                    // Save the edition
                    if (edition.isDirty()) {
                        edition.save();
                        // Update the graph hierarchy containing the graph being edited
                        updateGraphSet(graphSet);
                    }
                    // Detached only once saved, so that a close aborted by the save is tried again.
                    TallatecEditor ed = edition.getEditor();
                    if (ed != null) {
                        ed.removeTallatecEditorListener(EditionManager.this);
                    }
                    w.removeListener(this);
                    edition.close();
                    // Remove the edition from the opened edtors
                    opened_editors.remove(w.getId());

                } catch (Exception e) {// Cancel the closing operation
                    throw new OperationAbortedException("Window close was aborted!");
                }
            }
        });
        // Insert the new graph edition
        opened_editors.put(graph.getId(), edition);

        // Return the GraphEditor
        return editor;
    }


    /**
     * Keyed by hp.getKey(), so each hierarchy has at most one editor.
     */
    public TallatecEditor editHierarchy(HierarchyProperty hp, int type) {
        // Check if the Editor is already opened
        if (opened_editors.get(hp.getKey()) != null) {// =>Windows is already opened
            // Return the associated GraphEditor
            return ((HEdition) opened_editors.get(hp.getKey())).getEditor();
        }
        HierarchyEditorProperty hep =
                (HierarchyEditorProperty) ProfileHandler.instance()
                        .getProperty("general", "vocabulary_editors");
        // Create an Editor for the Hierarchy :
        HEdition edition = new HEdition(pEnv, pEnv.getVocabulary(), hp);
        TallatecEditor ed = edition.createEditor();
        ed.addListener(this);
        // Create a Views for the Hierarchy being edited
        EditionTallatecView view = new GraphEditionView(hp.getKey(), edition.getEditor());
        // Get the Views Handler
        pEnv.getViewHandler().insertView(view);

        // DockingWindowListener is added to the view:
        view.addListener(new DockingWindowAdapter() {
            @Override
            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                // Unlike graph editions, a hierarchy is saved on every close, dirty or not. A
                // failing save keeps the window open.
                try {
                    GraphEditionView w = (GraphEditionView) window;
                    // update the concept hierarchy
                    edition.save();
                    w.removeListener(this);
                    edition.close();
                    // Remove the edition from the opened editors
                    opened_editors.remove(w.getId());

                } catch (Exception e) {// Cancel the closing operation
                    throw new OperationAbortedException("Window close was aborted!");
                }
            }
        });

        // Insert the new graph edition
        opened_editors.put(hp.getKey(), edition);

        return edition.getEditor();
    }

    /**
     * Adds one item per open key that still has an edition view; keys without a view are skipped.
     * Focus is restored later on the event thread through invokeLater.
     */
    public JMenu createFocusEditorMenu() {
        JMenu viewsMenu = new JMenu("Editors");
        for (Iterator it = opened_editors.keySet().iterator(); it.hasNext(); ) {
            String graph_id = (String) it.next();
            View view = pEnv.getViewHandler().getEditionView(graph_id);
            if (view != null) {
                viewsMenu.add(view.getTitle()).addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                view.restoreFocus();
                            }
                        });
                    }
                });
            }
        }
        return viewsMenu;
    }


    /**
     * selection true means only the selection changed. false means content changed, so the graph
     * set is marked dirty as well.
     */
    public void editorChanged(TallatecEditor editor, boolean selection) {
        // Update the Property View
        PropertyView propertyView = pEnv.getViewHandler().getPropertyView();
        propertyView.editorChanged(editor, selection);
        // Update the Debug View
        DebugView debugView = pEnv.getViewHandler().getDebugView();
        debugView.editorChanged(editor, selection);
        if (!selection) {
            pEnv.dirtyGraphSet();
        }
    }


    /**
     * Only codes 2, 4 and 6 map to a hierarchy key; any other value returns null.
     */
    public TallatecEditor selectEditor(int type) {
        switch (type) {
            case 2:
                return selectEditor("CONCEPT_TYPE_HIERARCHY");
            case 4:
                return selectEditor("RELATION_TYPE_HIERARCHY");
            case 6:
                return selectEditor("NESTING_TYPE_HIERARCHY");
            default:
                return null;
        }
    }


    /**
     * Matches by identity. Every entry is cast to GraphEdition, and the first match is selected.
     */
    public boolean selectEditor(TallatecEditor ed) {
        for (Iterator it = opened_editors.keySet().iterator(); it.hasNext(); ) {
            String graph_id = (String) it.next();
            TallatecEditor ed2 = ((GraphEdition) opened_editors.get(graph_id)).getEditor();
            if (ed == ed2) {
                pEnv.getViewHandler().selectEditor(graph_id);
                return true;
            }
        }
        return false;
    }

    public TallatecEditor selectEditor(String graph_id) {
        return pEnv.getViewHandler().selectEditor(graph_id);
    }

    /**
     * Returns null when nothing is open under this id.
     */
    public TallatecEditor getEditor(String id) {
        GraphEdition eo = (GraphEdition) opened_editors.get(id);
        return eo == null ? null : eo.getEditor();
    }

    public TallatecEditor getEditor(int type) {
        switch (type) {
            case 2:
                return getEditor("CONCEPT_TYPE_HIERARCHY");
            case 4:
                return getEditor("RELATION_TYPE_HIERARCHY");
            case 6:
                return getEditor("NESTING_TYPE_HIERARCHY");
            default:
                return null;
        }
    }

    /**
     * Return the graph being edited from its edition key.
     *
     * @param id the edition key
     * @return the actual graph being edited
     */
    public CGObject getEditedObject(String id) {
        // The id must be open. Otherwise the lookup yields null and the call throws
        // NullPointerException.
        return ((GraphEdition) opened_editors.get(id)).getEditedObject();
    }

    /**
     * Replace the editor of the given graph by the subgraph of the graph containing the given
     * concepts. In other words, close the editor of the initial graph and instanciate the
     * subgraph's editor.
     *
     * @return the editor displaying the selected concepts
     */
    public TallatecEditor replaceReducedGraph(CGObject graphSet, CGObject graph,
                                           boolean show_neighbors, Hashtable selection) {
        // editor associated to the initial graph
        TallatecEditor initial_ed = pEnv.getEditor(graph);
        // if there is no editor associated to the concept container's graph, simply open the
        // subgraph editor
        if (initial_ed == null) {
            return editReducedGraph(graphSet, graph, show_neighbors, selection);
        }

        // Counts how many selected concepts the current editor already shows. The selection is
        // keyed by concept id.
        Vector v = initial_ed.getAllVertices();
        int displayed = 0;
        for (int i = 0; i < v.size(); i++) {
            CGObject vertex = (CGObject) v.elementAt(i);
            if (selection.get(vertex.getId()) != null) {
                displayed++;
            }
        }
        // if already displayed, nothing to do!
        if (displayed == selection.size()) {
            return initial_ed;
        }

        // keep graph zoom
        double zoom = initial_ed.getScale();
        // create the GUI view associated to the selected part of the graph, i.e. the subgraph
        // containing the concept selected as key
        CGObject reduced_graph = createReducedGraph(graph, show_neighbors, selection);
        // Registered under the id plus "(r)". The view opened for the original id then switches to
        // showing this editor.
        TallatecEditor ed = editGraph(graphSet, reduced_graph);
        ed.setScale(zoom);
        // swap edition view for graph
        GraphEditionView edView =
                (GraphEditionView) pEnv.getViewHandler().getEditionView(graph.getId());
        edView.changeEditor(ed);

        return ed;
    }


    /**
     * Builds a stand-alone graph object of nature 7 from the part of the graph around the
     * selection. Neighbour depth is 1 when show_neighbors is set, otherwise 0. The graph must
     * carry GRAPH_PROPERTY and COREF.
     */
    protected CGObject createReducedGraph(CGObject graph, boolean show_neighbors,
                                          Hashtable selection) {
        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        SGGraphProperty reduced_gprop = gprop.reducedProperty(selection, show_neighbors ? 1 : 0);
        // Create a fake Graph Object
        CGObject new_graph = new CGObject();
        // Example: graph "g1" gives id, label and display text "g1(r)".
        new_graph.addProperty(new StringProperty("ID", graph.getId() + "(r)", null));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
        CGObjectProperty setprop = graph.getProperty("set");
        if (setprop != null) {
            new_graph.addProperty(setprop);
        }
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", graph.getId() + "(r)",
                "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", graph.getId() + "(r)", "graph label"));
        CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
        // Keep the coref concepts that are still present in the reduced graph:
        Hashtable selection_extended = new Hashtable();
        // Coreference entries whose concept was left out of the reduced graph are dropped.
        for (Iterator i = corefProp.getConceptIterator(); i.hasNext(); ) {
            CGObject cog = (CGObject) i.next();
            if (reduced_gprop.searchConceptById(cog.getId()) != null) {
                selection_extended.put(cog.getId(), cog);
            }
        }
        new_graph.addProperty(corefProp.reducedProperty(selection_extended));
        new_graph.addProperty(new BooleanProperty("REDUCED", true, ""));
        new_graph.addProperty(reduced_gprop);
        return new_graph;
    }


    public Iterator<Edition> getEditionIterator() {
        return opened_editors.values().iterator();
    }

    public Iterator<CGObject> getEditedObjectIterator() {
        return new EditedObjectIterator();
    }


    /**
     * Saves every dirty edition. Each container of a graph or rule edition is collected once, so
     * each graph set is recomputed once after all saves. A save that throws stops the loop and
     * propagates, and no graph set is updated then.
     */
    public void saveEditions() throws Exception {
        // Set of CGraphSet to update after the save
        Vector<CGObject> graphSets = new Vector<>();

        for (Iterator<Edition> i = opened_editors.values().iterator(); i.hasNext(); ) {
            Edition edition = i.next();
            // Save the content of the editor if it is dirty
            if (edition.isDirty()) {
                // If the edition was linked to a graph contained into a CGraphSet
                if (edition.getEditedObject() != null) {
                    CGObject container = edition.getContainer();
                    if (edition instanceof CGraphEdition || edition instanceof SGraphEdition) {
                        // Add the graph container into the list of CGraphSets to update
                        if (!graphSets.contains(container)) {
                            graphSets.add(container);
                        }
                    }

                }
                edition.save();
            }
        }

        if (graphSets.size() > 0) {
            // Update the CoGraphObject Containers
            for (int j = 0; j < graphSets.size(); j++) {
                updateGraphSet(graphSets.elementAt(j));// aGraphSet require the
                // re-computing of the
                // GRAPH_HIERARCHY property
            }
        }
    }

    /**
     * Depth-first walk that appends each nested graph, followed by a connection from its parent.
     * Example: root R nests A, and A nests B. The caller adds R, then this adds A, R→A, B, A→B.
     * Nesting must be acyclic, or the recursion never ends.
     */
    private Vector<CGObject> buildGraph2(CGObject graph, Vector<CGObject> graphs) {
        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");

        // Get the concept iterator
        for (Iterator it = gprop.getConceptIterator(); it.hasNext(); ) {
            CGObject concept = (CGObject) it.next();
            // Get the NestedGraph iterator
            for (Iterator ngIterator = gprop.getNestedGraphIterator(concept); ngIterator.hasNext();
                 ) {
                CGObject nestedGraph = (CGObject) ngIterator.next();
                graphs.addElement(nestedGraph);
                CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
                graphs.addElement(cnx);
                // Ajout des sous-graphes du sous-graphe (recursive call)
                buildGraph2(nestedGraph, graphs);
            }

        }
        return graphs;
    }

    /**
     * Update the Graph Hierarchy of the given CGraphObject aGraphSet.
     *
     * @param aGraphSet the CGraphObject whose hierarchies are recomputed
     */
    public boolean updateGraphSet(CGObject aGraphSet) throws Exception {
        // Update the GRAPH_HIERARCHY (linked to the concept Type hierarchy):
        HierarchyProperty hp = (HierarchyProperty) aGraphSet.getProperty("GRAPH_HIERARCHY");

        // Roots
        Vector new_roots = hp.getRoots();
        Vector graphs = new Vector();
        Enumeration e = new_roots.elements();
        while (e.hasMoreElements()) {
            CGObject graph = (CGObject) e.nextElement();
            graphs.add(graph);
            buildGraph2(graph, graphs);
        }
        hp.update(graphs);
        hp.run();

        // Update the RULE_HIERARCHY:
        HierarchyProperty hprule = (HierarchyProperty) aGraphSet.getProperty("RULE_HIERARCHY");

        if (hprule != null) {
            // Roots
            new_roots = hprule.getRoots();
            graphs = new Vector();
            Enumeration e1 = new_roots.elements();
            while (e1.hasMoreElements()) {
                CGObject graph = (CGObject) e1.nextElement();
                graphs.add(graph);
                buildGraph2(graph, graphs);
            }
            hprule.update(graphs);
            hprule.run();
            return true;
        }
        return true;
    }


    /**
     * Pinned editors stay open unless include_pinned is set. A close that fails, for example on an
     * aborted save, is printed, and the loop moves on.
     */
    public void closeEditors(boolean include_pinned) {
        // Iterate over a copy: closing a view removes its entry from opened_editors
        for (Iterator it = new Vector<String>(opened_editors.keySet()).iterator(); it.hasNext(); ) {
            String graph_id = (String) it.next();
            View view = pEnv.getViewHandler().getEditionView(graph_id);
            // Keys whose view is not a GraphEditionView are left open.
            if ((view instanceof GraphEditionView)) {
                TallatecEditor ed = ((GraphEditionView) view).getEditor();
                if (ed != null && !include_pinned && ed.isPinned()) {
                    continue;
                }
                try {
                    view.closeWithAbort();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * A null graph is ignored. The nested graph must have an open editor and view.
     */
    public void zoomOutGraph(CGObject nested_graph, boolean select) {
        if (nested_graph == null) {
            return;
        }
        // Get the editor and the view of the nested graph:
        TallatecEditor initial_ed = getEditor(nested_graph.getId());
        View view = pEnv.getViewHandler().getEditionView(nested_graph.getId());
        double zoom = initial_ed.getScale();
        initial_ed.getVisibleRect();
        // Search accross graph hierarchy...
        HierarchyProperty ghprop = pEnv.getGraphHierarchy();
        Vector roots = ghprop.getRoots();
        Enumeration e = roots.elements();
        while (e.hasMoreElements()) {
            CGObject root = (CGObject) e.nextElement();
            // If the nested graph is a kind of this root graph
            if (ghprop.isPrimitiveKindOf(nested_graph, root)) {
                try {
                    view.closeWithAbort();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                TallatecEditor ed = editGraph(pEnv.getGraphSet(), root);
                // The zoom of the closed editor carries over, and the nested graph is scrolled
                // into view.
                ed.setScale(zoom);
                ed.scrollObjectToVisible(nested_graph);
                break;
            }
        }
    }

    /**
     * Replaces the focused editor with one for nested_graph. Returns false when no editor has
     * focus.
     */
    public boolean zoomInGraph(CGObject nested_graph) {
        TallatecEditor initial_ed = pEnv.getViewHandler().getFocusedEditor();
        if (initial_ed == null) {
            return false;
        }
        TallatecView view = pEnv.getViewHandler().getFocusedEditorView();
        double zoom = initial_ed.getScale();
        Rectangle r = initial_ed.getVisibleRect();
        try {
            // A failed close is only printed, and the nested editor opens anyway.
            view.closeWithAbort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The dimension is the id of the first type of the nested graph's type. Zoom and visible
        // area carry over from the closed editor.
        TallatecEditor ed =
                editGraph(((CGObject) nested_graph.getType().getTypes().get(0)).getId(), pEnv
                        .getGraphSet(), nested_graph);
        ed.setScale(zoom);
        ed.scrollRectToVisible(r);
        return true;
    }

}
