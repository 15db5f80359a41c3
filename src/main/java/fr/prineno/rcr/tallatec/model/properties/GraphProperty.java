package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public abstract class GraphProperty extends CGObjectProperty {

	// Attention à l'asymétrie entre les deux matrices
	// edge_index contient des edges
	protected Hashtable edge_index = new Hashtable();
	// adj_idx donne l'indice des noeuds ds QUI sont utilisés par adj
	protected Hashtable adj_idx = new Hashtable();

	// table de concepts => numéro de sommet de la classe
	protected Object[] c = null;
	// table contenant les listes chainees des sommets adjacents
	protected Noeud[] adj = null;
	protected int[] val = null;
	protected int[] val2 = null;
	protected int[] pile = null;
	protected int[] low = null;
	protected boolean[] rm = null;
	protected int id = 0;
	protected int p = 0;
	/**
	 * Shared end-of-list marker, compared by identity; its value is never read.
	 */
	protected static Noeud NOEUD_TERMINAL = new Noeud(0, null);

	protected Vector circuits = new Vector();

	protected static class Noeud implements Serializable {
		private int value;
		private Noeud suivant = null;

		Noeud(int v, Noeud s) {
			value = v;
			suivant = s;
		}

		int getValue() {
			return value;
		}

		Noeud getSuivant() {
			return suivant;
		}

	}

	public abstract void update(Vector v);

	public abstract int getVertexCount();

	protected abstract void initGraph();

	/**
	 * Needs initGraph after the last change. An unknown vertex gives an empty vector.
	 */
	public Vector<CGObject> getAdjacents(CGObject vertex) {
		Integer adjIndex = (Integer) adj_idx.get(vertex.getId());
		if (adjIndex == null) {
			return new Vector<CGObject>();
		}

		Vector v = new Vector();
		for (Noeud n = adj[adjIndex.intValue()]; n != NOEUD_TERMINAL; n = n
				.getSuivant()) {
			v.addElement(c[n.getValue() - 1]);
		}
		return v;
	}

	protected String buildEdgeKey(CGObject vertex1, CGObject vertex2) {
		return vertex1.getId() + "-" + vertex2.getId();
	}

	public void printAdjacents() {
		int S = getVertexCount();
		for (int i = 1; i <= S; i++) {
			for (Noeud n = adj[i]; n != NOEUD_TERMINAL; n = n.getSuivant()) {
				System.out.println(c[i - 1] + "->" + c[n.value - 1] + "("
						+ i + "->" + n.value + ")");
			}
		}
	}

	/**
	 * Finds strongly connected components by depth-first search. Since edges are indexed both
	 * ways, these are the connected components. Clears and refills the shared circuits vector.
	 */
	protected Vector searchCircuits() {
		id = 0;
		p = 0;
		int S = getVertexCount();
		circuits.clear();
		initGraph();

		for (int i = 0; i <= S; i++) { // init de la pile
			pile[i] = 0;
		}

		for (int k = 1; k <= S; k++) { // parcours en profondeur
			if (val2[k] == 0) {
				explorer3(k);
			}
		}
		return circuits;
	}

	protected int explorer3(int k) {
		int S = getVertexCount();
		val2[k] = ++id; // numero du noeud
		int min = id; // init du min
		pile[p++] = k; // ajout du noeud sur la pile

		for (Noeud t = adj[k]; t != NOEUD_TERMINAL; t = t.getSuivant()) {
			int m;
			if (val2[t.getValue()] == 0)
				m = explorer3(t.getValue());

			else
				m = val2[t.getValue()]; // valeur deja calculee
			if (m < min)
				min = m; // maj du min
		}
		// Pops k and every vertex above it. Each popped vertex is set to S+1 so it can no longer
		// lower another vertex's min.
		if (min == val2[k]) { // si racine : on depile un circuit
			Vector v = new Vector();
			while (pile[p] != k) {
				v.addElement(c[pile[--p] - 1]);
				val2[pile[p]] = S + 1;
			}
			// Single-vertex components are not recorded.
			if (v.size() > 1)
				circuits.addElement(v);
			return min;
		} else
			return min;
	}

	// construction de la matrice d'adjacence des sommets avec la numerotation
	// placee dans val
	protected void buildAdjList() {
		int S = getVertexCount();
		val = new int[S + 1];
		adj = new Noeud[S + 1];
		val2 = new int[S + 1];
		pile = new int[S + 1];
		low = new int[S + 1];
		rm = new boolean[S + 1];
		id = 0;

		for (int j = 1; j <= S; j++) { // init de la matrice et val
			adj[j] = NOEUD_TERMINAL;
			val[j] = 0;
			val2[j] = 0;
		}

		for (int i = 1; i <= S; i++) { // ajouter front a la liste
			for (int j = 1; j <= S; j++) { // adjacente
				if (i != j) {
					String edgeKey = buildEdgeKey((CGObject) c[i - 1],
							(CGObject) c[j - 1]);
					if (edge_index.get(edgeKey) != null) {
						Noeud t = new Noeud(j, adj[i]);
						adj[i] = t;

					}
				}
			}
		}

	}

	public Vector getCircuits() {
		return circuits;
	}

}
