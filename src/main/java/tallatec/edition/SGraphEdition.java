/*
 * Loads a graph object, together with the graphs of its hierarchy branch, into a TallatecEditor,
 * and writes the edited cells back into the graph properties on save. initEditor chooses factories
 * and connection handlers by the edited object's nature, attaches a TallatecJGraph view, and calls
 * displayGraph, which may be followed by a spring layout. displayGraph walks the hierarchy
 * depth-first, inserts and groups concepts, relations and nested graphs, draws coreference and
 * frontier edges, and for a rule places a split between hypothesis and conclusion vertices. save
 * goes through updateGraph, which walks the editor's tree nodes with the recursive buildGraph and
 * then refreshes the COREF and FRONTIER properties. The methods share the inherited editor,
 * editedObject, container, pEnv and dirty fields, and save relies on displayGraph having attached
 * COREF to a non-root graph beforehand.
 */
package tallatec.edition;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecEdgeGraphCell;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.editor.factory.ConceptFactory;
import fr.prineno.rcr.tallatec.editor.factory.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.editor.factory.ConceptRelationRuleConnection;
import fr.prineno.rcr.tallatec.editor.factory.ConceptRuleFactory;
import fr.prineno.rcr.tallatec.editor.factory.CorefConnection;
import fr.prineno.rcr.tallatec.editor.factory.FrontierConnection;
import fr.prineno.rcr.tallatec.editor.factory.NestedGraphFactory;
import fr.prineno.rcr.tallatec.editor.factory.RelationFactory;
import fr.prineno.rcr.tallatec.editor.factory.RelationRuleFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Edition of graphs and rules whose content lives in a SGGraphProperty per graph, with hierarchy,
 * coreference and frontier data held as properties of the container and graphs.
 */
public class SGraphEdition extends GraphEdition {

    /**
     * Protected, so instances come from GraphEdition's side of the package; all three arguments go
     * straight to the superclass fields used below.
     */
    protected SGraphEdition(ProjectEnvironment pEnv, CGObject container,
            CGObject editedObject) {
        super(pEnv, container, editedObject);
    }

    /**
     * Does nothing unless dirty. A rule (nature 8) is saved in the rule hierarchy; a vocabulary
     * (nature 9) has no graph to save and stays dirty.
     */
    public void save() throws Exception {
        if (!isDirty()) {
            return;
        }

        // update the graph in the hierarchy and update its dependencies

        if (editedObject != null) {
            // A rule (nature 8) is looked up in RULE_HIERARCHY, every other nature in
            // GRAPH_HIERARCHY of the container.
            HierarchyProperty hp = (HierarchyProperty) container
                    .getProperty((editedObject.getNature() == 8) ?
                                 "RULE_HIERARCHY" : "GRAPH_HIERARCHY");
            Boolean reducedValue = (Boolean) editedObject.getPropertyValue("REDUCED");
            // A missing REDUCED value counts as not reduced.
            boolean reduced = reducedValue != null && reducedValue;

            // nothing to save
            if (editedObject.getNature() == 9) {
                return;
            } else if (reduced) {
                // A reduced graph is rewritten without touching the hierarchy branch.
                updateGraph();
            } else if (!hp.isRoot(editedObject)) {
                // updateGraph returns the edited graph followed by each nested graph and its
                // container link, and that vector is what the branch update receives as
                // dependencies.
                hp.updateBranch(editedObject, updateGraph());
            } else {
                // A root graph has no branch above it, so only its own content is rewritten.
                updateGraph();
            }
        }
        // Cleared only after the update returns; an exception from updateGraph leaves the edition
        // dirty.
        dirty = false;
    }

