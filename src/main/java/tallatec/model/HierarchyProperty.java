/*
 * Keeps a directed graph of CGObjects as a hierarchy: vertices are held by ID, edges in a vector,
 * and each vertex gets an HNode listing its targets, indexed by ID and by lower-cased label. The
 * Map and Vector given to the constructor are stored, not copied, so update and the branch
 * operations change the caller's collections. verify runs each vertex's properties and rejects any
 * graph with circuits. Only then does it build the transitive closure read by isKindOf and set the
 * root flags read by getRoot. Mutating methods call dirty but do not rebuild the closure, so
 * ancestry answers reflect the last successful verify. HNode exposes the graph as Swing TreeNodes
 * under a synthetic root whose children are the nodes flagged as roots.
 */
package tallatec.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 * used to store the main hierarchy
 * and to detach part of it
 */
public class HierarchyProperty extends GraphProperty {
  protected String key;
  protected Map vertices = null;
  protected Vector edges = null;
  /**
   * Keys are "ancestorID-descendantID" with an empty string as value; each node is also paired
   * with itself, so isKindOf(x,x) is true once the closure is built.
   */
  Hashtable transitiveClosure = new Hashtable();
  // table built to be accessible by object id
  protected LinkedHashMap h_nodes = new LinkedHashMap();
  // table built to be accessible by object label
  protected Hashtable h_by_label = new Hashtable();

  /**
   * LABEL is lower-cased when present; a vertex with no label is not indexed by label. An edge
   * whose source ID is not among the vertices is only reported and left out of the adjacency
   * lists.
   */
  public HierarchyProperty(String key,Map vertices,Vector edges) {
    this.vertices = vertices;
    Iterator i = vertices.values().iterator();
    while (i.hasNext()) {
      CGObject cgo = ((CGObject)i.next());
      HNode new_node = new HNode(cgo);
      // A second vertex with the same ID replaces the first node in h_nodes, and a repeated
      // lower-cased label keeps only the last node.
      h_nodes.put(cgo.getPropertyValue("ID"),new_node);
      String label = (String)cgo.getPropertyValue("LABEL");
      if (label != null)
        h_by_label.put(label.toLowerCase(),new_node);
    }
    this.edges = edges;
    // Adjacency is built only after every vertex has a node, so an edge's source is found wherever
    // it sits in the map; the target is added as a CGObject without checking that it is a vertex.
    for (int j=0;j<edges.size();j++) {
      CGObjectConnection cnx = (CGObjectConnection)(edges.elementAt(j));
      HNode node = (HNode)(h_nodes.get(cnx.getSource().getPropertyValue("ID")));
      if (node == null)
        System.out.println("unknown edge source:"+cnx.getSource());
      else
        node.addTarget(cnx.getTarget());
    }
    this.key = key;
  }

