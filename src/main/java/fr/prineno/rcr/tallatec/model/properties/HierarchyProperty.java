/*
 * Keeps a directed acyclic type hierarchy as a graph property: a map of vertices by id, a vector
 * of parent-to-child connections, and one HNode per vertex whose sorted target list lets the
 * hierarchy be browsed as Swing TreeNode objects. The vertex map, edge vector, node map and
 * lowercase label index are shared state that the editing methods update together. Checking
 * (verify) runs vertex properties, rejects strongly connected vertices, then either builds a
 * reflexive transitive closure or only flags the nodes without incoming edges as roots, and
 * finally checks banned type sets. Subtype tests read the closure when doClosure is set and
 * otherwise walk nodes depth first, so closure answers and every traversal that starts from
 * getRoot depend on root flags set by a check or by addRoot. Edits either patch the maps in place
 * or build a new hierarchy, and several of them mark the property dirty.
 */
package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.awt.Color;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

 /**
 * A property for a graph who represents an hierarchy (a DAG).
 * Gives service for accessing the hierarchy and its vertices.
 */
public class HierarchyProperty extends GraphProperty{

  protected String key;
  /**
   * Vertices by id; the constructor keeps the caller's map itself, so update and the edit methods
   * change that same map in place.
   */
  protected Map vertices=null;
  /**
   * Connections whose source is the more general vertex and whose target is a direct subtype; like
   * vertices, this is the vector passed to the constructor, not a copy.
   */
  protected Vector edges=null;
  /**
   * When true, isKindOf compares whole collections of types with isConjunctiveKindOf; when false
   * only single types can be compared.
   */
  protected boolean conjunctive=true;
  /**
   * Both constructors overwrite this initial value, and the four-argument one passes false, so
   * subtype tests then walk nodes instead of reading transitiveClosure.
   */
  protected boolean doClosure=true;
  /**
   * Banned type sets, filled by update from ban vertices and checked at the end of verify.
   */
  protected BannedTypesProperty bannedTypes=new BannedTypesProperty(this);
    
  /**
   * Reflexive transitive closure stored as "ancestorId-descendantId" keys with empty values; for
   * edges A->B and B->C it holds A-A, B-B, C-C, A-B, B-C and A-C after buildClosure. It is only
   * filled when doClosure is set and a check has run.
   */
  Hashtable transitiveClosure=new Hashtable();
  /**
   * One HNode per vertex id in insertion order; HNode children and getRoot resolve targets through
   * this map, so a target without an entry here yields a null child.
   */
  protected LinkedHashMap h_nodes=new LinkedHashMap();
  /**
   * Lowercased label to HNode for case-insensitive lookups; keys must be moved whenever a LABEL
   * changes, as labelChanged, updateLabelForGraph and the translate methods do.
   */
  protected Hashtable h_by_label=new Hashtable();
    

  /**
   * Delegates with doClosure false, so subtype tests on this hierarchy walk its nodes.
   */
  public HierarchyProperty(String key, Map vertices, Vector edges, boolean conjunctive) {
     this(key,vertices,edges,conjunctive,false);
  }

  public HierarchyProperty(String key, Map vertices, Vector edges, boolean conjunctive,boolean doClosure) {
    this.conjunctive=conjunctive;
    this.doClosure=doClosure;
    this.vertices=vertices;
    HNode node;
    // Each vertex gets a node; the label index falls back to the lowercased id when a vertex has
    // no LABEL, unlike update and addVertex, which index only labelled vertices.
    Iterator i=vertices.values().iterator();
    while(i.hasNext()) {
      CGObject cgo=(CGObject)i.next();
      HNode new_node=new HNode(cgo);
      h_nodes.put(cgo.getId(),new_node);
      String label=(String)cgo.getPropertyValue("LABEL");
      if (label==null) h_by_label.put(cgo.getId().toLowerCase(),new_node);
      else h_by_label.put(label.toLowerCase(),new_node);  
    }
    // No root flag is set by this constructor, so getRoot and the traversals built on it return
    // nothing until verify runs buildClosure or detectRoots.
    this.edges=edges;
    // Edges are attached after all nodes exist, so edge order does not matter; an edge with an
    // unknown source is printed and skipped, while its target is stored without checking that it
    // is a vertex.
    for (int j=0;j<edges.size();j++) {
      CGObjectConnection cnx=(CGObjectConnection)edges.elementAt(j);
      node=(HNode)h_nodes.get(cnx.getSource().getId());
      if (node==null) {
         System.out.println("unknown edge source:"+cnx.getSource());
      }
      else node.addTarget(cnx.getTarget());
    }
    this.key=key;
  }


  /**
   * build a hierarchy restricted to the selected vertices, each selected
   * vertex being linked to its nearest selected descendants.
   */
  public HierarchyProperty createSubHierarchy(Map selection,String key_detached_prop) {
     // Starts from every flagged root and lets bubbleKindOf link each selected vertex to its
     // nearest selected descendants; the new hierarchy's vertex map is the selection map itself,
     // and it is built with doClosure false.
     Vector new_edges=new Vector();
     Hashtable edge_index=new Hashtable();     
     // Only vertices reachable from a flagged root are visited, so selected vertices outside those
     // trees end up without edges.
     Enumeration e=getRoot().children();
     while(e.hasMoreElements()) {
       HNode child=(HNode)e.nextElement();
       bubbleKindOf(child,selection,new_edges,edge_index);
     }
     
     HierarchyProperty sub_prop=new HierarchyProperty(key_detached_prop,selection,new_edges,conjunctive);
     return sub_prop;
  }


