/*
 * Turns a conceptual-graph XML document into the editor's CGObject model. A load method parses a
 * file, URL or stream into the shared doc field, and the OWL variants then rewrite that document
 * through an XSL stylesheet; every create method reads from that same document. The calls need an
 * order. createVocabulary builds the type hierarchies and the markers. createGraphSet needs that
 * vocabulary to type each concept and relation it reads through readGraph. createRules needs both,
 * plus the GRAPH_HIERARCHY that createGraphSet registered, because it looks rule hypothesis and
 * conclusion graphs up there by id. instance() hands out one shared reader, so loading a new
 * document replaces doc for every caller.
 */
package tallatec.xml;

import tallatec.model.BooleanProperty;
import tallatec.model.CGObject;
import tallatec.model.CGObjectConnection;
import tallatec.model.CorefProperty;
import tallatec.model.FrontierConnection;
import tallatec.model.FrontierProperty;
import tallatec.model.HierarchyProperty;
import tallatec.model.MarkerProperty;
import tallatec.model.NatureProperty;
import tallatec.model.PositionProperty;
import tallatec.model.ReferentProperty;
import tallatec.model.SGGraphProperty;
import tallatec.model.SignatureProperty;
import tallatec.model.StringProperty;
import tallatec.model.TypeProperty;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

public class CoGXMLReader {
	/**
	 * The parsed document that every create method reads. It is null until a load succeeds and is
	 * reset to null at the start of each load, so a failed parse leaves isLoaded false instead of
	 * keeping the previous document.
	 */
	protected Document doc = null;
	protected Hashtable rules = new Hashtable();
	protected boolean	isVocabulary = false,
                        isGraphSet = false;
	/**
	 * The filter returned by getFileFilter; one filter object is shared by all calls.
	 */
	protected CoGXMLFileFilter cogxmlFilter = new CoGXMLFileFilter();

	private static CoGXMLReader _instance = null;
	
	/**
	 * The reader is created on the first call and reused afterwards, so all callers share one doc.
	 */
	public static CoGXMLReader instance() {
		if (_instance == null)
			_instance = new CoGXMLReader();
		return _instance;
	}
	/**
	 * Protected, so instances come from instance() or from a subclass.
	 */
	protected CoGXMLReader() {}

	public String getFileExtension() {return "cogxml";}
	public FileFilter getFileFilter() {return cogxmlFilter;}

	/**
	 * True once a load or a transform has left a document in doc.
	 */
	public boolean isLoaded() {if (doc != null) return true; return false;}
	
	/**
	 * The class whose resources transform resolves stylesheets from. It is looked up by name on
	 * first use and, being static, is cached for all instances.
	 */
	static Class editorClass;
	
//  -------- public	--------------------------

	public void load(InputStream in) throws Exception  {
		// Cleared first: if the read below throws, doc stays null instead of holding the
		// previously loaded document.
		doc = null;
		SAXReader reader = new SAXReader();
		// Turning off external general and parameter entities stops the parser from fetching
		// entity content that the document references. The same two settings are applied in every
		// load overload.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		doc = reader.read(in);
	}
	public void load(URL url) throws Exception  {
		doc = null;
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		doc = reader.read(url);
	}

	public void load(File file) throws Exception  {
		doc = null;
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		doc = reader.read(file);
	}

	/**
	 * Parses the OWL source, then replaces doc with the result of the ontology stylesheet, so the
	 * create methods afterwards read the transformed document, not the OWL source.
	 */
	public void loadOWLOntology(URL url) throws Exception  {
		load(url);
		transform("resources/owlsg2cgxml_no_dtd.xsl");
	}
	
	public void loadOWLOntology(File file) throws Exception  {
		load(file);
		transform("resources/owlsg2cgxml_no_dtd.xsl");
	}
	
	/**
	 * Same as loadOWLOntology but with the knowledge-base stylesheet; the caller picks the
	 * stylesheet by picking the method.
	 */
	public void loadOWLKB(URL url) throws Exception  {
		load(url);
		transform("resources/owlsg2cgxmlKB.xsl");
	}
	
	public void loadOWLKB(File file) throws Exception  {
		load(file);
		transform("resources/owlsg2cgxmlKB.xsl");
	}
	
	/**
	 * Replaces doc with the result of applying the named stylesheet. The stylesheet is resolved as
	 * a class-path resource relative to tallatec.TallaTecEditor, so the path must be valid from that
	 * class. Does nothing if no document is loaded.
	 */
	protected void transform(String xsl_filename) throws Exception  {

		// With no document there is nothing to transform, and the stylesheet is not even opened.
		if (doc == null) return;

		// Resolved by name once and cached in the static field; a missing class is rethrown as
		// NoClassDefFoundError, an Error rather than an Exception, so callers catching Exception
		// will not see it.
		if(editorClass == null){
		    try {
		        editorClass = Class.forName("tallatec.TallaTecEditor");
		    } catch (ClassNotFoundException e) {
		        throw new NoClassDefFoundError(e.getMessage());
		    }
		}
		URL url = editorClass.getResource(xsl_filename);
		
		if(editorClass == null){
		    try {
		        editorClass = Class.forName("tallatec.TallaTecEditor");
		    } catch (ClassNotFoundException e) {
		        throw new NoClassDefFoundError(e.getMessage());
		    }
		}
		// The stream, not the URL above, feeds the transformer. The println writes the stream
		// reference, which is null when the resource is absent, to standard output.
		InputStream xsl_is = editorClass.getResourceAsStream(xsl_filename); 
		System.out.println(xsl_filename + ": " + xsl_is);
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource (xsl_is)); 

