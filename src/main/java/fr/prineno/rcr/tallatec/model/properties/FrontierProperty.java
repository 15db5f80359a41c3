/*
 * Holds a graph of nature-14 connections and the concepts they join. It is built from an edge
 * vector, or replaced by update with an editor's edges plus any reserved edges whose ends are
 * still known. verify and the inherited search methods read the adjacency that initGraph derives
 * from concepts and edges. It keeps no class table and writes nothing back to another property.
 */
package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

public class FrontierProperty extends GraphProperty {
	protected String key;
	protected Map concepts = new Hashtable();
	protected Vector edges = new Vector();
	/**
	 * Filled by setReservedEdge, merged on the next update and then cleared.
	 */
	protected Vector reserved_edges = new Vector();

	public FrontierProperty(String key) {
		this(key, new Vector());
	}

	public FrontierProperty(String key, Vector vedges) {
		this.key = key;
		for (int i = 0; i < vedges.size(); i++) {
			CGObjectConnection cnx = (CGObjectConnection) vedges.elementAt(i);
			// Only nature 14 is kept; when two endpoints share an id, the later object replaces
			// the earlier one in concepts.
			if (cnx.getNature() == 14) {

				concepts.put(cnx.getSource().getId(), cnx.getSource());
				concepts.put(cnx.getTarget().getId(), cnx.getTarget());
				edges.addElement(cnx);
			}
		}
	}

	public FrontierProperty fusion(FrontierProperty addedProp) {
		// The clone leaves this property unchanged; an edge present on both sides is kept twice,
		// since the constructor does not drop duplicates.
		Vector new_edges = (Vector) edges.clone();
		new_edges.addAll(addedProp.edges);
		return new FrontierProperty(key, new_edges);
	}

	public void update(Vector v) {
		update((Map) v.elementAt(0), (Vector) v.elementAt(1));
	}

	/**
	 * There is no duplicate check, so a connection listed twice in new_edges appears twice in
	 * edges.
	 */
	public void update(Map vertices, Vector new_edges) {
		edges.clear();
		for (Enumeration e = new_edges.elements(); e.hasMoreElements();) {
			CGObjectConnection cnx = (CGObjectConnection) e.nextElement();

			if (cnx.getNature() == 14) {
				if (concepts.get(cnx.getSource().getId()) == null)
					concepts.put(cnx.getSource().getId(), cnx.getSource());
				if (concepts.get(cnx.getTarget().getId()) == null)
					concepts.put(cnx.getTarget().getId(), cnx.getTarget());
				edges.addElement(cnx);
			}
		}

		// A reserved edge is kept only when each end is on the canvas or already a concept,
		// counting the ends just added from new_edges.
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
			}
		}
		reserved_edges.clear();

		dirty();
	}

	public void setReservedEdge(Vector reserved_edges) {
		this.reserved_edges = reserved_edges;
	}

	public void clearReservedEdge() {
		reserved_edges.clear();
	}

	public Object getValue() {
		return "graph with " + concepts.size() + " linked concepts";
	}

	public String getKey() {
		return key;
	}

	protected boolean verify() {
		// Only rebuilds the indexes and always reports success.
		initGraph();

		return true;
	}

	public boolean isEditable() {
		return false;
	}

	public JComponent createRendererComponent() {
		return new JLabel(concepts.size() + " concept(s) linked");
	}

	public String getEditString() {
		return "frontier rule property";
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
	 * Concepts get 1-based indexes (c[0] has index 1) and each edge is indexed under both id
	 * orders, so buildAdjList gives each end the other as a neighbour.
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
	 * Only the concept map changes; edges stay until the next update.
	 */
	public void removeConcept(String concept_id) {
		concepts.remove(concept_id);
		dirty();
	}

}
