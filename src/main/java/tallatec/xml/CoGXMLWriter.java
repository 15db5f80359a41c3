package tallatec.xml;

import tallatec.ProfileHandler;
import tallatec.model.CGObject;
import tallatec.model.CGObjectConnection;
import tallatec.model.CorefProperty;
import tallatec.model.FrontierProperty;
import tallatec.model.HierarchyEditorProperty;
import tallatec.model.HierarchyProperty;
import tallatec.model.MarkerProperty;
import tallatec.model.PositionProperty;
import tallatec.model.ReferentProperty;
import tallatec.model.SGGraphProperty;
import tallatec.model.SignatureProperty;
import tallatec.model.TypeProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
* Class for exporting objects from the application to an XML file
*/
public class CoGXMLWriter
{
  private static CoGXMLWriter _instance = null;

  /**
   * The instance is created on the first call and returned on every later call.
   */
  public static CoGXMLWriter instance()
  {
    if (_instance == null)
      _instance = new CoGXMLWriter();

    return _instance;
  }

  protected CoGXMLWriter()
  {
  }

  /**
  * Scans the vocabulary and the graph set passed in parameter and creates
  * an XML file according to the CoGXML DTD
  * @param file file where the data will be written
  * @param vocabulary vocabulary of the graph set
  * @param graphSet graph set to export
  * @exception Exception if a problem occurred during the writing
  */
  public void write(File file, CGObject vocabulary, CGObject graphSet) throws Exception
  {
    Document newdoc = DocumentHelper.createDocument();

    Element root = newdoc.addElement("cogxml");
    // The support element is added before any graph or rule element.
    createSupportElement(root, vocabulary);

    // graphs
    HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
    Enumeration graphRootEnum = hprop.getRoots().elements();

    while (graphRootEnum.hasMoreElements()) {
      CGObject rootGraph = (CGObject) graphRootEnum.nextElement();
      // Depth-first traversal writes each root graph before the graphs below it.
      Iterator i = hprop.getDepthFirstIterator(rootGraph);

      while (i.hasNext()) {
        CGObject graph = (CGObject) i.next();
        createGraphElement(root, graph, rootGraph);
      }
    }

    // rules
    HierarchyProperty rulehprop = (HierarchyProperty) graphSet.getProperty("RULE_HIERARCHY");
    Enumeration ruleRootEnum = rulehprop.getRoots().elements();

    while (ruleRootEnum.hasMoreElements()) {
      CGObject rootGraph = (CGObject) ruleRootEnum.nextElement();
      Iterator i = rulehprop.getDepthFirstIterator(rootGraph);

      while (i.hasNext()) {
        CGObject graph = (CGObject) i.next();
        // Identity check: only the root of each rule hierarchy is written as a rule element. Its
        // descendants are written as ordinary graphs using the rule root for coreference.
        if (graph == rootGraph)
          createRuleElement(root, graph);
        else
          createGraphElement(root, graph, rootGraph);
      }
    }

    OutputFormat format = OutputFormat.createPrettyPrint();

    FileWriter out = new FileWriter(file);
    XMLWriter writer = new XMLWriter(out, format);
    writer.write(newdoc);
    // Closing flushes the writer to the file. Without it the file may end up truncated or empty.
    writer.close();
  }


  /**
  * Scans the vocabulary passed in parameter and creates an XML file according
  * to the CoGXML DTD
  * @param file file where the data will be written
  * @param vocabulary vocabulary to XMLise
  * @exception Exception if a problem occurred during the writing
  */
  public void writeVocabulary(File file, CGObject vocabulary) throws Exception
  {
    // Only the support element is written, with no graphs or rules.
    Document newdoc = DocumentHelper.createDocument();

    Element root = newdoc.addElement("cogxml");
    createSupportElement(root, vocabulary);

    OutputFormat format = OutputFormat.createPrettyPrint();

    FileWriter out = new FileWriter(file);
    XMLWriter writer = new XMLWriter(out, format);
    writer.write(newdoc);
    writer.close();
  }