  /**
   * Returns the nearest selected vertices at or below node: the node itself if selected, otherwise
   * everything its children returned. A selected node instead links itself to each vertex its
   * children returned. Example: with A selected, A->B unselected, B->C and B->D selected, the call
   * on B returns [C, D] and A gets edges A-C and A-D. Shared descendants are visited once per
   * path, so the returned list may repeat a vertex.
   */
  protected Vector bubbleKindOf(HNode node,Map selection,Vector new_edges,Map edge_index) {
    boolean isInSelection=selection.get(node.cog.getId())!=null;
    Vector searchingTargetList=new Vector();
    Enumeration e=node.children();
    while(e.hasMoreElements()) {
      HNode child=(HNode)e.nextElement();
      Vector v=bubbleKindOf(child,selection,new_edges,edge_index);
      if (isInSelection) {
        for (int i=0;i<v.size();i++) {
           CGObjectConnection cnx=new CGObjectConnection(node.cog,(CGObject)v.elementAt(i));
           // The "sourceId-targetId" key drops a second edge for the same pair, which arises when
           // a selected descendant is reached through two unselected branches.
           if (edge_index.get(cnx.getSource().getId()+"-"+cnx.getTarget().getId())==null) {
             // New edges get nature 11 and the same display properties that addEdge sets.
             cnx.addProperty(new NatureProperty(11));
             cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",4,"endline style"));
             cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.black,"foreground"));
             new_edges.add(cnx);
             edge_index.put(cnx.getSource().getId()+"-"+cnx.getTarget().getId(),"");     
           }         
        }
      } else {
         searchingTargetList.addAll(v);
      }
    }
    
    if (isInSelection) {
      searchingTargetList.add(node.cog);
    }
    return searchingTargetList;
  }



  public HierarchyProperty detachBranch(CGObject root,String key_detached_prop) {
     // The detached hierarchy starts empty with doClosure false and is filled directly through its
     // fields.
     HierarchyProperty detached_prop=new HierarchyProperty(key_detached_prop,
                                    new Hashtable(),new Vector(),isConjunctive());
     // Iterates over a copy because matching edges are removed from edges inside the loop; edges
     // leaving root or its branch move to the detached hierarchy, and edges from outside into the
     // branch are dropped.
     for(Enumeration e=((Vector)edges.clone()).elements();e.hasMoreElements();) {
        CGObjectConnection cnx=(CGObjectConnection)e.nextElement();
        if (isPrimitiveKindOf(cnx.getSource(),root) || cnx.getSource()==root) {
           detached_prop.edges.addElement(cnx);
           edges.remove(cnx);
        } else {
          if (isPrimitiveKindOf(cnx.getTarget(),root)) {
            edges.remove(cnx);
          }
        }
     }
     // Membership is still tested against unchanged node structures here, because in depth-first
     // mode isPrimitiveKindOf walks the HNode target lists, which are only pruned after this loop.
     Vector id2remove=new Vector();
     Vector label2remove=new Vector();
     for(Iterator i=vertices.values().iterator();i.hasNext();) {
        CGObject cgo=(CGObject)i.next();
        if (isPrimitiveKindOf(cgo,root) || cgo==root) {
          id2remove.addElement((String)cgo.getId());
          String label=(String)cgo.getPropertyValue("LABEL");
          if (label!=null) label2remove.addElement(label);
          detached_prop.vertices.put(cgo.getId(),cgo);
          // The copy of root is flagged as the detached hierarchy's root; the other copied nodes
          // get no flag until that hierarchy is checked.
          HNode new_node=detached_prop.new HNode(cgo,cgo==root);
          detached_prop.h_nodes.put(cgo.getId(),new_node);
          if (label!=null) detached_prop.h_by_label.put(label.toLowerCase(),new_node);
        }
     }
     // Targets are attached only after all detached nodes exist, so each moved edge whose source
     // was copied finds its node.
     for(Enumeration e=detached_prop.edges.elements();e.hasMoreElements();) {
        CGObjectConnection cnx=(CGObjectConnection)e.nextElement();
        HNode src=(HNode)detached_prop.h_nodes.get(cnx.getSource().getId());
        if (src!=null) src.addTarget(cnx.getTarget());
     }
     // Removes branch vertices from every remaining target list so the trees here no longer reach
     // into the detached branch.
     for(Iterator i=h_nodes.values().iterator();i.hasNext();) {
        ((HNode)i.next()).adjs.removeAll(detached_prop.vertices.values());
     }
     // Ids and labels are dropped only now, after the pruning loop, which still visits the
     // branch's own nodes.
     for(Enumeration idEnum=id2remove.elements();idEnum.hasMoreElements();) {
       String id=(String)idEnum.nextElement();
       vertices.remove(id);
       h_nodes.remove(id);
     }   
     for(Enumeration labelEnum=label2remove.elements();labelEnum.hasMoreElements();) {
       String label=(String)labelEnum.nextElement();
       h_by_label.remove(label.toLowerCase());
     }
     
     // Both hierarchies are marked dirty because their closures and root flags no longer match
     // their edges.
     dirty();
     detached_prop.dirty();
     return detached_prop;
  }


  public void updateBranch(CGObject root,Vector v) {
     // update the sub tree (root is the root of the sub tree)
     
     HierarchyProperty hp=new HierarchyProperty("key",
                                                new Hashtable(),
                                                new Vector(),
                                                isConjunctive());
     // hp uses doClosure false, so hp.isPrimitiveKindOf below walks hp's nodes from root's id; if
     // root is absent from hp, every vertex of the current subtree is deleted.
     hp.update(v);
     hp.run();
     
     Hashtable to_delete=new Hashtable();
     
     // to_delete records the ids removed here so that edges from outside pointing at them are
     // dropped later.
     for(Iterator it=getDepthFirstIterator(root);it.hasNext();) {
        CGObject cgo=(CGObject)it.next();
        if (!hp.isPrimitiveKindOf(cgo,root)) {
           to_delete.put(cgo.getId(),"");
           vertices.remove(cgo.getId());
           String label=(String)cgo.getPropertyValue("LABEL");
           if (label!=null) h_by_label.remove(label.toLowerCase());
           h_nodes.remove(cgo.getId());  
        }
     }
     // The nodes inserted are hp's own HNode instances; as inner objects of hp they resolve
     // children through hp's node map. A vertex reached along several paths is simply put again.
     for(Iterator it=hp.getDepthFirstIterator();it.hasNext();) {
         CGObject cgo=(CGObject)it.next();  
         String id=cgo.getId();
         vertices.put(id,cgo);
         HNode new_node=hp.searchNodeById(id);
         h_nodes.put(id,new_node);
         String label=(String)cgo.getPropertyValue("LABEL");
         if (label!=null) h_by_label.put(label.toLowerCase(),new_node);                
     }
     // update edges
     Vector new_edges=new Vector();     
     // Edges leaving a vertex under root are dropped and replaced by hp's edges; edges from
     // outside are kept unless their target was deleted. In depth-first mode membership is tested
     // against the node maps as already replaced.
     for(Enumeration e=edges.elements();e.hasMoreElements();) {
        CGObjectConnection cnx=(CGObjectConnection)e.nextElement();
        if (isPrimitiveKindOf(cnx.getSource(),root)) {
           
        } else {
          if (!isPrimitiveKindOf(cnx.getTarget(),root)) {
            new_edges.addElement(cnx);
          } else {
            if (to_delete.get(cnx.getTarget().getId())==null) 
               new_edges.addElement(cnx);
          }
        }
     }

     // edges now refers to a new vector, so a caller still holding the old one no longer sees
     // changes.
     new_edges.addAll(hp.edges);
     edges=new_edges;
     dirty();
  }
  
  
  
  /**
   * reset all data from the given vertices and edges,
   * then mark the property as needing a new check.
   */   
  public void update(Vector v) {
     // Clears the caller-supplied vertex map and edge vector in place, as well as node, label and
     // ban data, before reloading everything from v.
     vertices.clear();
     edges.clear();
     h_nodes.clear();
     h_by_label.clear();
     bannedTypes.clear();
     
     // For each ban vertex id, the types it is linked to.
     HashMap<String,Collection> h_ban=new HashMap<String,Collection>();
     for (Enumeration e=v.elements();e.hasMoreElements();) {
        CGObject c=(CGObject)e.nextElement();  
        if (c instanceof CGObjectConnection) {
          // A connection of nature 20 links a ban vertex to a type: if the source has nature 19 it
          // is the ban vertex, otherwise the target is taken as one and the other end is the
          // banned type. Every other connection becomes a hierarchy edge.
          if (c.getNature()==20) {
            CGObject ban_vertex,ct;
            if (((CGObjectConnection)c).getSource().getNature()==19) {
               ban_vertex=((CGObjectConnection)c).getSource();
               ct=((CGObjectConnection)c).getTarget();                
            } else {
               ban_vertex=((CGObjectConnection)c).getTarget();
               ct=((CGObjectConnection)c).getSource();
            }
            Collection<CGObject> types=(Collection<CGObject>)h_ban.get(ban_vertex.getId());
            if (types==null) {
               types=new Vector<CGObject>();
               h_ban.put(ban_vertex.getId(),types);
            }
            types.add(ct);
          } else edges.addElement(c);               
        } else {
          // Non-connection objects of nature 19 are ban vertices starting with an empty type list;
          // all other objects become vertices, indexed by label only when they have one.
          if (c.getNature()==19) {
            h_ban.put(c.getId(),new Vector<CGObject>());
          } else {
            vertices.put(c.getId(),c);
            HNode new_node=new HNode(c);
            h_nodes.put(c.getId(),new_node);
            String label=(String)c.getPropertyValue("LABEL");
            if (label!=null) h_by_label.put(label.toLowerCase(),new_node);        
          }
        }
     }
     HNode node;
     // Targets are attached once all vertices are known, so edge order in v does not matter; edges
     // with a null end or a source that is not a vertex are skipped.
     for (int i=0;i<edges.size();i++) {
       CGObjectConnection cnx=(CGObjectConnection)edges.elementAt(i);
       if (cnx.getSource()==null) continue;
       node=(HNode)h_nodes.get(cnx.getSource().getId());
       if (node==null) continue;
       if (cnx.getTarget()==null) continue;
       node.addTarget(cnx.getTarget());
     }
     // Example: a ban vertex linked to types A and B registers {A, B}, while one linked only to A
     // is ignored.
     for(Collection types:h_ban.values()) {
        // a ban needs at least two types
        if (types.size()>=2) bannedTypes.addBannedType(types);
     }
     dirty();
  }



  
  public Object getValue() {
     return "hierarchy with "+vertices.size()+" elements and "+edges.size()+" links"; 
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key=key;
  }


  /**
   * Returns false at the first failing stage: unavailable vertex properties, strongly connected
   * vertices, or a failed banned-type check. Roots are only refreshed once the circuit test has
   * passed.
   */
  protected boolean verify() {
    boolean prop_not_avail=false;
    int nb_v=0;
    for(Iterator i=vertices.values().iterator();i.hasNext();) {
        nb_v++;
        CGObject cgo=(CGObject)i.next();          
        Object[] properties=cgo.getProperties();
        for (int j=0;j<properties.length;j++) {
          ((CGObjectProperty)properties[j]).run();
          prop_not_avail=!(((CGObjectProperty)properties[j]).available());
        }
        if (prop_not_avail) break;  
    }
    if (prop_not_avail) return false;

    // initGraph rebuilds the inherited indexes and adjacency data from the current vertices and
    // edges before circuits are searched.
    initGraph();
    searchCircuits();
    if (circuits.size()>0) {
      // Each circuit yields one level-0 message listing its vertices, and the whole check fails.
      for (int index=0;index<circuits.size();index++) {
         Vector concerned_cog=(Vector)circuits.elementAt(index);
         setMessage(0,"Graph is not a hierarchy: "+concerned_cog.size()+" vertices are strongly connected",concerned_cog);
      }
      return false;
    }
    
    // With doClosure the closure pass also sets the root flags; otherwise detectRoots sets them
    // from the adjacency data built by initGraph.
    if (doClosure) buildClosure();
    else detectRoots();     

    // Banned-type messages are copied into this property so they are reported with the hierarchy's
    // own.
    bannedTypes.run();
    for(CGObjectPropertyMessage msg:bannedTypes.getMessages()) {
       setMessage(msg);
    }
    
    if (!bannedTypes.available()) return false;
    
    return true;
  }

  
  /**
   * Fills c with vertices in map order and adj_idx with 1-based positions: count is incremented
   * before the Integer is made, so the vertex in c[0] maps to 1. edge_index then maps each
   * "sourceId-targetId" key to its connection, and buildAdjList runs after both are filled.
   */
  protected void initGraph() {
    adj_idx.clear();
    edge_index.clear();
    CGObject cog;
    CGObjectConnection cnx;
    int S=vertices.size();      
    c=new Object[S];
    int count=0;
    Iterator e=getIterator();
    while(e.hasNext()) {
      cog=(CGObject)e.next();
      c[count++]=cog;
      adj_idx.put(cog.getId(),new Integer(count));
    }
    e=getEdgeIterator();
    while(e.hasNext()) {  
      cnx=(CGObjectConnection)e.next();
      edge_index.put(cnx.getSource().getId()+"-"+cnx.getTarget().getId(),cnx);    
    }
    buildAdjList();
  }


 
  public boolean isEditable() { return false; }


  public JComponent createRendererComponent() {
     return null;
  }

  public String getEditString() {
    return "hierarchy";
  }



  /**
   * Starts every node as a root and seeds the closure with each self pair and each direct edge;
   * buildClosure then clears the flag of every node found below another.
   */
  protected void initClosure() {
    transitiveClosure.clear();
    for(Iterator i=h_nodes.values().iterator();i.hasNext();) {
       HNode hnode=(HNode)i.next();
       hnode.root2=true;
       transitiveClosure.put(hnode.cog.getId()+"-"+hnode.cog.getId(),"");
       for(Enumeration adjEnum=hnode.adjs.elements();adjEnum.hasMoreElements();) {
         CGObject cog=(CGObject)adjEnum.nextElement();
         transitiveClosure.put(hnode.cog.getId()+"-"+cog.getId(),"");
       }
    }
  }

  /**
   *  just detect source of DAG without building closure
   */
  protected void detectRoots() {
     // First gathers the id of every vertex that appears as some node's adjacent, then flags as
     // roots exactly the nodes whose id was never gathered, that is nodes without an incoming
     // edge.
     Hashtable v=new Hashtable();
     for (Iterator i=h_nodes.values().iterator();i.hasNext();) {
        HNode o=(HNode)i.next();
        for (CGObject adj:getAdjacents(o.cog)) {
          v.put(adj.getId(),"");  
        }
     }  
     for (Iterator nodeIt=h_nodes.values().iterator();nodeIt.hasNext();) {
       HNode o=(HNode)nodeIt.next();
       o.root2=(v.get(o.cog.getId())==null);
     }
   }


  /**
   * Warshall-style closure with o1 as the intermediate vertex in the outer loop: whenever o2
   * reaches o1 and o1 reaches o3, the pair o2-o3 is added and o3 loses its root flag if it differs
   * from o2. Example: with A->B and B->C, the pass for o1=B adds A-C and clears the flags of B and
   * C, while A stays a root. Cost is cubic in the vertex count.
   */
  protected void buildClosure() {
    System.out.println("build closure");
     initClosure();
     for (Iterator iter1=h_nodes.values().iterator();iter1.hasNext();) {
        HNode o1=(HNode)iter1.next();
        for (Iterator iter2=h_nodes.values().iterator();iter2.hasNext();) {
           HNode o2=(HNode)iter2.next();
           if (o1==o2 || transitiveClosure.get(o2.cog.getId()+"-"+o1.cog.getId())!=null) {
             for (Iterator iter3=h_nodes.values().iterator();iter3.hasNext();) {
               HNode o3=(HNode)iter3.next();
               if (o1==o3 || transitiveClosure.get(o1.cog.getId()+"-"+o3.cog.getId())!=null) {
                 transitiveClosure.put(o2.cog.getId()+"-"+o3.cog.getId(),"");
                 if (o2!=o3) o3.root2=false;                 
               }
             }
           }
        }
     }
     state=1;
   }
  
  /**
   * Merges into a new hierarchy: on a shared id the vertex from hp replaces this one, edges are
   * concatenated without removing duplicates, and the result keeps this key and conjunctive flag
   * but has doClosure false and no root flags until checked.
   */
  public HierarchyProperty fusion(HierarchyProperty hp) {
    Hashtable hv=new Hashtable();
    hv.putAll(vertices);  
    hv.putAll(hp.vertices);
    Vector ve=(Vector)edges.clone();
    ve.addAll(hp.edges);
    return new HierarchyProperty(key,hv,ve,isConjunctive());
  }



  public void addRoot(CGObject new_root) {
    // Adds the vertex already flagged as a root, so it appears under getRoot at once; it has no
    // edges and dirty() is not called.
    String id=new_root.getId();
    vertices.put(id,new_root);
    HNode new_node=new HNode(new_root,true);
    h_nodes.put(new_root.getId(),new_node);
    String label=(String)new_root.getPropertyValue("LABEL");
    if (label!=null) h_by_label.put(label.toLowerCase(),new_node);
  }


  public void deleteVertex(CGObject vertex) {
    // Removes the vertex from the maps, from every node's target list and from the edge list;
    // edges are scanned backwards so removeElementAt does not skip the element that shifts into
    // the freed slot. Its children stay, without a root flag until a later check.
    vertices.remove(vertex.getId());
    h_nodes.remove(vertex.getId());
    for (Iterator i=h_nodes.values().iterator();i.hasNext();) {
      ((HNode)i.next()).removeTarget(vertex);
    }
    for (int i=edges.size()-1;i>=0;i--) {
      CGObjectConnection cnx=(CGObjectConnection)edges.elementAt(i);
      if (cnx.getSource()==vertex || cnx.getTarget()==vertex) edges.removeElementAt(i);
    }
    String label=(String)vertex.getPropertyValue("LABEL");
    if (label!=null) h_by_label.remove(label.toLowerCase());    
  }


  public boolean isRoot(CGObject cgo) {
     // Compares by identity against the flagged roots, rebuilding the placeholder root on each
     // call.
     for (Enumeration e=getRoot().children();e.hasMoreElements();) {
       if (((HNode)e.nextElement()).cog==cgo) return true;
     }
     return false;
  }


  public TreeNode getRoot() {
    // Builds a new placeholder node on every call whose targets are the flagged roots, sorted like
    // any target list; it is not stored in h_nodes, and its children resolve to the real nodes.
    HNode root=new HNode(new CGObject());
    for (Iterator i=h_nodes.values().iterator();i.hasNext();) {
       HNode hn=(HNode)i.next();
       if (hn.root2) {
          root.addTarget(hn.cog);
       }
    }
    return root;
  }
 
  
  
  /**
   * Tree view of one vertex: adjs holds its direct subtypes as CGObjects, kept sorted by
   * addTarget, and children are resolved through the enclosing hierarchy's h_nodes. getParent
   * returns null; paths are built top-down by getTreePaths instead.
   */
  public class HNode implements TreeNode {
    public CGObject cog;
    Vector adjs=new Vector();
    /**
     * Root flag, set by initClosure and buildClosure, by detectRoots or by the two-argument
     * constructor; getRoot collects the nodes that have it.
     */
    private boolean root2;

    HNode(CGObject cog) {
      this.cog=cog;
    }


    HNode(CGObject cog,boolean isRoot) {
      this.cog=cog;
      this.root2=isRoot;
    }


    boolean isAdjacent(CGObject cog_cdt) {
       return adjs.contains(cog_cdt);   
    }


    /**
     * Insertion sort keeping adjs ordered. When the new target has nature 4 and a signature,
     * entries of nature 4 with a signature are ordered by ascending arity, and only equal arities
     * or entries without one fall through to a case-insensitive comparison of string forms.
     * Example: adjs [a (arity 1), c (arity 2)] and target b of arity 2: a is passed since 1 < 2, c
     * ties and "c" sorts after "b", so b goes to index 1. The same target added twice is stored
     * twice.
     */
    void addTarget(CGObject target) {
        int i=0;
        int arity=-1;
        String s2=target+"";
        if (target.getNature()==4) {
          SignatureProperty signature_prop=(SignatureProperty)target.getProperty("signature");
          if (signature_prop!=null) {
             arity=signature_prop.getArity();
          }
        }
        for (i=0;i<adjs.size();i++) {
          CGObject cog2=(CGObject)adjs.elementAt(i);
          String s=cog2+"";
          if (arity>=0 && cog2.getNature()==4) {
             // if a concept, sort it by ascending arity
             SignatureProperty signature_prop=(SignatureProperty)cog2.getProperty("signature");
             if (signature_prop!=null && signature_prop.getArity()>arity)  {
               adjs.insertElementAt(target,i);
               return;
             } else {         
              if (signature_prop!=null && signature_prop.getArity()<arity) continue;
            }        
          }
          // else sort it by ascending order    
          if (s.trim().toLowerCase().compareTo(s2.toLowerCase())>0) {
            adjs.insertElementAt(target,i);
            return;
          }
       }
       adjs.addElement(target);
     }


    void removeTarget(CGObject target) {
      adjs.remove(target);
    }


    /**
     * Position of the given node's vertex in adjs by identity, or -1; the argument must be an
     * HNode.
     */
    public int getIndex(TreeNode node) {
       for (int i=0;i<adjs.size();i++) {
          if (adjs.elementAt(i)==((HNode)node).cog) return i;
       }
       return -1;
    }

    /**
     * Resolves the indexed target through h_nodes, so it returns null for a target that is not a
     * vertex of this hierarchy.
     */
    public TreeNode getChildAt(int index) {
      CGObject c=(CGObject)adjs.elementAt(index);
      return (HNode)h_nodes.get(c.getId());
    }
  
    public TreeNode getParent() {
      return null;
    }
  
  
    /**
     * A fresh snapshot in sort order; entries are null for targets without a node.
     */
    public Enumeration children() {
      Vector v=new Vector();
      for (Enumeration e=adjs.elements();e.hasMoreElements();) {
        v.addElement(h_nodes.get(((CGObject)e.nextElement()).getId()));
      }
      return v.elements();
    }
    
  
    public boolean isLeaf() {
      if (adjs.size()==0) return true;
      return false;
    }
  
  
    public boolean getAllowsChildren() {
      return true;
    }
    
    
    public int getChildCount() {
      return adjs.size();
    }


    public String toString() {
      return cog.toString();
    }

    
    /**
     * Post-order: all descendants are appended before cog. With no visited set, a vertex reachable
     * by several paths is appended once per path; for A->B, A->C, B->D, C->D, starting at A gives
     * D, B, D, C, A.
     */
    protected void depthFirst(Vector nodes) {
      for(Enumeration e=children();e.hasMoreElements();) {
         HNode node=(HNode)e.nextElement();
         node.depthFirst(nodes);
      }
      nodes.addElement(cog);
    }     
  }
    

  /**
   * An unknown id yields an empty iterator; otherwise the walk ends with the start vertex itself,
   * which makes the depth-first subtype test reflexive.
   */
  public Iterator<CGObject> getDepthFirstIterator(CGObject root_graph) {
    Vector nodes=new Vector();
    HNode node=(HNode)h_nodes.get(root_graph.getId());
    if (node!=null) node.depthFirst(nodes);
    return nodes.iterator();
  } 
    
  public Iterator<CGObject> getDepthFirstIterator(String id) {
    Vector nodes=new Vector();
    HNode node=(HNode)h_nodes.get(id);
    if (node!=null) node.depthFirst(nodes);
    return nodes.iterator();
  }
  
  protected TreePath getPath(DefaultTreeModel treemodel,HNode node) {
    TreeNode[] node_paths=treemodel.getPathToRoot(node);
    return new TreePath(node_paths);
  }

  
  /**
   * Collects every path from the tree model's root to a node whose vertex has the given id, one
   * TreePath each; a vertex under several parents gives several paths.
   */
  public TreePath[] getPaths(JTree tree,String id) {
    Vector v=getTreePaths((DefaultTreeModel)tree.getModel(),null,id,0);
    TreePath[] paths=new TreePath[v.size()];
    for (int i=0;i<v.size();i++) {
       Object[] objs=(Object[])v.elementAt(i);
       paths[i]=new TreePath((Object[])v.elementAt(i)); 
    }
    return paths;
  }
  
  
  
  
  /**
   * A matching node allocates an array of depth+1 slots and stores itself in the last one; each
   * caller on the way back writes its node into its own depth slot. Example: model root R, child
   * A, grandchild B with the id: the call for B at depth 2 creates [_, _, B], A fills slot 1 and
   * the top call fills slot 0 with R, giving [R, A, B].
   */
  protected Vector getTreePaths(DefaultTreeModel treemodel,HNode root,String id,int depth) {
    Vector v=new Vector();
    TreeNode begnode=root;
    if (begnode==null) begnode=(TreeNode)treemodel.getRoot();
    // The top call passes root null, so the model root is only searched, never matched; descent
    // stops at a match, and every child reached must be an HNode.
    if (root!=null && root.cog.getId().equals(id)) { 
      Object[] obj=new Object[depth+1];     
      obj[depth]=root;
      v.addElement(obj);   
      return v;
    }
    for(Enumeration e=begnode.children();e.hasMoreElements();) {
      HNode node=(HNode)e.nextElement();
      Vector v2=getTreePaths(treemodel,node,id,depth+1);
      if (v2.size()>0) {
        for (int i=0;i<v2.size();i++) {
          Object[] objs=(Object[])v2.elementAt(i);
          objs[depth]=begnode;
        }
        v.addAll(v2); 
      }
    }
    return v;
  }
 
  
  /**
   * Post-order walk from each flagged root in turn; a vertex shared by several roots is listed
   * again for each.
   */
  public Iterator getDepthFirstIterator() {
    Vector nodes=new Vector();
    for(Enumeration e=getRoot().children();e.hasMoreElements();) {
       ((HNode)e.nextElement()).depthFirst(nodes);
    }
    return nodes.iterator();
  }    
  
  public Iterator getIterator() {
    return vertices.values().iterator();
  }

  public Iterator getEdgeIterator() {
    return edges.iterator();
  }

  public HNode searchNodeById(String id) {
    HNode node=(HNode)h_nodes.get(id);
    if (node==null) return null;
    return node;
  }

  public CGObject searchById(String id) {
    HNode node=(HNode)h_nodes.get(id);
    if (node==null) return null;
    return node.cog;
  }


  /**
   * Adds to v every indexed node whose LABEL starts with beg, trimmed and ignoring case, inserting
   * it before the first entry whose label compares greater, so an already sorted v stays in
   * ascending case-insensitive order. Nodes without LABEL are skipped, and v must hold only
   * labelled HNodes.
   */
  public Vector getLabelsBeginingWith(String beg,Vector v) {
     for (Enumeration e=h_by_label.elements();e.hasMoreElements();) {
       HNode node=(HNode)e.nextElement();
       CGObject cgo=node.cog;
       String label=(String)cgo.getPropertyValue("LABEL");
       if (label==null) continue;
       if (!label.toLowerCase().startsWith(beg.trim().toLowerCase())) continue;
       boolean done=false;
       for (int i=0;i<v.size() && !done;i++) {
         CGObject cgo2=((HNode)v.elementAt(i)).cog;
         String label2=(String)cgo2.getPropertyValue("LABEL");
         if (label.toLowerCase().compareTo(label2.toLowerCase())<0) {
           v.insertElementAt(node,i);
           done=true;
         }
       }
       if (!done) v.addElement(node);
     }
     return v;
  }

  public CGObject searchByLabel(String label) {
    // Matches any case because keys are stored lowercased.
    HNode node=(HNode)h_by_label.get(label.toLowerCase());
    if (node==null) return null;
    return node.cog;
  }



  public Vector getRoots() {
    // The flagged roots' vertices in the placeholder root's sorted order.
    Vector roots=new Vector();
    for (Enumeration e=getRoot().children();e.hasMoreElements();) {
      roots.addElement(((HNode)e.nextElement()).cog);
    }
    return roots;
  }


  public int getVertexCount() {
    return vertices.size();
  }


  public void labelChanged(String oldLabel,CGObject vertex) {
    // Call once the vertex's LABEL already holds the new value; the index is moved only when
    // oldLabel maps to this very vertex, otherwise nothing changes.
    CGObject vertex2=searchByLabel(oldLabel);
    if (vertex2!=null && vertex2==vertex) {
      h_by_label.remove(oldLabel.toLowerCase());
      h_by_label.put(((String)vertex.getPropertyValue("LABEL")).toLowerCase(),searchNodeById(vertex.getId()));
    }    
  }


  public void changeVertex(CGObject new_vertex,CGObject old_vertex) {
    // Swaps old_vertex for new_vertex in the maps under the new id and retargets each edge
    // touching the old vertex through cnx.remap; the new node starts with no targets and no root
    // flag.
    String id=old_vertex.getId();
    String label=(String)old_vertex.getPropertyValue("LABEL");
    vertices.remove(id);
    if (label!=null) h_by_label.remove(label.toLowerCase());
    h_nodes.remove(id);
    vertices.put(new_vertex.getId(),new_vertex);
    HNode new_node=new HNode(new_vertex);
    h_nodes.put(new_vertex.getId(),new_node);
    String new_label=(String)new_vertex.getPropertyValue("LABEL");
    if (new_label!=null) h_by_label.put(new_label.toLowerCase(),new_node);
    for (int i=0;i<edges.size();i++) {
       CGObjectConnection cnx=(CGObjectConnection)edges.elementAt(i);
       CGObject s=cnx.getSource();
       CGObject t=cnx.getTarget();
       boolean remap=false;
       if (s==old_vertex) {
         s=new_vertex;
         remap=true;
       }
       if (t==old_vertex) {
         t=new_vertex;
         remap=true;
       }
       if (remap) {
         cnx.remap(s,t);
       }
    }
    dirty();
  }


  /**
   * return the specialization edges already implied by transitivity
   */
  public Vector getTransitiveEdges() {
    // Marks, under every flagged root, each parent-to-child edge already implied through a
    // sibling, then returns the nature-11 edges whose key was marked; each key is removed after
    // its first match, so repeated connections for one pair are reported once.
    Hashtable h=new Hashtable();
    TreeNode r=getRoot();
    for (Enumeration e=r.children();e.hasMoreElements();) {
       HNode node=(HNode)e.nextElement();
       selectTransitiveEdges(h,node);
    }
    Vector transitive_edges=new Vector();
    for (Enumeration edgeEnum=edges.elements();edgeEnum.hasMoreElements();) {
      CGObjectConnection cnx=(CGObjectConnection)edgeEnum.nextElement();
      if (cnx.getNature()==11) {
        String key=buildTEKey(cnx.getSource(),cnx.getTarget());
        if (h.get(key)!=null) {
           transitive_edges.addElement(cnx);
           h.remove(key);
        }
      }
   }   
   return transitive_edges;
 }

  
  private void selectTransitiveEdges(Hashtable hedges,HNode root) {
      // For each pair of children of root, if one lies below the other, the edge from root to the
      // lower one is implied. Example: with P->A, P->B and A->B, B is below A, so key P-B is
      // marked. Children that have children are processed recursively first.
      Vector v=new Vector();
      for (Enumeration e=root.children();e.hasMoreElements();) {
        HNode node=(HNode)e.nextElement();
        if (node.getChildCount()>0) {
           selectTransitiveEdges(hedges,node);
        }
        v.addElement(node);
      }
      for (int i=0;i<v.size()-1;i++) {
        CGObject cgo1=((HNode)v.elementAt(i)).cog;
        for (int j=i+1;j<v.size();j++) {
          CGObject cgo2=((HNode)v.elementAt(j)).cog;
          if (isPrimitiveKindOf(cgo1,cgo2)) {
            hedges.put(buildTEKey(root.cog,cgo1),"");
          }
          if (isPrimitiveKindOf(cgo2,cgo1)) {
            hedges.put(buildTEKey(root.cog,cgo2),"");
          }
        }
      }
   }


   private String buildTEKey(CGObject o1,CGObject o2) {
      // Same "sourceId-targetId" shape as edge_index keys; a null end contributes an empty string.
      String s1=(o1==null) ? "":o1.getId();
      String s2=(o2==null) ? "":o2.getId();
      return s1+"-"+s2;
   }

   
   /* return the maximal specializations of all vertices in vertices Vector
   */
   public Vector getMaximalSpecialization(Vector vertices) {
      // For each given vertex, descends from its node and collects the first vertices on each
      // downward path that lie below all given vertices; a given vertex that is already below all
      // the others is collected itself. Results are deduplicated by id, and vertices without a
      // node are printed and skipped.
      Vector v_result=new Vector();
      for (int i=0;i<vertices.size();i++) {
        HNode node=(HNode)h_nodes.get(((CGObject)vertices.elementAt(i)).getId());
        if (node!=null) searchMaxSpecialization(node,vertices,v_result); 
        else
          System.out.println((CGObject)vertices.elementAt(i)+" introuvable");        
      }
      return v_result;
   }

   
   private void searchMaxSpecialization(HNode node,Vector vertices,Vector result) {
      // Once a node qualifies its subtree is not searched, so only the highest qualifying vertex
      // on each path is returned.
      if (isKindOfAll(node.cog,vertices)) {
         for (int i=0;i<result.size();i++) {
            String id=((CGObject)result.elementAt(i)).getId();
            if (node.cog.getId().equals(id)) return;
         }
         result.add(node.cog);
         return;
      }
      for (Enumeration e=node.children();e.hasMoreElements();) {
         HNode node2=(HNode)e.nextElement();  
         searchMaxSpecialization(node2,vertices,result);       
      }
   }
   

   private boolean isKindOfAll(CGObject cog,Vector types) {
     // An empty type list gives true.
     for (Enumeration e=types.elements();e.hasMoreElements();) {
        CGObject o=(CGObject)e.nextElement();
        if (!isPrimitiveKindOf(cog,o)) return false;        
     }
     return true;
   }


   public boolean isConjunctive() {
      return conjunctive;
   }
   
   
   
   public boolean isConjunctiveKindOf(Collection<CGObject> subTypes,Collection<CGObject> types) {
     // Each required type needs at least one subtype at or below it; extra subtypes are allowed
     // and an empty types collection gives true. Example: subTypes {X} and types {Y, Z} is true
     // only if X lies below both Y and Z.
     boolean hasSubtype;
     for (CGObject t:types) {
        hasSubtype=false;
        for (CGObject st:subTypes) {
          if (isPrimitiveKindOf(st,t)) hasSubtype=true;
        }
        if (!hasSubtype) return false;        
     }
     return true;
   }
   

   public boolean isPrimitiveKindOf(String vertex1Id,String vertex2Id) {
    // Closure keys are stored ancestor first, so "vertex1 below vertex2" looks up vertex2-vertex1,
    // and self pairs make equal ids true; this needs a closure from a prior check. Otherwise
    // vertex2's whole subtree is walked on every call.
    if (doClosure) {
       if (transitiveClosure.get(vertex2Id+"-"+vertex1Id)!=null) return true;
        return false;
    } else {  
       for (Iterator<CGObject> i=getDepthFirstIterator(vertex2Id);i.hasNext();) {
         CGObject cog=(CGObject)i.next();
         if (cog.getId().equals(vertex1Id)) return true;
       }
       return false;
    }
   }
   
   

   public boolean isPrimitiveKindOf(CGObject vertex1,CGObject vertex2) {
    // Same test for objects; in closure mode the key is built from each vertex's ID property value
    // rather than from getId.
    if (doClosure) {
      if (transitiveClosure.get(vertex2.getPropertyValue("ID")+"-"+vertex1.getPropertyValue("ID"))!=null) return true;
      return false;
    } else {
      for (Iterator<CGObject> i=getDepthFirstIterator(vertex2.getId());i.hasNext();) {
        CGObject cog=(CGObject)i.next();
        if (cog.getId().equals(vertex1.getId())) return true;
      }
      return false;
    }
   }
   
   
   public boolean isKindOf(TypeProperty subProp,TypeProperty type) {
     return isKindOf(subProp.getTypes(),type.getTypes());
   }
   
   
   
   public boolean isKindOf(Collection<CGObject> subTypes,Collection<CGObject> types) {
      // Without conjunction only single types compare: several types on either side print an error
      // and return false, and both collections must hold at least one element because the first
      // array slot is read.
      if (isConjunctive())  return isConjunctiveKindOf(subTypes,types);
      if (subTypes.size()>1 || types.size()>1) {
         System.err.println("can't compare conjunctive types in primitive types hierarchy");
         return false;
      }
      return isPrimitiveKindOf((CGObject)subTypes.toArray()[0],(CGObject)types.toArray()[0]);
   }
   
   
   public BannedTypesProperty getBannedTypes() {
     return bannedTypes;   
   }

   public void setBannedTypes(BannedTypesProperty bannedTypes) {
     this.bannedTypes=bannedTypes;
   }

   
    /**
     * gets the vertice from the vertex Id.
     * @param id the vertex Id
     * @return the CGObject from the given Id, null if not found
     */
    public CGObject getVertice(String id) {
        if (vertices.containsKey(id))
            return (CGObject)vertices.get(id);
        return null;
    }

    /**
     * gets the edges.
     * @return a Vector of edges.
     */
    public Vector getEdges() {
        // Returns the field itself, so changes made through it do not reach the node structures.
        return edges;
    }

    /**
     * gets the vertices.
     * @return a Map of vertices with (ID, CGObject) Key-Value
     */
    public Map getVertices() {
        // Returns the field itself, not a copy.
        return vertices;
    }

    /**
     * remove the given vertice from the hierarchy
     * @param vertice the vertice to remove
     */
    public void removeVertice(CGObject vertice) {
        // Removes the vertex and everything below it by rebuilding: kept vertices and the edges
        // whose both ends are kept go into new collections first, because update clears the live
        // vertex map and edge vector before reloading. An unknown id changes nothing.
        String verticeId = vertice.getId();
        CGObject vertice2 = searchById(verticeId);
        if (vertice2 == null) return;

        Map newVertices = new HashMap();

        Set<String> vKeys = getVertices().keySet();
        for (String key : vKeys) {
            Object node = getVertice(key);
            if (node instanceof CGObject) {
                CGObject cog = (CGObject) node;
                if (verticeId.equals(cog.getId()))
                    continue;
                // Being reflexive, this test also excludes the vertex itself.
                if (isPrimitiveKindOf(cog, vertice))
                    continue;
                newVertices.put(key, cog);
            } else {
                newVertices.put(key, node);
            }
        }

        Vector newEdges = new Vector();
        Vector oldEdges = getEdges();

        for (Object oedge : oldEdges) {
            CGObjectConnection connection = (CGObjectConnection) oedge;
            String srcId = connection.getSource().getId();
            String tgtId = connection.getTarget().getId();
            if (newVertices.containsKey(srcId) && newVertices.containsKey(tgtId)) {
                newEdges.add(connection);
            }
        }

        Vector all = new Vector();
        all.addAll(newVertices.values());
        all.addAll(newEdges);
        update(all);
    }
 

    public void translateLabelsForUndefined(String lang) {
        // Rebuilds the label index from translations for lang; where a vertex has no translation
        // for lang, its current label is kept and stored as that translation. Vertices without a
        // TRANSLATION property lose their index entry because the index is cleared first.
        h_by_label.clear();
        for (CGObject cog:(Collection<CGObject>) vertices.values()) {
            TranslationProperty t = (TranslationProperty)cog.getProperty("TRANSLATION");
            if (t != null) {
                String new_label = t.getLabel(lang);
                if (new_label.length() == 0) {
                    new_label = (String)cog.getPropertyValue("LABEL");
                    t.addTranslation(lang, new_label, "");
                }

                cog.addProperty(new StringProperty("LABEL", new_label, null));
                cog.addProperty(new StringProperty("DISPLAY_TEXT", new_label, "displayed_text"));

                h_by_label.put(new_label.toLowerCase(),h_nodes.get(cog.getId()));
            }
        }
    }

    public void translateLabels(String lang) {
        // Like translateLabelsForUndefined, but a missing translation becomes "NoTrad_" followed
        // by the id, and no translation is added.
        h_by_label.clear();
        for (CGObject cog:(Collection<CGObject>) vertices.values()) {
            TranslationProperty t = (TranslationProperty)cog.getProperty("TRANSLATION");
            if (t != null) {
               String new_label = t.getLabel(lang);
               if (new_label.length() == 0)
                new_label = "NoTrad_"+cog.getId();

                cog.addProperty(new StringProperty("LABEL", new_label, null));
                cog.addProperty(new StringProperty("DISPLAY_TEXT", new_label, "displayed_text"));

                h_by_label.put(new_label.toLowerCase(),h_nodes.get(cog.getId()));
           }
        }
    }
    
    public void updateLabelForGraph(String graphId, String oldLabel, String newLabel) {
        // An unknown id does nothing; the index entry moves only if the old label was indexed,
        // while LABEL and DISPLAY_TEXT are set either way.
        CGObject graph = searchById(graphId);
        if (graph == null)
            return;

        System.out.println(h_by_label);
        Object o = h_by_label.remove(oldLabel.toLowerCase());
        if (o!=null) h_by_label.put(newLabel.toLowerCase(), o);
        graph.addProperty(new StringProperty("LABEL",newLabel, "label"));
        graph.addProperty(new StringProperty("DISPLAY_TEXT",newLabel, "displayed text"));

    }

    public void addEdge(CGObject parent,CGObject child) {
      CGObjectConnection cnx=new CGObjectConnection(parent,child);
      // Duplicate parent-child pairs are ignored; a new edge also becomes a target of the
      // parent's HNode.
      if (edge_index.get(cnx.getSource().getId()+"-"+cnx.getTarget().getId())!=null) return;              
      cnx.addProperty(new NatureProperty(11));
      cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",4,"endline style"));
      cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.black,"foreground"));
      // initGraph below rebuilds edge_index with the connection as value; the parent must already
      // be a vertex, or the node lookup returns null and addTarget throws a NullPointerException.
      edge_index.put(cnx.getSource().getId()+"-"+cnx.getTarget().getId(),"");              
      edges.addElement(cnx);
      ((HNode)h_nodes.get(parent.getId())).addTarget(child);
      // Refreshes the inherited indexes and adjacency data from the edge list, so the next
      // duplicate check and detectRoots see this edge.
      initGraph();
      dirty();
    }


   public void addVertex(CGObject new_vertex) {
     // Adds a vertex with no edges and no root flag, so getRoot omits it until a check flags it;
     // dirty() is not called.
     String id=new_vertex.getId();
     vertices.put(id,new_vertex);
     HNode new_node=new HNode(new_vertex,false);
     h_nodes.put(new_vertex.getId(),new_node);
     String label=(String)new_vertex.getPropertyValue("LABEL");
     if (label!=null) h_by_label.put(label.toLowerCase(),new_node);
   }

   
}