    /**
     * Returns the dependency vector that starts with editedObject; without an editor it holds only
     * that object and no property is touched.
     */
    protected Vector updateGraph() throws Exception {
        // Coreference and other non-nature-12 connections gathered from all nesting levels by
        // buildGraph.
        Vector otherEdges = new Vector();
        Vector graph_dep = new Vector();
        graph_dep.addElement(editedObject);

        if (editor != null) {
            MutableTreeNode[] roots = editor.getTreeNodes();
            // Filled by buildGraph with concepts, relations and nested-graph vectors of every
            // level, keyed by id.
            Hashtable edited_vertices = new Hashtable();

            // The edges vector passed here is shared by the whole recursion, so edge cells found
            // at the top level stay visible to nested levels.
            buildGraph(roots, editedObject, graph_dep, new Vector(),
                       otherEdges, edited_vertices, editor.getRemovedHistory());

            // update COREFERENCE
            CorefProperty corefprop = (CorefProperty) editedObject
                                      .getProperty("COREF");

            // Runs after buildGraph so the coreference update sees the complete set of vertices
            // and the removals recorded by the editor.
            corefprop.update(edited_vertices, otherEdges,
                             editor.getRemovedHistory());
            corefprop.run();

            // update BECOMING
            FrontierProperty becomeprop = (FrontierProperty) editedObject
                                          .getProperty("FRONTIER");

            // Only a graph carrying FRONTIER (set for rules) goes on to the hypothesis and
            // conclusion marking.
            if (becomeprop == null) {
                return graph_dep;
            }

            Vector hypothesis_vertices = editor.getAllTopVertices();
            Enumeration hypothesisEnum = hypothesis_vertices.elements();

            // Vertices the editor reports as top vertices are marked CONCLUSION false;
            // displayGraph later reads this flag to place the split.
            while (hypothesisEnum.hasMoreElements()) {
                CGObject cog = (CGObject) hypothesisEnum.nextElement();
                cog.addProperty(new BooleanProperty("CONCLUSION", false, null));
            }

            Vector conclusion_vertices = editor.getAllBottomVertices();
            Enumeration conclusionEnum = conclusion_vertices.elements();

            // Vertices the editor reports as bottom vertices are marked CONCLUSION true, before
            // the frontier update so it sees the current sides.
            while (conclusionEnum.hasMoreElements()) {
                CGObject cog = (CGObject) conclusionEnum.nextElement();
                cog.addProperty(new BooleanProperty("CONCLUSION", true, null));
            }

            // The frontier update gets the same vertices and other edges as the coreference
            // update, but no removal history.
            becomeprop.update(edited_vertices, otherEdges);
            becomeprop.run();

            return graph_dep;
        } else {
            return graph_dep;
        }
    }

    /**
     * Recursive step: roots are the cells of one graph level and container is the graph they
     * belong to; graphs, edges, other_edges and edited_vertices accumulate across all levels.
     */
    protected void buildGraph(MutableTreeNode[] roots, CGObject container,
                              Vector graphs, Vector edges, Vector other_edges, Hashtable edited_vertices,
                              Hashtable removeHistory)
    throws Exception {
        // Per-level tables keyed by object id; a repeated id keeps the last object put.
        Hashtable new_concepts = new Hashtable();
        Hashtable new_relations = new Hashtable();
        Hashtable new_nestedGraphs = new Hashtable();
        Vector new_edges = new Vector();
        // Cells holding nested graphs are kept here and handled after the first pass, once this
        // level's concepts and relations are known.
        Vector concept_with_ng = new Vector();

        for (int index = 0; index < roots.length; index++) {
            MutableTreeNode dmt = roots[index];

            // is it an edge??
            if (dmt instanceof TallatecEdgeGraphCell) {
                // Edge cells are only collected here; they are sorted after all cells of this
                // level are read.
                edges.addElement(((TallatecEdgeGraphCell) dmt).getCGObject());
            } else if (dmt instanceof TallatecGraphCell) {
                // is it a concept with a nested_graph??
                if (dmt.getChildCount() > 1) {
                    // A graph cell with more than one child is treated as a concept holding nested
                    // graphs.
                    concept_with_ng.addElement(dmt);
                }

                CGObject vertice = ((TallatecGraphCell) dmt).getCGObject();

                // Only nature 1 and nature 3 vertices are recorded; any other vertex cell is
                // skipped apart from its nested-graph check.
                if (vertice.getNature() == 1) {
                    // add the position of the concept
                    Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
                    // Only the top-left corner of the cell bounds is stored as the vertex
                    // position.
                    Rectangle2D rect = (Rectangle2D) cellAttr
                                       .get("bounds");
                    vertice.addProperty(new PositionProperty(rect.getX(),
                                        rect.getY()));

                    new_concepts.put(vertice.getId(), vertice);
                } else if (vertice.getNature() == 3) {
                    // add the position of the relation
                    Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
                    // Same position capture as for concepts, so relations keep their place between
                    // sessions.
                    Rectangle2D rect = (Rectangle2D) cellAttr
                                       .get("bounds");
                    vertice.addProperty(new PositionProperty(rect.getX(),
                                        rect.getY()));

                    new_relations.put(vertice.getId(), vertice);
                }
            }
        }

        // Second pass: each nested graph found under a concept cell is rebuilt by a recursive
        // call.
        Enumeration cellEnum = concept_with_ng.elements();

        while (cellEnum.hasMoreElements()) {
            TallatecGraphCell dmt = (TallatecGraphCell) cellEnum.nextElement();

            CGObject c_with_ng = dmt.getCGObject();
            Vector ngs = new Vector();
            Enumeration childEnum = dmt.children();

            while (childEnum.hasMoreElements()) {
                DefaultMutableTreeNode dmt2 = (DefaultMutableTreeNode) childEnum
                                              .nextElement();

                // Children that are not graph cells are skipped and do not count as nested graphs.
                if (!(dmt2 instanceof TallatecGraphCell)) {
                    continue;
                }

                CGObject ng = ((TallatecGraphCell) dmt2).getCGObject();

                // The dependency vector receives the nested graph and then a connection from the
                // current container to it.
                graphs.addElement(ng);

                // create CGObjectConnection between it and the container
                graphs.addElement(new CGObjectConnection(container, ng));

                // The nested graph's children are copied into an array so the same method can
                // process them as a level of their own.
                MutableTreeNode[] n_roots = new MutableTreeNode[dmt2
                                            .getChildCount()];
                int count = 0;
                Enumeration childNodeEnum = dmt2.children();

                while (childNodeEnum.hasMoreElements()) {
                    n_roots[count] = (MutableTreeNode) childNodeEnum
                                     .nextElement();
                    count++;
                }

                // Recursion with the nested graph as container, so its own GRAPH_PROPERTY is
                // updated by that call.
                this.buildGraph(n_roots, ng, graphs, edges, other_edges,
                                edited_vertices, removeHistory);
                ngs.addElement(ng);
            }

            // Maps the concept's id to the list of its nested graphs for the property update
            // below.
            new_nestedGraphs.put(c_with_ng.getId(), ngs);
        }

        // SORT THE EDGES
        for (int index = 0; index < edges.size(); index++) {
            // edges holds connections from this level and from any outer level read before the
            // recursion, so each call scans that whole list.
            CGObjectConnection cnx = (CGObjectConnection) edges
                                     .elementAt(index);
            Object id_source = cnx.getSource().getId();
            Object id_target = cnx.getTarget().getId();

            // A nature 12 connection is kept for this level only when both ends are concepts or
            // relations of this level.
            if (cnx.getNature() == 12) {
                if (((new_concepts.get(id_source) != null) ||
                        (new_relations.get(id_source) != null)) &&
                        ((new_concepts.get(id_target) != null) ||
                         (new_relations.get(id_target) != null))) {
                    new_edges.addElement(cnx);
                }
            } else {
                // probably a coref edge
                if (new_concepts.get(id_source) != null) {
                    // Any other connection is passed up to the coreference and frontier updates
                    // when its source is a concept of this level.
                    other_edges.addElement(cnx);
                }
            }
        }

        // update SG_GRAPH_PROPERTY
        SGGraphProperty sgGraphProperty = (SGGraphProperty) container
                                          .getProperty("GRAPH_PROPERTY");

        // Replaces this graph's content with the vertices, nested graphs and edges gathered here,
        // together with the editor's removal history.
        sgGraphProperty.update(new_concepts, new_relations, new_nestedGraphs,
                               new_edges, removeHistory);

        // add the edited vertices to the edited_vertices Hashtable
        edited_vertices.putAll(new_concepts);
        // Relations and nested-graph vectors share one table with the concepts, keyed by id across
        // all levels.
        edited_vertices.putAll(new_relations);
        edited_vertices.putAll(new_nestedGraphs);
    }