  /**
  * Scans the graph set passed in parameter and creates an XML file according
  * to the CoGXML DTD
  * @param file file where the data will be written
  * @param graphSet graph set to export
  * @exception Exception if a problem occurred during the writing
  */
  public void writeGraphSet(File file, CGObject graphSet) throws Exception
  {
    // No support element is written, so the file holds only graphs and rules.
    Document newdoc = DocumentHelper.createDocument();
    Element root = newdoc.addElement("cogxml");

    // graphs
    HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
    Enumeration graphRootEnum = hprop.getRoots().elements();

    while (graphRootEnum.hasMoreElements()) {
      CGObject rootGraph = (CGObject) graphRootEnum.nextElement();
      Iterator i = hprop.getDepthFirstIterator(rootGraph);

      while (i.hasNext()) {
        CGObject graph = (CGObject) i.next();
        createGraphElement(root, graph, rootGraph);
      }
    }

    // rules
    HierarchyProperty rulehprop = (HierarchyProperty) graphSet.getProperty("RULE_HIERARCHY");
    Enumeration ruleRootEnum = rulehprop.getRoots().elements();

    while (ruleRootEnum.hasMoreElements()) {
      CGObject rootGraph = (CGObject) ruleRootEnum.nextElement();
      Iterator i = rulehprop.getDepthFirstIterator(rootGraph);

      while (i.hasNext()) {
        CGObject graph = (CGObject) i.next();
        if (graph == rootGraph)
          createRuleElement(root, graph);
        else
          createGraphElement(root, graph, rootGraph);
      }
    }

    OutputFormat format = OutputFormat.createPrettyPrint();

    FileWriter out = new FileWriter(file);
    XMLWriter writer = new XMLWriter(out, format);
    writer.write(newdoc);
    writer.close();
  }


  /**
   * Returns a minimal cogxml document with a default vocabulary and an empty graph
   */
  public byte[] writeNew() throws Exception
  {
    // The default vocabulary has one concept type, one binary relation type over it, and one
    // nesting type. The single fact graph has no concepts.
    Document newdoc = DocumentHelper.createDocument();

    Element root = newdoc.addElement("cogxml");
    Element voc = root.addElement("support");
    voc.addAttribute("name","vocabulary");
    voc.addElement("conceptTypes").addElement("ctype").addAttribute("id", "_ct0").addAttribute("label", "Top");
    // The signature string lists concept type ids separated by a single space, the same separator
    // used by getSignatureIdString above.
    voc.addElement("relationTypes").addElement("rtype").addAttribute("id", "_rt0").addAttribute("label", "Binary_rel").addAttribute("idSignature", "_ct0 _ct0");
    voc.addElement("nestingTypes").addElement("ntype").addAttribute("id", "_nt0").addAttribute("label", "Nesting");
    voc.addElement("conformity");

    Element graph_elem = root.addElement("graph");
    graph_elem.addAttribute("id","_g1");
    graph_elem.addAttribute("nature","fact");
    graph_elem.addAttribute("set","default_set");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // No pretty-print format here, unlike the file writers, so the bytes are compact XML.
    XMLWriter writer = new XMLWriter(out);
    writer.write(newdoc);
    writer.close();
    return out.toByteArray();
  }


