package tallatec.model;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Vertices are numbered 1..n. Vertex i is stored in c[i-1], and slot 0 of the per-vertex arrays is
 * never used.
 */
public abstract class GraphProperty extends CGObjectProperty {
  protected Object[] c = null; // repository of the objects
  protected Hashtable edge_index = new Hashtable(); // index of the edges
  protected Hashtable adj_idx = new Hashtable(); // index of the adjacency lists
  protected Noeud[] adj = null; // adjacency lists
  protected int[] val = null; // just used by buildAdjList
  protected int[] val2 = null; // visit order of the nodes during
  // the depth first search
  protected int[] pile = null; // list of nodes
  protected int[] low = null; // smallest nodes reached during
  // the depth first search
  protected boolean[] rm = null;
  protected int id = 0; // visit counter
  protected int p = 0; // top of the tarjan stack
  /**
   * This shared sentinel ends every adjacency list. Loops stop on identity with it, not on null.
   */
  protected static Noeud NOEUD_TERMINAL = new Noeud(0, null); // terminal node
  protected Vector circuits = new Vector(); // vector of circuits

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

  public abstract void update(Vector vertices);

  public abstract int getVertexCount();

  protected abstract void initGraph();

  /**
   * A vertex whose ID is not in adj_idx gets an empty vector, not an error.
   */
  public Vector getAdjacents(CGObject vertex) {
    Integer adjIndex = (Integer) adj_idx.get(vertex.getPropertyValue("ID"));
    if (adjIndex == null)
      return new Vector();
    Vector v = new Vector();
    Noeud n;
    for (n = adj[adjIndex.intValue()]; n != NOEUD_TERMINAL; n = n
        .getSuivant()) {
      v.addElement(c[n.getValue() - 1]);
    }
    return v;
  }

  protected String buildEdgeKey(CGObject vertex1, CGObject vertex2) {
    return new StringBuffer().append(vertex1.getPropertyValue("ID")).append(
        "-").append(vertex2.getPropertyValue("ID")).toString();
  }

  public void printAdjacents() {
    int i;
    int n = getVertexCount();
    Noeud nd;
    for (i = 1; i <= n; i++) {
      for (nd = adj[i]; nd != NOEUD_TERMINAL; nd = nd.getSuivant()) {
        System.out.println(new StringBuffer().append(c[i - 1]).append(
            "->").append(c[nd.value - 1]).append("(").append(i).append(
            "->").append(nd.value).append(")").toString());
      }
    }
  }

  protected Vector searchCircuits() {
    id = 0;
    p = 0;
    int n = getVertexCount();
    circuits.clear();
    initGraph(); // adjacency lists
    // This writes pile[n], so initGraph must leave pile with at least n+1 slots.
    for (int i = 0; i <= n; i++) {
      pile[i] = 0;
    }
    for (int k = 1; k <= n; k++) { // for each vertex
      // if not already visited
      if (val2[k] == 0)
        explorer3(k);
    }
    return circuits;
  }

  /**
   * Returns the smallest visit number reachable from k. The recursion can go as deep as the vertex
   * count.
   */
  protected int explorer3(int k) { // Tarjan circuit finder
    int n = getVertexCount();
    val2[k] = ++id;
    int min = id;

    // explore the adjacent nodes
    pile[p++] = k;
    for (Noeud t = adj[k]; t != NOEUD_TERMINAL; t = t.getSuivant()) {
      int m;
      if (val2[t.getValue()] == 0) { // if the node was not visited
        m = explorer3(t.getValue());
      } else
        m = val2[t.getValue()];
      if (m < min)
        min = m;
    }

    // gather the strongly connected components
    if (min == val2[k]) {
      Vector v = new Vector();
      // This pops down to and including k. Stale slots above p never hold k, since each vertex is
      // pushed only once.
      while (pile[p] != k) {
        v.addElement(c[pile[--p] - 1]);
        // Marking a vertex with n+1, above any visit number, stops finished vertices from lowering
        // min for later ones.
        val2[pile[p]] = n + 1;
      }
      // Single-vertex components are not circuits, and self loops are never built.
      if (v.size() > 1)
        circuits.addElement(v);
    }

    return min;
  }

  protected void buildAdjList() {
    int i, j;
    int n = getVertexCount();

    val = new int[n + 1];
    adj = new Noeud[n + 1];
    val2 = new int[n + 1];
    pile = new int[n + 1];
    low = new int[n + 1];
    rm = new boolean[n + 1];
    id = 0;
    for (j = 1; j <= n; j++) { // init adj list (terminal node)
      adj[j] = NOEUD_TERMINAL;
      val[j] = 0;
      val2[j] = 0;
    }
    for (i = 1; i <= n; i++) {
      String edge_key;
      // Progress trace every 100 rows. The full scan does n*(n-1) key lookups.
      if (i % 100 == 0) {
        System.out.println(new StringBuffer("i=").append(i).toString());
        System.out.flush();
      }
      for (j = 1; j <= n; j++) {
        if (i != j) { // no self loop
          edge_key = buildEdgeKey((CGObject) c[i - 1],
              (CGObject) c[j - 1]);
          // Keys are directional: key "A-B" adds only an edge from A to B.
          if (edge_index.get(edge_key) != null) {
            // Each edge is prepended, so a list comes out in decreasing j order.
            Noeud t = new Noeud(j, adj[i]);
            adj[i] = t;
            System.out.print(".");
          }
        }
      }
    }
  }

  public Vector getCircuits() {
    return circuits;
  }
}
