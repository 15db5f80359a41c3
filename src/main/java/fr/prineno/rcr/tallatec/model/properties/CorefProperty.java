/*
 * Keeps coreference classes as a graph: a table from concept id to class key is turned into
 * connections of nature 13 between every pair of concepts that share a key, and verify turns the
 * graph's groups back into keys x1, x2 and so on. update replaces the edge set with an editor's
 * edges plus any reserved edges. When the property was made by reducedProperty, update also
 * rewrites the parent's edges and concepts so the parent sees the edit. initGraph builds the
 * adjacency indexes that the inherited searchCircuits needs and runs before its walk.
 */
package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

public class CorefProperty extends GraphProperty {
	protected String key;
	/**
	 * Concepts keyed by id, filled by buildEdges with bare objects and by update with the real
	 * endpoints of kept edges.
	 */
	protected Map concepts = new Hashtable();
	/**
	 * Set only by the three-argument constructor, which reducedProperty uses; when present, update
	 * pushes its result into this parent.
	 */
	protected CorefProperty parent_prop = null;

	// Key = id du concept couvert
	// Value = numero de la classe (le numero est commun à tous les
	// elements d'une meme classe)
	protected Hashtable classByConceptId = new Hashtable();
	/**
	 * Rebuilt by buildEdges, then emptied and refilled by each update.
	 */
	protected Vector edges = new Vector();
	/**
	 * Filled by setReservedEdge; update keeps those whose ends are still known and then clears the
	 * vector, so each batch is used once.
	 */
	protected Vector reserved_edges = new Vector();

	public CorefProperty(String key) {
		this(key, new Hashtable());
	}

	/**
	 * The parent is set after buildEdges, which does not read it.
	 */
	public CorefProperty(String key, Hashtable classByConceptId,
			CorefProperty parent_prop) {
		this(key, classByConceptId);
		this.parent_prop = parent_prop;
	}

	/*
	 * creation d'une propriete de coreferences a partir d'une table:<Key
	 * conceptid, Value numero de la classe>
	 */
	public CorefProperty(String key, Hashtable classByConceptId) {
		this.key = key;
		// The table is kept by reference, not copied, so verify clearing and refilling it also
		// changes the caller's table.
		this.classByConceptId = classByConceptId;
		buildEdges();
	}

	/**
	 * Element order is fixed: element 0 is the vertices map, 1 the new edge vector and 2 the
	 * remove history map; a shorter vector raises ArrayIndexOutOfBoundsException.
	 */
	public void update(Vector v) {
		update((Map) v.elementAt(0), (Vector) v.elementAt(1), (Map) v
				.elementAt(2));
	}

	public CorefProperty fusion(CorefProperty addedProp) {
		// On a shared concept id the entry from addedProp wins, and concepts from both sides with
		// the same class key end up in one class; the result has no parent.
		Hashtable h = (Hashtable) classByConceptId.clone();
		h.putAll(addedProp.classByConceptId);
		return new CorefProperty(key, h);
	}