  /**
   * Builds the support element from the vocabulary's concept, relation and nesting type
   * hierarchies and its markers. Each type hierarchy is written as its types followed by its order
   * edges, and markers go under conformity. All four properties must be present on the vocabulary.
   */
  protected Element createSupportElement(Element root, CGObject vocabulary) {
    HierarchyEditorProperty hep          = (HierarchyEditorProperty) ProfileHandler.instance().getProperty("general", "vocabulary_editors");
    HierarchyProperty ctprop             = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
    HierarchyProperty rtprop             = (HierarchyProperty) vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
    HierarchyProperty ntprop             = (HierarchyProperty) vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
    MarkerProperty    markerprop         = (MarkerProperty)    vocabulary.getProperty("MARKERS");

    Element voc = root.addElement("support");
    voc.addAttribute("name", (String) vocabulary.getPropertyValue("name"));

    // concept types
    Element conceptTypes = voc.addElement("conceptTypes");
    Iterator ctIt = ctprop.getIterator();
    while (ctIt.hasNext()) {
      CGObject ct = (CGObject) ctIt.next();
      Element ct_elem = conceptTypes.addElement("ctype").addAttribute("id", (String) ct.getPropertyValue("ID")).addAttribute("label", (String) ct.getPropertyValue("LABEL"));
      
      // Positions are saved per hierarchy according to the profile: index 0 for concept types, 1
      // for relation types, 2 for nesting types. Types without a position get no x or y.
      if (hep.savePosition(0)) {
        PositionProperty coord = (PositionProperty) ct.getProperty("position");
        if (coord != null) {
          ct_elem.addAttribute("x", coord.getX()+"");
          ct_elem.addAttribute("y", coord.getY()+"");
        }
      }
    }

    Iterator ctEdgeIt = ctprop.getEdgeIterator();
    while (ctEdgeIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) ctEdgeIt.next();
      // id1 is taken from the edge target and id2 from the edge source. Swapping them would invert
      // the written order between the two types.
      conceptTypes.addElement("order").addAttribute("id1", (String) cnx.getTarget().getPropertyValue("ID")).addAttribute("id2", (String) cnx.getSource().getPropertyValue("ID"));
    }

    // relation types
    Element relationTypes = voc.addElement("relationTypes");
    Iterator rtIt = rtprop.getIterator();
    while (rtIt.hasNext()) {
      CGObject rt = (CGObject) rtIt.next();
      SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");
      Element rt_elem = relationTypes.addElement("rtype").addAttribute("id", (String) rt.getPropertyValue("ID")).addAttribute("label", (String) rt.getPropertyValue("LABEL")).addAttribute("idSignature", sprop.getSignatureIdString(" "));
    
      if (hep.savePosition(1)) {
        PositionProperty coord = (PositionProperty) rt.getProperty("position");
        if (coord != null) {
          rt_elem.addAttribute("x", coord.getX()+"");
          rt_elem.addAttribute("y", coord.getY()+"");
        }
      }
    }