  // remove the sub-hierarchy under 'root' and return it as a new property
  public HierarchyProperty detachBranch(CGObject root,String key_detached_prop) {
    // The detached property starts empty and is filled from this one's edges and vertices; its
    // closure stays empty until it is verified.
    HierarchyProperty detached_prop = new HierarchyProperty(
        key_detached_prop,
        new Hashtable(),
        new Vector());
    // iterate over a copy since edges are removed while looping
    Enumeration e = ((Vector)edges.clone()).elements();
    // isKindOf reads the closure from the last verify, so branch membership is judged by the
    // hierarchy as it stood then.
    while (e.hasMoreElements()) {
      CGObjectConnection cnx = (CGObjectConnection)e.nextElement();
      // Edges leaving root or any descendant move to the detached hierarchy. Edges from outside
      // into the branch are dropped, and the source node loses that target.
      if (isKindOf(cnx.getSource(),root) || cnx.getSource() == root) {
        detached_prop.edges.addElement(cnx);
        // Vector.remove drops the first equal element from the live list while the loop walks the
        // copy.
        edges.remove(cnx);
      } else if (isKindOf(cnx.getTarget(),root)) {
        edges.remove(cnx);
        HNode src = (HNode)h_nodes.get(cnx.getSource().getPropertyValue("ID"));
        if (src != null)
          src.removeTarget(cnx.getTarget());
      }
    }
    // IDs and labels are only collected here and removed after the loop, because changing vertices
    // while its iterator is open would break the iteration.
    Vector id2remove = new Vector();
    Vector label2remove = new Vector();
    Iterator i = vertices.values().iterator();
    while (i.hasNext()) {
      CGObject cgo = (CGObject)i.next();
      if (isKindOf(cgo,root) || cgo == root) {
        id2remove.addElement(cgo.getPropertyValue("ID"));
        String label = (String)cgo.getPropertyValue("LABEL");
        if (label != null)
          label2remove.addElement(label.toLowerCase());
        detached_prop.vertices.put(cgo.getPropertyValue("ID"),cgo);
        // The detached root is flagged as a root. Its nodes get their adjacency targets from
        // the moved edges below.
        HNode new_node = detached_prop.new HNode(cgo,(cgo == root));
        // Keyed by the same ID used in detached_prop.vertices, so the edge loop below finds each
        // source node.
        detached_prop.h_nodes.put(cgo.getPropertyValue("ID"),new_node);
      }
    }
    // Adjacency of the detached nodes is rebuilt from the moved edges; a source with no detached
    // node is skipped.
    for (int j=0;j<detached_prop.edges.size();j++) {
      CGObjectConnection cnx = (CGObjectConnection)(detached_prop.edges.elementAt(j));
      HNode node = (HNode)(detached_prop.h_nodes.get(cnx.getSource().getPropertyValue("ID")));
      if (node != null)
        node.addTarget(cnx.getTarget());
    }
    // IDs are cast to String here, so vertex IDs must be Strings.
    for (Enumeration enumid = id2remove.elements();enumid.hasMoreElements();) {
      String id = (String)enumid.nextElement();
      vertices.remove(id);
      h_nodes.remove(id);
    }
    for (Enumeration enumlabel = label2remove.elements();enumlabel.hasMoreElements();)
      h_by_label.remove(enumlabel.nextElement());
    // Both hierarchies are marked dirty; neither closure is rebuilt here.
    dirty();
    detached_prop.dirty();
    return(detached_prop);
  }

  // replace the branch under 'root' by the hierarchy built from v
  public void updateBranch(CGObject root,Vector v) {
    // A temporary hierarchy is built from v so its closure can tell which old branch members still
    // sit under root in the new content.
    HierarchyProperty hp = new HierarchyProperty("key",new Hashtable(),new Vector());
    hp.update(v);
    hp.run();//just to be sure it is done
    // detection of the sub-tree to remove
    Hashtable to_delete = new Hashtable();
    Iterator it = getDepthFirstIterator(root);
    while (it.hasNext()) {
      CGObject cgo = (CGObject)it.next();
      // The test is by ID in hp's closure: a vertex is kept only if hp has root as its ancestor or
      // it is root itself, so if root's ID is absent from v the whole old branch, root included,
      // is removed.
      if (!hp.isKindOf(cgo,root)){
        to_delete.put(cgo.getPropertyValue("ID"),cgo);
        vertices.remove(cgo.getPropertyValue("ID"));
        String label = (String)cgo.getPropertyValue("LABEL");
        if (label != null)
          h_by_label.remove(label.toLowerCase());
        h_nodes.remove(cgo.getPropertyValue("ID"));
      }
    }
    // add the new CGObject into the hierarchy tables
    it = hp.getDepthFirstIterator();
    while (it.hasNext()) {
      CGObject cgo = (CGObject)it.next();
      String id = (String)cgo.getPropertyValue("ID");
      vertices.put(id, cgo);
      HNode new_node = hp.searchNodeById(id);
      h_nodes.put(id,new_node);
      String label = (String)cgo.getPropertyValue("LABEL");
      if (label != null)
        h_by_label.put(label.toLowerCase(),new_node);
    }
    // now attach the new hierarchy to the existing but cleaned ones
    Vector new_edges = new Vector();
    Enumeration e = edges.elements();
    while (e.hasMoreElements()) {
      CGObjectConnection cnx = (CGObjectConnection)e.nextElement();
      // This uses this property's closure from before the update, which pairs root with itself, so
      // root's own outgoing edges are dropped as well; hp.edges supplies the new ones.
      if (isKindOf(cnx.getSource(),root))
         ; //do nothing, it has been deleted
      else if (!isKindOf(cnx.getTarget(),root))
        new_edges.addElement(cnx);
      else if (to_delete.get(cnx.getTarget().getPropertyValue("ID")) == null)
        new_edges.addElement(cnx);
    }
    new_edges.addAll(hp.edges);
    // all mixes vertices and connections, which update tells apart with instanceof; both it and
    // new_edges are separate vectors, so clearing vertices and edges inside update does not empty
    // them.
    Vector all = new Vector(vertices.values());
    all.addAll(new_edges);
    // Every table is rebuilt from scratch with fresh nodes, but the closure is left as it was.
    update(all);
    dirty();
  }