	/**
	 * Rebuilds edges from the editor's connections: repeated source-target pairs are dropped, only
	 * nature 13 is kept, endpoints become concepts, and reserved edges are added when both ends
	 * are known.
	 */
	public void update(Map vertices, Vector new_edges, Map removeHistory) {
		edges.clear();

		// Keys are the source id, a dash and the target id, so a-b and b-a count as different and
		// both are kept.
		Hashtable mem_cnx = new Hashtable();
		Vector coref_edges = new Vector();
		for (Enumeration e = new_edges.elements(); e.hasMoreElements();) {
			CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
			if (mem_cnx.get(cnx.getSource().getId() + "-"
					+ cnx.getTarget().getId()) != null)
				continue;

			if (cnx.getNature() == 13) {
				if (concepts.get(cnx.getSource().getId()) == null)
					concepts.put(cnx.getSource().getId(), cnx.getSource());
				if (concepts.get(cnx.getTarget().getId()) == null)
					concepts.put(cnx.getTarget().getId(), cnx.getTarget());
				edges.addElement(cnx);
				coref_edges.addElement(cnx);
				mem_cnx.put(cnx.getSource().getId() + "-"
						+ cnx.getTarget().getId(), "");
			}
		}

		// A reserved edge survives when each end is on the canvas (vertices) or is already a
		// concept; this runs after the loop above, so the ends of new edges count.
		for (Enumeration e = reserved_edges.elements(); e.hasMoreElements();) {
			CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
			// edge is available only into concepts of the canvas or if concepts
			// belong to reusable edge ?
			if (!((vertices.get(cnx.getSource().getId()) == null && concepts
					.get(cnx.getSource().getId()) == null) || (vertices.get(cnx
					.getTarget().getId()) == null && concepts.get(cnx
					.getTarget().getId()) == null))) {
				edges.addElement(cnx);
				if (concepts.get(cnx.getSource().getId()) == null)
					concepts.put(cnx.getSource().getId(), cnx.getSource());
				if (concepts.get(cnx.getTarget().getId()) == null)
					concepts.put(cnx.getTarget().getId(), cnx.getTarget());
				System.out.println("reserved edge added:" + cnx.getSource()
						+ "->" + cnx.getTarget());
			} else
				System.out
						.println("edge not available: vertice has been deleted in nested edition");
		}
		// Cleared so the same reserved edges are not added again on the next update.
		reserved_edges.clear();

		dirty();

		// Writes the edit back: a parent edge of nature 13 is kept unless it touches a removed
		// concept or lies wholly inside the edited vertices, where coref_edges replace it.
		// Example: with parent edges a-b and b-c and vertices {a, b}, a-b is dropped and b-c is
		// kept.
		if (parent_prop != null) {
			Vector parent_edges = new Vector();
			// remove all edges in graph_prop that concerne au moins un
			// concept
			// dans v
			for (Enumeration e = parent_prop.edges.elements(); e
					.hasMoreElements();) {
				CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
				if (cnx.getNature() == 13) {
					boolean take_it = true;
					if (removeHistory.get(cnx.getSource().getId()) != null
							|| removeHistory.get(cnx.getTarget().getId()) != null)
						take_it = false;
					else if (vertices.get(cnx.getSource().getId()) != null
							&& vertices.get(cnx.getTarget().getId()) != null)
						take_it = false;
					if (take_it) {
						parent_edges.addElement(cnx);
					}
				}
			}
			// ajoute les edges graph de new_edge
			parent_edges.addAll(coref_edges);
			System.out.println("new_edges count=" + new_edges.size());
			// The parent's vector is replaced, not edited in place.
			parent_prop.edges = parent_edges;

			// retire conceptsqui ne sont plus dans graph_prop
			for (Iterator i = removeHistory.values().iterator(); i.hasNext();) {
				CGObject deleted_cog = (CGObject) i.next();
				if (parent_prop.concepts.get(deleted_cog.getId()) != null)
					parent_prop.concepts.remove(deleted_cog.getId());
			}

			// ajoute les concepts de v
			for (Iterator i = concepts.values().iterator(); i.hasNext();) {
				CGObject cog = (CGObject) i.next();
				if (parent_prop.concepts.get(cog.getId()) == null)
					parent_prop.concepts.put(cog.getId(), cog);
			}

			// Rebuilds the parent's indexes now that its concepts and edges have changed.
			parent_prop.initGraph();
			parent_prop.dirty();

			for (int edgeIndex = 0; edgeIndex < parent_prop.edges.size(); edgeIndex = edgeIndex + 1) {
				CGObjectConnection connection = (CGObjectConnection) parent_prop.edges
						.elementAt(edgeIndex);

			}
		}
	}

	// contruction de la table edges à partir de la table classByConceptId
	protected void buildEdges() {
		// h maps a class key to the concept ids seen so far, and each new concept is joined to
		// every earlier member, so a class of n concepts gets n(n-1)/2 edges. Example: a, b and c
		// in x1 give b-a, c-a and c-b; edge direction follows Hashtable key order, which is not
		// fixed.
		Hashtable h = new Hashtable();
		for (Enumeration e = classByConceptId.keys(); e.hasMoreElements();) {
			String concept_id = (String) e.nextElement();
			CGObject conceptObj = (CGObject) concepts.get(concept_id);
			// An unknown concept gets a bare object carrying only an ID property, so later lookups
			// by id find it.
			if (conceptObj == null) {
				conceptObj = new CGObject();
				conceptObj.addProperty(new StringProperty("ID", concept_id,
						null));
				concepts.put(concept_id, conceptObj);
			}

			String coref_id = (String) classByConceptId.get(concept_id);
			Vector v = (Vector) h.get(coref_id);
			// si ils existent, il y a des concepts coreferents au
			// concept teste
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					CGObject otherConcept = (CGObject) concepts.get(v
							.elementAt(i));
					CGObjectConnection cnx = new CGObjectConnection(conceptObj,
							otherConcept);
					cnx.addProperty(new NatureProperty(13));
					edges.addElement(cnx);
				}
			} else {
				v = new Vector();
				h.put(coref_id, v);
			}

