package tallatec.io;

import tallatec.appli.PatternManager;
import tallatec.appli.Prototypics;

import fr.prineno.rcr.tallatec.editor.factory.FrontierConnection;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.DimensionProperty;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.MarkerProperty;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeListProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class TallatecReader {
  /**
   * Builds the parser used by every read call. With load-external-dtd off, a DOCTYPE reference
   * does not make the parser fetch the named DTD file, so documents load without it. setFeature
   * throws if the underlying SAX parser does not know a feature name, which is why this method
   * declares Exception.
   */
  protected static SAXReader getReader() throws Exception{
    String feature = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
    SAXReader reader = new SAXReader();
    reader.setFeature( feature, false);
    // no external entities are resolved
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // ISO-8859-15 is the fallback charset; read clears it when the document declares its own.
    reader.setEncoding("ISO-8859-15");
    return reader;
  }

  /**
   * Returns the parsed Document for any stream. Only the result of the first bin.read call is
   * inspected, so at most 100 bytes decide whether the declared encoding is honoured, and fewer if
   * the stream delivers a short first chunk.
   */
  public static Document read(InputStream in) throws Exception{
    SAXReader reader = getReader();
    // The parser takes the reader's encoding over the declared one, so it is dropped when the
    // first bytes hold an encoding declaration.
    BufferedInputStream bin = new BufferedInputStream(in);
    byte[] head = new byte[100];
    // The mark before the peek and the reset after it rewind the buffer, so the parser still sees
    // the inspected bytes. The mark stays valid because no more than head.length bytes are read in
    // between.
    bin.mark(head.length);
    // ISO-8859-1 maps every byte to one char, so any input decodes for the test. On an empty
    // stream read returns -1, Math.max turns that into a zero length, start is empty and the
    // fallback encoding is kept.
    String start = new String(head, 0, Math.max(0, bin.read(head)), "ISO-8859-1");
    bin.reset();
    // The pattern allows any text without '<' before the declaration, then requires the word
    // encoding before its closing '>'. Example: a stream starting with <?xml version="1.0"
    // encoding="UTF-8"?> matches, so the encoding is set to null and the parser honours UTF-8;
    // <?xml version="1.0"?> does not match and ISO-8859-15 applies.
    if (start.matches("(?s)[^<]*<\\?xml[^>]*encoding.*")) reader.setEncoding(null);
    return reader.read(bin);
  }
  /**
   * try-with-resources closes the stream only after read has returned, so the Document is complete
   * before the close.
   */
  public static Document read(URL url) throws Exception{
    try (InputStream in = url.openStream()) {
      return read(in);
    }
  }
  /**
   * As in the URL form, the file stream is closed once parsing has finished, and also when parsing
   * throws.
   */
  public static Document read(File file) throws Exception{
    try (InputStream in = new FileInputStream(file)) {
      return read(in);
    }
  }

  /**
   * Turns one graph element into a graph object carrying ID, LABEL, DISPLAY_TEXT and a
   * GRAPH_PROPERTY built from its concept, relation and edge children. They are read in that order
   * because edges resolve cid and rid against the concept and relation tables built first.
   * graphSet may be null, as in the pattern and prototypic builders; then only the vocabulary
   * supplies types and markers. corefClass is shared across calls and is filled per graph id.
   * Nested graphs come back as placeholders holding only an ID and a nesting type.
   */
  protected static CGObject readGraph(Element element, CGObject vocabulary, CGObject graphSet, Hashtable corefClass) throws Exception{
    // Keyed by each object's getId; edges look concepts and relations up here by their cid and rid
    // attribute strings.
    Hashtable concepts = new Hashtable();
    Hashtable relations = new Hashtable();
    Hashtable nestings = new Hashtable();
    Vector edges = new Vector();
    CGObject cog = new CGObject();
    //graph element
    Attribute attr_idg = element.attribute("id");
    // A graph without an id aborts the whole load, since the id feeds ID, the LABEL fallback,
    // DISPLAY_TEXT and the coreference table.
    if(attr_idg == null){
      throw(new Exception("id attribute is required in graph definition"));
    }
    cog.addProperty(new StringProperty("ID", attr_idg.getStringValue(), null));
    cog.addProperty(new NatureProperty(7));

    //graph type
    Attribute attr_nature = element.attribute("nature");
    if(attr_nature != null){
      cog.addProperty(new StringProperty("graph_type", attr_nature.getStringValue(), "nature of the graph"));
    }
    //graph family (set)
    Attribute attr_set = element.attribute("set");
    if(attr_set != null){
      cog.addProperty(new StringProperty("set", attr_set.getStringValue(), "graph family"));
    }

    // DISPLAY_TEXT always shows the id, even when a label attribute is present.
    cog.addProperty(new StringProperty("DISPLAY_TEXT", attr_idg.getStringValue(), "displayed text"));

    //graph label
    Attribute attr_glabel = element.attribute("label");
    // LABEL falls back to the id, so every graph read here has a LABEL; the set builders copy this
    // property onto nested-graph placeholders.
    if(attr_glabel != null){
      cog.addProperty(new StringProperty("LABEL", attr_glabel.getStringValue(), "graph label"));
    }else{
      cog.addProperty(new StringProperty("LABEL", attr_idg.getStringValue(), "graph label"));
    }
    // concept elements
    int nb_concept = 0;
    Iterator conceptIt = element.elementIterator("concept");
    while(conceptIt.hasNext()){
      nb_concept++;
      Element elem_concept = (Element)conceptIt.next();
      Attribute attr_id = elem_concept.attribute("id");
      // Concept ids are required because they key the concepts table, the nestings table and the
      // coreference entry.
      if(attr_id == null){
        throw(new Exception("id attribute is required in concept definition"));
      }

      CGObject concept = new CGObject();
      concept.addProperty(new NatureProperty(1));
      // concept type
      Attribute attr_idType = elem_concept.attribute("idType");
      Attribute attr_idLabel = elem_concept.attribute("labelType");
      // buildVocabulary always sets CONCEPT_TYPE_HIERARCHY. localhp is consulted only when a graph
      // set is given; it then holds the types from the document's localeTypes section, or an empty
      // hierarchy.
      HierarchyProperty hp = (HierarchyProperty)vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
      HierarchyProperty localhp = null;
      if(graphSet != null) localhp = (HierarchyProperty)graphSet.getProperty("UNDEF_CT_HIERARCHY");

      CGObject ct = null;
      // Type resolution uses one of three forms: idType wins; when both idType and labelType are
      // absent the nested type children are read; otherwise labelType is used. Each form tries the
      // vocabulary first and the graph set's local types second. Example: idType="t9" found in
      // neither prints a message on standard output and gives the fallback TypeProperty built from
      // code 2.
      if(attr_idType != null){
        ct = hp.searchById(attr_idType.getStringValue());
        if(ct != null) concept.addProperty(new TypeProperty(ct, "type"));
        else{
          if(localhp != null) ct = localhp.searchById(attr_idType.getStringValue());
          if(ct != null) concept.addProperty(new TypeProperty(ct, "type"));
          else{
            System.out.println("unknown concept type id "+attr_idType.getStringValue());
            concept.addProperty(new TypeProperty(2, "type"));
          }
        }
      }else if(attr_idLabel == null){
        // Builds a multi-type list. Each type child is resolved by id, or by label when it has no
        // id, and unresolved children are reported and skipped. Example: children id="t1" and
        // label="Unknown", where only t1 exists, yield a one-entry list. If none resolve, or there
        // are no type children, the concept gets fallback code 2.
        ArrayList<CGObject> typePropList = new ArrayList<CGObject>();
        Iterator typesIt = elem_concept.elementIterator("type");
        while(typesIt.hasNext()){
          Element elem_type = (Element)typesIt.next();
          Attribute attr_type_id = elem_type.attribute("id");
          Attribute attr_type_label = elem_type.attribute("label");
          if(attr_type_id != null){
            ct = hp.searchById(attr_type_id.getStringValue());
            if(ct != null) typePropList.add(ct);
            else{
              if(localhp != null) ct = localhp.searchById(attr_type_id.getStringValue());
              if(ct != null) typePropList.add(ct);
              else System.out.println("unknown concept type id "+attr_type_id.getStringValue());
            }
          }else if(attr_type_label != null){
            ct = hp.searchByLabel(attr_type_label.getStringValue());
            if(ct != null) typePropList.add(ct);
            else{
              if(localhp != null) ct = localhp.searchByLabel(attr_type_label.getStringValue());
              if(ct != null) typePropList.add(ct);
              else System.out.println("unknown concept type label "+attr_type_label.getStringValue());
            }
          }
        }
        if(typePropList.size()>0) concept.addProperty(new TypeProperty(typePropList, "type"));
        else{
          System.out.println("untyped concept "+attr_id.getStringValue());
          concept.addProperty(new TypeProperty(2, "type"));
        }
      }else{
        ct = hp.searchByLabel(attr_idLabel.getStringValue());
        if(ct != null) concept.addProperty(new TypeProperty(ct, "type"));
        else{
          if(localhp != null) ct = localhp.searchByLabel(attr_idLabel.getStringValue());
          if(ct != null) concept.addProperty(new TypeProperty(ct, "type"));
          else{
            System.out.println("unknown concept type label "+attr_idLabel.getStringValue());
            concept.addProperty(new TypeProperty(2, "type"));
          }
        }
      }
      //concept coreference class
      Attribute attr_coref = elem_concept.attribute("coreferenceClass");
      // Records concept id -> class name in a table per graph id, created on first use. A second
      // concept with the same id in the same graph overwrites the earlier entry. The set builders
      // later merge these tables per hierarchy root into COREF.
      if(attr_coref != null){
        Hashtable h = (Hashtable)corefClass.get(attr_idg.getStringValue());
        if(h == null){
          h = new Hashtable();
          corefClass.put(attr_idg.getStringValue(), h);
        }
        h.put(attr_id.getStringValue(), attr_coref.getStringValue());
      }

      //concept referent
      Attribute attr_referent = elem_concept.attribute("referent");
      Attribute attr_idMarker = elem_concept.attribute("idMarker");
      Attribute attr_labelMarker = elem_concept.attribute("labelMarker");
      String ref, strRef;
      strRef = null;
      ref = null;

      // The referent starts as the referent attribute or "generic". Markers are then tried in a
      // fixed order: vocabulary by idMarker, vocabulary by labelMarker, graph-set locale markers
      // by idMarker, then by labelMarker. The first hit wins, sets ref to "individual" and
      // attaches the marker. An id hit shows the marker's plain LABEL; a label hit shows it
      // prefixed with %.
      if(attr_referent == null)
        ref = "generic";
      else
        ref = attr_referent.getStringValue();

      boolean m_found = false;
      // buildVocabulary always adds MARKERS, possibly empty, so this lookup has a table to search.
      MarkerProperty mp = (MarkerProperty)vocabulary.getProperty("MARKERS");
      if(attr_idMarker != null){
        CGObject marker = mp.searchById(attr_idMarker.getStringValue());
        if(marker != null){
          ref = "individual";
          strRef = (String)marker.getPropertyValue("LABEL");
          concept.addProperty(new ReferentProperty(marker));
          m_found = true;
        }
      }

      if(!m_found){
        if(attr_labelMarker != null){
          CGObject marker = mp.searchByLabel(attr_labelMarker.getStringValue());
          if(marker != null){
            ref = "individual";
            strRef = "%"+marker.getPropertyValue("LABEL");
            concept.addProperty(new ReferentProperty(marker));
            m_found = true;
          }
        }
      }

      // LOCALE_MARKERS is optional on a graph set: buildGraphSet adds it only when a conformity
      // element exists, and createNewGraphSet only on request, hence the null test.
      if(!m_found && graphSet != null){
        MarkerProperty locale_mp = (MarkerProperty)graphSet.getProperty("LOCALE_MARKERS");
        if(locale_mp != null){
          if(attr_idMarker != null){
            CGObject marker = locale_mp.searchById(attr_idMarker.getStringValue());
            if(marker != null){
              ref = "individual";
              strRef = (String)marker.getPropertyValue("LABEL");
              concept.addProperty(new ReferentProperty(marker));
              m_found = true;
            }
          }
          if(!m_found){
            if(attr_labelMarker != null){
              CGObject marker = locale_mp.searchByLabel(attr_labelMarker.getStringValue());
              if(marker != null){
                ref = "individual";
                strRef = "%"+marker.getPropertyValue("LABEL");
                concept.addProperty(new ReferentProperty(marker));
                m_found = true;
              }
            }
          }
        }
      }
      // When no marker is found, the referent keeps the raw attribute text or "generic".
      if(!m_found) concept.addProperty(new ReferentProperty(ref));

      String strType;
      if(concept.getProperty("type") == null) strType = "Untyped";
      else strType = ((TypeProperty)concept.getProperty("type")).toString();
      // A generic referent displays as *. Example: if the type prints as Person and there is no
      // referent attribute, the text is "Person : *". If labelMarker="Paul" resolves, ref has
      // become individual and the text is "Person : %Paul", even when referent="generic" was
      // written.
      if(ref.equals("generic")) strRef = "*";
      concept.addProperty(new StringProperty("DISPLAY_TEXT", strType+" : "+strRef, null));
      concept.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));

      //Position
      Attribute attr_x = elem_concept.attribute("x");
      Attribute attr_y = elem_concept.attribute("y");
      // A position is kept only when both x and y are present; either one alone is ignored.
      if((attr_x != null) && (attr_y != null))
        concept.addProperty(new PositionProperty(attr_x.getStringValue(),
                                                 attr_y.getStringValue()));
      // The concept is stored only after its ID property is set, so edges of this graph can
      // resolve it.
      concepts.put(concept.getId(), concept);

      //nesting elements
      Iterator nestingIt = elem_concept.elementIterator("nesting");
      // Each nesting child becomes a placeholder graph with only an ID, taken from nestGraph, and
      // a nesting type. The set builders later fill it with the GRAPH_PROPERTY and LABEL of the
      // graph registered under that id, and throw if there is none.
      while(nestingIt.hasNext()){
        Element elem_nest = (Element)nestingIt.next();
        Attribute attr_nestGraph = elem_nest.attribute("nestGraph");
        if(attr_nestGraph == null){
          throw(new Exception("graph id attribute is required in nested graph definition"));
        }
        Attribute attr_idNGType = elem_nest.attribute("idType");

        CGObject nestedGraph = new CGObject();
        nestedGraph.addProperty(new NatureProperty(5));
        nestedGraph.addProperty(new StringProperty("ID",attr_nestGraph.getStringValue(), null));

        HierarchyProperty hp2 = (HierarchyProperty)vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
        CGObject nt = null;
        // Nesting types come from the vocabulary by id, then from the graph set's
        // UNDEF_NT_HIERARCHY when a graph set is given. An unresolved or absent idType gives
        // fallback code 6 and the text "Untyped nesting".
        if(attr_idNGType != null) nt = hp2.searchById(attr_idNGType.getStringValue());
        if(graphSet != null && nt == null && attr_idNGType != null){
          HierarchyProperty localhp2 = (HierarchyProperty)graphSet.getProperty("UNDEF_NT_HIERARCHY");
          nt = localhp2.searchById(attr_idNGType.getStringValue());
        }
        if(nt != null){
          nestedGraph.addProperty(new TypeProperty(nt, "type"));
          nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT", (String)nt.getPropertyValue("LABEL"), null));
        }else{
          nestedGraph.addProperty(new TypeProperty(6, "type"));
          nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", null));
        }

        // Placeholders are grouped per concept id in document order; a concept with two nesting
        // children gets a two-entry vector.
        Vector ngs = (Vector)nestings.get(concept.getId());
        if(ngs == null){
          ngs = new Vector();
          nestings.put(concept.getId(), ngs);
        }
        ngs.addElement(nestedGraph);
      }
    } // end of concept section

    // relation elements
    int nb_relation = 0;
    // Relations resolve their type like concepts but without the multi-type form: idType first,
    // then labelType, each looked up in the vocabulary before the graph set's local relation
    // types.
    Iterator relationIt = element.elementIterator("relation");
    while(relationIt.hasNext()){
      nb_relation++;
      Element elem_rel = (Element)relationIt.next();
      Attribute attr_id = elem_rel.attribute("id");
      if(attr_id == null){
        throw(new Exception("id attribute is required in relation definition"));
      }
      Attribute attr_idType = elem_rel.attribute("idType");
      Attribute attr_idLabel = elem_rel.attribute("labelType");

      CGObject relation = new CGObject();
      relation.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));
      relation.addProperty(new NatureProperty(3));
      HierarchyProperty hp = (HierarchyProperty)vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
      CGObject rt = null;
      if(attr_idType != null){
        rt = hp.searchById(attr_idType.getStringValue());
        if(graphSet != null && rt == null){
          HierarchyProperty localhp = (HierarchyProperty)graphSet.getProperty("UNDEF_RT_HIERARCHY");
          rt = localhp.searchById(attr_idType.getStringValue());
        }
        // An unresolved id or label gets code 4, while a relation with neither attribute gets code
        // 2 below.
        if(rt == null){
          System.out.println("Untyped relation type id "+attr_idType.getStringValue());
          relation.addProperty(new TypeProperty(4, "type"));
        }else relation.addProperty(new TypeProperty(rt, "type"));
      }else if(attr_idLabel != null){
        rt = hp.searchByLabel(attr_idLabel.getStringValue());
        // When the vocabulary label lookup fails, the graph set's local relation types are
        // searched by label.
        if(graphSet != null && rt == null) rt = ((HierarchyProperty)graphSet.getProperty("UNDEF_RT_HIERARCHY")).searchByLabel(attr_idLabel.getStringValue());
        if(rt == null){
          System.out.println("unknown relation type label "+attr_idLabel.getStringValue());
          relation.addProperty(new TypeProperty(4, "type"));
        }else relation.addProperty(new TypeProperty(rt, "type"));
      }else{
        System.out.println("untyped relation "+attr_id.getStringValue());
        relation.addProperty(new TypeProperty(2, "type"));
      }

      // The display text follows rt, so a relation with any fallback type shows "Untyped
      // relation".
      if(rt != null){
        relation.addProperty(new StringProperty("DISPLAY_TEXT", (String)rt.getPropertyValue("LABEL"), null));
      }
      else{
        relation.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped relation", null));
      }
      //Position
      Attribute attr_x = elem_rel.attribute("x");
      Attribute attr_y = elem_rel.attribute("y");
      if((attr_x != null) && (attr_y != null))
        relation.addProperty(new PositionProperty(attr_x.getStringValue(),
                                             attr_y.getStringValue()));
      relations.put(relation.getId(), relation);
    }

    //edge elements

    int nb_edges = 0;
    // Every edge needs cid, rid and label, and both ends must be defined in this same graph
    // element, so an edge cannot reach into another graph.
    Iterator edgeIt = element.elementIterator("edge");
    while(edgeIt.hasNext()){
      nb_edges++;
      Element element_edge = (Element)edgeIt.next();
      Attribute attr_cid = element_edge.attribute("cid");
      Attribute attr_rid = element_edge.attribute("rid");
      Attribute attr_label = element_edge.attribute("label");
      if(attr_cid==null || attr_rid==null || attr_label==null){
        throw(new Exception("'cid','rid' and 'label' attributes are required in edge definition"));
      }
      CGObject c1 = (CGObject)concepts.get(attr_cid.getStringValue());
      CGObject r1 = (CGObject)relations.get(attr_rid.getStringValue());
      if(c1==null || r1==null){
        if(c1==null) System.out.println("c1="+attr_cid.getStringValue());
        if(r1==null) System.out.println("r1="+attr_rid.getStringValue());
	throw(new Exception("concept and/or relation identifier unresolved in edge definition"));
      }
      // The connection runs from relation to concept. The label text is kept unchanged as both
      // NUMORDER and DISPLAY_TEXT.
      CGObjectConnection cnx = new CGObjectConnection(r1,c1);
      cnx.addProperty(new StringProperty("NUMORDER", attr_label.getStringValue(), "num order"));
      cnx.addProperty(new StringProperty("DISPLAY_TEXT", attr_label.getStringValue(), "displayed text"));
      cnx.addProperty(new NatureProperty(12));
      edges.addElement(cnx);
    }
    // All four collections go into one GRAPH_PROPERTY; at this point the nestings table still
    // holds unfilled placeholders.
    cog.addProperty(new SGGraphProperty("GRAPH_PROPERTY", concepts,relations, nestings, edges));

    return cog;
  }

  /**
   * Builds the rule hierarchy from the rule children of root, in the same steps as buildRules but
   * starting from an element and as an instance method. Both the vocabulary and the graph set must
   * be loaded. The graph set must already list each rule's hypothesis and conclusion graphs in
   * GRAPH_HIERARCHY, as buildGraphSet does when it reads rule elements.
   */
  protected void readRules(Element root, CGObject voc, CGObject graphSet) throws Exception{
    if(voc == null) throw new Exception("A vocabulary must previously be loaded");
    if(graphSet == null) throw new Exception("Graphs must previously be loaded");
    HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
    // rules elements
    int nb_rules = 0;
    Vector vprops = new Vector();
    Iterator ruleIt = root.elementIterator("rule");
    while(ruleIt.hasNext()){
      nb_rules++;
      Element element = (Element)ruleIt.next();
      CGObject rule = new CGObject();
      Attribute attr_idg = element.attribute("id");
      if(attr_idg == null){
        throw(new Exception("id attribute is required in rule definition"));
      }
      rule.addProperty(new StringProperty("ID", attr_idg.getStringValue(), null));
      rule.addProperty(new NatureProperty(8));

      // rule hypothesis and conclusion
      Element hypt = element.element("hypt");
      Element conc = element.element("conc");
      if(hypt == null) throw(new Exception("hypothesis missing in rule definition"));
      if(conc == null) throw(new Exception("conclusion missing in rule definition"));
      Element ghypt = hypt.element("graph");
      Element gconc = conc.element("graph");
      if(ghypt == null) throw(new Exception("graph missing in hypothesis definition"));
      if(gconc == null) throw(new Exception("graph missing in conclusion definition"));
      Attribute attr_idhypt = ghypt.attribute("id");
      Attribute attr_idconc = gconc.attribute("id");
      Attribute attr_labelhypt = ghypt.attribute("label");
      // The rule takes the hypothesis graph's label, or its own id when that graph has none.
      if(attr_labelhypt != null)
        rule.addProperty(new StringProperty("LABEL", attr_labelhypt.getStringValue(), "Label"));
      else
        rule.addProperty(new StringProperty("LABEL", attr_idg.getStringValue(), "Label"));

      //graph family (set)
      String set = ghypt.attributeValue("set");
      // A missing or empty set attribute on the hypothesis graph becomes default_set.
      if(set == null || set.length()<1) set = "default_set";
      rule.addProperty(new StringProperty("set", set, "graph family"));

      // Both graphs are looked up by id in the main graph hierarchy, where buildGraphSet
      // registered them.
      CGObject graph_hypt = hprop.searchById(attr_idhypt.getStringValue());
      CGObject graph_conc = hprop.searchById(attr_idconc.getStringValue());

      //conPts section
      Element conPts = element.element("conPts");
      // Each couple pairs idC1 in the hypothesis with idC2 in the conclusion. The table is keyed
      // by the conclusion id because the loop below walks conclusion concepts, and if two couples
      // name the same idC2 the later one wins. Example: idC1="h1" idC2="c3" links hypothesis
      // concept h1 to conclusion concept c3.
      Hashtable idHypByIdConc = new Hashtable();
      Iterator coupleIt = conPts.elementIterator("couple");
      while(coupleIt.hasNext()){
        Element coupleElement = (Element)coupleIt.next();
        Attribute attr_idC1 = coupleElement.attribute("idC1");
        Attribute attr_idC2 = coupleElement.attribute("idC2");
        //store in hashtable idC2 and idC1
        idHypByIdConc.put(attr_idC2.getStringValue(), attr_idC1.getStringValue());
      }
      //create connections
      FrontierConnection pcon = new FrontierConnection();

      //create bi-colored prop to store graph
      SGGraphProperty hypothesis_prop = (SGGraphProperty) graph_hypt.getProperty("GRAPH_PROPERTY");
      SGGraphProperty conclusion_prop = (SGGraphProperty) graph_conc.getProperty("GRAPH_PROPERTY");
      // The hypothesis and conclusion graph contents are fused into the single bicolored graph
      // property that the rule carries.
      SGGraphProperty bicolor_prop = hypothesis_prop.fusion(conclusion_prop);

      //merge coref classes
      CorefProperty coref_hprop = (CorefProperty) graph_hypt.getProperty("COREF");
      CorefProperty coref_cprop = (CorefProperty) graph_conc.getProperty("COREF");
      // The graph-set builders set COREF only on root graphs of GRAPH_HIERARCHY, so both graphs of
      // a rule are expected to be roots there. Their coreference tables are fused for the rule.
      CorefProperty  bicolor_coref_prop = coref_hprop.fusion(coref_cprop);

      FrontierProperty bicolor_frontier_prop = new FrontierProperty("FRONTIER");

      Vector edges = new Vector ();
      Iterator it = conclusion_prop.getConceptIterator();
      while (it.hasNext()) {
        CGObject concept = (CGObject) it.next();
        String id_concept = concept.getId();
        String id_conceptHyp = (String) idHypByIdConc.get(id_concept);
        new BooleanProperty("CONCLUSION", true, null);

        // Conclusion concepts without a couple are skipped. A couple whose hypothesis id is not
        // found in the hypothesis graph adds no frontier link.
        if (id_conceptHyp != null) {
          CGObject conceptFromHyp = hypothesis_prop.searchConceptById(id_conceptHyp);
          if (conceptFromHyp != null){
            CGObjectConnection cnx = pcon.createCGObjectConnection(conceptFromHyp,concept);
            edges.add(cnx);
          }
        }
      }
      // update frontier property
      bicolor_frontier_prop.update(new Hashtable(),edges);
      // update receives an empty vertex table and the frontier edges. run is called on the
      // frontier, and next on the bicolored graph, before both are attached to the rule.
      bicolor_frontier_prop.run();

      //run bicolor prop
      bicolor_prop.run();

      //add bicolor properties in rule
      rule.addProperty(bicolor_prop);
      rule.addProperty(bicolor_coref_prop);
      rule.addProperty(bicolor_frontier_prop);

      // detach hypothesis and conclusion branches
      HierarchyProperty hprop_rule = hprop.detachBranch(graph_hypt,"TMP");
      // Both graphs are detached from the main hierarchy into temporary TMP hierarchies. The
      // hypothesis branch becomes the rule's own hierarchy; the conclusion branch is only walked
      // for marking.
      HierarchyProperty hprop_conc = hprop.detachBranch(graph_conc,"TMP");

      //Mark all conclusion's concepts
      Iterator hypt_iterator = hprop_conc.getDepthFirstIterator();
      // The walk is depth-first over the conclusion branch, so graphs nested below the conclusion
      // are marked too. Every concept, every nested-graph placeholder of those concepts and every
      // relation gets CONCLUSION=true.
      while (hypt_iterator.hasNext()) {
        CGObject agraph = (CGObject) hypt_iterator.next();
        SGGraphProperty gprop = (SGGraphProperty) agraph.getProperty("GRAPH_PROPERTY");

        //Parcours des concepts et marquage
        Iterator c_iterator = gprop.getConceptIterator();
        while (c_iterator.hasNext()) {
          CGObject c = (CGObject) c_iterator.next();
          c.addProperty(new BooleanProperty("CONCLUSION", true, null));

          Iterator n_iterator = gprop.getNestedGraphIterator(c);
          while (n_iterator.hasNext()) {
            CGObject n = (CGObject) n_iterator.next();
            n.addProperty(new BooleanProperty("CONCLUSION", true, null));
          }
        }

        Iterator r_iterator = gprop.getRelationIterator();
        while (r_iterator.hasNext()) {
          CGObject r = (CGObject) r_iterator.next();
          r.addProperty(new BooleanProperty("CONCLUSION", true, null));
        }
      }
      // add rule graph in hypothesis graph place
      hprop_rule.changeVertex(rule, graph_hypt);

      // run main hierarchy property
      hprop.run();

      // search for roots
      Enumeration rootEnum = hprop.getRoots().elements();
      while(rootEnum.hasMoreElements()){
        CGObject object = (CGObject) rootEnum.nextElement();
      }
      // By now the rule object stands where the hypothesis graph was in its branch, and the main
      // hierarchy has been rerun without both branches. The branch is collected for the rule
      // hierarchy.
      vprops.addElement(hprop_rule);
    }// end of "rule" section

    // create rules hierarchy
    HierarchyProperty rule_hprop = new HierarchyProperty("RULE_HIERARCHY",new Hashtable(),new Vector(), false);

    // Starting from an empty RULE_HIERARCHY, each collected branch is fused in turn and the result
    // is run before it is added to the graph set. With no rule elements, the graph set still gets
    // an empty RULE_HIERARCHY.
    for (int i = 0; i < vprops.size(); i++) {
      rule_hprop = rule_hprop.fusion((HierarchyProperty) vprops.elementAt(i));
    }
    rule_hprop.run();
    graphSet.addProperty(rule_hprop);
  } // end of readRules method

  /**
   * Returns a fresh graph set for a new document. It has empty UNDEF concept, relation and nesting
   * hierarchies, an empty NEGATIVE_CONSTRAINTS_HIERARCHY, an optional empty LOCALE_MARKERS, and a
   * GRAPH_HIERARCHY holding a single empty main graph.
   */
  public static CGObject createNewGraphSet(boolean with_locale_individuals){
    CGObject graphSet = new CGObject();
    graphSet.addProperty(new NatureProperty(10));

    if(with_locale_individuals) graphSet.addProperty(new MarkerProperty("LOCALE_MARKERS", new Hashtable(), new Hashtable()));
    graphSet.addProperty(new HierarchyProperty("UNDEF_CT_HIERARCHY", new Hashtable(), new Vector(), true));
    graphSet.addProperty(new HierarchyProperty("UNDEF_RT_HIERARCHY", new Hashtable(), new Vector(), true));
    graphSet.addProperty(new HierarchyProperty("UNDEF_NT_HIERARCHY", new Hashtable(), new Vector(), true));

    Hashtable h_graphs = new Hashtable();
    CGObject graph = new CGObject();
    // VMID yields an identifier unique across Java virtual machines, so each new main graph gets a
    // fresh id.
    String idg = new VMID().toString();
    graph.addProperty(new StringProperty("ID", idg, null));
    graph.addProperty(new NatureProperty(7));
    //graph label
    graph.addProperty(new StringProperty("LABEL", "$MAIN_GRAPH$", "label"));

    graph.addProperty(new StringProperty("DISPLAY_TEXT", "main graph", "displayed text"));

    // The main graph starts with empty concept, relation and nesting tables and no edges.
    graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY", new Hashtable(), new Hashtable(), new Hashtable(), new Vector()));

    h_graphs.put(graph.getId(), graph);
    // The hierarchy starts with the main graph as its only vertex and no edges. No COREF property
    // is added here, unlike in buildGraphSet.
    HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, new Vector(),false);
    graphSet.addProperty(hprop);

    HierarchyProperty cprop = new HierarchyProperty("NEGATIVE_CONSTRAINTS_HIERARCHY", new Hashtable(), new Vector(), false);
    graphSet.addProperty(cprop);
    return graphSet;
  }


  /**
   * Builds the graph set of a document against a loaded vocabulary. It reads locale markers from
   * conformity, local types from localeTypes, every graph whose nature matches graph_nature or is
   * absent, and the hypothesis and conclusion graphs of every rule. It then fills nested-graph
   * placeholders, builds and runs GRAPH_HIERARCHY, and gives each root a COREF property merged
   * from its own graph and from graphs that isPrimitiveKindOf relates to it. language is passed on
   * to buildVocabulary for the local types.
   */
  public static CGObject buildGraphSet(Document doc, CGObject voc, String language, String graph_nature)
                                                                                         throws Exception{
    if(voc == null) throw new Exception("A vocabulary must be previously loaded");
    HierarchyProperty ctprop = (HierarchyProperty)voc.getProperty("CONCEPT_TYPE_HIERARCHY");

    Element root = doc.getRootElement();
    CGObject graphSet = new CGObject();
    graphSet.addProperty(new NatureProperty(10));

    //locale individuals
    Element markersElement = root.element("conformity");
    LinkedHashMap markers_by_id = new LinkedHashMap();
    Hashtable markers_by_label = new Hashtable();
    int nb_markers = 0;
    // Locale markers are typed against the vocabulary's concept type hierarchy. Unlike vocabulary
    // markers, they get a default type when neither attribute resolves.
    if(markersElement!=null){
      Iterator markerIt = markersElement.elementIterator("marker");
      while(markerIt.hasNext()){
        nb_markers++;
        Element element = (Element)markerIt.next();

        CGObject marker = new CGObject();
        Attribute attr_id = element.attribute("id");
        if(attr_id != null){
          marker.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));
        }

        Attribute attr_label = element.attribute("label");
        if(attr_label == null){
          throw(new Exception("label attribute is required in marker definition"));
        }
        marker.addProperty(new StringProperty("LABEL", attr_label.getStringValue(), null));
        marker.addProperty(new NatureProperty(17));

        Attribute attr_idType = element.attribute("idType");
        Attribute attr_idLabel = element.attribute("labelType");

        boolean done = false;
        // idType is tried first; a failed id lookup falls through to labelType.
        if(attr_idType != null){
          CGObject ct = ctprop.searchById(attr_idType.getStringValue());
          if(ct != null){
            marker.addProperty(new TypeProperty(ct, "type"));
            done = true;
          }
        }
        if(!done){
          if(attr_idLabel != null){
            CGObject ct = ctprop.searchByLabel(attr_idLabel.getStringValue());
            if(ct != null){
              marker.addProperty(new TypeProperty(ct, "type"));
              done = true;
            }
          }
        }
        // fall back to the first root of the concept type hierarchy
        if(!done){
          // getRoots is read at index 0, so every locale marker ends up typed when the concept
          // hierarchy has at least one root.
          CGObject ct = (CGObject)ctprop.getRoots().elementAt(0);
          if(ct != null){
            marker.addProperty(new TypeProperty(ct, "type"));
            done = true;
          }
        }
        // Markers without an id go only into the label table, so they can be found through
        // labelMarker alone. A repeated label keeps the later marker.
        if(attr_id != null) markers_by_id.put(element.attribute("id").getStringValue(), marker);
        markers_by_label.put(element.attribute("label").getStringValue(), marker);
      }
      graphSet.addProperty(new MarkerProperty("LOCALE_MARKERS", markers_by_id, markers_by_label));
    }

    //local types
    Element localeTypesElement = root.element("localeTypes");
    if(localeTypesElement != null){
      // localeTypes is parsed as a small vocabulary. The main concept hierarchy is passed so that
      // local relation signatures may name vocabulary concept types by id, and false suppresses
      // the default nesting type. Its three hierarchies are then rekeyed to the UNDEF_ names that
      // readGraph searches after the vocabulary.
      CGObject undefined_vocabulary = TallatecReader.buildVocabulary(localeTypesElement,
                   (HierarchyProperty)voc.getProperty("CONCEPT_TYPE_HIERARCHY"), false, language);
      HierarchyProperty prop = (HierarchyProperty)undefined_vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
      prop.setKey("UNDEF_CT_HIERARCHY");
      graphSet.addProperty(prop);

      prop = (HierarchyProperty)undefined_vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
      prop.setKey("UNDEF_RT_HIERARCHY");
      graphSet.addProperty(prop);

      prop = (HierarchyProperty)undefined_vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
      prop.setKey("UNDEF_NT_HIERARCHY");
      graphSet.addProperty(prop);
    }else{
      // Without localeTypes the three local hierarchies are still present but empty, since
      // readGraph searches them whenever a graph set is given.
      graphSet.addProperty(new HierarchyProperty("UNDEF_CT_HIERARCHY", new Hashtable(), new Vector(), true));
      graphSet.addProperty(new HierarchyProperty("UNDEF_RT_HIERARCHY", new Hashtable(), new Vector(), true));
      graphSet.addProperty(new HierarchyProperty("UNDEF_NT_HIERARCHY", new Hashtable(), new Vector(), true));
    }

    //get graph elements
    int nb_graph= 0;
    // LinkedHashMap keeps graphs in document order for the hierarchy; a later graph whose id is
    // already present replaces the earlier one.
    LinkedHashMap h_graphs = new LinkedHashMap();
    Vector edges_graphs = new Vector();
    Hashtable corefClass = new Hashtable();

    Iterator graphIt = root.elementIterator("graph");
    while(graphIt.hasNext()){
      nb_graph++;
      Element element = (Element)graphIt.next();

      //graphs whose nature differs from graph_nature are ignored
      String type = element.attributeValue("nature");
      // Matching ignores case. Example: graph_nature "fact" accepts nature="Fact" and graphs with
      // no nature. With graph_nature null, only graphs with no nature are read, because
      // equalsIgnoreCase(null) is false.
      if (type==null || type.equalsIgnoreCase(graph_nature)) {
        CGObject graph = readGraph(element, voc, graphSet, corefClass);
        h_graphs.put(graph.getId(), graph);
      }
    }

    //rules section (register as usual graphs)
    Iterator ruleIt = root.elementIterator("rule");
    // Rule graphs are read whatever their nature, so buildRules can later find them in
    // GRAPH_HIERARCHY by id. The rule element itself is not stored here.
    while(ruleIt.hasNext()){
      Element element = (Element)ruleIt.next();
      Element hypt = (Element)element.element("hypt");
      Element conc = (Element)element.element("conc");
      if(hypt == null) throw(new Exception("hypothesis missing in rule definition"));
      if(conc == null) throw(new Exception("conclusion missing in rule definition"));
      Element ghypt = (Element)hypt.element("graph");
      Element gconc = (Element)conc.element("graph");
      if(ghypt == null) throw(new Exception("graph missing in hypothesis definition"));
      if(gconc == null) throw(new Exception("graph missing in conclusion definition"));

      CGObject graph_hypt = readGraph(ghypt, voc, graphSet, corefClass);
      h_graphs.put(graph_hypt.getId(), graph_hypt);
      CGObject graph_conc = readGraph(gconc, voc, graphSet, corefClass);
      h_graphs.put(graph_conc.getId(), graph_conc);
    }

    // Each placeholder must name a graph already read, or the load fails. The placeholder replaces
    // that graph under the same id and takes its GRAPH_PROPERTY and LABEL. A connection from the
    // containing graph to the placeholder becomes an edge of the hierarchy.
    for(Iterator it = h_graphs.values().iterator(); it.hasNext();){
      CGObject graph = (CGObject)it.next();
      SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");

      for(Iterator it0 = gprop.getConceptIterator(); it0.hasNext();){
        CGObject concept = (CGObject)it0.next();
        Iterator temp = gprop.getNestedGraphIterator(concept);
        while(temp.hasNext()){
          CGObject nestedGraph = (CGObject)temp.next();

          // Example: if concept c1 of graph g1 nests "g2", a graph element with id g2 is required.
          // After this step h_graphs maps g2 to the placeholder holding g2's content, linked under
          // g1.
          CGObject graph2 = (CGObject)h_graphs.get(nestedGraph.getId());
          if(graph2 == null) throw new Exception("Nested graph refers to an unregistered graph ID: "+nestedGraph.getId());
          // Replacing the value of a key that already exists is not a structural change to a
          // LinkedHashMap, so the iteration over values continues.
          h_graphs.put(nestedGraph.getId(), nestedGraph);

          nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
          nestedGraph.addProperty(graph2.getProperty("LABEL"));

          CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
          edges_graphs.addElement(cnx);
        }
      }
    }
    // The hierarchy is run before its roots are read. If it then reports itself unavailable, no
    // graph gets a COREF property.
    HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges_graphs, false);
    graphSet.addProperty(hprop);
    hprop.run();
    if(hprop.available()){
      Vector roots = hprop.getRoots();
      // Each root gathers the coreference entries of every graph that is the root itself or passes
      // isPrimitiveKindOf against it. Example: corefClass {g1: {c1: A}, g2: {c5: A}} with
      // isPrimitiveKindOf(g2, g1) true gives g1 a COREF of {c1: A, c5: A}. Equal concept ids from
      // different graphs overwrite each other, and Hashtable enumeration order decides which one
      // stays.
      for(int rootIndex=0; rootIndex<roots.size(); rootIndex++){
	CGObject graph = (CGObject)roots.elementAt(rootIndex);
	String graph_root_id = graph.getId();
	Hashtable corefClassG = new Hashtable();
	Enumeration corefKeys = corefClass.keys();
	while(corefKeys.hasMoreElements()){
	  String gid = (String)corefKeys.nextElement();
	  Hashtable h = (Hashtable)corefClass.get(gid);
	  if(h != null && (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))){
	    corefClassG.putAll(h);
          }
	}
	CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
	graph.addProperty(corefProp);
      }
    }
    return graphSet;
  }

  /**
   * Builds a Vocabulary from its XML element: concept, relation and nesting type hierarchies with
   * their order connections, markers, modules and banned types. Labels are translated when any
   * translation carries a lang. conceptTypes and relationTypes are required; the other sections
   * are optional. mainCTProperty, when given, is a second place to resolve relation signature ids,
   * and createDefaultNestingHierarchy adds one Nesting type when no ntype is declared.
   */
  public static Vocabulary buildVocabulary(Element root, HierarchyProperty mainCTProperty, boolean createDefaultNestingHierarchy,
                                                                                    String language) throws Exception{
    String support_name = root.attributeValue("name");
    // A missing or blank name becomes "vocabulary".
    if (support_name == null || support_name.trim().length()==0)
      support_name = "vocabulary";
    //concept elements
    Element conceptTypeHierarchy = root.element("conceptTypes");
    if(conceptTypeHierarchy == null) throw(new Exception("The vocabulary doesn't contain 'conceptTypes' section"));
    Element relationTypeHierarchy = root.element("relationTypes");
    if(relationTypeHierarchy == null) throw(new Exception("The vocabulary doesn't contain 'relationTypes' section"));
    Element nestedGraphTypeHierarchy = root.element("nestingTypes");
    Element markersElement = root.element("conformity");
    Element modulesElement = root.element("modules");

    // The XPath starts at the document root, not at this element, so a translation with a lang
    // anywhere in the document turns on label translation. For a localeTypes call, that includes
    // translations in the main vocabulary.
    boolean isMultiLingual = root.selectNodes("//translation/@lang").size()>0;

    LinkedHashMap ctypes_by_id = new LinkedHashMap();
    Hashtable ctypes_by_label = new Hashtable();
    int nb_ct = 0;
    // Each ctype needs an id and a label. Types are stored by id in document order, and by label
    // for label-based lookups.
    Iterator ctIt = conceptTypeHierarchy.elementIterator("ctype");
    while(ctIt.hasNext()){
      nb_ct++;
      Element element = (Element)ctIt.next();
      CGObject cog = new CGObject();
      cog.addProperty(new NatureProperty(2));
      cog.addProperty(new StringProperty("LABEL", element.attribute("label").getStringValue(), null));
      cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label").getStringValue(), null));
      cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(), null));
      ctypes_by_id.put(element.attribute("id").getStringValue(), cog);
      String s = element.attribute("label").getStringValue();
      // A repeated label is reported here, and the count checks after the loop then reject it.
      if(ctypes_by_label.get(s) != null){
        System.out.println("duplicated label= "+s);
      }
      ctypes_by_label.put(s, cog);

      Attribute attr_x = element.attribute("x");
      Attribute attr_y = element.attribute("y");
      if((attr_x != null) && (attr_y != null)){
          cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
      }

      TranslationProperty transProp = new TranslationProperty("TRANSLATION");
      cog.addProperty(transProp);
      for(Iterator it = element.elementIterator("translation"); it.hasNext();){
        Element elm_trans = (Element)it.next();
        transProp.addTranslation(elm_trans.attributeValue("lang"), elm_trans.attributeValue("label"), elm_trans.attributeValue("descr"));
      }
    }
    // Duplicates collapse map keys, so a count above the map size proves there is one. Example:
    // three ctype elements with ids t1, t2, t1 give nb_ct 3 and a map of size 2, and the load
    // fails.
    if(nb_ct != ctypes_by_id.size()) throw(new Exception("Vocabulary contains duplicated concept type id"));
    if(nb_ct != ctypes_by_label.size()) throw(new Exception("Vocabulary contains duplicated concept type label"));

    //concept type order elements
    Vector ctypes_order = new Vector();
    // Each order element names two concept types, by id or, when that id attribute is absent, by
    // label; both must be defined above. The connection is built from the second type to the first
    // and marked with nature code 11.
    Iterator ctOrderIt = conceptTypeHierarchy.elementIterator("order");
    while(ctOrderIt.hasNext()){
      nb_ct++;
      Element element = (Element)ctOrderIt.next();
      Attribute attr_id1 = element.attribute("id1");
      Attribute attr_label1 = element.attribute("label1");
      if(attr_id1 == null && attr_label1 == null){
        throw(new Exception("'id1' and/or 'label1' attribute missing in concept type order definition"));
      }
      Attribute attr_id2 = element.attribute("id2");
      Attribute attr_label2 = element.attribute("label2");
      if(attr_id2 == null && attr_label2 == null){
        throw(new Exception("'id2' and/or 'label2' attribute missing in concept type order definition"));
      }
      CGObject cog1 = null;
      if(attr_id1 != null){
        cog1 = (CGObject)ctypes_by_id.get(attr_id1.getStringValue());
        if(cog1 == null)
          throw(new Exception("Concept type order contains undefined concept type id "+attr_id1.getStringValue()));
      }else{
        cog1 = (CGObject)ctypes_by_label.get(attr_label1.getStringValue());
        if(cog1 == null)
          throw(new Exception("Concept type order contains undefined concept type label "+attr_label1.getStringValue()));
      }
      CGObject cog2 = null;
      if(attr_id2 != null){
        cog2 = (CGObject)ctypes_by_id.get(attr_id2.getStringValue());
        if(cog2 == null)
          throw(new Exception("Concept type order contains undefined concept type id "+attr_id2.getStringValue()));
      }else{
        cog2 = (CGObject)ctypes_by_label.get(attr_label2.getStringValue());
        if(cog2 == null)
          throw(new Exception("Concept type order contains undefined concept type label "+attr_label2.getStringValue()));
      }
      CGObjectConnection cnx = new CGObjectConnection(cog2,cog1);
      cnx.addProperty(new NatureProperty(11));
      ctypes_order.addElement(cnx);
    }

    //relation elements
    LinkedHashMap rtypes_by_id = new LinkedHashMap();
    Hashtable rtypes_by_label = new Hashtable();
    int nb_rt = 0;
    Iterator rtIt = relationTypeHierarchy.elementIterator("rtype");
    while(rtIt.hasNext()){
      nb_rt++;
      Element element = (Element)rtIt.next();
      CGObject cog = new CGObject();
      cog.addProperty(new NatureProperty(4));
      cog.addProperty(new StringProperty("LABEL", element.attribute("label").getStringValue(), null));
      cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label").getStringValue(), null));
      cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(), null));

      // idSignature is required and lists concept type ids separated by whitespace. Each id is
      // resolved in this vocabulary first and then in mainCTProperty. Example: idSignature="t1 t2"
      // gives a two-entry signature in that order; an empty or blank value gives no tokens and
      // fails the size check below.
      Attribute attr_signature = element.attribute("idSignature");
      if(attr_signature == null){
        throw(new Exception("Signature is required in relation type definition"));
      }
      String idSignature = element.attribute("idSignature").getStringValue();
      Vector signature = new Vector();
      if(idSignature != null){
        StringTokenizer st = new StringTokenizer(idSignature);
        while(st.hasMoreTokens()){
          String id = st.nextToken();
          CGObject ctype = (CGObject)ctypes_by_id.get(id);
          // This fallback is how local relation types from localeTypes can use concept types of
          // the main vocabulary in their signature.
          if(ctype == null && mainCTProperty != null) ctype = mainCTProperty.searchById(id);
          if(ctype == null){
            throw(new Exception("Signature contain unreferenced concept type id "+id));
          }else{
            signature.addElement(ctype);
          }
        }
      }else{
        String labelSignature = element.attribute("labelSignature").getStringValue();
        StringTokenizer st = new StringTokenizer(labelSignature);
        while(st.hasMoreTokens()){
          String label = st.nextToken();
          CGObject ctype = (CGObject)ctypes_by_label.get(label);
          if(ctype == null){
            throw(new Exception("Signature contain unreferenced concept type label "+label));
          }
          else{
            signature.addElement(ctype);
          }
        }
      }
      if(signature.size()==0){
        throw(new Exception("No signature defined for relation type"));
      }
      cog.addProperty(new SignatureProperty(signature));

      Attribute attr_x = element.attribute("x");
      Attribute attr_y = element.attribute("y");
      if((attr_x != null) && (attr_y != null)){
          cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
      }

      TranslationProperty transProp = new TranslationProperty("TRANSLATION");
      cog.addProperty(transProp);
      for(Iterator it = element.elementIterator("translation"); it.hasNext();){
        Element elm_trans = (Element)it.next();
        transProp.addTranslation(elm_trans.attributeValue("lang"), elm_trans.attributeValue("label"), elm_trans.attributeValue("descr"));
      }

      // Only duplicate relation ids are rejected below; a repeated label keeps the later type in
      // the label table.
      rtypes_by_id.put(element.attribute("id").getStringValue(), cog);
      rtypes_by_label.put(element.attribute("label").getStringValue(), cog);
    }
    if(nb_rt != rtypes_by_id.size()) throw(new Exception("Vocabulary contain duplicated relation type id"));

    //relation type order elements
    Vector rtypes_order = new Vector();
    Iterator rtOrderIt = relationTypeHierarchy.elementIterator("order");
    while(rtOrderIt.hasNext()){
      nb_rt++;
      Element element = (Element)rtOrderIt.next();
      Attribute attr_id1 = element.attribute("id1");
      Attribute attr_label1 = element.attribute("label1");
      if(attr_id1 == null && attr_label1 == null){
        throw(new Exception("'id1' and/or 'label1' attribute missing in relation type order definition"));
      }
      Attribute attr_id2 = element.attribute("id2");
      Attribute attr_label2 = element.attribute("label2");
      if(attr_id2 == null && attr_label2 == null){
        throw(new Exception("'id2' and/or 'label2' attribute missing in relation type order definition"));
      }

      CGObject cog1 = null;
      if(attr_id1 != null){
        cog1 = (CGObject)rtypes_by_id.get(attr_id1.getStringValue());
        if(cog1 == null)
          throw(new Exception("Relation type order contain undefined relation type id "+attr_id1.getStringValue()));
      }else{
        cog1 = (CGObject)rtypes_by_label.get(attr_label1.getStringValue());
        if(cog1 == null)
          throw(new Exception("Relation type order contain undefined relation type label "+attr_label1.getStringValue()));
      }
      CGObject cog2 = null;
      if(attr_id2 != null){
        cog2 = (CGObject)rtypes_by_id.get(attr_id2.getStringValue());
        if(cog2 == null)
          throw(new Exception("Relation type order contain undefined relation type id "+attr_id2.getStringValue()));
      }else{
        cog2 = (CGObject)rtypes_by_label.get(attr_label2.getStringValue());
        if(cog2 == null)
          throw(new Exception("Relation type order contain undefined relation type label "+attr_label2.getStringValue()));
      }
      CGObjectConnection cnx = new CGObjectConnection(cog2,cog1);
      cnx.addProperty(new NatureProperty(11));
      rtypes_order.addElement(cnx);
    }

    //nested graph type elements
    LinkedHashMap ntypes_by_id = new LinkedHashMap();
    Hashtable ntypes_by_label = new Hashtable();
    int nb_nt = 0;
    if(nestedGraphTypeHierarchy != null){
      Iterator ntIt = nestedGraphTypeHierarchy.elementIterator("ntype");
      while(ntIt.hasNext()){
        nb_nt++;
        Element element = (Element)ntIt.next();
        CGObject cog = new CGObject();
        cog.addProperty(new NatureProperty(6));
        cog.addProperty(new StringProperty("LABEL", element.attribute("label").getStringValue(), null));
        cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label").getStringValue(), null));
        cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(), null));

        Attribute attr_x = element.attribute("x");
        Attribute attr_y = element.attribute("y");
        if((attr_x != null) && (attr_y != null)){
            cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
        }

	// The optional module attribute becomes the nesting type's DimensionProperty; without it the
	// property holds null.
	Attribute attr_dimension = element.attribute("module");
        if(attr_dimension != null){
          cog.addProperty(new DimensionProperty((String)attr_dimension.getStringValue()));
        }else{
          cog.addProperty(new DimensionProperty(null));
        }

        TranslationProperty transProp = new TranslationProperty("TRANSLATION");
        cog.addProperty(transProp);
        for(Iterator it = element.elementIterator("translation"); it.hasNext();){
          Element elm_trans = (Element)it.next();
          transProp.addTranslation(elm_trans.attributeValue("lang"), elm_trans.attributeValue("label"), elm_trans.attributeValue("descr"));
        }

        ntypes_by_id.put(element.attribute("id").getStringValue(), cog);
        ntypes_by_label.put(element.attribute("label").getStringValue(), cog);
      }
    }
    // With no ntype declared and the flag set, a single nesting type with id _nt0 and label
    // Nesting is supplied, so order elements and readGraph can still resolve a nesting type.
    if(nb_nt == 0 && createDefaultNestingHierarchy){
      CGObject cog = new CGObject();
      cog.addProperty(new NatureProperty(6));
      cog.addProperty(new StringProperty("LABEL", "Nesting", "Label"));
      cog.addProperty(new StringProperty("DISPLAY_TEXT", "Nesting", null));
      cog.addProperty(new StringProperty("ID", "_nt0", null));
      ntypes_by_id.put("_nt0", cog);
      ntypes_by_label.put("Nesting", cog);
    }

    //nested graph type order elements
    Vector ntypes_order = new Vector();
    // Without a nestingTypes section, an empty iterator is used, so the order loop runs zero
    // times.
    Iterator ntOrderIt = (nestedGraphTypeHierarchy != null) ? nestedGraphTypeHierarchy.elementIterator("order") : new Vector().iterator();
    while(ntOrderIt.hasNext()){
      nb_nt++;
      Element element = (Element)ntOrderIt.next();
      Attribute attr_id1 = element.attribute("id1");
      Attribute attr_label1 = element.attribute("label1");
      if(attr_id1 == null && attr_label1 == null){
        throw(new Exception("'id1' and/or 'label1' attribute missing in nesting type order definition"));
      }
      Attribute attr_id2 = element.attribute("id2");
      Attribute attr_label2 = element.attribute("label2");
      if(attr_id2 == null && attr_label2 == null){
        throw(new Exception("'id2' and/or 'label2' attribute missing in nesting type order definition"));
      }
      CGObject cog1 = null;
      if(attr_id1 != null){
        cog1 = (CGObject)ntypes_by_id.get(attr_id1.getStringValue());
        if(cog1 == null)
          throw(new Exception("Nesting type order contain undefined nesting type id "+attr_id1.getStringValue()));
      }else{
        cog1 = (CGObject)ntypes_by_label.get(attr_label1.getStringValue());
        if(cog1 == null)
          throw(new Exception("Nesting type order contain undefined nesting type label "+attr_label1.getStringValue()));
      }
      CGObject cog2 = null;
      if(attr_id2 != null){
        cog2 = (CGObject)ntypes_by_id.get(attr_id2.getStringValue());
        if(cog2 == null)
          throw(new Exception("Nesting type order contain undefined nesting type id "+attr_id2.getStringValue()));
      }else{
        cog2 = (CGObject)ntypes_by_label.get(attr_label2.getStringValue());
        if(cog2 == null)
          throw(new Exception("Nesting type order contain undefined nesting type label "+attr_label2.getStringValue()));
      }
      CGObjectConnection cnx = new CGObjectConnection(cog2,cog1);
      cnx.addProperty(new NatureProperty(11));
      ntypes_order.addElement(cnx);
    }

    //marker elements
    LinkedHashMap markers_by_id = new LinkedHashMap();
    Hashtable markers_by_label = new Hashtable();
    int nb_markers = 0;
    // Vocabulary markers are typed from this vocabulary's concept types, by idType and then by
    // labelType. Unlike locale markers there is no default type, so a marker may end up with no
    // type property.
    if(markersElement!=null){
      Iterator markerIt = markersElement.elementIterator("marker");
      while(markerIt.hasNext()){
        nb_markers++;
        Element element = (Element)markerIt.next();

        CGObject marker = new CGObject();
        Attribute attr_id = element.attribute("id");
        if(attr_id != null){
          marker.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));
        }
        Attribute attr_label = element.attribute("label");
        if(attr_label == null){
          throw(new Exception("label attribute is required in marker definition"));
        }
        marker.addProperty(new StringProperty("LABEL", attr_label.getStringValue(), null));
        marker.addProperty(new NatureProperty(17));

        Attribute attr_idType = element.attribute("idType");
        Attribute attr_idLabel = element.attribute("labelType");

        boolean done = false;
        if(attr_idType != null){
          CGObject ct = (CGObject)ctypes_by_id.get(attr_idType.getStringValue());
          if(ct != null){
            marker.addProperty(new TypeProperty(ct, "type"));
            done = true;
          }
        }
        if(!done){
          if(attr_idLabel != null){
            CGObject ct = (CGObject)ctypes_by_label.get(attr_idLabel.getStringValue());
            if(ct != null){
              marker.addProperty(new TypeProperty(ct, "type"));
              done = true;
            }
          }
        }
        if(attr_id != null) markers_by_id.put(element.attribute("id").getStringValue(), marker);
        markers_by_label.put(element.attribute("label").getStringValue(), marker);
      }
    }

    // module element
    LinkedHashMap modules_by_id = new LinkedHashMap();
    Hashtable modules_by_label = new Hashtable();
    int nb_modules = 0;
    // Each module needs an id and a label, and lists the concept, relation and nesting type ids it
    // covers; only ids defined in this vocabulary are kept. The tables map each id to an empty
    // string and serve as sets. Example: a module listing ctype ids t1 and tX, with only t1
    // defined, keeps {t1}.
    if(modulesElement!=null){
      Iterator moduleIt = modulesElement.elementIterator("module");
      while(moduleIt.hasNext()){
        nb_modules++;
        Element element = (Element)moduleIt.next();

        CGObject module = new CGObject();
        Attribute attr_id = element.attribute("id");
        if(attr_id == null){
          throw(new Exception("id attribute is required in module definition"));
        }
        module.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));

        Attribute attr_label = element.attribute("label");
        if(attr_label == null){
          throw(new Exception("label attribute is required in module definition"));
        }
        module.addProperty(new StringProperty("LABEL", attr_label.getStringValue(), null));
        module.addProperty(new NatureProperty(18));

        if(attr_id != null) modules_by_id.put(element.attribute("id").getStringValue(), module);
        modules_by_label.put(element.attribute("label").getStringValue(), module);

	Hashtable concepts = new Hashtable();
	Hashtable relations = new Hashtable();
	Hashtable nestings = new Hashtable();

	Element concept_list_elem = element.element("conceptTypes");
	Iterator ctypeIt = concept_list_elem.elementIterator("ctype");
	while(ctypeIt.hasNext()){
	  Element elem_type = (Element)ctypeIt.next();
	  String idType = elem_type.attributeValue("id");
	  if(ctypes_by_id.containsKey(idType)) concepts.put(idType, "");
	}

	Element relation_list_elem = element.element("relationTypes");
	Iterator rtypeIt = relation_list_elem.elementIterator("rtype");
	while(rtypeIt.hasNext()){
	  Element elem_type = (Element)rtypeIt.next();
	  String idType = elem_type.attributeValue("id");
	  if(rtypes_by_id.containsKey(idType)) relations.put(idType, "");
	  }

	Element nesting_list_elem = element.element("nestingTypes");
	Iterator ntypeIt = nesting_list_elem.elementIterator("ntype");
	while(ntypeIt.hasNext()){
	  Element elem_type = (Element)ntypeIt.next();
	  String idType = elem_type.attributeValue("id");
	  if(ntypes_by_id.containsKey(idType)) nestings.put(idType, "");
	}

	module.addProperty(new TypeListProperty("CONCEPT_TYPE",concepts));
	module.addProperty(new TypeListProperty("RELATION_TYPE",relations));
	module.addProperty(new TypeListProperty("NESTING_TYPE",nestings));
      }
    }

    Vocabulary vocabulary = new Vocabulary();

    // The mode follows isMultiLingual: 1 when translations were found, else 0.
    vocabulary.setMode(isMultiLingual ? 1 : 0);
    vocabulary.addProperty(new StringProperty("name", support_name, "vocabulary name"));
    vocabulary.addProperty(new NatureProperty(9));
    // The concept hierarchy is built with the flag true, the relation and nesting hierarchies with
    // false; the order vectors supply their edges.
    HierarchyProperty hct = new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", ctypes_by_id, ctypes_order,true);
    vocabulary.addProperty(hct);

    HierarchyProperty hrt = new HierarchyProperty("RELATION_TYPE_HIERARCHY", rtypes_by_id, rtypes_order,false);
    vocabulary.addProperty(hrt);

    HierarchyProperty hnt = new HierarchyProperty("NESTING_TYPE_HIERARCHY", ntypes_by_id, ntypes_order,false);
    vocabulary.addProperty(hnt);

    // Labels are translated only after the hierarchies exist, using the language passed in.
    if(isMultiLingual){
      hct.translateLabels(language);
      hrt.translateLabels(language);
      hnt.translateLabels(language);
    }
    vocabulary.addProperty(new MarkerProperty("MARKERS", markers_by_id, markers_by_label));
    vocabulary.addProperty(new ModuleProperty("MODULES", modules_by_id,modules_by_label));

    Element bannedTypesXML = root.element("bannedTypes");
    HierarchyProperty hprop;
    // Each bannedType element becomes one list of concept types resolved by id. Unknown ids are
    // left out, so a list may end up empty. The banned lists are set on the concept type
    // hierarchy.
    if(bannedTypesXML != null){
      hprop = (HierarchyProperty)vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
      BannedTypesProperty bannedTypes = new BannedTypesProperty(hprop);
      ArrayList<CGObject> listOfTypes = null;
      for(Iterator bannedIt = bannedTypesXML.elementIterator("bannedType"); bannedIt.hasNext();){
        Element bt = (Element)bannedIt.next();
        listOfTypes = new ArrayList<CGObject>();
        for(Iterator typeIt = bt.elementIterator("type"); typeIt.hasNext();){
          Element primitiveType = (Element)typeIt.next();
          String typeId = primitiveType.attributeValue("id");
          CGObject type = hprop.searchById(typeId);
          if(type!=null) listOfTypes.add(type);
        }
        bannedTypes.addBannedType(listOfTypes);
      }
      hprop.setBannedTypes(bannedTypes);
    }
    return vocabulary;
  }

  /**
   * Reads the rule elements of a document into a RULE_HIERARCHY on the graph set. The graph set
   * must come from buildGraphSet for the same document, because rule hypothesis and conclusion
   * graphs are taken from its GRAPH_HIERARCHY by id. They are then detached from it, so the main
   * hierarchy no longer holds them afterwards.
   */
  public static void buildRules(Document doc, CGObject voc, CGObject graphSet) throws Exception{
    if(voc == null) throw new Exception("A vocabulary must previously be loaded");
    if(graphSet == null) throw new Exception("Graphs must previously be loaded");
    HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");

    Element root = doc.getRootElement();
    // rules elements
    int nb_rules = 0;
    Vector vprops = new Vector();
    Iterator ruleIt = root.elementIterator("rule");
    while(ruleIt.hasNext()){
      nb_rules++;
      Element element = (Element)ruleIt.next();
      CGObject rule = new CGObject();
      Attribute attr_idg = element.attribute("id");
      if(attr_idg == null){
        throw(new Exception("id attribute is required in rule definition"));
      }
      rule.addProperty(new StringProperty("ID", attr_idg.getStringValue(), null));
      rule.addProperty(new NatureProperty(8));

      // rule hypothesis and conclusion
      Element hypt = element.element("hypt");
      Element conc = element.element("conc");
      if(hypt == null) throw(new Exception("hypothesis missing in rule definition"));
      if(conc == null) throw(new Exception("conclusion missing in rule definition"));
      Element ghypt = hypt.element("graph");
      Element gconc = conc.element("graph");
      if(ghypt == null) throw(new Exception("graph missing in hypothesis definition"));
      if(gconc == null) throw(new Exception("graph missing in conclusion definition"));
      Attribute attr_idhypt = ghypt.attribute("id");
      Attribute attr_idconc = gconc.attribute("id");
      Attribute attr_labelhypt = ghypt.attribute("label");
      if(attr_labelhypt != null)
        rule.addProperty(new StringProperty("LABEL", attr_labelhypt.getStringValue(), "Label"));
      else
        rule.addProperty(new StringProperty("LABEL", attr_idg.getStringValue(), "Label"));

      //graph family (set)
      String set = ghypt.attributeValue("set");
      if(set == null || set.length()<1) set = "default_set";
      rule.addProperty(new StringProperty("set", set, "graph family"));

      // The graph objects found here carry the GRAPH_PROPERTY and COREF given to them while the
      // graph set was built.
      CGObject graph_hypt = hprop.searchById(attr_idhypt.getStringValue());
      CGObject graph_conc = hprop.searchById(attr_idconc.getStringValue());

      //conPts section
      Element conPts = element.element("conPts");
      // Couple table: conclusion concept id (idC2) -> hypothesis concept id (idC1). Example:
      // couples (h1, c3) and (h2, c3) leave c3 -> h2, so only one frontier link reaches c3.
      Hashtable idHypByIdConc = new Hashtable();
      Iterator coupleIt = conPts.elementIterator("couple");
      while(coupleIt.hasNext()){
        Element coupleElement = (Element)coupleIt.next();
        Attribute attr_idC1 = coupleElement.attribute("idC1");
        Attribute attr_idC2 = coupleElement.attribute("idC2");
        //store in hashtable idC2 and idC1
        idHypByIdConc.put(attr_idC2.getStringValue(), attr_idC1.getStringValue());
      }
      //create connections
      FrontierConnection pcon = new FrontierConnection();

      //create bi-colored prop to store graph
      SGGraphProperty hypothesis_prop = (SGGraphProperty) graph_hypt.getProperty("GRAPH_PROPERTY");
      SGGraphProperty conclusion_prop = (SGGraphProperty) graph_conc.getProperty("GRAPH_PROPERTY");
      // The bicolored property is built from the two graph contents before any CONCLUSION marking
      // takes place.
      SGGraphProperty bicolor_prop = hypothesis_prop.fusion(conclusion_prop);

      //merge coref classes
      CorefProperty coref_hprop = (CorefProperty) graph_hypt.getProperty("COREF");
      CorefProperty coref_cprop = (CorefProperty) graph_conc.getProperty("COREF");
      // Both graphs must carry COREF, which buildGraphSet gives only to hierarchy roots; the fused
      // table becomes the rule's coreference property.
      CorefProperty  bicolor_coref_prop = coref_hprop.fusion(coref_cprop);

      FrontierProperty bicolor_frontier_prop = new FrontierProperty("FRONTIER");

      Vector edges = new Vector ();
      Iterator it = conclusion_prop.getConceptIterator();
      while (it.hasNext()) {
        CGObject concept = (CGObject) it.next();
        String id_concept = concept.getId();
        String id_conceptHyp = (String) idHypByIdConc.get(id_concept);
        new BooleanProperty("CONCLUSION", true, null);

        if (id_conceptHyp != null) {
          // FrontierConnection builds the link from the paired hypothesis concept to this
          // conclusion concept. A couple naming an id missing from the hypothesis graph adds
          // nothing.
          CGObject conceptFromHyp = hypothesis_prop.searchConceptById(id_conceptHyp);
          if (conceptFromHyp != null){
            CGObjectConnection cnx = pcon.createCGObjectConnection(conceptFromHyp,concept);
            edges.add(cnx);
          }
        }
      }
      // update frontier property
      bicolor_frontier_prop.update(new Hashtable(),edges);
      // The frontier is run on its edges before the bicolored graph is run; then all three
      // properties are attached to the rule.
      bicolor_frontier_prop.run();

      //run bicolor prop
      bicolor_prop.run();

      //add bicolor properties in rule
      rule.addProperty(bicolor_prop);
      rule.addProperty(bicolor_coref_prop);
      rule.addProperty(bicolor_frontier_prop);

      // detach hypothesis and conclusion branches
      HierarchyProperty hprop_rule = hprop.detachBranch(graph_hypt,"TMP");
      // Detaching both branches takes the hypothesis and conclusion graphs, and anything nested
      // below them, out of the main hierarchy.
      HierarchyProperty hprop_conc = hprop.detachBranch(graph_conc,"TMP");

      //Mark all conclusion's concepts
      Iterator hypt_iterator = hprop_conc.getDepthFirstIterator();
      // Marking covers the whole conclusion branch: concepts, their nested-graph placeholders and
      // relations all get CONCLUSION=true, while hypothesis objects are left unmarked.
      while (hypt_iterator.hasNext()) {
        CGObject agraph = (CGObject) hypt_iterator.next();
        SGGraphProperty gprop = (SGGraphProperty) agraph.getProperty("GRAPH_PROPERTY");

        //Parcours des concepts et marquage
        Iterator c_iterator = gprop.getConceptIterator();
        while (c_iterator.hasNext()) {
          CGObject c = (CGObject) c_iterator.next();
          c.addProperty(new BooleanProperty("CONCLUSION", true, null));

          Iterator n_iterator = gprop.getNestedGraphIterator(c);
          while (n_iterator.hasNext()) {
            CGObject n = (CGObject) n_iterator.next();
            n.addProperty(new BooleanProperty("CONCLUSION", true, null));
          }
        }

        Iterator r_iterator = gprop.getRelationIterator();
        while (r_iterator.hasNext()) {
          CGObject r = (CGObject) r_iterator.next();
          r.addProperty(new BooleanProperty("CONCLUSION", true, null));
        }
      }
      // add rule graph in hypothesis graph place
      hprop_rule.changeVertex(rule, graph_hypt);

      // run main hierarchy property
      hprop.run();

      // search for roots
      Enumeration rootEnum = hprop.getRoots().elements();
      while(rootEnum.hasMoreElements()){
        CGObject object = (CGObject) rootEnum.nextElement();
      }
      // changeVertex puts the rule where the hypothesis graph stood in its branch, the main
      // hierarchy is rerun, and the branch joins the list fused into RULE_HIERARCHY.
      vprops.addElement(hprop_rule);
    }// end of "rule" section

    // create rules hierarchy
    HierarchyProperty rule_hprop = new HierarchyProperty("RULE_HIERARCHY",new Hashtable(),new Vector(), false);
    // Fusion folds the branches into one hierarchy in rule order; the result is run and then
    // stored on the graph set.
    for (int i = 0; i < vprops.size(); i++) {
      rule_hprop = rule_hprop.fusion((HierarchyProperty) vprops.elementAt(i));
    }
    rule_hprop.run();

    graphSet.addProperty(rule_hprop);
  }

  /**
   * Builds a separate graph set holding only graphs whose nature is exactly "pattern", with case
   * significant, each registered with PatternManager. readGraph gets no graph set, so only
   * vocabulary types and markers resolve. Nesting resolution, GRAPH_HIERARCHY and COREF follow
   * buildGraphSet, except that nested graphs may only name other pattern graphs of the same
   * element.
   */
  public static CGObject createPatternGraphSet(Element root, CGObject voc) throws Exception{
    if(voc == null) throw new Exception("A vocabulary must be previously loaded");

    //get graph elements
    int nb_graph= 0;
    LinkedHashMap h_graphs = new LinkedHashMap();
    Vector edges_graphs = new Vector();
    Hashtable corefClass = new Hashtable();

    Iterator graphIt = root.elementIterator("graph"); // In this iterator, we only read PATTERN GRAPHS
    while(graphIt.hasNext()){
      nb_graph++;
      Element element = (Element)graphIt.next();

      //graphs that are not patterns are ignored
      String type = element.attributeValue("nature");
      if (type!= null && type.equals("pattern")) {
        CGObject graph = readGraph(element, voc, (CGObject)null, corefClass);
        graph.addProperty(new StringProperty("pattern", element.attributeValue("pattern"), "Pattern reference"));
        // PatternManager maps the pattern attribute to the graph id; the same attribute is also
        // kept on the graph as its pattern property.
        PatternManager.addPattern(element.attributeValue("pattern"), graph.getId());
        h_graphs.put(graph.getId(), graph);
      }
    }
    for(Iterator it = h_graphs.values().iterator(); it.hasNext();){
      CGObject graph = (CGObject)it.next();
      SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");

      for(Iterator it0 = gprop.getConceptIterator(); it0.hasNext();){
        CGObject concept = (CGObject)it0.next();
        Iterator temp = gprop.getNestedGraphIterator(concept);
        while(temp.hasNext()){
          CGObject nestedGraph = (CGObject)temp.next();

          // Placeholders are matched by their ID property value, so a placeholder naming a graph
          // that is not a pattern graph fails the load.
          CGObject graph2 = (CGObject)h_graphs.get(nestedGraph.getPropertyValue("ID"));
          if(graph2 == null) throw new Exception("Nested graph refers to an unregistered graph ID: "+nestedGraph.getPropertyValue("ID"));
          h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);

          nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
          nestedGraph.addProperty(graph2.getProperty("LABEL"));

          CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
          edges_graphs.addElement(cnx);
        }
      }
    }
    // This graph set has only a nature and GRAPH_HIERARCHY: no UNDEF hierarchies, locale markers
    // or rule hierarchy.
    CGObject graphSet = new CGObject();
    graphSet.addProperty(new NatureProperty(10));

    HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges_graphs, false);
    graphSet.addProperty(hprop);
    hprop.run();
    if(hprop.available()){
      Vector roots = hprop.getRoots();
      // A root gathers the coreference entries of itself and of the graphs that isPrimitiveKindOf
      // relates to it, as in buildGraphSet.
      for(int rootIndex=0; rootIndex<roots.size(); rootIndex++){
	CGObject graph = (CGObject)roots.elementAt(rootIndex);
	String graph_root_id = (String)graph.getPropertyValue("ID");
	Hashtable corefClassG = new Hashtable();
	Enumeration corefKeys = corefClass.keys();
	while(corefKeys.hasMoreElements()){
	  String gid = (String)corefKeys.nextElement();
	  Hashtable h = (Hashtable)corefClass.get(gid);
	  if(h != null && (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))){
	    corefClassG.putAll(h);
          }
	}
	CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
	graph.addProperty(corefProp);
      }
    }
    return graphSet;
  }

  /**
   * Builds a separate graph set of graphs whose nature is exactly "prototypic". Each graph must
   * name, in its pointer attribute, one of its own concepts or relations. That object is flagged
   * pointer=true, the graph records pointer and pointerType, and Prototypics registers the graph
   * id under pointerType as a concept or relation prototype. Nesting resolution, GRAPH_HIERARCHY
   * and COREF then follow the pattern set builder.
   */
  public static CGObject createProtoSet(Element root, CGObject voc) throws Exception{
    if(voc == null) throw new Exception("A vocabulary must be previously loaded");

    //get graph elements
    int nb_graph= 0;
    LinkedHashMap h_graphs = new LinkedHashMap();
    Vector edges_graphs = new Vector();
    Hashtable corefClass = new Hashtable();

    Iterator graphIt = root.elementIterator("graph"); // In this iterator, we only read PROTOTYPIC GRAPHS
    while(graphIt.hasNext()){
      nb_graph++;
      Element element = (Element)graphIt.next();

      //graphs that are not prototypic are ignored
      String type = element.attributeValue("nature");
      if (type!= null && type.equals("prototypic")) {
        CGObject graph = readGraph(element, voc, (CGObject)null, corefClass);
	String graphId = (String)graph.getPropertyValue("ID");
	String pointerId = element.attributeValue("pointer");;
	SGGraphProperty gp = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");

	// A missing pointer attribute and a pointer that names nothing in the graph both abort the
	// load with the same message.
	if(pointerId == null) throw new Exception("pointer for prototypic graph not found");

	// Concept ids are searched first, so if a concept and a relation share the pointer id, the
	// concept is chosen.
	CGObject pointer = gp.searchConceptById(pointerId);
	boolean conceptPointer = true;
	if(pointer == null){
	  conceptPointer = false;
	  pointer = gp.searchRelationById(pointerId);
	}
	if(pointer == null){
	  throw new Exception("pointer for prototypic graph not found");
	}else{
	  pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));
          graph.addProperty(new StringProperty("pointer", pointerId, "Prototypic pointer"));

	  String pointerType = element.attributeValue("pointerType");;
          graph.addProperty(new StringProperty("pointerType", pointerType, "Prototypic pointer"));

	  if(conceptPointer){
	    Prototypics.addPrototypicsConcept(pointerType, graphId);
	    // The flagged pointer is handed back to the graph property through addConcept or
	    // addRelation after its flag is set.
	    gp.addConcept(pointer);
	  }else{
	    Prototypics.addPrototypicsRelation(pointerType, graphId);
	    gp.addRelation(pointer);
	  }
	}
        // Graphs are keyed by their ID property value, the same value the nesting step below uses
        // to look them up.
        h_graphs.put(graph.getPropertyValue("ID"), graph);
      }
    }
    for(Iterator it = h_graphs.values().iterator(); it.hasNext();){
      CGObject graph = (CGObject)it.next();
      SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");

      for(Iterator it0 = gprop.getConceptIterator(); it0.hasNext();){
        CGObject concept = (CGObject)it0.next();
        Iterator temp = gprop.getNestedGraphIterator(concept);
        while(temp.hasNext()){
          CGObject nestedGraph = (CGObject)temp.next();

          CGObject graph2 = (CGObject)h_graphs.get(nestedGraph.getPropertyValue("ID"));
          if(graph2 == null) throw new Exception("Nested graph refers to an unregistered graph ID: "+nestedGraph.getPropertyValue("ID"));
          h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);

          nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
          nestedGraph.addProperty(graph2.getProperty("LABEL"));

          CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
          edges_graphs.addElement(cnx);
        }
      }
    }
    CGObject graphSet = new CGObject();
    graphSet.addProperty(new NatureProperty(10));

    HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges_graphs, false);
    graphSet.addProperty(hprop);
    hprop.run();
    // Roots receive COREF, as in the other builders, only when the hierarchy reports itself
    // available after run.
    if(hprop.available()){
      Vector roots = hprop.getRoots();
      for(int rootIndex=0; rootIndex<roots.size(); rootIndex++){
	CGObject graph = (CGObject)roots.elementAt(rootIndex);
	String graph_root_id = (String)graph.getPropertyValue("ID");
	Hashtable corefClassG = new Hashtable();
	Enumeration corefKeys = corefClass.keys();
	while(corefKeys.hasMoreElements()){
	  String gid = (String)corefKeys.nextElement();
	  Hashtable h = (Hashtable)corefClass.get(gid);
	  if(h != null && (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))){
	    corefClassG.putAll(h);
          }
	}
	CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
	graph.addProperty(corefProp);
      }
    }
    return graphSet;
  }
}