    /**
     * Returns null for any nature other than 5, 7 or 8, before a view is created.
     */
    protected TallatecEditor initEditor() {
        switch (editedObject.getNature()) {
        case 5:
        case 7:
            // Editor settings come from the "fact_graph_editor" entry of the general profile
            // section.
            FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
                                          .instance().getProperty("general",
                                                  "fact_graph_editor");

            editor = new TallatecEditor((String) editedObject
                                     .getPropertyValue("LABEL"));

            // Fact graphs get plain concept and relation factories plus nested graphs.
            editor.addFactory(new ConceptFactory(pEnv));
            editor.addFactory(new RelationFactory(pEnv));
            editor.addFactory(new NestedGraphFactory(pEnv));

            // Only concept-relation and coreference links can be drawn in this editor.
            editor.addConnectionHandler(new ConceptRelationConnection());
            editor.addConnectionHandler(new CorefConnection());

            // Grid and selectability follow the profile only for natures 5 and 7.
            editor.setGrid(gep.showGrid());
            editor.setSelectable(gep.selectable());

            break;
        case 8:
            // A rule uses the rule-specific factories and handlers and adds frontier links between
            // concepts.
            editor = new TallatecEditor((String) editedObject
                                   .getPropertyValue("LABEL"));
            editor.addFactory(new ConceptRuleFactory(pEnv));
            editor.addFactory(new RelationRuleFactory(pEnv));
            editor.addFactory(new NestedGraphFactory(pEnv));

            editor.addConnectionHandler(new ConceptRelationRuleConnection());
            editor.addConnectionHandler(new CorefConnection());
            editor.addConnectionHandler(new FrontierConnection());

            break;
        default:
            return null;
        }

        // create the graph view for the editor
        new TallatecJGraph(pEnv, editor, true);
        // set the graph
        displayGraph();

        // arrange
        {
            // The arrange setting is read from the profile again here, for every nature that
            // reached this point.
            FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
                                          .instance().getProperty("general",
                                                  "fact_graph_editor");
            boolean arrange = gep.arrange();

            if (arrange) {
                Vector v = editor.getAllVertices();

                // Layout is skipped when there are no vertices or when the first vertex already
                // has a stored position; only that first vertex is checked.
                if ((v.size() == 0) ||
                        (((CGObject) v.elementAt(0)).getProperty("position") != null)) {
                    arrange = false;
                }
            }

            if (arrange) {
                try {
                    // The layout runs after displayGraph, so it moves cells already inserted in
                    // the editor.
                    editor.arrange("spring_layout");

                    // A rule is shown again at its laid-out positions, put on the grid as the
                    // shown vertices are, so that its split and the move of its conclusions past
                    // it are made from them, not from (0,0).
                    if (editedObject.getNature() == 8) {
                        Enumeration vertexEnum = editor.getAllVertices().elements();

                        while (vertexEnum.hasMoreElements()) {
                            CGObject cgo = (CGObject) vertexEnum.nextElement();
                            Rectangle2D rect = editor.getVertexPosition(cgo);
                            // Positions are snapped through the view before being stored, so the
                            // redraw puts vertices where the grid would.
                            Point2D p = ((TallatecJGraph) editor.getComponent())
                                        .snap(new Point2D.Double(rect.getX(), rect.getY()));
                            cgo.addProperty(new PositionProperty(p.getX(), p.getY()));
                        }

                        // The split is turned off and the editor emptied so displayGraph can
                        // rebuild the rule and compute a new split from the stored positions.
                        editor.setSplitOff();
                        editor.clear();
                        // Run after clear so the removal history later handed to the property
                        // updates on save starts empty for the redrawn rule.
                        editor.clearRemoveHistory();
                        displayGraph();
                    }
                } catch (Exception e) {
                    // A layout failure is only printed; the editor is still returned with the
                    // graph as displayed before the layout.
                    e.printStackTrace();
                }
            }
        }

        return editor;
    }

