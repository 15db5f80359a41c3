package tallatec.io;

import tallatec.appli.ProfileHandler;

import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.MarkerProperty;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
* Class for exporting objects from the application to CoGXML documents, the format read back by
* TallatecReader
*/
public class TallatecWriter
{
  /** Keys of the vocabulary hierarchies, in the order of the lists below */
  protected static final String[] TYPE_HIERARCHIES = {"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY", "NESTING_TYPE_HIERARCHY"};
  /** Keys of the local (undefined) type hierarchies of a graph set */
  protected static final String[] UNDEF_HIERARCHIES = {"UNDEF_CT_HIERARCHY", "UNDEF_RT_HIERARCHY", "UNDEF_NT_HIERARCHY"};
  /** Keys of the type lists of a module */
  protected static final String[] MODULE_TYPE_LISTS = {"CONCEPT_TYPE", "RELATION_TYPE", "NESTING_TYPE"};
  /**
   * Index i means the same hierarchy in every array: 0 concept types, 1 relation types, 2 nesting
   * types.
   */
  protected static final String[] TYPE_LISTS = {"conceptTypes", "relationTypes", "nestingTypes"};
  protected static final String[] TYPE_ELEMENTS = {"ctype", "rtype", "ntype"};

  /**
  * Scans the vocabulary and the graph sets passed in parameter and writes the whole project
  * to a CoGXML file
  * @param file file where the data will be written
  * @param vocabulary vocabulary of the graph sets
  * @param graphSet facts and rules, with their local markers and types
  * @param individualSet the graph set whose graphs of nature "individual" are written
  * @param protoSet prototypic graphs
  * @param patternSet patterns
  * @param language current language, whose labels are the current ones
  * @exception Exception if a problem occurred during the writing
  */
  public static void write(File file, Vocabulary vocabulary, CGObject graphSet, CGObject individualSet, CGObject protoSet, CGObject patternSet, String language) throws Exception
  {
    Document newdoc = DocumentHelper.createDocument();

    Element root = newdoc.addElement("cogxml");
    // Translations are written only when the project has some: the reader takes every label from
    // the translations as soon as one exists in the document.
    String lang = isTranslated(vocabulary, graphSet) ? language : null;
    // The support element is added before any graph or rule element.
    createSupportElement(root, vocabulary, lang);
    // The graph set's own graphs come first, with no nature filter, followed by the graphs of the
    // other sets.
    createGraphSetElements(root, graphSet, lang);
    // A null set writes nothing. Only root graphs whose graph_type matches the given nature,
    // ignoring case, are taken.
    createGraphElements(root, individualSet, "individual");
    createGraphElements(root, protoSet, "prototypic");
    createGraphElements(root, patternSet, "pattern");

    // UTF-8 bytes, whatever the platform charset. Closing flushes the writer to the file.
    XMLWriter writer = new XMLWriter(new FileOutputStream(file), OutputFormat.createPrettyPrint());
    writer.write(newdoc);
    writer.close();
  }


  /**
  * Writes the vocabulary passed in parameter as a CoGXML document
  * @param out where the document is written
  * @param vocabulary vocabulary to XMLise
  * @param prettyPrint true for an indented document
  * @param language current language
  * @exception Exception if a problem occurred during the writing
  */
  public static void writeVocabulary(Writer out, CGObject vocabulary, boolean prettyPrint, String language) throws Exception
  {
    // Only the support element is written, with no graphs or rules.
    Document newdoc = DocumentHelper.createDocument();

    Element root = newdoc.addElement("cogxml");
    // Only the vocabulary's hierarchies decide whether translations are written here.
    createSupportElement(root, vocabulary, isTranslated(vocabulary) ? language : null);
    // The writer is flushed, not closed, so the caller can keep writing to it.
    write(out, newdoc, prettyPrint);
  }


  /**
  * Writes the graph set passed in parameter (local markers and types, graphs and rules) as a
  * CoGXML document
  * @param out where the document is written
  * @param graphSet graph set to export
  * @param prettyPrint true for an indented document
  * @param language current language
  * @exception Exception if a problem occurred during the writing
  */
  public static void writeGraphSet(Writer out, CGObject graphSet, boolean prettyPrint, String language) throws Exception
  {
    // No support element is written, so the document holds only graphs and rules.
    Document newdoc = DocumentHelper.createDocument();
    Element root = newdoc.addElement("cogxml");
    createGraphSetElements(root, graphSet, isTranslated(graphSet) ? language : null);
    write(out, newdoc, prettyPrint);
  }