    Iterator rtEdgeIt = rtprop.getEdgeIterator();
    while (rtEdgeIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) rtEdgeIt.next();
      relationTypes.addElement("order").addAttribute("id1", (String) cnx.getTarget().getPropertyValue("ID")).addAttribute("id2", (String) cnx.getSource().getPropertyValue("ID"));
    }

    // nesting types
    Element nestingTypes = voc.addElement("nestingTypes");
    Iterator ntIt = ntprop.getIterator();
    while (ntIt.hasNext()) {
      CGObject nt = (CGObject) ntIt.next();
      Element nt_elem = nestingTypes.addElement("ntype").addAttribute("id", (String) nt.getPropertyValue("ID")).addAttribute("label", (String) nt.getPropertyValue("LABEL"));
    
      if (hep.savePosition(2)) {
        PositionProperty coord = (PositionProperty) nt.getProperty("position");
        if (coord != null) {
          nt_elem.addAttribute("x", coord.getX()+"");
          nt_elem.addAttribute("y", coord.getY()+"");
        }
      }
    }

    Iterator ntEdgeIt = ntprop.getEdgeIterator();
    while (ntEdgeIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) ntEdgeIt.next();
      nestingTypes.addElement("order").addAttribute("id1", (String) cnx.getTarget().getPropertyValue("ID")).addAttribute("id2", (String) cnx.getSource().getPropertyValue("ID"));
    }

    // conformity
    Element conformity = voc.addElement("conformity");
    Iterator markerIt = markerprop.getIterator();
    while (markerIt.hasNext()) {
      CGObject marker = (CGObject) markerIt.next();
      Element markerElem = conformity.addElement("marker").addAttribute("id", (String)marker.getPropertyValue("ID")).addAttribute("label", (String)marker.getPropertyValue("LABEL"));
    
      TypeProperty tprop = (TypeProperty) marker.getProperty("type");
      // Each marker records the id of its concept type through idType.
      markerElem.addAttribute("idType", tprop.getIdType());
    }

    return voc;
  }

  /**
   * Writes a rule as one rule element, splitting concepts, relations and edges between hypothesis
   * and conclusion by their CONCLUSION flag.
   */
  protected Element createRuleElement(Element root, CGObject rule) {
    String ruleId = (String) rule.getPropertyValue("ID");

    Element rule_elem  = root.addElement("rule").addAttribute("id", ruleId);
    // A rule becomes one hypothesis graph, one conclusion graph and a list of connection points.
    // Rule "r1" yields graph ids "r1_hypt" and "r1_conc".
    Element hypt_elem  = rule_elem.addElement("hypt").addElement("graph");
    Element conc_elem  = rule_elem.addElement("conc").addElement("graph");
    Element couple_elem = rule_elem.addElement("conPts");

    hypt_elem.addAttribute("id", ruleId+"_hypt");
    conc_elem.addAttribute("id", ruleId+"_conc");

    CorefProperty     corefprop = (CorefProperty) rule.getProperty("COREF");
    FrontierProperty frontierprop = (FrontierProperty) rule.getProperty("FRONTIER");
    
    // Nature, set and label are attached to the hypothesis graph only. The conclusion graph
    // carries just its id.
    String nat = (String) rule.getPropertyValue("graph_type");
    if (nat != null) hypt_elem.addAttribute("nature", nat);
    String set = (String) rule.getPropertyValue("set");
    if (set != null) hypt_elem.addAttribute("set", set);
    String label = (String) rule.getPropertyValue("LABEL");
    if (label != null) hypt_elem.addAttribute("label", label);
    
    // concepts
    SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
    Iterator conceptIt = gprop.getConceptIterator();
    while (conceptIt.hasNext()) {
      CGObject c = (CGObject) conceptIt.next();
      Element concept_elem;
      Boolean isConc = (Boolean) c.getPropertyValue("CONCLUSION");
      String idC1 = (String) c.getPropertyValue("ID");
      // A missing CONCLUSION value counts as hypothesis. Frontier couples are only emitted from
      // hypothesis concepts, so each couple has a hypothesis concept as idC1.
      if (isConc == null || !isConc) {
        concept_elem = hypt_elem.addElement("concept").addAttribute("id", idC1);      

        Vector adjs = frontierprop.getAdjacents(c);
      
        for (int i = 0; i < adjs.size(); i++) {
          CGObject c2 = (CGObject) adjs.elementAt(i);
          // Null entries in the adjacency vector are skipped rather than written as an empty idC2.
          if (c2 != null) {
            Element el = couple_elem.addElement("couple");
            el.addAttribute("idC1", idC1);
            el.addAttribute("idC2", (String) c2.getPropertyValue("ID"));
          }
        }
      }
      else
        concept_elem = conc_elem.addElement("concept").addAttribute("id", idC1);
      
      TypeProperty tprop = (TypeProperty) c.getProperty("type");
      concept_elem.addAttribute("idType", tprop.getIdType());

      ReferentProperty refprop = (ReferentProperty) c.getProperty("referent");
      // Only individual referents add attributes. Any other referent value leaves the concept
      // without referent or idMarker.
      if (refprop.getValue().equals("individual"))
        concept_elem.addAttribute("referent", "individual").addAttribute("idMarker", refprop.getMarkerId());

      String s = corefprop.getCorefId((String) c.getPropertyValue("ID"));
      // The coreference class is prefixed with the rule ID so classes stay distinct across rules.
      // For example, rule "r1" with coref id "_3" gives "r1_3".
      if (s != null) concept_elem.addAttribute("coreferenceClass", ((String) rule.getPropertyValue("ID"))+s);

      PositionProperty coord = (PositionProperty) c.getProperty("position");
      if (coord != null) {
        concept_elem.addAttribute("x", coord.getX()+"");
        concept_elem.addAttribute("y", coord.getY()+"");
      }

      Iterator ing = gprop.getNestedGraphIterator(c);
      Vector<String> nestingGraphs = new Vector<String>();
      
      while (ing.hasNext()) { 
        CGObject ng = (CGObject) ing.next();
        Element nesting_elem = concept_elem.addElement("nesting").addAttribute("nestGraph", (String) ng.getPropertyValue("ID"));

        TypeProperty tprop2 = (TypeProperty) ng.getProperty("type");        
        nesting_elem.addAttribute("idType", tprop2.getIdType());
      }
    }

    // relations
    Iterator relationIt = gprop.getRelationIterator();
    while (relationIt.hasNext()) {
      CGObject r = (CGObject) relationIt.next();
      Element relation_elem;
      Boolean isConc = (Boolean) r.getPropertyValue("CONCLUSION");
      // Relations use the same rule as concepts: only an explicit true puts them in the
      // conclusion.
      if (isConc != null && isConc)
        relation_elem = conc_elem.addElement("relation").addAttribute("id", (String) r.getPropertyValue("ID"));
      else
        relation_elem = hypt_elem.addElement("relation").addAttribute("id", (String) r.getPropertyValue("ID"));
      TypeProperty tprop = (TypeProperty) r.getProperty("type");
      relation_elem.addAttribute("idType", tprop.getIdType());

      PositionProperty coord = (PositionProperty) r.getProperty("position");
      if (coord != null) {
        relation_elem.addAttribute("x", coord.getX()+"");
        relation_elem.addAttribute("y", coord.getY()+"");
      }
    }

    // edges
    Iterator edgeIt = gprop.getEdgeIterator();
    while (edgeIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) edgeIt.next();
      CGObject p1, p2;

      // When the source's nature is 1, the ends are swapped: the target is written as rid and the
      // source as cid. Otherwise the source is rid and the target is cid.
      if (cnx.getSource().getNature() == 1) {
        p2 = cnx.getSource();
        p1 = cnx.getTarget();
      }
      else {
        p1 = cnx.getSource();
        p2 = cnx.getTarget();    
      }
    
      Boolean isConc1 = (Boolean) p1.getPropertyValue("CONCLUSION");
      Boolean isConc2 = (Boolean) p2.getPropertyValue("CONCLUSION");
    
      boolean b1 = ((isConc1 == null) || (!isConc1)) ? false : true;
      boolean b2 = ((isConc2 == null) || (!isConc2)) ? false : true;
    
      // Edges whose two ends lie on different sides are skipped, so no edge links a hypothesis
      // node to a conclusion node. Only edges with both ends in the hypothesis, or both in the
      // conclusion, are written.
      if (b1 == (!b2)) continue;

      // b1 equals b2 at this point, so both ends share the same side.
      Element el = b1 ? conc_elem : hypt_elem;
      el.addElement("edge").addAttribute("label", (String) cnx.getPropertyValue("NUMORDER")).addAttribute("rid", (String) p1.getPropertyValue("ID")).addAttribute("cid", (String) p2.getPropertyValue("ID"));
    }
    return rule_elem;
  }

  /**
   * Writes one graph with its concepts, relations and edges. rootGraph supplies the coreference
   * data and the prefix for class names.
   */
  protected Element createGraphElement(Element root, CGObject graph, CGObject rootGraph) {
    CorefProperty corefprop = (CorefProperty) rootGraph.getProperty("COREF");

    Element graph_elem = root.addElement("graph");
    
    graph_elem.addAttribute("id", (String) graph.getPropertyValue("ID"));
    String nat = (String) graph.getPropertyValue("graph_type");
    if (nat != null) graph_elem.addAttribute("nature", nat);
    String set = (String) graph.getPropertyValue("set");
    if (set != null) graph_elem.addAttribute("set", set);
    String label = (String) graph.getPropertyValue("LABEL");
    if (label != null) graph_elem.addAttribute("label", label);

    // concepts
    SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
    Iterator conceptIt = gprop.getConceptIterator();
    while (conceptIt.hasNext()) {
      CGObject c = (CGObject) conceptIt.next();
      Element concept_elem = graph_elem.addElement("concept").addAttribute("id", (String) c.getPropertyValue("ID"));

      TypeProperty tprop = (TypeProperty) c.getProperty("type");
      concept_elem.addAttribute("idType", tprop.getIdType());

      ReferentProperty refprop = (ReferentProperty) c.getProperty("referent");
      if (refprop.getValue().equals("individual"))
        concept_elem.addAttribute("referent", "individual").addAttribute("idMarker", refprop.getMarkerId());

      String s = corefprop.getCorefId((String) c.getPropertyValue("ID"));
      // The COREF property and ID prefix come from the root graph, not the graph itself. Nested
      // graphs therefore share coreference classes with their root, e.g. root "g1" and coref id
      // "_2" give "g1_2".
      if (s != null) concept_elem.addAttribute("coreferenceClass", ((String) rootGraph.getPropertyValue("ID"))+s);

      PositionProperty coord = (PositionProperty) c.getProperty("position");
      if (coord != null) {
        concept_elem.addAttribute("x", coord.getX()+"");
        concept_elem.addAttribute("y", coord.getY()+"");
      }

      Iterator ing = gprop.getNestedGraphIterator(c);
      Vector<String> nestingGraphs = new Vector<String>();
      while (ing.hasNext()) {
        CGObject ng = (CGObject) ing.next();
        Element nesting_elem = concept_elem.addElement("nesting").addAttribute("nestGraph", (String) ng.getPropertyValue("ID"));

        TypeProperty tprop2 = (TypeProperty) ng.getProperty("type");        
        nesting_elem.addAttribute("idType", tprop2.getIdType());
      }
    }

    // relations
    Iterator relationIt = gprop.getRelationIterator();
    while (relationIt.hasNext()) {
      CGObject r = (CGObject) relationIt.next();
      Element relation_elem = graph_elem.addElement("relation").addAttribute("id", (String) r.getPropertyValue("ID"));
      TypeProperty tprop = (TypeProperty) r.getProperty("type");
      relation_elem.addAttribute("idType", tprop.getIdType());
      PositionProperty coord = (PositionProperty) r.getProperty("position");
      if (coord != null) {
        relation_elem.addAttribute("x", coord.getX()+"");
        relation_elem.addAttribute("y", coord.getY()+"");
      }
    }

    // edges
    Iterator edgeIt = gprop.getEdgeIterator();
    while (edgeIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) edgeIt.next();
      CGObject p1, p2;

      // Same end ordering as for rules: a source of nature 1 becomes cid and the target becomes
      // rid.
      if (cnx.getSource().getNature() == 1) {
        p2 = cnx.getSource();
        p1 = cnx.getTarget();
      }
      else {
        p1 = cnx.getSource();
        p2 = cnx.getTarget();    
      }
      graph_elem.addElement("edge").addAttribute("label", (String) cnx.getPropertyValue("NUMORDER")).addAttribute("rid", (String) p1.getPropertyValue("ID")).addAttribute("cid", (String) p2.getPropertyValue("ID"));
    }
    return graph_elem;
  }
}