    /**
     * get the includes graphs dependencies and the vertices found in the
     * hierarchy
     */
    protected void displayGraph() {
        // These limits use -1 for none seen yet: conclusions track their smallest y and x,
        // hypotheses their largest y and x.
        int topConclusionLimit = -1;
        int leftConclusionLimit = -1;
        int bottomHypothesisLimit = -1;
        int rightHypothesisLimit = -1;

        // means the graph is not initalized
        if (editor == null) {
            return;
        }

        // Conclusion vertices are kept so they can be moved past the split once it is placed.
        Vector conclusion_vertices = new Vector();

        HierarchyProperty ghprop = (HierarchyProperty) container
                                   .getProperty((editedObject.getNature() == 8) ?
                                                "RULE_HIERARCHY" : "GRAPH_HIERARCHY");
        Boolean reducedValue = (Boolean) editedObject.getPropertyValue("REDUCED");
        boolean reduced = reducedValue != null && reducedValue;
        Boolean qg = (Boolean) editedObject.getPropertyValue("REQUEST_GRAPH");

        // Partial mode is set only for graphs that are neither request graphs nor reduced; it is
        // on when the graph is not a hierarchy root.
        if (((qg == null) || !qg.booleanValue()) && !reduced) {
            editor.setPartial(!ghprop.isRoot(editedObject));
        }

        CorefProperty corefProp = null;
        FrontierProperty frontierProp = null;
        CGObject root_graph = null;

        // For a root graph, or a graph found under a root, COREF and FRONTIER are read as shown
        // below; FRONTIER is only looked for when the object is a rule.
        String graph_id = editedObject.getId();
        String whole_graph_id = graph_id;

        if (reduced) {
            // The whole graph's id is the part before "(r)"; for an id "g1(r)" this gives "g1",
            // which is then looked up in the hierarchy.
            whole_graph_id = graph_id.substring(0, graph_id.indexOf("(r)"));
            root_graph = ghprop.searchById(whole_graph_id);
        }

        // look for the first root that contains the edited graph
        if (ghprop.isRoot(editedObject)) {
            // if the graph is root => find the coref property
            corefProp = (CorefProperty) editedObject.getProperty("COREF");

            if (editedObject.getNature() == 8) {
                frontierProp = (FrontierProperty) editedObject
                               .getProperty("FRONTIER");
            }
        } else if (!reduced) {
            // A non-root, non-reduced graph borrows COREF (and for a rule FRONTIER) from the first
            // root it is a primitive kind of; attaching them to editedObject lets updateGraph find
            // them on save.
            Vector roots = ghprop.getRoots();
            Enumeration e = roots.elements();

            while (e.hasMoreElements()) {
                root_graph = (CGObject) e.nextElement();

                if (ghprop.isPrimitiveKindOf(editedObject, root_graph)) {
                    // add the COREF property of the root for edition
                    corefProp = (CorefProperty) root_graph
                                .getProperty("COREF");
                    editedObject.addProperty(corefProp);

                    if (editedObject.getNature() == 8) {
                        frontierProp = (FrontierProperty) root_graph
                                       .getProperty("FRONTIER");
                        editedObject.addProperty(frontierProp);
                    }

                    break;
                }
            }
        } else {
            // A reduced graph reads the coreference of the whole graph found by id but does not
            // attach it to itself.
            corefProp = (CorefProperty) root_graph.getProperty("COREF");
        }

        Iterator depthIt = null;

        // A reduced graph walks the branch of its whole graph, so the same id trimming is done
        // again here.
        if (reduced) {
            whole_graph_id = graph_id.substring(0, graph_id.indexOf("(r)"));
            depthIt = ghprop.getDepthFirstIterator(whole_graph_id);
        } else {
            depthIt = ghprop.getDepthFirstIterator(graph_id);
        }

        // Is it a leaf?
        if ((depthIt == null) || !depthIt.hasNext()) {
            // With no iterator or an empty one the graph is treated as a leaf and only the edited
            // object is shown.
            Vector v = new Vector();
            v.addElement(editedObject);
            depthIt = v.iterator();
        }

        // Maps a graph id to the vertices inserted for it; a nested graph can only be grouped when
        // the iterator has already visited it.
        Hashtable vertices2group = new Hashtable();
        Hashtable edited_coref_concepts = new Hashtable();
        Hashtable edited_frontier_concepts = new Hashtable();
        Vector edges = new Vector();

        while (depthIt.hasNext()) {
            // Each graph of the branch is drawn in turn into the same editor, so vertices of all
            // those graphs share one view.
            CGObject n_graph = (CGObject) depthIt.next();

            // When walking a reduced graph's branch, the whole graph is replaced by the reduced
            // object so its reduced content is shown.
            if (reduced && whole_graph_id.equals(n_graph.getId())) {
                n_graph = editedObject;
            }

            Vector vertices = new Vector();

            SGGraphProperty n_graph_prop = (SGGraphProperty) n_graph
                                           .getProperty("GRAPH_PROPERTY");

            // TURN around the concepts to display them
            Iterator conceptIt = n_graph_prop.getConceptIterator();

            while (conceptIt.hasNext()) {
                CGObject cgo = (CGObject) conceptIt.next();

                // A vertex with no stored position counts as (0, 0) for the limits only; the
                // editor places the vertex itself.
                PositionProperty pos = (PositionProperty) cgo
                                       .getProperty("position");

                if (pos == null) {
                    pos = new PositionProperty(0, 0);
                }

                Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");

                // A concept flagged CONCLUSION can lower the top and left conclusion limits; for
                // example, conclusions at (300, 50) and (250, 120) give top 50 and left 250.
                if ((isConc != null) && isConc.booleanValue()) {
                    if ((topConclusionLimit < 0) ||
                            (topConclusionLimit > pos.getY())) {
                        topConclusionLimit = pos.getY();
                    }

                    if ((leftConclusionLimit < 0) ||
                            (leftConclusionLimit > pos.getX())) {
                        leftConclusionLimit = pos.getX();
                    }

                    conclusion_vertices.addElement(cgo);
                } else {
                    // Any other concept can raise the bottom and right hypothesis limits; for
                    // example, hypotheses at (40, 90) and (120, 30) give bottom 90 and right 120.
                    if ((bottomHypothesisLimit < 0) ||
                            (bottomHypothesisLimit < pos.getY())) {
                        bottomHypothesisLimit = pos.getY();
                    }

                    if ((rightHypothesisLimit < 0) ||
                            (rightHypothesisLimit < pos.getX())) {
                        rightHypothesisLimit = pos.getX();
                    }
                }

                // collect the concepts of the coref property
                if ((corefProp != null) &&
                        (corefProp.getCorefId(cgo.getId()) != null)) {
                    // Only concepts referenced by the coreference property are collected for
                    // drawing coreference edges; relations never are.
                    edited_coref_concepts.put(cgo.getId(), cgo);
                }

                // collect the concepts of the frontier property
                if ((frontierProp != null) &&
                        (frontierProp.searchConceptById(cgo.getId()) != null)) {
                    // Same collection for concepts referenced by the frontier property.
                    edited_frontier_concepts.put(cgo.getId(), cgo);
                }

                vertices.addElement(cgo);

                // if the concept contains nested graphs, insert and group them
                Iterator nestedIt = n_graph_prop.getNestedGraphIterator(cgo);
                // Nested graphs of this concept are inserted before the concept so they can be
                // grouped under it.
                Vector ngs = new Vector();

                while (nestedIt.hasNext()) {
                    CGObject ng = (CGObject) nestedIt.next();

                    // The object is refreshed in the editor before it is inserted, as for every
                    // vertex below.
                    editor.updateCGObject(ng);
                    editor.insertVertex(ng);
                    ngs.addElement(ng);

                    // get all the vertices contained in the ng
                    Vector v = (Vector) vertices2group.get(ng.getId());

                    // A nested graph not yet seen in the walk has no vertex list; its grouping is
                    // skipped and only a message is printed.
                    if (v == null) {
                        System.out.println("vertices not found in " +
                                           ng.getId());
                    } else {
                        // The nested graph becomes a group around the vertices drawn for it
                        // earlier.
                        editor.group(ng, v);
                    }
                }

                editor.updateCGObject(cgo);
                editor.insertVertex(cgo);

                if (ngs.size() != 0) {
                    // The concept becomes a group around its nested graphs.
                    editor.group(cgo, ngs);
                }
            }

            // Relations use the same limit rules as concepts but are never grouped or matched
            // against coreference or frontier.
            Iterator relationIt = n_graph_prop.getRelationIterator();

            while (relationIt.hasNext()) {
                CGObject cgo = (CGObject) relationIt.next();
                PositionProperty pos = (PositionProperty) cgo
                                       .getProperty("position");

                if (pos == null) {
                    pos = new PositionProperty(0, 0);
                }

                Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");

                if ((isConc != null) && isConc.booleanValue()) {
                    if ((topConclusionLimit < 0) ||
                            (topConclusionLimit > pos.getY())) {
                        topConclusionLimit = pos.getY();
                    }

                    if ((leftConclusionLimit < 0) ||
                            (leftConclusionLimit > pos.getX())) {
                        leftConclusionLimit = pos.getX();
                    }

                    conclusion_vertices.addElement(cgo);
                } else {
                    if ((bottomHypothesisLimit < 0) ||
                            (bottomHypothesisLimit < pos.getY())) {
                        bottomHypothesisLimit = pos.getY();
                    }

                    if ((rightHypothesisLimit < 0) ||
                            (rightHypothesisLimit < pos.getX())) {
                        rightHypothesisLimit = pos.getX();
                    }
                }

                editor.updateCGObject(cgo);
                vertices.addElement(cgo);
                // Every relation is kept in this graph's vertex list for later grouping into an
                // enclosing nested graph.
                editor.insertVertex(cgo);
            }

            // save the vertices, to be added to the higher-level graphs
            vertices2group.put(n_graph.getId(), vertices);

            // collect all the edges
            Iterator edgeIt = n_graph_prop.getEdgeIterator();

            // Edges of every graph are held back and inserted after the coreference and frontier
            // edges; only nature 12 edges are refreshed first.
            while (edgeIt.hasNext()) {
                CGObjectConnection cgo = (CGObjectConnection) edgeIt.next();

                if (cgo.getNature() == 12) {
                    editor.updateCGObjectConnection(cgo);
                }

                edges.addElement(cgo);
            }
        }

        // draw all the edges
        // draw coref property

        if (corefProp != null) {
            // idx records drawn pairs so an edge stored once as a-b and again as b-a is drawn only
            // once.
            Vector reserved_edges = new Vector();
            Vector coref_edges = new Vector();
            Hashtable idx = new Hashtable();
            Iterator it = corefProp.getEdgeIterator();

            while (it.hasNext()) {
                CGObjectConnection cnx = (CGObjectConnection) it.next();
                String sourceId = cnx.getSource().getId();
                String targetId = cnx.getTarget().getId();

                // A pair already drawn in either direction is skipped before any of the removals
                // below.
                if ((idx.get(sourceId + "-" + targetId) != null) ||
                        (idx.get(targetId + "-" + sourceId) != null)) {
                    continue;
                }

                // Ends are looked up among the concepts shown; an end that is not shown gives
                // null.
                CGObject concept1 = (CGObject) edited_coref_concepts
                                    .get(sourceId);
                CGObject concept2 = (CGObject) edited_coref_concepts
                                    .get(targetId);

                // In partial mode each shown end is taken out of the coreference property, which
                // keeps only what lies outside this view.
                if (editor.isPartial()) {
                    if (concept1 != null) {
                        corefProp.removeConcept(sourceId);
                    }

                    if (concept2 != null) {
                        corefProp.removeConcept(targetId);
                    }
                }

                // An edge with an end outside the view is reserved and not drawn; reserved edges
                // are not deduplicated.
                if ((concept1 == null) || (concept2 == null)) {
                    reserved_edges.addElement(cnx);
                } else {
                    idx.put(sourceId + "-" + targetId, "");

                    // draw the edge
                    // create a connection to add
                    CGObjectConnection cnx2 = new CGObjectConnection(concept1,
                            concept2);
                    // A new connection of nature 13 links the shown concept objects rather than
                    // the ends of the stored connection.
                    cnx2.addProperty(new NatureProperty(13));

                    editor.updateCGObjectConnection(cnx2);
                    coref_edges.addElement(cnx2);
                }
            }

            // The reserved edges are handed back to the property only in partial mode.
            if (editor.isPartial()) {
                corefProp.setReservedEdge(reserved_edges);
            }

            editor.insertEdges(coref_edges, null);
        }

        // draw frontier property
        if (frontierProp != null) {
            // Frontier edges follow the same rules as coreference edges, drawn with nature 14.
            Vector frontier_edges = new Vector();
            Vector reserved_edges = new Vector();
            Hashtable idx = new Hashtable();
            Iterator it = frontierProp.getEdgeIterator();

            while (it.hasNext()) {
                CGObjectConnection cnx = (CGObjectConnection) it.next();
                String sourceId = cnx.getSource().getId();
                String targetId = cnx.getTarget().getId();

                if ((idx.get(sourceId + "-" + targetId) != null) ||
                        (idx.get(targetId + "-" + sourceId) != null)) {
                    continue;
                }

                CGObject concept1 = (CGObject) edited_frontier_concepts
                                    .get(sourceId);
                CGObject concept2 = (CGObject) edited_frontier_concepts
                                    .get(targetId);

                // In partial mode each shown end is removed from the frontier property, as for
                // coreference.
                if (editor.isPartial()) {
                    if (concept1 != null) {
                        frontierProp.removeConcept(sourceId);
                    }

                    if (concept2 != null) {
                        frontierProp.removeConcept(targetId);
                    }
                }

                // Frontier edges with an end not shown are reserved instead of drawn.
                if ((concept1 == null) || (concept2 == null)) {
                    reserved_edges.addElement(cnx);
                } else {
                    idx.put(sourceId + "-" + targetId, "");

                    // draw the edge
                    CGObjectConnection cnx2 = new CGObjectConnection(concept1,
                            concept2);
                    cnx2.addProperty(new NatureProperty(14));

                    editor.updateCGObjectConnection(cnx2);
                    frontier_edges.addElement(cnx2);
                }
            }

            if (editor.isPartial()) {
                // The reserved frontier edges are kept only in partial mode.
                frontierProp.setReservedEdge(reserved_edges);
            }

            editor.insertEdges(frontier_edges, null);
        }

        // Graph edges go in last, after the coreference and frontier edges.
        editor.insertEdges(edges, null);

        // Only a rule gets a split between its hypothesis and conclusion vertices.
        if (editedObject.getNature() == 8) {
                boolean move_conclusion = false;
                int coord = -1;
                int orientation = -1;

                // Entered when conclusions exist or when there are no hypotheses; otherwise the
                // rule has hypotheses but no conclusions.
                if (((topConclusionLimit >= 0) && (leftConclusionLimit >= 0)) ||
                        ((rightHypothesisLimit < 0) &&
                         (bottomHypothesisLimit < 0))) {
                    // True when hypotheses exist, or when the conclusion limits are at most 0 in
                    // both axes.
                    if (((topConclusionLimit <= 0) &&
                            (leftConclusionLimit <= 0)) ||
                            ((rightHypothesisLimit >= 0) &&
                             (bottomHypothesisLimit >= 0))) {
                        // When neither conclusions nor hypotheses exist, the split gets coord -1
                        // below.
                        if (((topConclusionLimit >= 0) &&
                                (leftConclusionLimit >= 0)) ||
                                ((rightHypothesisLimit >= 0) &&
                                 (bottomHypothesisLimit >= 0))) {
                            // Each case below sets the orientation again, since exactly one of the
                            // three tests holds.
                            orientation = -1;

                            // Both axes overlap, so the axis with the smaller overlap is split and
                            // the conclusions are moved past it. The split starts 1 past the
                            // hypotheses, so they stay before it when both limits are equal.
                            // Example: right 200, left 150, bottom 300, top 100 gives an x overlap
                            // of 50 against a y overlap of 200, so the split is horizontal.
                            if ((rightHypothesisLimit >= leftConclusionLimit) &&
                                    (bottomHypothesisLimit >= topConclusionLimit)) {
                                if (Math.abs(rightHypothesisLimit - leftConclusionLimit) <= Math
                                        .abs(bottomHypothesisLimit -
                                             topConclusionLimit)) {
                                    orientation = JSplitPane.HORIZONTAL_SPLIT;
                                    coord = rightHypothesisLimit + 1;
                                } else {
                                    orientation = JSplitPane.VERTICAL_SPLIT;
                                    coord = bottomHypothesisLimit + 1;
                                }

                                move_conclusion = true;
                            } else if ((rightHypothesisLimit < leftConclusionLimit) &&
                                    (bottomHypothesisLimit < topConclusionLimit)) {
                                // Both axes are separated: the axis with the larger gap is split;
                                // for example, an x gap of 50 and a y gap of 200 give a vertical
                                // split starting at the bottom of the hypotheses.
                                if ((leftConclusionLimit - rightHypothesisLimit) < (topConclusionLimit -
                                        bottomHypothesisLimit)) {
                                    orientation = JSplitPane.VERTICAL_SPLIT;
                                    coord = bottomHypothesisLimit;
                                } else {
                                    orientation = JSplitPane.HORIZONTAL_SPLIT;
                                    coord = rightHypothesisLimit;
                                }
                            } else { // take the highest right position
                                // Exactly one axis is separated, and the split is made across that
                                // one, starting at the hypothesis edge.
                                if (rightHypothesisLimit < leftConclusionLimit) {
                                    orientation = JSplitPane.HORIZONTAL_SPLIT;
                                    coord = rightHypothesisLimit;
                                } else if (bottomHypothesisLimit < topConclusionLimit) {
                                    orientation = JSplitPane.VERTICAL_SPLIT;
                                    coord = bottomHypothesisLimit;
                                }
                            }

                            // The split goes halfway across the gap or overlap, but never more
                            // than 20 before the conclusion edge. Example: right 100, left 300
                            // gives coord 100 + 100 = 200. For the overlap example above it gives
                            // 201 + 25 = 226.
                            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                                coord = coord +
                                        (Math.abs(rightHypothesisLimit -
                                              leftConclusionLimit) / 2);

                                // The clamp raises coord when it would lie more than 20 before the
                                // conclusion edge: right 100 and left 300 give 200, below 280, so
                                // coord becomes 280.
                                if (coord < (leftConclusionLimit - 20)) {
                                    coord = leftConclusionLimit - 20;
                                }
                            } else {
                                coord = coord +
                                        (Math.abs(bottomHypothesisLimit -
                                              topConclusionLimit) / 2);

                                // Same clamp on the y axis: bottom 200 and top 400 give 300, below
                                // 380, so coord becomes 380.
                                if (coord < (topConclusionLimit - 20)) {
                                    coord = topConclusionLimit - 20;
                                }
                            }
                        } else {
                            // No vertex of either kind: a horizontal split with coord -1.
                            coord = -1;
                            orientation = JSplitPane.HORIZONTAL_SPLIT;
                        }
                    } else if (topConclusionLimit > leftConclusionLimit) {
                        // Conclusions only: the split sits 20 before their top edge when top
                        // exceeds left, but never below 5; top 100 and left 40 give a vertical
                        // split at 80.
                        coord = topConclusionLimit - 20;

                        if (coord < 5) {
                            coord = 5;
                        }

                        orientation = JSplitPane.VERTICAL_SPLIT;
                    } else {
                        // Otherwise 20 before the left conclusion edge, again at least 5; left 15
                        // gives 5.
                        coord = leftConclusionLimit - 20;

                        if (coord < 5) {
                            coord = 5;
                        }

                        orientation = JSplitPane.HORIZONTAL_SPLIT;
                    }
                } else { // the conclusion is empty!!!!
                    // No conclusions: a larger right limit gives a vertical split 50 below the
                    // hypotheses, for example right 300 and bottom 120 give 170; otherwise a
                    // horizontal split 80 past their right edge.
                    if (rightHypothesisLimit > bottomHypothesisLimit) {
                        coord = bottomHypothesisLimit + 50;
                        orientation = JSplitPane.VERTICAL_SPLIT;
                    } else {
                        coord = rightHypothesisLimit + 80;
                        orientation = JSplitPane.HORIZONTAL_SPLIT;
                    }
                }

                // The split is set after every vertex and edge is inserted, so moving the
                // conclusions below acts on cells already shown.
                editor.setSplitOn(orientation, coord);

                // Only in the overlap case: the conclusions shift so their nearest edge lands 10
                // past the split. In the overlap example they move 226 - 150 + 10 = 86 along x.
                if (move_conclusion) {
                    // A horizontal split moves conclusions along x only and a vertical split along
                    // y only.
                    if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                        editor.move(conclusion_vertices,
                                    coord - (leftConclusionLimit) + 10, 0);
                    } else {
                        editor.move(conclusion_vertices, 0,
                                    coord - (topConclusionLimit) + 10);
                    }
                }
            }
    }
}