		// The dom4j document is wrapped as a JAXP source and the output is collected into a new
		// dom4j document, which replaces doc; the old tree is dropped.
		DocumentSource source = new DocumentSource(doc); 
		DocumentResult result = new DocumentResult(); 
		transformer.transform(source, result); 
		doc = result.getDocument(); 
	}
	
	/**
	 * Builds one graph object from a graph element, resolving concept and relation types and
	 * markers against the vocabulary's hierarchies. Concepts and relations are indexed by their id
	 * attribute within this element only, so edges can reference only nodes of the same element,
	 * and a repeated id silently replaces the earlier node. corefClass is shared across calls and
	 * gains, for each graph id, a map from concept id to coreference class.
	 */
	protected CGObject readGraph(Element element, CGObject vocabulary, Hashtable corefClass) throws Exception {
		Hashtable concepts = new Hashtable(), relations = new Hashtable(), nestings = new Hashtable();
		Vector edges = new Vector();

		CGObject cog = new CGObject();

		// GRAPH PROPERTY
		Attribute attr_idg = element.attribute("id");
		// Every graph needs an id: it keys the graph set built by createGraphSet and is the
		// fallback for DISPLAY_TEXT and LABEL.
		if (attr_idg == null) throw new Exception("id attribute is required in graph definition");
		cog.addProperty(new StringProperty("ID", attr_idg.getStringValue(), "Identifier"));
        cog.addProperty(new NatureProperty(7));

		Attribute attr_nature = element.attribute("nature");
		if (attr_nature != null)
			cog.addProperty(new StringProperty("graph_type", attr_nature.getStringValue(), "nature of the graph"));

		Attribute attr_set = element.attribute("set");
		if (attr_set != null)
			cog.addProperty(new StringProperty("set", attr_set.getStringValue(), "graph family"));

		cog.addProperty(new StringProperty("DISPLAY_TEXT", attr_idg.getStringValue(), "displayed text"));

        // LABEL falls back to the id, so a graph with id G1 and no label attribute is labelled G1.
        Attribute attr_glabel = element.attribute("label");
        if (attr_glabel != null)
            cog.addProperty(new StringProperty("LABEL", attr_glabel.getStringValue(), "graph label"));
        else
            cog.addProperty(new StringProperty("LABEL", attr_idg.getStringValue(), "graph label"));

		// CONCEPT ELEMENT
		int nb_concept = 0;
		// All concepts are read before any relation or edge, so an edge can refer to a concept
		// wherever that concept appears in the element.
		for (Iterator conceptIt=element.elementIterator("concept"); conceptIt.hasNext(); ) {
			nb_concept++;

			Element elem_concept = (Element)conceptIt.next();

			CGObject concept;

			Attribute attr_id = elem_concept.attribute("id");
			if (attr_id == null) throw new Exception("id attribute is required in concept definition");

			concept = new CGObject();

			concept.addProperty(new NatureProperty(1));

			Attribute attr_idType = elem_concept.attribute("idType");
			Attribute attr_idLabel = elem_concept.attribute("labelType");

			// Type lookup tries idType first and uses labelType only when idType is absent. An
			// idType that matches nothing falls to placeholder type 2 without trying labelType.
			HierarchyProperty hp = (HierarchyProperty)vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
			CGObject ct = null;
			if (attr_idType != null) {
				ct = hp.searchById(attr_idType.getStringValue());
				if (ct == null) {
					System.out.println("unknown concept type id "+attr_idType.getStringValue());
					concept.addProperty(new TypeProperty(2, "type"));
				} else
	                concept.addProperty(new TypeProperty(ct, "type"));
			} else if (attr_idLabel != null) { 
				ct = hp.searchByLabel(attr_idLabel.getStringValue());
				if (ct == null) {
					System.out.println("unknown concept type label "+attr_idLabel.getStringValue());
					concept.addProperty(new TypeProperty(2, "type"));
				} else
	                concept.addProperty(new TypeProperty(ct, "type"));
			} else {
				System.out.println("untyped concept "+attr_id.getStringValue());
				concept.addProperty(new TypeProperty(2, "type"));
			}
			
			// Coreference classes are grouped by graph id. Example: concept c1 with
			// coreferenceClass k in graph G1 gives corefClass[G1][c1] = k, and createGraphSet
			// later merges these tables per root graph.
			Attribute attr_coref = elem_concept.attribute("coreferenceClass");
			if (attr_coref != null) {
				Hashtable h = (Hashtable)corefClass.get(attr_idg.getStringValue()); 
				if (h == null) {
					h = new Hashtable();
					corefClass.put(attr_idg.getStringValue(), h);
				}
				h.put(attr_id.getStringValue(), attr_coref.getStringValue());
			}
			
			Attribute attr_referent = elem_concept.attribute("referent");
			Attribute attr_idMarker = elem_concept.attribute("idMarker");
			Attribute attr_labelMarker = elem_concept.attribute("labelMarker");

			String ref, strRef = null;
			if (attr_referent == null) {
				ref = "generic";
			} else {
				ref = attr_referent.getStringValue();
			}

			// A marker found through idMarker wins over labelMarker. Either one that resolves
			// forces the referent to individual whatever the referent attribute says; only if
			// neither resolves is the referent attribute, or generic when it is absent, stored.
			boolean m_found = false;
			MarkerProperty mp = (MarkerProperty)vocabulary.getProperty("MARKERS");
            if (attr_idMarker != null) {
            	CGObject marker = mp.searchById(attr_idMarker.getStringValue());
            	if (marker != null) {
            		ref = "individual";
            		strRef = (String)marker.getPropertyValue("LABEL");
            		concept.addProperty(new ReferentProperty(marker));
            		m_found = true;
            	}
            }

        	if (!m_found && attr_labelMarker != null) {
	        	CGObject marker = mp.searchByLabel(attr_labelMarker.getStringValue());
	        	if (marker != null) {
	        		ref = "individual";
	        		// A marker found by label is shown with a leading percent sign, one found by
	        		// id without it.
	        		strRef = "%"+marker.getPropertyValue("LABEL");
	        		concept.addProperty(new ReferentProperty(marker));
	        		m_found = true;
	        	}
        	}
            if (!m_found) {
            	concept.addProperty(new ReferentProperty(ref));
            }

			// Worked example: type label Person with marker Mary found by id gives Person : Mary,
			// found by label gives Person : %Mary, and a generic concept gives Person : *. An
			// unresolved type shows as Untyped.
			String strType;
			if (ct == null) strType = "Untyped"; else strType = (String)ct.getPropertyValue("LABEL");
			if (ref.equals("generic")) strRef = "*";

			concept.addProperty(new StringProperty("DISPLAY_TEXT", strType+" : "+strRef, "displayed text"));

			concept.addProperty(new StringProperty("ID", attr_id.getStringValue(), "Identifier"));

			// A position is stored only when both x and y are present; a single coordinate is
			// ignored.
			Attribute attr_x = elem_concept.attribute("x");
			Attribute attr_y = elem_concept.attribute("y");
			if (attr_x != null && attr_y != null) concept.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
			// Keyed by the concept id string; the edge loop below resolves cid through this table.
			concepts.put(concept.getPropertyValue("ID"), concept);

			// Nested graph
			for (Iterator nestingIt=elem_concept.elementIterator("nesting"); nestingIt.hasNext(); ) {

				// Each nesting element becomes an object that carries only the nested graph's id
				// and its nesting type; createGraphSet later gives it the content of the graph
				// with that id.
				Element elem_nest = (Element)nestingIt.next();
				Attribute attr_nestGraph = elem_nest.attribute("nestGraph");
				if (attr_nestGraph == null) throw new Exception("graph id attribute is required in nested graph definition");

				Attribute attr_idNGType = elem_nest.attribute("idType");

				CGObject nestedGraph = new CGObject();

				nestedGraph.addProperty(new NatureProperty(5));
				nestedGraph.addProperty(new StringProperty("ID", attr_nestGraph.getStringValue(), "Identifier"));

				// hp now points to the nesting hierarchy, but the next concept reassigns it from
				// the concept hierarchy at the top of the loop, so concept typing is unaffected.
				hp = (HierarchyProperty)vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
				CGObject nt = null;
				// Only idType is consulted for nestings; a missing or unknown id gives placeholder
				// type 6 and the text Untyped nesting.
				if (attr_idNGType != null) nt = hp.searchById(attr_idNGType.getStringValue());
				if (nt != null) {
					nestedGraph.addProperty(new TypeProperty(nt, "type"));
					nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT", (String)nt.getPropertyValue("LABEL"), "displayed text"));
				} else {
					nestedGraph.addProperty(new TypeProperty(6, "type"));
					nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));
				}
				// A concept can hold several nested graphs, kept in document order in a Vector
				// under the concept id.
				Vector ngs = (Vector)nestings.get(concept.getPropertyValue("ID"));
				if (ngs == null) {
					ngs = new Vector();
					nestings.put(concept.getPropertyValue("ID"), ngs);
				}
				ngs.addElement(nestedGraph);
			}
		}

		// RELATION ELEMENT
		int nb_relation = 0;
		for (Iterator relationIt=element.elementIterator("relation"); relationIt.hasNext(); ) {
			nb_relation++;

			Element elem_rel = (Element)relationIt.next();

			Attribute attr_id = elem_rel.attribute("id");
			if (attr_id == null) throw new Exception("id attribute is required in relation definition");

			Attribute attr_idType = elem_rel.attribute("idType");
			Attribute attr_idLabel = elem_rel.attribute("labelType");

			CGObject relation = new CGObject();

			relation.addProperty(new StringProperty("ID", attr_id.getStringValue(), "Identifier"));

			relation.addProperty(new NatureProperty(3));

			HierarchyProperty hp = (HierarchyProperty)vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
			CGObject rt = null;
			// Same id-then-label resolution as for concepts. An unresolved id or label gives
			// placeholder type 4, while a relation with neither attribute gets type 2.
			if (attr_idType != null) {
				rt = hp.searchById(attr_idType.getStringValue());
				if (rt == null) {
					System.out.println("Untyped relation type id "+attr_idType.getStringValue());
					relation.addProperty(new TypeProperty(4, "type"));
				} else
					relation.addProperty(new TypeProperty(rt, "type"));
			} else if (attr_idLabel != null) {
				rt = hp.searchByLabel(attr_idLabel.getStringValue());
				if (rt == null) {
					System.out.println("unknown relation type label "+attr_idLabel.getStringValue());
					relation.addProperty(new TypeProperty(4, "type"));
				} else
					relation.addProperty(new TypeProperty(rt, "type"));
			} else {
				System.out.println("untyped relation "+attr_id.getStringValue());
				relation.addProperty(new TypeProperty(2, "type"));
			}
			// The displayed text is the type's label, or Untyped relation when the type did not
			// resolve.
			if (rt != null) relation.addProperty(new StringProperty("DISPLAY_TEXT", (String)rt.getPropertyValue("LABEL"), "displayed text"));
			else relation.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped relation", "displayed text"));
			Attribute attr_x = elem_rel.attribute("x");
			Attribute attr_y = elem_rel.attribute("y");
			if (attr_x != null && attr_y != null) relation.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
			relations.put(relation.getPropertyValue("ID"), relation);
		}

		// EDGE ELEMENT
		int nb_edges = 0;
		// Each edge needs cid, rid and label, and both ids must name a concept and a relation of
		// this same graph element; otherwise reading stops with an exception and no graph is
		// returned.
		for (Iterator edgeIt=element.elementIterator("edge"); edgeIt.hasNext(); ) {
			nb_edges++;

			Element element_edge = (Element)edgeIt.next();

			Attribute attr_cid = element_edge.attribute("cid");
			Attribute attr_rid = element_edge.attribute("rid");
			Attribute attr_label = element_edge.attribute("label");
			if (attr_cid == null || attr_rid == null || attr_label == null)
				throw new Exception("'cid','rid' and 'label' attributes are required in edge definition");

			CGObject c1 = (CGObject)concepts.get(attr_cid.getStringValue());
			CGObject r1 = (CGObject)relations.get(attr_rid.getStringValue());
			if (c1 == null || r1 == null) {
				throw new Exception("concept and/or relation identifier unresolved in edge definition");
			}

			// The connection runs from the relation to the concept; the label string is stored
			// unchanged both as NUMORDER and as the displayed text.
			CGObjectConnection cnx = new CGObjectConnection(r1, c1);

			cnx.addProperty(new StringProperty("NUMORDER", attr_label.getStringValue(), "num order"));
			cnx.addProperty(new StringProperty("DISPLAY_TEXT", attr_label.getStringValue(), "displayed text"));
			cnx.addProperty(new NatureProperty(12));
			edges.addElement(cnx);
		}

		// The graph's content lives in one GRAPH_PROPERTY holding the four tables; createGraphSet
		// and createRules read it back under that name.
		cog.addProperty(new SGGraphProperty("GRAPH_PROPERTY", concepts, relations, nestings, edges));

		return cog;
	}

	/**
	 * Builds one rule object per rule element and merges them into a RULE_HIERARCHY added to
	 * graphSet. It relies on createGraphSet having read each rule's hypothesis and conclusion
	 * graphs into GRAPH_HIERARCHY, because it finds them there by id, and on doc still holding the
	 * same document. voc is only checked for null here.
	 */
	public void createRules(CGObject voc, CGObject graphSet) throws Exception {

		if (voc == null) throw new Exception("A vocabulary must previously be loaded");
		if (graphSet == null) throw new Exception("Graphs must previously be loaded");

		HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");

		Element root = doc.getRootElement();

		int nb_rules = 0;

		Vector vprops = new Vector();

		for (Iterator ruleIt=root.elementIterator("rule"); ruleIt.hasNext(); ) {
			nb_rules++;
			Element element = (Element)ruleIt.next();

			CGObject rule = new CGObject();

			Attribute attr_idg = element.attribute("id");
			if (attr_idg == null) throw new Exception("id attribute is required in rule definition");
			rule.addProperty(new StringProperty("ID", attr_idg.getStringValue(), "Identifier"));

			rule.addProperty(new NatureProperty(8));

			Element hypt = element.element("hypt");
			Element conc = element.element("conc");

			if (hypt == null) throw new Exception("hypothesis missing in rule definition");
			if (conc == null) throw new Exception("conclusion missing in rule definition");

			Element ghypt = hypt.element("graph");
			Element gconc = conc.element("graph");
			if (ghypt == null) throw new Exception("graph missing in hypothesis definition");
			if (gconc == null) throw new Exception("graph missing in conclusion definition");

			Attribute attr_idhypt = ghypt.attribute("id");
			Attribute attr_idconc = gconc.attribute("id");

			// The rule's LABEL comes from the hypothesis graph's label attribute, else from the
			// rule id.
			Attribute attr_labelhypt = ghypt.attribute("label");
			if (attr_labelhypt != null) {
				rule.addProperty(new StringProperty("LABEL", attr_labelhypt.getStringValue(), "Label"));
			} else {
				rule.addProperty(new StringProperty("LABEL", attr_idg.getStringValue(), "Label"));
			}
			CGObject graph_hypt = hprop.searchById(attr_idhypt.getStringValue());
			CGObject graph_conc = hprop.searchById(attr_idconc.getStringValue());

			// conPts

			Element conPts = element.element("conPts");

			// Maps conclusion concept id (idC2) to hypothesis concept id (idC1). Example: a couple
			// with idC1=c1 and idC2=c5 stores c5 -> c1, so the loop below can start from
			// conclusion concepts.
			Hashtable idHypByIdConc = new Hashtable();
			for (Iterator couplesIt=conPts.elementIterator("couple"); couplesIt.hasNext(); ) {
				Element coupleElement = (Element)couplesIt.next();
				Attribute attr_idC1 = coupleElement.attribute("idC1");
				Attribute attr_idC2 = coupleElement.attribute("idC2");
				idHypByIdConc.put(attr_idC2.getStringValue(), attr_idC1.getStringValue());
			}

			FrontierConnection pcon = new FrontierConnection();

			// The hypothesis and conclusion contents, and their COREF properties attached by
			// createGraphSet, are fused pairwise; the fused graph becomes the rule's content.
			SGGraphProperty hypothesis_prop = (SGGraphProperty)graph_hypt.getProperty("GRAPH_PROPERTY");
			SGGraphProperty conclusion_prop = (SGGraphProperty)graph_conc.getProperty("GRAPH_PROPERTY");
			SGGraphProperty bicolor_prop = hypothesis_prop.fusion(conclusion_prop);
			CorefProperty coref_hprop = (CorefProperty)graph_hypt.getProperty("COREF");
			CorefProperty coref_cprop = (CorefProperty)graph_conc.getProperty("COREF");
			CorefProperty bicolor_coref_prop = coref_hprop.fusion(coref_cprop);
			FrontierProperty bicolor_frontier_prop = new FrontierProperty("FRONTIER");

			Vector edges = new Vector();

			// For each conclusion concept named in a couple whose hypothesis concept exists, a
			// frontier connection from the hypothesis concept to the conclusion concept is
			// created; couples naming unknown concepts are skipped without error.
			for (Iterator it = conclusion_prop.getConceptIterator(); it.hasNext();) {
				CGObject concept = (CGObject)it.next();
				String id_concept = (String)concept.getPropertyValue("ID");
				String id_conceptHyp = (String)idHypByIdConc.get(id_concept);
				BooleanProperty conc_prop = new BooleanProperty("CONCLUSION", true, null); 
				if (id_conceptHyp != null) {
					CGObject conceptFromHyp = hypothesis_prop.searchConceptById(id_conceptHyp);
					if (conceptFromHyp != null) {
						CGObjectConnection cnx = pcon.createCGObjectConnection(conceptFromHyp, concept);
						edges.add(cnx);
					}
				}
			}
			// The frontier property gets an empty vertex table and these connections and is run
			// before the fused graph is run; then all three properties are attached to the rule.
			bicolor_frontier_prop.update(new Hashtable(), edges);
			bicolor_frontier_prop.run();
			bicolor_prop.run();
			rule.addProperty(bicolor_prop);
			rule.addProperty(bicolor_coref_prop);
			rule.addProperty(bicolor_frontier_prop);

			// Both rule graphs' branches are detached from the graph hierarchy into separate
			// hierarchies; the hypothesis branch becomes the rule's own hierarchy.
			HierarchyProperty hprop_rule = hprop.detachBranch(graph_hypt, "TMP");
			HierarchyProperty hprop_conc = hprop.detachBranch(graph_conc, "TMP");

			// Every concept, nested graph and relation in the conclusion branch, including graphs
			// nested below it, is flagged CONCLUSION, which marks it as conclusion content inside
			// the fused rule.
			for (Iterator hypt_iterator = hprop_conc.getDepthFirstIterator(); hypt_iterator.hasNext();) {
				CGObject agraph = (CGObject)hypt_iterator.next();
				SGGraphProperty gprop = (SGGraphProperty)agraph.getProperty("GRAPH_PROPERTY");
				for (Iterator c_iterator = gprop.getConceptIterator(); c_iterator.hasNext();) {
					CGObject c = (CGObject)c_iterator.next();
					c.addProperty(new BooleanProperty("CONCLUSION", true, null));
					for (Iterator n_iterator = gprop.getNestedGraphIterator(c); n_iterator.hasNext();) {
						CGObject n = (CGObject)n_iterator.next();
						n.addProperty(new BooleanProperty("CONCLUSION", true, null));
					}
				}
				for (Iterator r_iterator = gprop.getRelationIterator(); r_iterator.hasNext();) {
					CGObject r = (CGObject)r_iterator.next();
					r.addProperty(new BooleanProperty("CONCLUSION", true, null));
				}
			}

			// The rule object takes the hypothesis graph's place as a vertex of the detached
			// branch, and the graph hierarchy is rerun after losing both branches.
			hprop_rule.changeVertex(rule, graph_hypt);
			hprop.run();
			for (Enumeration e = hprop.getRoots().elements(); e.hasMoreElements();) {
				CGObject object = (CGObject)e.nextElement();
			}
			vprops.addElement(hprop_rule);
		}
		// Starts from an empty hierarchy and fuses in each rule's branch in document order; with
		// no rule elements, an empty RULE_HIERARCHY is still run and added.
		HierarchyProperty rule_hprop = new HierarchyProperty("RULE_HIERARCHY", new Hashtable(), new Vector());
		for (int i=0; i<vprops.size(); i++) {
			rule_hprop = rule_hprop.fusion((HierarchyProperty)vprops.elementAt(i));
		}
		rule_hprop.run();
		graphSet.addProperty(rule_hprop);
	}

	/**
	 * Reads every top-level graph and both graphs of every rule into one id-keyed table in
	 * document order, gives each nesting object the content of the graph it names, and builds
	 * GRAPH_HIERARCHY from the nesting links. A later graph whose id is already used replaces the
	 * earlier one in the table.
	 */
	public CGObject createGraphSet(CGObject voc) throws Exception {

		if (voc == null) throw new Exception("A vocabulary must be previously loaded");

		Element root = doc.getRootElement();

		int nb_graph = 0;

		LinkedHashMap h_graphs = new LinkedHashMap();
		// Shared by all readGraph calls, so coreference classes from every graph, rule graphs
		// included, end up in one table keyed by graph id.
		Hashtable corefClass = new Hashtable();

		for (Iterator graphIt=root.elementIterator("graph"); graphIt.hasNext(); ) {
			nb_graph++;
			Element element = (Element)graphIt.next();
			CGObject graph = readGraph(element, voc, corefClass);
			h_graphs.put(graph.getPropertyValue("ID"), graph);
		}

		// Rule graphs are read here rather than in createRules, so they are already in the
		// hierarchy that createRules searches.
		for (Iterator ruleIt=root.elementIterator("rule"); ruleIt.hasNext(); ) {
			Element element = (Element)ruleIt.next();

			Element hypt = element.element("hypt");
			Element conc = element.element("conc");

			if (hypt == null) throw new Exception("hypothesis missing in rule definition");
			if (conc == null) throw new Exception("conclusion missing in rule definition");

			Element ghypt = hypt.element("graph");
			Element gconc = conc.element("graph");
			if (ghypt == null) throw new Exception("graph missing in hypothesis definition");
			if (gconc == null) throw new Exception("graph missing in conclusion definition");

			CGObject graph_hypt = readGraph(ghypt, voc, corefClass);
			h_graphs.put(graph_hypt.getPropertyValue("ID"), graph_hypt);

			CGObject graph_conc = readGraph(gconc, voc, corefClass);
			h_graphs.put(graph_conc.getPropertyValue("ID"), graph_conc);
		}

		Vector edges = new Vector();

		// Each nesting must name a graph already in the table, else an exception is raised. The
		// nesting object then replaces that graph under the same id, receiving its GRAPH_PROPERTY
		// and LABEL, and an edge from the containing graph to the nesting object records the link.
		for (Iterator graphValuesIt = h_graphs.values().iterator(); graphValuesIt.hasNext();) {
			CGObject graph = (CGObject) graphValuesIt.next();
			SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
			for (Iterator it = gprop.getConceptIterator(); it.hasNext();) {
				CGObject concept = (CGObject)it.next();
				for (Iterator ngIterator = gprop.getNestedGraphIterator(concept); ngIterator.hasNext();) {
					CGObject nestedGraph = (CGObject)ngIterator.next();
					CGObject graph2 = (CGObject)h_graphs.get(nestedGraph.getPropertyValue("ID"));
					if (graph2 == null) throw new Exception("Nested graph refers to an unregistered graph ID: "+nestedGraph.getPropertyValue("ID"));
					// Replacing the value of an existing key is not a structural change to the
					// LinkedHashMap, so the iteration goes on. If that key comes after the current
					// graph, the nesting object is visited in the graph's place, and its own
					// nestings are linked as well.
					h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);
					nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
					nestedGraph.addProperty(graph2.getProperty("LABEL"));
					CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
					edges.addElement(cnx);
				}
			}
		}

		CGObject graphSet = new CGObject();
		
		graphSet.addProperty(new NatureProperty(10));
		
		// The hierarchy's vertices are the table values and its edges the nesting links, so a
		// top-level graph that nests G2 becomes the parent of G2's nesting object.
		HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges);
		graphSet.addProperty(hprop);
		hprop.run();

		// When the hierarchy reports itself unavailable after running, the set is returned without
		// any COREF properties.
		if (!hprop.available()) return graphSet;

		Vector roots = hprop.getRoots();
		// Each root graph gets one COREF property that merges its own coreference classes with
		// those of every graph below it. Example: root G1 with {c1: k} nesting G2 with {c3: k}
		// gives G1 the COREF {c1: k, c3: k}. If two of those graphs use the same concept id,
		// putAll keeps whichever table is merged last, in hashtable key order.
		for (int i=0 ; i<roots.size() ; i++) {
			CGObject graph = (CGObject)roots.elementAt(i);
			String graph_root_id = (String)graph.getPropertyValue("ID");
			Hashtable corefClassG = new Hashtable();
			
			// gather the coreference classes of the root graph and of all graphs below it
			for (Enumeration e=corefClass.keys(); e.hasMoreElements();) {
				String gid = (String)e.nextElement();
				Hashtable h = (Hashtable)corefClass.get(gid);
				if (h != null && (gid.equals(graph_root_id) || hprop.isKindOf(gid, graph_root_id))) corefClassG.putAll(h); 
			}
			CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
			graph.addProperty(corefProp);
		}
		return graphSet;
	}
	
	/**
	 * Builds the vocabulary from the support element: concept, relation and nesting type
	 * hierarchies plus markers. Each type is indexed by id and by label as it is read, so order
	 * elements, signatures and markers can refer to either. Returns null when the document has no
	 * support element, so callers must handle a document that holds only graphs.
	 */
	public CGObject createVocabulary() throws Exception {

			if (doc == null) throw new Exception("A document must be previously loaded");

			Element root = doc.getRootElement();
			root = root.element("support");

			if (root == null) return null;

			String support_name = root.attributeValue("name");
			// An absent or blank name gives the name vocabulary.
			if (support_name == null || support_name.trim().length() == 0) support_name = "vocabulary";

			Element conceptTypeHierarchy = root.element("conceptTypes");
			if (conceptTypeHierarchy == null) throw new Exception("The vocabulary doesn't contain 'conceptTypes' section");

			Element relationTypeHierarchy = root.element("relationTypes");
			if (relationTypeHierarchy == null) throw new Exception("The vocabulary doesn't contain 'relationTypes' section");
			
			Element nestedGraphTypeHierarchy = root.element("nestingTypes");

			Element markersElement = root.element("conformity");

			LinkedHashMap ctypes_by_id = new LinkedHashMap(),
			              rtypes_by_id = new LinkedHashMap(), ntypes_by_id = new LinkedHashMap();

			Hashtable ctypes_by_label = new Hashtable(), rtypes_by_label = new Hashtable(), ntypes_by_label = new Hashtable();

			// concept types
			int nb_ct = 0;
			// Each ctype needs id and label attributes; both are indexed, and the by-id map keeps
			// document order for the hierarchy.
			for (Iterator conceptTypeIt=conceptTypeHierarchy.elementIterator("ctype"); conceptTypeIt.hasNext(); ) {
				nb_ct++;

				Element element = (Element)conceptTypeIt.next();

				CGObject cog = new CGObject();

				cog.addProperty(new NatureProperty(2));

				cog.addProperty(new StringProperty("LABEL", element.attribute("label").getStringValue(), "Label"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label").getStringValue(), null));
				cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(), "Identifier"));
				ctypes_by_id.put(element.attribute("id").getStringValue(), cog);
				ctypes_by_label.put(element.attribute("label").getStringValue(), cog);

				Attribute attr_x = element.attribute("x");
				Attribute attr_y = element.attribute("y");
				if (attr_x != null && attr_y != null) cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
			}
			// Duplicates are detected by count. Example: three ctypes with ids a, b, a leave two
			// map entries, 2 differs from 3, and loading stops.
			if (nb_ct != ctypes_by_id.size()) throw new Exception("Vocabulary contains duplicated concept type id");
			if (nb_ct != ctypes_by_label.size()) throw new Exception("Vocabulary contains duplicated concept type label");

			// concept type order
			Vector ctypes_order = new Vector();

			// Each order element names two types by id or by label, the id taking priority when
			// both are given; the connection goes from the second type to the first, and an
			// unknown name aborts loading.
			for (Iterator ctypeOrderIt=conceptTypeHierarchy.elementIterator("order"); ctypeOrderIt.hasNext(); ) {
				nb_ct++;

				Element element = (Element)ctypeOrderIt.next();

				Attribute attr_id1 = element.attribute("id1");
				Attribute attr_label1 = element.attribute("label1");
				if (attr_id1 == null && attr_label1 == null) throw new Exception("'id1' and/or 'label1' attribute missing in concept type order definition");

				Attribute attr_id2 = element.attribute("id2");
				Attribute attr_label2 = element.attribute("label2");
				if (attr_id2 == null && attr_label2 == null) throw new Exception("'id2' and/or 'label2' attribute missing in concept type order definition");

				CGObject cog1 = null;
				if (attr_id1 != null) {
					cog1 = (CGObject)ctypes_by_id.get(attr_id1.getStringValue());
					if (cog1 == null) throw new Exception("Concept type order contains undefined concept type id "+attr_id1.getStringValue());
				} else {
					cog1 = (CGObject)ctypes_by_label.get(attr_label1.getStringValue());
					if (cog1 == null) throw new Exception("Concept type order contains undefined concept type label "+attr_label1.getStringValue());
				}

				CGObject cog2 = null;
				if (attr_id2 != null) {
					cog2 = (CGObject)ctypes_by_id.get(attr_id2.getStringValue());
					if (cog2 == null) throw new Exception("Concept type order contains undefined concept type id "+attr_id2.getStringValue());
				} else {
					cog2 = (CGObject)ctypes_by_label.get(attr_label2.getStringValue());
					if (cog2 == null) throw new Exception("Concept type order contains undefined concept type label "+attr_label2.getStringValue());
				}

				CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
				cnx.addProperty(new NatureProperty(11));
				ctypes_order.addElement(cnx);
			}

			// relation types
			int nb_rt = 0;
			for (Iterator relationTypeIt=relationTypeHierarchy.elementIterator("rtype"); relationTypeIt.hasNext(); ) {
				nb_rt++;

				Element element = (Element)relationTypeIt.next();

				CGObject cog = new CGObject();

				cog.addProperty(new NatureProperty(4));

				cog.addProperty(new StringProperty("LABEL", element.attribute("label").getStringValue(), "Label"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label").getStringValue(), null));
				cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(), "Identifier"));
				Attribute attr_signature = element.attribute("idSignature");
				// idSignature is required. Its whitespace-separated ids must each name a concept
				// type read above; for example, idSignature "c1 c2" gives a two-entry signature in
				// that order.
				if (attr_signature == null) throw new Exception("Signature is required in relation type definition");
				String idSignature = element.attribute("idSignature").getStringValue();
				Vector signature = new Vector();
				if (idSignature != null) {
					for (StringTokenizer st = new StringTokenizer(idSignature); st.hasMoreTokens();) {
						String id = st.nextToken();
						CGObject ctype = (CGObject)ctypes_by_id.get(id);
						if (ctype == null) throw new Exception("Signature contain unreferenced concept type id "+id);
						signature.addElement(ctype);
					}
				}
				else {
					String labelSignature = element.attribute("labelSignature").getStringValue();
					for (StringTokenizer st = new StringTokenizer(labelSignature);st.hasMoreTokens();) {
						String label = st.nextToken();
						CGObject ctype = (CGObject)ctypes_by_label.get(label);
						if (ctype == null) throw new Exception("Signature contain unreferenced concept type label "+label);
						signature.addElement(ctype);
					}
				}

				// A blank idSignature yields no tokens and is rejected here.
				if (signature.size() == 0) throw new Exception("No signature defined for relation type");

				cog.addProperty(new SignatureProperty(signature));

				Attribute attr_x = element.attribute("x");
				Attribute attr_y = element.attribute("y");
				if (attr_x != null && attr_y != null) cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
				rtypes_by_id.put(element.attribute("id").getStringValue(), cog);
				rtypes_by_label.put(element.attribute("label").getStringValue(), cog);
			}
			// Only ids are checked for duplicates; a repeated label just replaces the earlier
			// entry in the label table.
			if (nb_rt != rtypes_by_id.size()) throw new Exception("Vocabulary contain duplicated relation type id");

			// relation type order
			Vector rtypes_order = new Vector();

			for (Iterator relationOrderIt=relationTypeHierarchy.elementIterator("order"); relationOrderIt.hasNext(); ) {
				nb_rt++;

				Element element = (Element)relationOrderIt.next();

				Attribute attr_id1 = element.attribute("id1");
				Attribute attr_label1 = element.attribute("label1");
				if (attr_id1 == null && attr_label1 == null) throw new Exception("'id1' and/or 'label1' attribute missing in relation type order definition");

				Attribute attr_id2 = element.attribute("id2");
				Attribute attr_label2 = element.attribute("label2");
				if (attr_id2 == null && attr_label2 == null) throw new Exception("'id2' and/or 'label2' attribute missing in relation type order definition");

				CGObject cog1 = null;
				if (attr_id1 != null) {
					cog1 = (CGObject)rtypes_by_id.get(attr_id1.getStringValue());
					if (cog1 == null) throw new Exception("Relation type order contain undefined relation type id "+attr_id1.getStringValue());
				} else {
					cog1 = (CGObject)rtypes_by_label.get(attr_label1.getStringValue());
					if (cog1 == null) throw new Exception("Relation type order contain undefined relation type label "+attr_label1.getStringValue());
				}

				CGObject cog2 = null;
				if (attr_id2 != null) {
					cog2 = (CGObject)rtypes_by_id.get(attr_id2.getStringValue());
					if (cog2 == null) throw new Exception("Relation type order contain undefined relation type id "+attr_id2.getStringValue());
				} else {
					cog2 = (CGObject)rtypes_by_label.get(attr_label2.getStringValue());
					if (cog2 == null) throw new Exception("Relation type order contain undefined relation type label "+attr_label2.getStringValue());
				}

				CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
				cnx.addProperty(new NatureProperty(11));
				rtypes_order.addElement(cnx);
			}
			
			// nested graph types
			
			int nb_nt = 0;
			// The nestingTypes section is optional; without it the loop is skipped and the default
			// type below is created.
			if (nestedGraphTypeHierarchy != null)
				for (Iterator nestingTypeIt=nestedGraphTypeHierarchy.elementIterator("ntype"); nestingTypeIt.hasNext(); ) {
					nb_nt++;

					Element element = (Element)nestingTypeIt.next();

					CGObject cog = new CGObject();

					cog.addProperty(new NatureProperty(6));

					cog.addProperty(new StringProperty("LABEL", element.attribute("label").getStringValue(), "Label"));
					cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label").getStringValue(), null));
					cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(), "Identifier"));
					
					Attribute attr_x = element.attribute("x");
					Attribute attr_y = element.attribute("y");
					if (attr_x != null && attr_y != null) cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
					ntypes_by_id.put(element.attribute("id").getStringValue(), cog);
					ntypes_by_label.put(element.attribute("label").getStringValue(), cog);
				}
			if (nb_nt != ntypes_by_id.size()) throw new Exception("Vocabulary contain duplicated nesting type id");
			// default nesting type when the vocabulary defines none
			if (nb_nt == 0) {
				// The default type is indexed by id and by label like a declared one, so graphs
				// and order elements can name _nt0 or Nested graph.
				CGObject cog = new CGObject();
				cog.addProperty(new NatureProperty(6));
				cog.addProperty(new StringProperty("LABEL", "Nested graph", "Label"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", "Nested graph", null));
				cog.addProperty(new StringProperty("ID", "_nt0", "Identifier"));
				ntypes_by_id.put("_nt0", cog);
				ntypes_by_label.put("Nested graph", cog);
			}


			// nesting type order
			Vector ntypes_order = new Vector();
			// Nesting order elements follow the same id-or-label rules as concept and relation
			// orders.
			if (nestedGraphTypeHierarchy != null)
			for (Iterator nestingOrderIt=nestedGraphTypeHierarchy.elementIterator("order"); nestingOrderIt.hasNext(); ) {
				nb_nt++;

				Element element = (Element)nestingOrderIt.next();

				Attribute attr_id1 = element.attribute("id1");
				Attribute attr_label1 = element.attribute("label1");
				if (attr_id1 == null && attr_label1 == null) throw new Exception("'id1' and/or 'label1' attribute missing in nesting type order definition");

				Attribute attr_id2 = element.attribute("id2");
				Attribute attr_label2 = element.attribute("label2");
				if (attr_id2 == null && attr_label2 == null) throw new Exception("'id2' and/or 'label2' attribute missing in nesting type order definition");

				CGObject cog1 = null;
				if (attr_id1 != null) {
					cog1 = (CGObject)ntypes_by_id.get(attr_id1.getStringValue());
					if (cog1 == null) throw new Exception("Nesting type order contain undefined nesting type id "+attr_id1.getStringValue());
				} else {
					cog1 = (CGObject)ntypes_by_label.get(attr_label1.getStringValue());
					if (cog1 == null) throw new Exception("Nesting type order contain undefined nesting type label "+attr_label1.getStringValue());
				}

				CGObject cog2 = null;
				if (attr_id2 != null) {
					cog2 = (CGObject)ntypes_by_id.get(attr_id2.getStringValue());
					if (cog2 == null) throw new Exception("Nesting type order contain undefined nesting type id "+attr_id2.getStringValue());
				} else {
					cog2 = (CGObject)ntypes_by_label.get(attr_label2.getStringValue());
					if (cog2 == null) throw new Exception("Nesting type order contain undefined nesting type label "+attr_label2.getStringValue());
				}

				CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
				cnx.addProperty(new NatureProperty(11));
				ntypes_order.addElement(cnx);
			}

			// markers
			LinkedHashMap markers_by_id = new LinkedHashMap();
			Hashtable markers_by_label = new Hashtable();
			int nb_markers = 0;
			// Markers are optional. Each needs a label but may lack an id, and a marker without id
			// can only be found through the label table.
			if (markersElement != null)
				for (Iterator markerIt=markersElement.elementIterator("marker"); markerIt.hasNext(); ) {
					nb_markers++;

					Element element = (Element)markerIt.next();

					CGObject marker = new CGObject();
					
					Attribute attr_id = element.attribute("id");
					if (attr_id != null)
						marker.addProperty(new StringProperty("ID", attr_id.getStringValue(), "Identifier"));
					
					Attribute attr_label = element.attribute("label");
					if (attr_label == null) throw new Exception("label attribute is required in marker definition");
					marker.addProperty(new StringProperty("LABEL", attr_label.getStringValue(), "displayed text"));

					marker.addProperty(new NatureProperty(17));

					Attribute attr_idType = element.attribute("idType");
					Attribute attr_idLabel = element.attribute("labelType");

					boolean done = false; 
					// The marker type tries idType, then labelType, against the concept types; if
					// neither resolves, the marker gets no type property and no error is raised.
					if (attr_idType != null) {
						CGObject ct = (CGObject)ctypes_by_id.get(attr_idType.getStringValue());
						if (ct != null) {
	                		marker.addProperty(new TypeProperty(ct, "type"));
	                		done = true;
						}
					}
					
					if (done == false && attr_idLabel != null) {
						CGObject ct = (CGObject)ctypes_by_label.get(attr_idLabel.getStringValue());
						if (ct != null) {
	                		marker.addProperty(new TypeProperty(ct, "type"));
	                		done = true;
						}
					}

					if (attr_id != null) markers_by_id.put(element.attribute("id").getStringValue(), marker); 
					markers_by_label.put(element.attribute("label").getStringValue(), marker);
				}
			
			// vocabulary creation
			CGObject vocabulary = new CGObject();
			vocabulary.addProperty(new StringProperty("name", support_name, "vocabulary name"));
			vocabulary.addProperty(new NatureProperty(9));
			vocabulary.addProperty(new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", ctypes_by_id, ctypes_order));
			vocabulary.addProperty(new HierarchyProperty("RELATION_TYPE_HIERARCHY", rtypes_by_id, rtypes_order));
			vocabulary.addProperty(new HierarchyProperty("NESTING_TYPE_HIERARCHY", ntypes_by_id, ntypes_order));
			vocabulary.addProperty(new MarkerProperty("MARKERS", markers_by_id, markers_by_label));
			return vocabulary;
	}	
	/**
	 * Retourne le document actuellement charge
	 */
	public Document getDocument() {
		// After an OWL load this is the transformed document, not the parsed source.
		return doc;
	}
}