			// Added after the loop so a concept is never linked to itself.
			v.addElement(concept_id);
		}
	}

	/**
	 * Stores the caller's vector itself, which update clears after use.
	 */
	public void setReservedEdge(Vector reserved_edges) {
		this.reserved_edges = reserved_edges;
	}

	public void clearReservedEdge() {
		reserved_edges.clear();
	}

	public Object getValue() {
		return "graph with " + concepts.size() + " coreferenced concepts";
	}

	public String getKey() {
		return key;
	}

	/**
	 * Rebuilds the class table from the graph: searchCircuits runs initGraph and collects groups
	 * of more than one concept, and each group gets a fresh key x1, x2 and so on. A concept in no
	 * such group ends with no class. Edges are indexed in both directions, so the groups are
	 * simply connected sets of concepts.
	 */
	protected boolean verify() {
		boolean avail = true;

		searchCircuits();
		int count = 0;
		classByConceptId.clear();
		for (Enumeration e = circuits.elements(); e.hasMoreElements();) {
			Vector v = (Vector) e.nextElement();
			// un numero de classe
			String classKey = "x" + (++count);
			for (int i = 0; i < v.size(); i++) {
				CGObject cgo = (CGObject) v.elementAt(i);

				classByConceptId.put(cgo.getId(), classKey);
			}
		}

		return true;
	}

	public boolean isEditable() {
		return false;
	}

	public JComponent createRendererComponent() {
		return new JLabel(concepts.size() + " concept(s) coreferenced");
	}

	public String getEditString() {
		return "coreference property";
	}

	public TreeNode getRoot() {
		return null;
	}

	public Iterator getConceptIterator() {
		return concepts.values().iterator();
	}

	public Iterator getEdgeIterator() {
		return edges.iterator();
	}

	public CGObject searchConceptById(String id) {
		return (CGObject) concepts.get(id);
	}

	/**
	 * Gives each concept a 1-based index (c[0] has index 1) for buildAdjList, and indexes every
	 * edge under both id orders so adjacency is symmetric; edges are indexed after reserved edges
	 * and win on a shared key.
	 */
	protected void initGraph() {
		adj_idx.clear();
		edge_index.clear();

		int S = concepts.size();
		c = new Object[S];

		int count = 0;
		// 0 element is a dummy one!!!!
		for (Iterator it_c = getConceptIterator(); it_c.hasNext();) {
			CGObject cog = (CGObject) it_c.next();
			c[count++] = cog;
			adj_idx.put(cog.getId(), new Integer(count));
		}

		if (reserved_edges.size() > 0) {
			for (int k = 0; k < reserved_edges.size(); k++) {
				CGObjectConnection cnx = (CGObjectConnection) reserved_edges
						.elementAt(k);
				edge_index.put(cnx.getSource().getId() + "-"
						+ cnx.getTarget().getId(), cnx);
				edge_index.put(cnx.getTarget().getId() + "-"
						+ cnx.getSource().getId(), cnx);
			}
		}

		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			edge_index.put(cnx.getSource().getId() + "-"
					+ cnx.getTarget().getId(), cnx);
			edge_index.put(cnx.getTarget().getId() + "-"
					+ cnx.getSource().getId(), cnx);
		}

		buildAdjList();
	}

	public int getVertexCount() {
		return concepts.size();
	}

	/**
	 * Null when the concept is in no class; keys can change after each verify.
	 */
	public String getCorefId(String concept_id) {
		return (String) classByConceptId.get(concept_id);
	}

	public void removeConcept(String concept_id) {
		concepts.remove(concept_id);
		dirty();
	}

	/**
	 * Keeps the classes of the selected concepts only, and makes this the parent so the result's
	 * update flows back here. Example: selecting a and c out of a, b, c in x1 keeps a and c in x1,
	 * joined by one edge.
	 */
	public CorefProperty reducedProperty(Hashtable selected_vertices) {
		Hashtable newClassByConceptId = new Hashtable();
		// remove all deleted vertices
		for (Enumeration e = selected_vertices.elements(); e.hasMoreElements();) {
			CGObject cog = (CGObject) e.nextElement();
			String id = cog.getId();
			if (classByConceptId.get(id) != null)
				newClassByConceptId.put(id, classByConceptId.get(id));
		}
		return new CorefProperty("COREF", newClassByConceptId, this);
	}

	/**
	 * Gathers the types of every typed concept into one TypeProperty, duplicates included; untyped
	 * concepts are skipped with a console line.
	 */
	public static TypeProperty getCorefClassTypes(Collection<CGObject> concepts) {
		final ArrayList<CGObject> types = new ArrayList<CGObject>(concepts.size());
		for (CGObject object : concepts) {
			if (object.getType() == null) {
				System.out.println("untyped="+object+" id="+object.getId());
				continue;
			}
			types.addAll(object.getType().getTypes());
		}
		return new TypeProperty(types);
	}

	/**
	 * True when no concept with this id is held here.
	 */
	public boolean isSingle(CGObject concept) {
		return !concepts.containsKey(concept.getId());
	}

}