  /**
  * Writes one graph (or rule) and the graphs nested in it as a CoGXML document
  * @param out where the document is written
  * @param graph graph to export
  * @param prettyPrint true for an indented document
  * @exception Exception if a problem occurred during the writing
  */
  public static void writeGraph(Writer out, CGObject graph, boolean prettyPrint) throws Exception
  {
    Document newdoc = DocumentHelper.createDocument();
    Element root = newdoc.addElement("cogxml");
    // A graph of nature 8 is written as a rule, with hypothesis, conclusion and connection points.
    if (graph.getNature() == 8)
      createRuleElement(root, graph);
    else
      createGraphElement(root, graph, graph, (String) graph.getPropertyValue("graph_type"));
    write(out, newdoc, prettyPrint);
  }


  /**
   * Returns a minimal cogxml document with a default vocabulary and an empty graph
   * @param language language of the new project; no translation is written, so the labels stay
   * the ones below whatever the language
   */
  public static byte[] writeNew(String language) throws Exception
  {
    // The default vocabulary has one concept type, one binary relation type over it, and one
    // nesting type. The single fact graph has no concepts.
    Document newdoc = DocumentHelper.createDocument();

    Element root = newdoc.addElement("cogxml");
    Element voc = root.addElement("support");
    voc.addAttribute("name","vocabulary");
    voc.addElement("conceptTypes").addElement("ctype").addAttribute("id", "_ct0").addAttribute("label", "Top");
    // The signature string lists concept type ids separated by a single space.
    voc.addElement("relationTypes").addElement("rtype").addAttribute("id", "_rt0").addAttribute("label", "Binary_rel").addAttribute("idSignature", "_ct0 _ct0");
    voc.addElement("nestingTypes").addElement("ntype").addAttribute("id", "_nt0").addAttribute("label", "Nesting");
    // The default vocabulary has no markers, so the conformity element is empty.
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
   * Writes a document to a writer that the caller keeps open.
   */
  protected static void write(Writer out, Document doc, boolean prettyPrint) throws Exception {
    // A plain OutputFormat adds no indentation or line breaks.
    XMLWriter writer = new XMLWriter(out, prettyPrint ? OutputFormat.createPrettyPrint() : new OutputFormat());
    writer.write(doc);
    writer.flush();
  }

  /**
   * Tells whether a type of the vocabularies or of the local types has a translation.
   */
  protected static boolean isTranslated(CGObject... owners) {
    for (CGObject owner : owners) {
      // Indexes 0 to 2 are the vocabulary hierarchies and 3 to 5 the local ones. A missing
      // hierarchy counts as one without types.
      for (int i = 0; i < 6; i++) {
        HierarchyProperty hprop = (HierarchyProperty) owner.getProperty((i < 3) ? TYPE_HIERARCHIES[i] : UNDEF_HIERARCHIES[i - 3]);
        Iterator it = (hprop == null) ? new Vector().iterator() : hprop.getIterator();
        while (it.hasNext()) {
          TranslationProperty t = (TranslationProperty) ((CGObject) it.next()).getProperty("TRANSLATION");
          // One non-empty translation on any type is enough to write translations for the whole
          // document.
          if (t != null && t.getSize() > 0) return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds the support element from the vocabulary's concept, relation and nesting type
   * hierarchies, its markers, modules and banned types.
   * @param language language of the current labels, null to write no translation
   */
  protected static Element createSupportElement(Element root, CGObject vocabulary, String language) {
    Element voc = root.addElement("support");
    voc.addAttribute("name", (String) vocabulary.getPropertyValue("name"));

    createTypeElements(voc, vocabulary, TYPE_HIERARCHIES, language);

    // conformity
    createConformityElement(voc, (MarkerProperty) vocabulary.getProperty("MARKERS"));

    // modules, each with the ids of its types
    Element modules = voc.addElement("modules");
    // The vocabulary must hold a MODULES property, or this throws.
    Iterator moduleIt = ((ModuleProperty) vocabulary.getProperty("MODULES")).getIterator();
    while (moduleIt.hasNext()) {
      CGObject module = (CGObject) moduleIt.next();
      Element module_elem = modules.addElement("module").addAttribute("id", module.getId()).addAttribute("label", (String) module.getPropertyValue("LABEL"));
      for (int i = 0; i < 3; i++) {
        Element list = module_elem.addElement(TYPE_LISTS[i]);
        // Each module holds one array of type ids per list, read in the order of
        // MODULE_TYPE_LISTS.
        Object[] ids = (Object[]) module.getPropertyValue(MODULE_TYPE_LISTS[i]);
        for (int j = 0; j < ids.length; j++)
          list.addElement(TYPE_ELEMENTS[i]).addAttribute("id", (String) ids[j]);
      }
    }

    // banned conjunctions of concept types
    HierarchyProperty ctprop = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
    // The vocabulary must hold a concept type hierarchy.
    BannedTypesProperty banned = ctprop.getBannedTypes();
    // The bannedTypes element is left out when nothing is banned.
    if (banned != null && banned.bannedTypeSize() > 0) {
      Element bannedTypes = voc.addElement("bannedTypes");
      Iterator bannedIt = banned.getBannedTypesIterator();
      while (bannedIt.hasNext()) {
        Element bt = bannedTypes.addElement("bannedType");
        // Each entry is a collection of concept types, written as one bannedType listing their
        // ids.
        for (CGObject type : (Collection<CGObject>) bannedIt.next())
          bt.addElement("type").addAttribute("id", type.getId());
      }
    }
    return voc;
  }

  /**
   * Writes the three type hierarchies stored under the given keys: each one as its types followed
   * by its order edges.
   */
  protected static void createTypeElements(Element parent, CGObject owner, String[] keys, String language) {
    // The profile decides, per hierarchy, whether positions are saved.
    HierarchyEditorProperty hep = (HierarchyEditorProperty) ProfileHandler.instance().getProperty("general", "vocabulary_editors");
    for (int i = 0; i < 3; i++) {
      Element types = parent.addElement(TYPE_LISTS[i]);
      HierarchyProperty hprop = (HierarchyProperty) owner.getProperty(keys[i]);
      // A missing hierarchy still leaves its empty list element.
      if (hprop == null) continue;
      // Positions are saved per hierarchy according to the profile (2: concept types, 4: relation
      // types, 6: nesting types). Types without a position get no x or y.
      boolean savePosition = hep.savePosition(2 * i + 2);

      Iterator typeIt = hprop.getIterator();
      while (typeIt.hasNext()) {
        CGObject type = (CGObject) typeIt.next();
        String label = (String) type.getPropertyValue("LABEL");
        Element type_elem = types.addElement(TYPE_ELEMENTS[i]).addAttribute("id", type.getId()).addAttribute("label", label);

        SignatureProperty sprop = (SignatureProperty) type.getProperty("signature");
        // Ids are joined by single spaces, the same form as the signature in writeNew.
        if (sprop != null) type_elem.addAttribute("idSignature", sprop.getSignatureIdString(" "));
        Object module = type.getPropertyValue("DIMENSION");
        if (module != null) type_elem.addAttribute("module", module.toString());
        if (savePosition) addPosition(type_elem, type);

        // The current label is the translation of the current language, so edited labels are kept.
        if (language != null) {
          TranslationProperty t = (TranslationProperty) type.getProperty("TRANSLATION");
          Iterator<String> langIt = (t == null) ? new Vector<String>().iterator() : t.getLanguageIterator();
          while (langIt.hasNext()) {
            String lang = langIt.next();
            // The current language is skipped here so that it is written once, below, from the
            // edited label.
            if (!lang.equals(language))
              type_elem.addElement("translation").addAttribute("lang", lang).addAttribute("label", t.getLabel(lang)).addAttribute("descr", t.getDescription(lang));
          }
          // The current language is written even without a TranslationProperty, with an empty
          // description. For example, with translations in "fr" and "en" and language "en", "fr"
          // is copied as stored and "en" takes the current label.
          type_elem.addElement("translation").addAttribute("lang", language).addAttribute("label", label).addAttribute("descr", (t == null) ? "" : t.getDescription(language));
        }
      }

      Iterator edgeIt = hprop.getEdgeIterator();
      while (edgeIt.hasNext()) {
        CGObjectConnection cnx = (CGObjectConnection) edgeIt.next();
        // Edges of a deleted type are left out, the reader refuses orders on unknown types.
        if (hprop.searchById(cnx.getSource().getId()) == null || hprop.searchById(cnx.getTarget().getId()) == null) continue;
        // id1 is the subtype, the edge target, and id2 the supertype, the edge source.
        types.addElement("order").addAttribute("id1", cnx.getTarget().getId()).addAttribute("id2", cnx.getSource().getId());
      }
    }
  }

  /**
   * Writes a conformity element: each marker with its id, label and concept type.
   */
  protected static Element createConformityElement(Element parent, MarkerProperty markerprop) {
    Element conformity = parent.addElement("conformity");
    // markers by id, then those only known by their label
    Collection<CGObject> markers = new LinkedHashSet<CGObject>(markerprop.getAllMarkers());
    for (Iterator it = markerprop.getIterator(); it.hasNext();)
      markers.add((CGObject) it.next());
    for (CGObject marker : markers) {
      Element markerElem = conformity.addElement("marker").addAttribute("id", marker.getId()).addAttribute("label", (String) marker.getPropertyValue("LABEL"));
      ArrayList<CGObject> types = (marker.getType() == null) ? null : marker.getType().getTypes();
      // Only the first type of a conjunction is written as idType. An untyped marker gets no
      // idType.
      if (types != null) markerElem.addAttribute("idType", types.get(0).getId());
    }
    return conformity;
  }

  /**
   * Writes the local markers and types of a graph set, then its graphs and its rules.
   */
  protected static void createGraphSetElements(Element root, CGObject graphSet, String language) {
    MarkerProperty localMarkers = (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
    // Local markers are written as a conformity element directly under the root, outside the
    // support element.
    if (localMarkers != null) createConformityElement(root, localMarkers);

    int nbLocalTypes = 0;
    for (String key : UNDEF_HIERARCHIES) {
      HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty(key);
      if (hprop != null) nbLocalTypes += hprop.getVertexCount();
    }
    // The localeTypes element is written only when at least one local type exists.
    if (nbLocalTypes > 0) createTypeElements(root.addElement("localeTypes"), graphSet, UNDEF_HIERARCHIES, language);

    // A null nature writes every root graph, whatever its nature.
    createGraphElements(root, graphSet, null);

    // rules
    HierarchyProperty rulehprop = (HierarchyProperty) graphSet.getProperty("RULE_HIERARCHY");
    if (rulehprop == null) return;
    // Only the roots of the rule hierarchy are written.
    Enumeration ruleRootEnum = rulehprop.getRoots().elements();
    while (ruleRootEnum.hasMoreElements())
      createRuleElement(root, (CGObject) ruleRootEnum.nextElement());
  }

  /**
   * Writes each root graph of a graph set with the graphs nested in it.
   * @param nature when not null, only the root graphs of this nature are written
   */
  protected static void createGraphElements(Element root, CGObject graphSet, String nature) {
    if (graphSet == null) return;
    // A non-null graph set must hold a GRAPH_HIERARCHY property.
    HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
    Enumeration graphRootEnum = hprop.getRoots().elements();

    while (graphRootEnum.hasMoreElements()) {
      CGObject rootGraph = (CGObject) graphRootEnum.nextElement();
      String nat = (String) rootGraph.getPropertyValue("graph_type");
      // Compared ignoring case. A graph without graph_type is written only when no nature is asked
      // for.
      if (nature == null || nature.equalsIgnoreCase(nat))
        createGraphElement(root, rootGraph, rootGraph, nat);
    }
  }

  /**
   * Writes a rule as one rule element, splitting concepts, relations and edges between hypothesis
   * and conclusion by their CONCLUSION flag. Its frontier links become the connection points.
   */
  protected static Element createRuleElement(Element root, CGObject rule) {
    String ruleId = rule.getId();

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

    // concepts and relations: a missing CONCLUSION value counts as hypothesis
    SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
    Vector<CGObject> nestedGraphs = new Vector<CGObject>();
    Iterator conceptIt = gprop.getConceptIterator();
    while (conceptIt.hasNext()) {
      CGObject c = (CGObject) conceptIt.next();
      // Nested graphs from both the hypothesis and the conclusion are collected into one list.
      createConceptElement(isConclusion(c) ? conc_elem : hypt_elem, c, gprop, corefprop, ruleId, nestedGraphs);
    }

    Iterator relationIt = gprop.getRelationIterator();
    while (relationIt.hasNext()) {
      CGObject r = (CGObject) relationIt.next();
      createRelationElement(isConclusion(r) ? conc_elem : hypt_elem, r);
    }

    // edges
    Iterator edgeIt = gprop.getEdgeIterator();
    while (edgeIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) edgeIt.next();
      boolean b1 = isConclusion(cnx.getSource());
      // Edges whose two ends lie on different sides are skipped, so no edge links a hypothesis
      // node to a conclusion node.
      if (b1 != isConclusion(cnx.getTarget())) continue;
      createEdgeElement(b1 ? conc_elem : hypt_elem, cnx);
    }

    // connection points: idC1 in the hypothesis, idC2 in the conclusion
    Iterator frontierIt = (frontierprop == null) ? new Vector().iterator() : frontierprop.getEdgeIterator();
    while (frontierIt.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) frontierIt.next();
      // Whichever way the link is stored, the source becomes idC1 unless it is flagged as
      // conclusion, in which case the target does.
      boolean swap = isConclusion(cnx.getSource());
      CGObject c1 = swap ? cnx.getTarget() : cnx.getSource();
      CGObject c2 = swap ? cnx.getSource() : cnx.getTarget();
      couple_elem.addElement("couple").addAttribute("idC1", c1.getId()).addAttribute("idC2", c2.getId());
    }

    // The nested graphs are written as ordinary graphs using the rule for coreference. They get no
    // nature, so the reader keeps them whatever the rule's nature is.
    for (CGObject ng : nestedGraphs)
      createGraphElement(root, ng, rule, null);
    return rule_elem;
  }

  /**
   * Writes one graph with its concepts, relations and edges, then the graphs nested in it.
   * rootGraph supplies the coreference data and the prefix for class names; nature is written on
   * the graph and its nested graphs, so they are read back into the same graph set.
   */
  protected static Element createGraphElement(Element root, CGObject graph, CGObject rootGraph, String nature) {
    // Coreference comes from the root graph, so classes can span nested graphs.
    CorefProperty corefprop = (CorefProperty) rootGraph.getProperty("COREF");

    Element graph_elem = root.addElement("graph");

    graph_elem.addAttribute("id", graph.getId());
    if (nature != null) graph_elem.addAttribute("nature", nature);
    // set and label, the pointer of a prototypic graph and the reference of a pattern
    String[] keys = {"set", "LABEL", "pointer", "pointerType", "pattern"};
    for (String key : keys) {
      Object value = graph.getPropertyValue(key);
      // Only String values are written; null or other types are skipped. The key "LABEL" becomes
      // the attribute "label".
      if (value instanceof String) graph_elem.addAttribute(key.equals("LABEL") ? "label" : key, (String) value);
    }

    SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
    Vector<CGObject> nestedGraphs = new Vector<CGObject>();
    Iterator conceptIt = gprop.getConceptIterator();
    while (conceptIt.hasNext())
      createConceptElement(graph_elem, (CGObject) conceptIt.next(), gprop, corefprop, rootGraph.getId(), nestedGraphs);

    Iterator relationIt = gprop.getRelationIterator();
    while (relationIt.hasNext())
      createRelationElement(graph_elem, (CGObject) relationIt.next());

    Iterator edgeIt = gprop.getEdgeIterator();
    while (edgeIt.hasNext())
      createEdgeElement(graph_elem, (CGObjectConnection) edgeIt.next());

    // Nested graphs are added as siblings under the root, depth first, each one after the graph
    // that holds it.
    for (CGObject ng : nestedGraphs)
      createGraphElement(root, ng, rootGraph, nature);
    return graph_elem;
  }

  /**
   * Writes a concept: its type (idType, or one type element per type of a conjunction), its
   * referent, coreference class, position and nestings. The nested graphs are added to
   * nestedGraphs.
   */
  protected static Element createConceptElement(Element parent, CGObject c, SGGraphProperty gprop, CorefProperty corefprop, String corefPrefix, Vector<CGObject> nestedGraphs) {
    Element concept_elem = parent.addElement("concept").addAttribute("id", c.getId());

    ArrayList<CGObject> types = (c.getType() == null) ? null : c.getType().getTypes();
    // One type gives idType, a conjunction gives type children, and no type or an empty list gives
    // neither.
    if (types != null && types.size() == 1)
      concept_elem.addAttribute("idType", types.get(0).getId());
    else if (types != null)
      for (CGObject type : types)
        concept_elem.addElement("type").addAttribute("id", type.getId());

    ReferentProperty refprop = (ReferentProperty) c.getProperty("referent");
    // Generic concepts get no referent attribute; an individual one names its marker.
    if (refprop != null && !refprop.isGeneric()) {
      concept_elem.addAttribute("referent", (String) refprop.getValue());
      // A marker id is preferred over a marker label. With neither, only the referent text is
      // written.
      if (refprop.getMarkerId() != null)
        concept_elem.addAttribute("idMarker", refprop.getMarkerId());
      else if (refprop.getMarkerLabel() != null)
        concept_elem.addAttribute("labelMarker", refprop.getMarkerLabel());
    }

    // The coreference class is prefixed with the root graph (or rule) id, e.g. root "g1" and
    // class "x2" give "g1x2".
    String s = (corefprop == null) ? null : corefprop.getCorefId(c.getId());
    if (s != null) concept_elem.addAttribute("coreferenceClass", corefPrefix+s);

    addPosition(concept_elem, c);

    Iterator ing = gprop.getNestedGraphIterator(c);
    while (ing.hasNext()) {
      CGObject ng = (CGObject) ing.next();
      Element nesting_elem = concept_elem.addElement("nesting").addAttribute("nestGraph", ng.getId());
      ArrayList<CGObject> ntypes = (ng.getType() == null) ? null : ng.getType().getTypes();
      // Only the first nesting type is written.
      if (ntypes != null) nesting_elem.addAttribute("idType", ntypes.get(0).getId());
      nestedGraphs.add(ng);
    }
    return concept_elem;
  }

  protected static Element createRelationElement(Element parent, CGObject r) {
    Element relation_elem = parent.addElement("relation").addAttribute("id", r.getId());
    ArrayList<CGObject> types = (r.getType() == null) ? null : r.getType().getTypes();
    // Only the first type of the relation is written.
    if (types != null) relation_elem.addAttribute("idType", types.get(0).getId());
    addPosition(relation_elem, r);
    return relation_elem;
  }

  /**
   * Writes an edge from its relation (rid) to its concept (cid): a source of nature 1, a concept,
   * becomes cid.
   */
  protected static Element createEdgeElement(Element parent, CGObjectConnection cnx) {
    CGObject p1, p2;
    // Whatever the stored direction, rid names the relation and cid the concept, whose nature is
    // 1.
    if (cnx.getSource().getNature() == 1) {
      p2 = cnx.getSource();
      p1 = cnx.getTarget();
    }
    else {
      p1 = cnx.getSource();
      p2 = cnx.getTarget();
    }
    // NUMORDER, the argument position of the concept in the relation, becomes the edge label.
    return parent.addElement("edge").addAttribute("label", (String) cnx.getPropertyValue("NUMORDER")).addAttribute("rid", p1.getId()).addAttribute("cid", p2.getId());
  }

  protected static void addPosition(Element elem, CGObject cog) {
    PositionProperty coord = (PositionProperty) cog.getProperty("position");
    if (coord != null) {
      // Coordinates are written in Java's default string form for their type.
      elem.addAttribute("x", coord.getX()+"");
      elem.addAttribute("y", coord.getY()+"");
    }
  }

  protected static boolean isConclusion(CGObject cog) {
    Boolean isConc = (Boolean) cog.getPropertyValue("CONCLUSION");
    // A missing CONCLUSION value counts as hypothesis.
    return isConc != null && isConc;
  }
}
