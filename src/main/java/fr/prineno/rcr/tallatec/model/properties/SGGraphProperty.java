/*
 * Holds a conceptual graph as maps of concepts and relations keyed by id, a map from concept id to
 * vectors of nested graphs, and a vector of connections, and shows it as a non-editable property.
 * initGraph numbers every concept, then every relation, from 1 and fills the inherited adjacency
 * lists and edge index. getEdges, the neighbour ordering and the depth-first walks read that
 * index, so it has to be rebuilt after the maps or the edge vector change. The setters and the add
 * and remove methods for single objects do not rebuild it. reducedProperty and splitProperty cut
 * the graph into smaller properties by neighbourhood or by connected component, and update on a
 * reduced property writes its new content back into the graph it came from. project rewrites
 * vertex properties from a projection and returns coreference connections between concepts that
 * share an image.
 */
package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.DefaultProjection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

public class SGGraphProperty
        extends GraphProperty {

    /**
     * Returned by getKey; fusion keeps this graph's key, while reduced and split graphs are named
     * GRAPH_PROPERTY.
     */
    protected String key;
    /**
     * Concepts by id; initGraph gives them indexes 1 to concepts.size(), ahead of the relations.
     */
    protected Map concepts = null;
    /**
     * Relations by id, numbered by initGraph after all the concepts.
     */
    protected Map relations = null;
    /**
     * Maps a concept id to a Vector of nested graph objects; a reduced graph shares this very map
     * with its source.
     */
    protected Map nestedGraphs = null;
    /**
     * CGObjectConnection elements; an edge whose ends are not both in the maps still enters
     * edge_index but no adjacency list.
     */
    protected Vector edges = null;

    /**
     * Graph this one was reduced from; set only by the six-argument constructor, and when present
     * update copies changes back into it.
     */
    protected SGGraphProperty parent_prop = null;

    /**
     * Starts with empty maps, an empty edge vector and no parent.
     */
    public SGGraphProperty(String key) {
        this(key, new Hashtable(), new Hashtable(), new Hashtable(), new Vector());
    }

    public SGGraphProperty(String key, Map concepts, Map relations, Map nestedGraphs, Vector edges, SGGraphProperty parent_prop) {
        this(key, concepts, relations, nestedGraphs, edges);
        this.parent_prop = parent_prop;
    }

    /**
     * Keeps the given maps and vector by reference, without copying, and builds no index; getEdges
     * can find an edge only after initGraph has run.
     */
    public SGGraphProperty(String key, Map concepts, Map relations, Map nestedGraphs, Vector edges) {
        this.concepts = concepts;
        this.relations = relations;
        this.nestedGraphs = nestedGraphs;
        this.edges = edges;
        this.key = key;
    }

    /**
     * The slots must come in the order concepts, relations, nested graphs, edges, then the remove
     * history that maps object ids to deleted objects.
     */
    public void update(Vector v) {
        update((Map) v.elementAt(0),
                (Map) v.elementAt(1),
                (Map) v.elementAt(2),
                (Vector) v.elementAt(3),
                (Map) v.elementAt(4));
    }

    /**
     * Replaces this graph's content, but first merges the change into the parent when there is
     * one; removeHistory must then be non-null because it is read for every parent edge.
     */
    public void update(Map new_concepts, Map new_relations, Map new_nestedGraphs, Vector new_edges, Map removeHistory) {
        if (parent_prop != null) {
            Vector parent_edges = new Vector();
            Enumeration e = parent_prop.edges.elements();
            while (e.hasMoreElements()) {
                CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
                // A parent edge is dropped when either end was deleted, or when it joins two new
                // concepts or a new concept to a new relation. For example, parent edge c1-r1 with
                // c1 in new_concepts and r1 in new_relations is dropped and comes back only if
                // new_edges holds it.
                boolean take_it = true;
                if ((removeHistory.get(cnx.getSource().getId()) != null) ||
                        (removeHistory.get(cnx.getTarget().getId()) != null)) {
                    take_it = false;
                } else {
                    if ((new_concepts.get(cnx.getSource().getId()) != null) &&
                            (new_concepts.get(cnx.getTarget().getId()) != null)) {
                        take_it = false;
                    } else if ((new_concepts.get(cnx.getSource().getId()) != null) &&
                            (new_relations.get(cnx.getTarget().getId()) != null)) {
                        take_it = false;
                    } else if ((new_concepts.get(cnx.getTarget().getId()) != null) &&
                            (new_relations.get(cnx.getSource().getId()) != null)) {
                        take_it = false;
                    }
                } //if
                if (take_it) {
                    parent_edges.addElement(cnx);
                }
            } //while
            // New edges follow the surviving ones, and the parent's edges field is replaced by
            // this fresh vector rather than edited in place.
            parent_edges.addAll(new_edges);
            parent_prop.edges = parent_edges;

            // Each deleted object is removed by id from all three parent maps, whatever its kind.
            Iterator i = removeHistory.values().iterator();
            while (i.hasNext()) {
                CGObject deleted_cog = (CGObject) i.next();
                if (parent_prop.concepts.get(deleted_cog.getId()) != null) {
                    parent_prop.concepts.remove(deleted_cog.getId());
                }
                if (parent_prop.relations.get(deleted_cog.getId()) != null) {
                    parent_prop.relations.remove(deleted_cog.getId());
                }
                if (parent_prop.nestedGraphs.get(deleted_cog.getId()) != null) {
                    parent_prop.nestedGraphs.remove(deleted_cog.getId());
                }
            } //while

            Iterator i1 = new_concepts.values().iterator();
            while (i1.hasNext()) {
                CGObject cog = (CGObject) i1.next();
                // An id already present in the parent keeps the parent's entry; only absent ids
                // are added.
                if (parent_prop.concepts.get(cog.getId()) == null) {
                    parent_prop.concepts.put(cog.getId(), cog);
                }
            }
            Iterator i2 = new_relations.values().iterator();
            while (i2.hasNext()) {
                CGObject cog = (CGObject) i2.next();
                if (parent_prop.relations.get(cog.getId()) == null) {
                    parent_prop.relations.put(cog.getId(), cog);
                }
            }
            Iterator i3 = new_nestedGraphs.keySet().iterator();
            while (i3.hasNext()) {
                String key = (String) i3.next();
                Vector ngs = (Vector) new_nestedGraphs.get(key);
                // A concept that already has nested graphs in the parent keeps its own vector; the
                // new vector is not merged into it.
                if (parent_prop.nestedGraphs.get(key) == null) {
                    parent_prop.nestedGraphs.put(key, ngs);
                }
            } //while
            // The parent's maps and edges have changed, so its index is rebuilt before it is
            // marked dirty.
            parent_prop.initGraph();
            parent_prop.dirty();
        } //if
        // The new maps and vector are kept by reference, then this graph's own index is rebuilt.
        concepts = new_concepts;
        relations = new_relations;
        nestedGraphs = new_nestedGraphs;
        edges = new_edges;
        initGraph();
        dirty();
    }

    /**
     * Appends in place to the current edge vector, which may be shared with whoever supplied it,
     * then rebuilds the index.
     */
    public void addEdges(Vector edges) {
        this.edges.addAll(edges);
        initGraph();
        dirty();
    }

    /**
     * Returns a new graph with no parent that holds the union of both graphs. On a duplicate id
     * the added graph's entry wins because it is put second. Edges are concatenated without
     * removing repeats. Neither input is changed, though the vertex objects and nested vectors are
     * shared.
     */
    public SGGraphProperty fusion(SGGraphProperty addedProp) {
        Hashtable hc = new Hashtable();
        hc.putAll(concepts);
        hc.putAll(addedProp.concepts);

        Hashtable hr = new Hashtable();
        hr.putAll(relations);
        hr.putAll(addedProp.relations);

        Hashtable hn = new Hashtable();
        hn.putAll(nestedGraphs);
        hn.putAll(addedProp.nestedGraphs);

        // clone gives a shallow copy, so this graph's own vector is not extended.
        Vector ve = (Vector) edges.clone();
        ve.addAll(addedProp.edges);

        return new SGGraphProperty(key, hc, hr, hn, ve);
    }

    /**
     * For example, 3 concepts and 2 relations give "graph with 3 concepts and 2 relations".
     */
    public Object getValue() {
        return new StringBuilder("graph with ").append(concepts.size()).append(" concepts and ").
                append(relations.size()).append(" relations").toString();
    }

    public String getKey() {
        return key;
    }

    /**
     * Validation here only rebuilds the index and always accepts.
     */
    protected boolean verify() {
        initGraph();
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public JComponent createRendererComponent() {
        return new JLabel(concepts.size() + " concept(s) and " + relations.size() + " relation(s)");
    }

    public String getEditString() {
        return "graph property";
    } //getEditString()

    /**
     * No tree form is provided: the root is always null.
     */
    public TreeNode getRoot() {
        return null;
    }

    public Iterator getConceptIterator() {
        return concepts.values().iterator();
    }

    public Iterator getRelationIterator() {
        return relations.values().iterator();
    }

    public Iterator getEdgeIterator() {
        return edges.iterator();
    }

    /**
     * Returns the stored vector when the concept has nested graphs. Otherwise it returns a new
     * empty vector that is not stored, so adding to it registers nothing; addNestedGraph does
     * that.
     */
    public Vector getNestedGraphVector(CGObject concept) {
        Vector v = (Vector) nestedGraphs.get(concept.getId());
        if (v == null) {
            v = new Vector();
        }
        return v;
    }

    public Vector getNestedGraphVector(String concept_id) {
        Vector v = (Vector) nestedGraphs.get(concept_id);
        if (v == null) {
            v = new Vector();
        }
        return v;
    }

    /**
     * Live map rather than a copy: changes made through it reach this graph and any graph that
     * shares the map.
     */
    public Map getNestedGraphIndex() {
        return nestedGraphs;
    }

    public Iterator getNestedGraphIterator(CGObject concept) {
        return getNestedGraphVector(concept).iterator();
    }

    public Iterator getNestedGraphIterator(String concept_id) {
        return getNestedGraphVector(concept_id).iterator();
    }

    /**
     * Plain map lookup by key, with no need for the index; null when the id is absent.
     */
    public CGObject searchConceptById(String id) {
        return (CGObject) concepts.get(id);
    }

    public CGObject searchRelationById(String id) {
        return (CGObject) relations.get(id);
    }

    /**
     * Returns the neighbours of a vertex with repeats removed by id. Those joined by an edge whose
     * NUMORDER is 1, 2 and so on come first in that order, and the rest follow in their earlier
     * order. It needs edge_index from initGraph for each neighbour.
     */
    public Vector getAdjacents(CGObject vertex) {
        Vector v = super.getAdjacents(vertex);

        Hashtable h = new Hashtable();
        Hashtable done = new Hashtable();
        Vector sv = new Vector();

        // supprime les sommets voisins en double
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            CGObject cog = (CGObject) e.nextElement();
            // An id already seen is removed from v, so each neighbour is kept once.
            if (done.get(cog.getId()) != null) {
                v.remove(cog);
            } else {
                done.put(cog.getId(), "");
            }
        } //while

        // trie les voisins selon le NUMORDER de leurs arcs
        for (int i = 0; i < v.size(); i++) {
            CGObject cog = (CGObject) v.elementAt(i);
            Vector vedges = getEdges(vertex, cog);
            for (int j = 0; j < vedges.size(); j++) {
                CGObjectConnection cnx = (CGObjectConnection) vedges.elementAt(j);
                // Maps each NUMORDER value, as text, to its neighbour. A missing value becomes the
                // key "null", which the loop below never asks for, so that neighbour stays in the
                // tail. Example: X with NUMORDER 2 and Y with 1 give h {"2":X, "1":Y}.
                h.put((cnx.getPropertyValue("NUMORDER")) + "", (CGObject) v.elementAt(i));
            }
        } //for

        // Pulls neighbours out by ascending NUMORDER. In the example, i=1 moves Y, v shrinks to
        // [X] and the loop stops, then addAll appends X, giving [Y, X].
        for (int i = 1; i <= v.size(); i++) {
            CGObject cgo = (CGObject) h.get(i + "");
            if (cgo != null) {
                if (v.remove(cgo)) {
                    sv.addElement(cgo);
                }
            }
        } //for
        sv.addAll(v);

        return sv;
    }

    /**
     * Gives each concept, then each relation, an index from 1 to S, stored in adj_idx, with the
     * object at c[index - 1]. With concepts {A} and relations {R}, A gets 1 and c[0]=A, and R gets
     * 2 and c[1]=R. It also clears the visit numbers and resets id to 0, so each depth-first walk
     * needs a fresh call first.
     */
    public void initGraph() {
        adj_idx.clear();
        edge_index.clear();
        int S = concepts.size() + relations.size();
        c = new Object[S];

        int count = 0;
        Iterator it_c = getConceptIterator();
        while (it_c.hasNext()) {
            CGObject cog = (CGObject) it_c.next();
            c[count++] = cog;
            // count is already incremented here, so indexes are 1-based while c is 0-based.
            adj_idx.put(cog.getId(), new Integer(count));
        } //while

        Iterator it_r = getRelationIterator();
        while (it_r.hasNext()) {
            CGObject cog = (CGObject) it_r.next();
            c[count++] = cog;
            adj_idx.put(cog.getId(), new Integer(count));
        } //while
        // The arrays have S + 1 slots because no vertex uses slot 0.
        val = new int[S + 1];
        adj = new Noeud[S + 1];
        val2 = new int[S + 1];

        pile = new int[S + 1];
        low = new int[S + 1];
        rm = new boolean[S + 1];

        id = 0;

        for (int j = 1; j <= S; j++) {
            adj[j] = NOEUD_TERMINAL;
            val[j] = 0;
            val2[j] = 0;
        } //for

        for (int k = 0; k < edges.size(); k++) {
            CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
            //edge_index

            Vector v = (Vector) edge_index.get(buildEdgeKey(cnx.getSource(), cnx.getTarget()));
            // One shared vector is stored under both key orders, so getEdges(a, b) and getEdges(b,
            // a) return the same list, and a later edge written b-a joins the list found for a-b.
            if (v == null) v = new Vector();
            v.addElement(cnx);
            edge_index.put(buildEdgeKey(cnx.getSource(), cnx.getTarget()), v);
            edge_index.put(buildEdgeKey(cnx.getTarget(), cnx.getSource()), v);

            Integer idx1 = (Integer) adj_idx.get(cnx.getSource().getId());
            Integer idx2 = (Integer) adj_idx.get(cnx.getTarget().getId());

            // Edges with an end outside the concept and relation maps never link vertices in the
            // walks. Each accepted edge is prepended to the lists of both ends, so adjacency is
            // undirected; the edge A-R adds 1 to adj[2] and 2 to adj[1].
            if ((idx1 != null) && (idx2 != null)) {
                Noeud t = new Noeud(idx1, adj[idx2.intValue()]);
                adj[idx2.intValue()] = t;

                t = new Noeud(idx2, adj[idx1.intValue()]);
                adj[idx1.intValue()] = t;
            } //if
        } //for
    } //initGraph

    /**
     * Depth-first walk from index k. It numbers each newly reached vertex in val and, once that
     * vertex's neighbours are done, adds its object to connected_c, so the table ends up holding
     * the whole connected component of k.
     */
    protected void explorer(int k, Hashtable connected_c) {
        val[k] = ++id;
        Noeud t = adj[k];
        while (t != NOEUD_TERMINAL) {
            if (val[t.getValue()] == 0) {
                explorer(t.getValue(), connected_c);
            }
            t = t.getSuivant();
        }
        connected_c.put(((CGObject) c[k - 1]).getId(), c[k - 1]); //k-1 des k etaient utilises
    }

    /**
     * Depth-first walk that returns the lowest visit number reachable from k's subtree through an
     * edge leaving a vertex of that subtree. When a child's result is not below val[k], nothing
     * under that child reaches an ancestor of k, so k separates it from them. Such a k is
     * collected only if its referent property equals individual.
     */
    protected int explorer2(int k, Hashtable _2connexe) {
        val[k] = ++id;
        int min = id;
        Noeud t = adj[k];
        while (t != NOEUD_TERMINAL) {
            if (val[t.getValue()] == 0) {
                int m = explorer2(t.getValue(), _2connexe);
                if (m < min) {
                    min = m;
                }
                //ajouter tout les etiquettes individuals du cycle
                String ref = (String) ((CGObject) c[k - 1]).getPropertyValue("referent");
                if ((m >= val[k]) && (ref != null)) {
                    if (ref.equals("individual")) {
                        _2connexe.put(((CGObject) c[k - 1]).getId(), c[k - 1]); //k-1 des k etaient utilises
                    } //if
                } //if

            } else {
                if (val[t.getValue()] < min) {
                    min = val[t.getValue()];
                } //if
            } //if
            t = t.getSuivant();
        } //while
        return min;
    }

    /**
     * Reruns initGraph so every val is 0, then walks from each unvisited vertex. It returns the
     * collected individual vertices by id, not one table per component.
     */
    protected Hashtable get2ConnectedComponents() {
        initGraph();

        int S = concepts.size() + relations.size();

        Hashtable _2connexe = new Hashtable();
        int nb_component = 0;

        for (int k = 1; k <= S; k++) {
            if (val[k] == 0) {
                explorer2(k, _2connexe);
            }
        }

        return _2connexe;
    } //get2ConnectedComponents();

    /**
     * A fresh initGraph clears the visit marks. Each vertex still unvisited starts a new table, so
     * the vector holds one table per component, ordered by the lowest index in each.
     */
    protected Vector splitInConnnectedComponents() {
        initGraph();

        int S = concepts.size() + relations.size();
        Vector split = new Vector();
        int nb_component = 0;
        for (int k = 1; k <= S; k++) {
            if (val[k] == 0) {
                Hashtable connected_c = new Hashtable();
                split.addElement(connected_c);
                explorer(k, connected_c);
            }
        }

        return split;
    } //splitInConnectedComponents

    /**
     * With distance 0, tags each given vertex with MISSING_EDGES, set to its number of neighbours
     * outside the set, and returns an empty table. Otherwise it grows rings near[1..distance] of
     * the vertices first reached at each step and returns them merged, without the input vertices.
     * Distance 2 gives the neighbours of the set plus their own new neighbours.
     */
    protected Hashtable getNearestVertices(Hashtable vertices, int distance) {
        if (distance == 0) {
            Enumeration e = vertices.elements();
            while (e.hasMoreElements()) {
                CGObject vertex = (CGObject) e.nextElement();
                Vector adjs = getAdjacents(vertex);
                int nb_missing = 0;
                for (int i = 0; i < adjs.size(); i++) {
                    CGObject adj = (CGObject) adjs.elementAt(i);
                    if (vertices.get(adj.getId()) == null) {
                        nb_missing++;
                    }
                }

                if (nb_missing > 0) {
                    // The property is added to the vertex object itself, which the caller's table
                    // also holds.
                    vertex.addProperty(new IntegerProperty("MISSING_EDGES", nb_missing, ""));
                }
            } //while
            return new Hashtable();
        } else {
            Hashtable[] near = new Hashtable[distance + 1];
            near[0] = vertices;
            for (int i = 1; i <= distance; i++) {
                near[i] = new Hashtable();
            }

            for (int dist = 0; dist < distance; dist++) {
                Enumeration e = near[dist].elements();
                while (e.hasMoreElements()) {
                    CGObject vertex = (CGObject) e.nextElement();
                    Vector adjs = getAdjacents(vertex);
                    for (int i = 0; i < adjs.size(); i++) {
                        CGObject adj = (CGObject) adjs.elementAt(i);
                        //recherche si la relations est deja dans un des sommets trouve
                        boolean found = false;
                        // A vertex already in a ring up to dist is not added again, and repeats
                        // within near[dist + 1] collapse by id, so each vertex lands in the ring
                        // where it is first met.
                        for (int k = 0; (k <= dist) && (!found); k++) {
                            if (near[k].get(adj.getId()) != null) {
                                found = true;
                            }
                        }
                        if (!found) {
                            near[dist + 1].put(adj.getId(), adj);
                        }
                    } //for
                } //while

                // recherche les voisins manquants et ajoute
                // un MISSING_EDGES aux sommets de near[distance] concernes

                Enumeration e1 = near[distance].elements();
                // near[distance] stays empty until the last pass, so only that pass tags vertices.
                // A neighbour counts as missing unless it lies in rings 0 to distance - 1, so a
                // neighbour inside the outer ring itself is also counted.
                while (e1.hasMoreElements()) {
                    CGObject vertex = (CGObject) e1.nextElement();
                    Vector adjs = getAdjacents(vertex);
                    int nb_missing = 0;
                    for (int i = 0; i < adjs.size(); i++) {
                        CGObject adj = (CGObject) adjs.elementAt(i);
                        //recherche si la relations est deja dans un des sommets trouve
                        boolean found = false;
                        for (int k = 0; (k <= dist) && (!found); k++) {
                            if (near[k].get(adj.getId()) != null) {
                                found = true;
                            }
                        }
                        if (!found) {
                            nb_missing++;
                        }
                    } //for

                    if (nb_missing > 0) {
                        vertex.addProperty(new IntegerProperty("MISSING_EDGES", nb_missing, ""));
                    }
                } //while

            } //for

            // rassemble les reponses dans le reseau 1
            for (int k = 2; k <= distance; k++) {
                // Folding rings 2..distance into near[1] yields every reached vertex outside the
                // input set.
                near[1].putAll(near[k]);
            }
            return near[1];
        } //if
    } //getNearestVertices

    /**
     * Builds a smaller graph around the selected vertices, with this graph as parent so that
     * update can push edits back. distance is doubled before the ring search.
     */
    public SGGraphProperty reducedProperty(Hashtable selected_vertices, int distance) {
        // rajoute tous les concepts qui contiennent des graphes imbriques
        Hashtable final_selection = (Hashtable) selected_vertices.clone();
        Iterator i = nestedGraphs.keySet().iterator();
        while (i.hasNext()) {
            String concept_id = (String) i.next();
            if (final_selection.get(concept_id) == null) {
                final_selection.put(concept_id, concepts.get(concept_id));
            }
        } //while

        // rajoute tout les concepts voisins des relations selectionnes
        Enumeration e = selected_vertices.elements();
        while (e.hasMoreElements()) {
            CGObject vertex = (CGObject) e.nextElement();
            // Vertices of nature 3 go to the relation table below. Only the originally selected
            // ones pull in their neighbours, not the concepts added just above.
            if (vertex.getNature() == 3) {
                Vector adjs = getAdjacents(vertex);
                for (int i1 = 0; i1 < adjs.size(); i1++) {
                    CGObject adj = (CGObject) adjs.elementAt(i1);
                    if (final_selection.get(adj.getId()) == null) {
                        final_selection.put(adj.getId(), adj);
                    } //if
                } //for
            } //if
        } //while


        // Distance 1 becomes a two-step ring search; distance 0 only tags MISSING_EDGES and adds
        // nothing.
        Hashtable near = getNearestVertices(final_selection, distance * 2);

        final_selection.putAll(near);

        //rassemble les edges
        Hashtable cedges = new Hashtable();
        // Only edges with both ends in the final selection are kept. Keying a Hashtable by the
        // connection merges entries that are equal under its equals, and the result follows the
        // Hashtable's order, not the edge vector's.
        for (int j = 0; j < edges.size(); j++) {
            CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(j);
            if ((final_selection.get(cnx.getSource().getId()) != null) &&
                    (final_selection.get(cnx.getTarget().getId()) != null)) {
                cedges.put(edges.elementAt(j), "");
            } //if
        } //for
        Vector vedges = new Vector();
        Enumeration e1 = cedges.keys();
        while (e1.hasMoreElements()) {
            vedges.addElement(e1.nextElement());
        } //while

        //rassemble les concepts et les relations
        Hashtable cc = new Hashtable();
        Hashtable cr = new Hashtable();
        Enumeration e2 = final_selection.elements();
        while (e2.hasMoreElements()) {
            CGObject vertice = (CGObject) e2.nextElement();
            // Vertices whose nature is neither 1 nor 3 go into neither table.
            switch (vertice.getNature()) {
                case 1:
                    cc.put(vertice.getId(), vertice);
                    break;
                case 3:
                    cr.put(vertice.getId(), vertice);
                    break;
            } //switch
        } //while

        // The nested-graph map is shared with this graph, not filtered to the selection.
        return new SGGraphProperty("GRAPH_PROPERTY", cc, cr, nestedGraphs, vedges, this);
    } //reducedProperty

    public Vector splitProperty() {
        return splitProperty(false, -1);
    }

    public Vector splitProperty(int nb_max) {
        return splitProperty(true, nb_max);
    }

    /**
     * Makes one graph per connected component of two or more vertices, in the order given by
     * splitInConnnectedComponents. A final graph with no edges then gathers every single-vertex
     * component.
     */
    public Vector splitProperty(boolean cut, int nb_max) {
        Hashtable r_alone = new Hashtable();
        Hashtable c_alone = new Hashtable();
        Hashtable cn_alone = new Hashtable();
        Vector vprops = new Vector();

        Vector ccomponents = splitInConnnectedComponents();
        int i = 0;
        while (i < ccomponents.size()) {
            Hashtable h = (Hashtable) ccomponents.elementAt(i);

            Hashtable cedges = new Hashtable();
            Hashtable cc = new Hashtable();
            Hashtable cr = new Hashtable();
            Hashtable cn = new Hashtable();

            for (int j = 0; j < edges.size(); j++) {
                CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(j);

                // When both ends of an edge are indexed, testing the source is enough, because a
                // connected component holds both ends of each such edge.
                if ((h.get(cnx.getSource().getId()) != null)) {
                    //rajoute les edges de la composante connects
                    cedges.put(edges.elementAt(j), "");
                } //if
            } //for
            Vector vedges = new Vector();
            Enumeration e = cedges.keys();
            while (e.hasMoreElements()) {
                vedges.addElement(e.nextElement());
            } //while

            // A component of one vertex goes into the shared alone tables instead of getting its
            // own graph.
            boolean alone = (h.size() == 1);

            Enumeration e2 = h.elements();
            while (e2.hasMoreElements()) {
                CGObject vertice = (CGObject) e2.nextElement();
                // The kind comes from the nature property here rather than getNature, so each
                // vertex must carry that property before isConcept is called.
                NatureProperty natprop = (NatureProperty) vertice.getProperty("nature");
                if (natprop.isConcept()) {
                    if (alone) {
                        c_alone.put(vertice.getId(), vertice);
                    } else {
                        cc.put(vertice.getId(), vertice);
                    }

                    // Nested graph vectors are shared with this graph, not copied.
                    Vector ngs = (Vector) nestedGraphs.get(vertice.getId());
                    if (ngs != null) {
                        if (!alone) {
                            cn.put(vertice.getId(), ngs);
                        } else {
                            cn_alone.put(vertice.getId(), ngs);
                        } //if
                    } //if
                } //if

                if (natprop.isRelation()) {
                    if (alone) {
                        r_alone.put(vertice.getId(), vertice);
                    } else {
                        cr.put(vertice.getId(), vertice);
                    }
                } //if
            } //while

            if (!alone) {
                SGGraphProperty graph_prop = new SGGraphProperty("GRAPH_PROPERTY", cc, cr, cn, vedges);
                vprops.addElement(graph_prop);
            }
            i++;
        } //while

        // The single-vertex graph is added only when some lone vertex exists.
        if ((r_alone.size() + c_alone.size()) > 0) {
            SGGraphProperty graph_prop = new SGGraphProperty("GRAPH_PROPERTY", c_alone, r_alone, cn_alone, new Vector());
            vprops.addElement(graph_prop);
        } //if

        // Prints the count from get2ConnectedComponents, which rebuilds the index once more.
        System.out.println("2connected=" + get2ConnectedComponents().size());
        return vprops;
    } //splitProperty

    public int getVertexCount() {
        return concepts.size() + relations.size();
    }

    /**
     * Returns the shared list that initGraph stored under either key order, or null when no
     * indexed edge joins the two vertices.
     */
    public Vector getEdges(CGObject vertex1, CGObject vertex2) {
        return (Vector) edge_index.get(buildEdgeKey(vertex1, vertex2));
    } //getEdges

    /**
     * Remplace les proprietes des sommets par celles de leurs images selon la projection
     * et relie par des arcs de coreference les concepts ayant la meme image
     */
    public Vector project(DefaultProjection proj) {
        // classCoref holds, for each image id, the last concept seen with that image. Each later
        // concept with the same image gets a connection of nature 13 from that previous concept,
        // so concepts a, b, c of image t yield a-b and b-c in iteration order. These connections
        // are returned, not added to edges.
        Hashtable classCoref = new Hashtable();
        Iterator i = getConceptIterator();
        Vector corefEdges = new Vector();
        while (i.hasNext()) {
            CGObject c = (CGObject) i.next();
            CGObject projected_c = proj.getTarget(c.getId());
            if (projected_c != null) {
                CGObject previous = (CGObject) classCoref.get(projected_c.getId());
                classCoref.put(projected_c.getId(), c);
                if (previous != null) {
                    CGObjectConnection cnx = new CGObjectConnection(previous, c);
                    cnx.addProperty(new NatureProperty(13));
                    corefEdges.addElement(cnx);
                } //if
                // ID and position are saved before setProperties, so the vertex keeps its own
                // identity and place after taking its image's properties.
                CGObjectProperty idprop = c.getProperty("ID");
                PositionProperty pos = (PositionProperty) c.getProperty("position");
                c.setProperties(projected_c.getProperties());
                c.addProperty(idprop);

                if (pos != null) {
                    c.addProperty(pos);
                } //if
            } //if
        } //while

        i = getRelationIterator();
        while (i.hasNext()) {
            CGObject r = (CGObject) i.next();
            // Relations are not checked for a missing image: projected_r is used directly, so
            // every relation must have one.
            CGObject projected_r = proj.getTarget(r.getId());
            CGObjectProperty idprop = r.getProperty("ID");
            PositionProperty pos = (PositionProperty) r.getProperty("position");
            r.setProperties(projected_r.getProperties());
            r.addProperty(idprop);
            if (pos != null) {
                r.addProperty(pos);
            } //if
        } //while

        initGraph();
        return corefEdges;
    }

    /**
     * Linear search through every nested vector. It returns the owning concept of the first match
     * in key order, or null when nothing matches or the owning id is not in concepts.
     */
    public CGObject searchConceptByNestedGraph(String graph_id) {
        Iterator i = nestedGraphs.keySet().iterator();
        while (i.hasNext()) {
            String concept_id = (String) i.next();
            Vector v = (Vector) nestedGraphs.get(concept_id);
            Iterator j = v.iterator();
            while (j.hasNext()) {
                CGObject ng = (CGObject) j.next();
                if (graph_id.equals(ng.getId())) {
                    return (CGObject) concepts.get(concept_id);
                }
            } //while
        } //while
        return null;
    }

    public SGGraphProperty getParentProperty() {
        return parent_prop;
    }

    public Vector getEdges() {
        return edges;
    }

    /**
     * Keyed by the ID property value, while lookups elsewhere use getId(), so the two must agree;
     * the index is not rebuilt.
     */
    public void addConcept(CGObject c) {
        concepts.put((String) c.getPropertyValue("ID"), c);
    }

    public void addRelation(CGObject r) {
        relations.put((String) r.getPropertyValue("ID"), r);
    }

    /**
     * Creates the vector on first use and puts it back, so later calls with the same id append to
     * one list.
     */
    public void addNestedGraph(String concept_id, CGObject ng) {
        Vector v = (Vector) nestedGraphs.get(concept_id);
        if (v == null) {
            v = new Vector();
        } //if
        System.out.println("add ng id=" + ng.getId() + " for concept id=" + concept_id);
        v.addElement(ng);
        nestedGraphs.put(concept_id, v);
    }

    /**
     * Removes only the map entry; the concept's edges and nested graphs stay, and the index is not
     * rebuilt.
     */
    public void removeConceptOnly(CGObject c) {
        concepts.remove((String) c.getPropertyValue("ID"));
    }

    public void removeRelationOnly(CGObject r) {
        relations.remove((String) r.getPropertyValue("ID"));
    }

    /**
     * The setters replace references without rebuilding the index, so initGraph must follow before
     * index-based queries.
     */
    public void setConcepts(Map concepts) {
        this.concepts = concepts;
    }

    public void setRelations(Map relations) {
        this.relations = relations;
    }

    public void setEdges(Vector edges) {
        this.edges = edges;
    }

    public void setNestedGraphs(Map nestedGraphs) {
        this.nestedGraphs = nestedGraphs;
    }

    /**
     * Flattens every nested vector, concept by concept in key order, through searchConceptById, so
     * each key must name a concept in the concepts map.
     */
    public Vector<CGObject> getAllNestedGraphVector() {
        Vector<CGObject> nesteds = new Vector<CGObject>();
        Set keys = nestedGraphs.keySet();
        Iterator kIt = keys.iterator();
        while (kIt.hasNext()) {
            String conceptId = (String) kIt.next();
            nesteds.addAll(getNestedGraphVector(searchConceptById(conceptId)));
        }
        return nesteds;
    }

    /**
     * Live map, like the one from getNestedGraphIndex.
     */
    public Map getConcepts() {
        return concepts;
    }

    public Map getRelations() {
        return relations;
    }
} //SGGraphProperty