  /**
   * Connections go to edges and every other object becomes a vertex with a fresh node whose root
   * flag is false until buildClosure runs; an edge with a null endpoint or unknown source stays in
   * edges but adds no adjacency.
   */
  public void update(Vector v) {
    vertices.clear();
    edges.clear();
    h_nodes.clear();
    h_by_label.clear();
    Enumeration e = v.elements();
    while(e.hasMoreElements()) {
      CGObject c = (CGObject)e.nextElement();
      if (c instanceof CGObjectConnection)
        edges.addElement(c);
      else {
        vertices.put(c.getPropertyValue("ID"),c);
        HNode new_node = new HNode(c);
        h_nodes.put(c.getPropertyValue("ID"),new_node);
        String label = (String)c.getPropertyValue("LABEL");
        if (label != null)
          h_by_label.put(label.toLowerCase(),new_node);
      }
    }
    for (int i=0;i<edges.size();i++) {
      CGObjectConnection cnx = (CGObjectConnection)(edges.elementAt(i));
      if (cnx.getSource() != null) {
        HNode node = (HNode)(h_nodes.get(cnx.getSource().getPropertyValue("ID")));
        if (node != null) {
          if (cnx.getTarget() != null)
            node.addTarget(cnx.getTarget());
        }
      }
    }
    dirty();
  }

  public Object getValue() {
    return("hierarchy with "+vertices.size()+" elements and "+edges.size()+" links");
  }

  public String getKey() {
    return(key);
  }

  /**
   * The key is read in ancestor-first order: after verify on an edge A→B the closure holds "A-B",
   * so isKindOf("B","A") is true and isKindOf("A","B") is false.
   */
  public boolean isKindOf(String vertex1Id,String vertex2Id) {
    if (transitiveClosure.get(vertex2Id+"-"+vertex1Id) != null)
      return(true);
    else return(false);
  }

  /**
   * Same lookup, built from each object's ID property.
   */
  public boolean isKindOf(CGObject vertex1,CGObject vertex2) {
    if (transitiveClosure.get(vertex2.getPropertyValue("ID")+"-"+
        vertex1.getPropertyValue("ID"))!= null)
      return(true);
    else return(false);
  }

  /**
   * Each vertex's properties are run before their availability is read, and a vertex reported
   * unavailable stops verification before any graph work.
   */
  protected boolean verify() {
    boolean prop_not_avail = false;
    int nb_v = 0;
    Iterator i = vertices.values().iterator();
    while (i.hasNext()) {
      nb_v++;
      CGObject cgo = ((CGObject)i.next());
      Object[] properties = cgo.getProperties();
      for (int j=0;j<properties.length;j++) {
        ((CGObjectProperty)properties[j]).run();
        prop_not_avail =
            !((CGObjectProperty)properties[j]).available();
      }
      if (prop_not_avail)
        return(false);
    }
    initGraph();
    searchCircuits();
    // One message is set per circuit, listing its vertices; the closure is not built for a graph
    // with a circuit, so isKindOf keeps its previous answers.
    if (circuits.size() > 0) {
      for (int circuitIndex=0;circuitIndex<circuits.size();circuitIndex++) {
        Vector concerned_cog = (Vector)circuits.elementAt(circuitIndex);
        setMessage(0,"Graph is not a hierarchy: "+concerned_cog.size()+
          " vertices are strongly connected", concerned_cog);
      }
      return(false);
    }
    buildClosure();
    return(true);
  }

  protected void initGraph() {
    adj_idx.clear();
    edge_index.clear();
    int size = vertices.size();
    c = new Object[size];
    int count = 0;
    Iterator it = getIterator();
    while(it.hasNext()) {
      CGObject cog = (CGObject)(it.next());
      c[count++] = cog;
      // count is incremented before it is stored, so the object in c[0] is indexed 1, c[1] is
      // indexed 2, and so on.
      adj_idx.put(cog.getPropertyValue("ID"),new Integer(count));
    }
    Iterator edgeIt = getEdgeIterator();
    while(edgeIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection)(edgeIt.next());
      // Keyed "sourceID-targetID"; two edges between the same pair keep only the later one here.
      edge_index.put(cnx.getSource().getPropertyValue("ID")+"-"+
                     cnx.getTarget().getPropertyValue("ID"),cnx);
    }
    buildAdjList();
  }

  public boolean isEditable() { return(false); }
  public JComponent createRendererComponent() { return(null); }
  public String getEditString() { return("hierarchy"); }

  protected void initClosure() {
    //initialise the transitive closure with each node and its direct links
    transitiveClosure.clear();
    Iterator i = h_nodes.values().iterator();
    while (i.hasNext()) {
      HNode hnode = (HNode)i.next();
      // Every node is first assumed a root; buildClosure clears the flag for any node another node
      // reaches.
      hnode.root = true;
      transitiveClosure.put(hnode.cog.getPropertyValue("ID")+"-"+
                            hnode.cog.getPropertyValue("ID"),"");
      Enumeration e = hnode.adjs.elements();
      while (e.hasMoreElements()) {
        CGObject cog = (CGObject)e.nextElement();
        transitiveClosure.put(hnode.cog.getPropertyValue("ID")+"-"+
                              cog.getPropertyValue("ID"),"");
      }
    }
  }

  /**
   * Warshall-style: the outer node o1 is the intermediate, and each o2 that reaches o1 gains every
   * o3 that o1 reaches, at n cubed lookups. Example: with edges A→B and B→C, when o1 is B, o2 = A
   * holds "A-B" and o3 = C matches "B-C", so "A-C" is added.
   */
  protected void buildClosure() {
    initClosure();
    Iterator it1 = h_nodes.values().iterator();
    while (it1.hasNext()) {
      HNode o1 = (HNode)it1.next();
      Iterator it2 = h_nodes.values().iterator();
      while (it2.hasNext()) {
        HNode o2 = (HNode)it2.next();
        if (o1 == o2 ||
            transitiveClosure.get(o2.cog.getPropertyValue("ID")+"-"+
                                  o1.cog.getPropertyValue("ID"))!=null) {
          Iterator it3 = h_nodes.values().iterator();
          while (it3.hasNext()) {
            HNode o3 = (HNode)it3.next();
            if (o1 == o3 ||
                transitiveClosure.get(o1.cog.getPropertyValue("ID")+"-"+
                                      o3.cog.getPropertyValue("ID"))!=null) {
              transitiveClosure.put(o2.cog.getPropertyValue("ID")+"-"+
                                    o3.cog.getPropertyValue("ID"),"");
              // Any node reached from a different node loses its root flag; its self pair alone
              // does not clear it.
              if (o2 != o3)
                o3.root = false;
            }
          }
        }
      }
    }
    state = 1;
  }

  /**
   * Vertices of hp replace this one's on equal IDs, while edges are concatenated with duplicates
   * kept; the result keeps this key and has an empty closure until verified.
   */
  public HierarchyProperty fusion(HierarchyProperty hp) {
    Hashtable hv = new Hashtable();
    hv.putAll(vertices);
    hv.putAll(hp.vertices);
    Vector ve = (Vector)edges.clone();
    ve.addAll(hp.edges);
    return(new HierarchyProperty(key,hv,ve));
  }

  // to be sure that the base hierarchy includes this new vertex
  public void addRoot(CGObject new_root) {
    String id = (String)new_root.getPropertyValue("ID");
    vertices.put(id,new_root);
    // Flagged as a root directly, with no edges; a node already stored under the same ID is
    // replaced and loses its adjacency list.
    HNode new_node = new HNode(new_root,true);
    h_nodes.put(new_root.getPropertyValue("ID"),new_node);
    String label = (String)new_root.getPropertyValue("LABEL");
    if (label != null)
      h_by_label.put(label.toLowerCase(),new_node);
  }

  /**
   * The synthetic root is rebuilt on each call and compared by identity, so only the very object
   * held by a root node matches.
   */
  public boolean isRoot(CGObject cgo) {
    Enumeration e = getRoot().children();
    while (e.hasMoreElements()) {
      if (((HNode)(e.nextElement())).cog == cgo)
        return(true);
    }
    return(false);
  }

  /**
   * A fresh placeholder node on an empty CGObject is made each call; its children follow h_nodes
   * insertion order and include only nodes whose root flag is set.
   */
  public TreeNode getRoot() {
    HNode root = new HNode(new CGObject());

    Iterator i = h_nodes.values().iterator();
    while (i.hasNext()) {
      HNode hn = (HNode)i.next();
      if (hn.root)
        root.addTarget(hn.cog);
    }
    return((TreeNode)root);
  }

  /**
   * Adjacency holds target CGObjects, not nodes; child nodes are looked up by ID in the enclosing
   * property's h_nodes on each call.
   */
  public class HNode implements TreeNode {
    public CGObject cog;
    Vector adjs = new Vector();
    boolean root;
    HNode(CGObject cog) {
      this.cog = cog;
    }
    HNode(CGObject cog,boolean isRoot) {
      this.cog = cog;
      this.root = isRoot;
    }
    boolean isAdjacent(CGObject cog_cdt) {
      return(adjs.contains(cog_cdt));
    }
    void addTarget(CGObject target) {
      adjs.addElement(target);
    }
    void removeTarget(CGObject target) {
      adjs.remove(target);
    }

    /**
     * Matches by identity against the given node's object and returns -1 when it is not a direct
     * child.
     */
    public int getIndex(TreeNode node) {
      for (int i=0;i<adjs.size();i++) {
        if (adjs.elementAt(i) == ((HNode)node).cog)
          return(i);
      }
      return(-1);
    }

    /**
     * Returns null when the target's ID has no node in h_nodes.
     */
    public TreeNode getChildAt(int index) {
      CGObject c = (CGObject)adjs.elementAt(index);
      return((HNode)h_nodes.get(c.getPropertyValue("ID")));
    }

    /**
     * No parent link is kept; the same target can sit in several nodes' lists.
     */
    public TreeNode getParent() { return(null); }

    /**
     * A target with no node contributes a null entry.
     */
    public Enumeration children() {
      Vector v = new Vector();
      Enumeration e = adjs.elements();
      while (e.hasMoreElements())
        v.addElement(h_nodes.get(((CGObject)e.nextElement()).getPropertyValue("ID")));
      return(v.elements());
    }

    public boolean isLeaf() {
      if (adjs.size() == 0)
        return(true);
      return(false);
    }

    public boolean getAllowsChildren() { return(true); }

    public int getChildCount() { return(adjs.size()); }

    public String toString() { return(cog.toString()); }
    /**
     * Post-order: children are added before the node, so with A→B and A→C the order is B, C, A. No
     * visited set is kept, so a node reached along two paths appears twice, and the graph must be
     * free of circuits, which verify checks.
     */
    protected void depthFirst(Vector nodes) {
      Enumeration e = children();
      while (e.hasMoreElements()) {
        HNode child = (HNode)(e.nextElement());
        child.depthFirst(nodes);
      }
      nodes.addElement(cog);
    }
  }

  /**
   * Returns an empty iterator when root_graph's ID has no node.
   */
  public Iterator getDepthFirstIterator(CGObject root_graph) {
    Vector nodes = new Vector();
    HNode node = (HNode)h_nodes.get(root_graph.getPropertyValue("ID"));
    if (node != null)
      node.depthFirst(nodes);
    return(nodes.iterator());
  }

  public Iterator getDepthFirstIterator(String id) {
    Vector nodes = new Vector();
    HNode node = (HNode)h_nodes.get(id);
    if (node != null)
      node.depthFirst(nodes);
    return(nodes.iterator());
  }

  /**
   * Walks every root in getRoot order; a descendant shared by two roots appears once per root.
   */
  public Iterator getDepthFirstIterator() {
    Vector nodes = new Vector();
    Enumeration e = getRoot().children();
    while (e.hasMoreElements()) {
      HNode root = (HNode)(e.nextElement());
      root.depthFirst(nodes);
    }
    return(nodes.iterator());
  }

  public Iterator getIterator() { return(vertices.values().iterator()); }
  public Iterator getEdgeIterator() { return(edges.iterator()); }

  public HNode searchNodeById(String id) {
    HNode node = (HNode)h_nodes.get(id);
    if (node == null)
      return(null);
    return(node);
  }

  public CGObject searchById(String id) {
    HNode node = (HNode)h_nodes.get(id);
    if (node == null)
      return(null);
    return(node.cog);
  }

  /**
   * Matches are inserted into the caller's v, kept sorted by lower-cased label, so v must hold
   * only labelled HNodes. Example: with "beta" and "delta" in v, a match "charlie" goes to index
   * 1; an equal label goes after the existing one, since only a strictly smaller label is inserted
   * early.
   */
  public Vector getLabelsBeginingWith(String beg,Vector v) {
    Enumeration e = h_by_label.elements();
    while  (e.hasMoreElements()) {
      HNode node = (HNode)e.nextElement();
      CGObject cgo = node.cog;
      String label = (String)cgo.getPropertyValue("LABEL");
      if (label != null &&
          label.toLowerCase().startsWith(beg.trim().toLowerCase())) {
        boolean done = false;
        for (int i=0;i<v.size() && !done;i++) {
          CGObject cgo2 = ((HNode)v.elementAt(i)).cog;
          String label2 = (String)cgo2.getPropertyValue("LABEL");
          if (label.toLowerCase().compareTo(label2.toLowerCase())<0) {
            v.insertElementAt(node,i);
            done = true;
          }
        }
        if (!done)
          v.addElement(node);
      }
    }
    return(v);
  }

  /**
   * label must not be null; the lookup ignores case.
   */
  public CGObject searchByLabel(String label) {
    HNode node = (HNode)h_by_label.get(label.toLowerCase());
    if (node == null)
      return(null);
    return(node.cog);
  }

  public Vector getRoots() {
    Vector roots = new Vector();
    Enumeration e = getRoot().children();
    while (e.hasMoreElements()) {
      HNode node = (HNode)(e.nextElement());
      roots.addElement(node.cog);
    }
    return(roots);
  }

  public int getVertexCount() { return(vertices.size()); }

  /**
   * The new node takes over the old node's adjacency targets, and the new label is indexed in h_by_label.
   * Edges are remapped by identity to old_vertex.
   */
  public void changeVertex(CGObject new_vertex,CGObject old_vertex) {
    String id = (String)old_vertex.getPropertyValue("ID");
    String label = (String)old_vertex.getPropertyValue("LABEL");
    vertices.remove(id);
    if (label != null)
      h_by_label.remove(label.toLowerCase());
    // Other nodes' lists that hold old_vertex are left as they are, and children() resolves them
    // by ID.
    HNode old_node = (HNode)h_nodes.remove(id);
    // update the vertex table
    vertices.put(new_vertex.getPropertyValue("ID"),new_vertex);
    HNode new_node = new HNode(new_vertex);
    if (old_node != null)
      new_node.adjs.addAll(old_node.adjs);
    h_nodes.put(new_vertex.getPropertyValue("ID"),new_node);
    String new_label = (String)new_vertex.getPropertyValue("LABEL");
    if (new_label != null)
      h_by_label.put(new_label.toLowerCase(),new_node);
    //update the edge table
    for (int i=0;i<edges.size();i++) {
      CGObjectConnection cnx = (CGObjectConnection)edges.elementAt(i);
      CGObject s = cnx.getSource(), t = cnx.getTarget();
      boolean remap = false;
      // Source and target are tested separately, so a self-loop on old_vertex has both ends
      // remapped.
      if (s == old_vertex) {
        s = new_vertex;
        remap = true;
      }
      if (t == old_vertex) {
        t = new_vertex;
        remap = true;
      }
      if (remap)
        cnx.remap(s,t);
    }
    dirty();
  }
}
