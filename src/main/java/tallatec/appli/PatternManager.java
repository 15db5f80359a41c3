/*
 * Keeps one registry, shared by the whole process, that maps a pattern reference id to the ids of
 * pattern graphs, and creates, finds and removes those graphs in a project's pattern graph
 * hierarchy. createPattern builds a graph carrying its reference id in a "pattern" property, adds
 * it as a root of the hierarchy and then records it through addPattern. deletePattern undoes both
 * steps, finding the registry entry through that same property. getPatterns and getPatternsList
 * read the registry, resolving ids against the hierarchies of the ProjectEnvironment passed in.
 * The map is static, but the graphs live in whichever environment is given, so each call must
 * receive the environment whose hierarchy holds them.
 */
package tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class PatternManager
{
	//patterns for a pattern reference object
	public static HashMap<String,Vector<String>> patterns = new HashMap<String,Vector<String>>();
	
	
	/**
	 * For each registered reference id, builds a TypeProperty from the nesting type hierarchy
	 * entry with that id and keeps its patterns when isKindOf(type, patternType) holds; result
	 * order follows HashMap key order.
	 */
	public static Vector<String> getPatterns(ProjectEnvironment pEnv, TypeProperty type) {
		HierarchyProperty h = pEnv.getNestingTypeHierarchy();
		Vector<String> results = new Vector<String>();
		for (String key : patterns.keySet()) {
			TypeProperty patternType =  new TypeProperty(h.searchById(key));
			if (h.isKindOf(type, patternType))
			results.addAll(patterns.get(key));
		}
		return results;
	}
	
	/**
	 * A reference id seen for the first time gets an empty list; ids are appended without a
	 * duplicate check.
	 */
	public static void addPattern(String refId, String patternId) {
		if (!patterns.containsKey(refId)) {
			patterns.put(refId, new Vector<String>());
		}
		Vector<String> pat = patterns.get(refId);
		pat.add(patternId);
		patterns.put(refId, pat);
	}
	
	public static CGObject getPattern(ProjectEnvironment pEnv, String patternId) {
		HierarchyProperty hp = pEnv.getPatternGraphHierarchy();
		return hp.getVertice(patternId);
	}
	
	/**
	 * Flattens every list in the registry and keeps only the ids that still resolve to a vertex in
	 * pEnv's pattern graph hierarchy.
	 */
	public static Vector<CGObject> getPatternsList(ProjectEnvironment pEnv) {
		Vector<CGObject> list = new Vector<CGObject>();
		Collection<Vector<String>> p = patterns.values();
		for (Vector<String> v : p) {
			for (String id : v) {
				CGObject pattern = getPattern(pEnv, id);
				if (pattern != null)
					list.add(pattern);
			}
		}
		return list;
	}
	
	public static CGObject createPattern(ProjectEnvironment pEnv, CGObject type, String set)
    {
       // The VMID string serves as the graph ID and display text, and with the "pattern_" prefix
       // as its label.
       String new_graph_id = new java.rmi.dgc.VMID().toString();
       
       // A null or empty set name becomes "default_set".
       if ((set == null) || (set.length() < 1)) {
           set = "default_set";
       }
       
       String name = "pattern_" + new_graph_id;
       
       // create the new graph
       CGObject new_graph = new CGObject();
       new_graph.addProperty(new StringProperty("ID",new_graph_id,"Identifier"));
       new_graph.addProperty(new NatureProperty(7));
       new_graph.addProperty(new StringProperty("graph_type", "pattern", "nature of the graph"));
       new_graph.addProperty(new StringProperty("set", set, "graph family"));
       new_graph.addProperty(new StringProperty("DISPLAY_TEXT",new_graph_id,"displayed text"));
       new_graph.addProperty(new StringProperty("LABEL",name,"graph label"));
       new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
       new_graph.addProperty(new CorefProperty("COREF"));
       
       /*
        * patterns property
        */
       String patternRefId = type.getId();
       // deletePattern reads this property back to find which registry list holds the graph id.
       new_graph.addProperty(new StringProperty("pattern", patternRefId, "Pattern reference"));        

       SGGraphProperty gp = (SGGraphProperty)new_graph.getProperty("GRAPH_PROPERTY");
               
       HierarchyProperty hp = pEnv.getPatternGraphHierarchy();
       // add the graph to the graphs hierarchy
       hp.addRoot(new_graph);

       
       // The graph is attached to the hierarchy before being registered, so getPatternsList can
       // resolve the new id at once.
       addPattern(patternRefId, new_graph_id);
       return new_graph;
    }

	public static void deletePattern(ProjectEnvironment pEnv, String id)
	{
		// The pattern must be found in pEnv's pattern graph hierarchy, since its "pattern"
		// property supplies the registry key.
		CGObject pattern = getPattern(pEnv, id);
		String typeId = (String) pattern.getPropertyValue("pattern");
		Vector<String> patternsForType = patterns.get(typeId);
		patternsForType.remove(id);
		patterns.put(typeId, patternsForType);
		
		// This local variable shadows the static map, so from here on "patterns" names the
		// hierarchy, not the registry.
		HierarchyProperty patterns = pEnv.getPatternGraphHierarchy();
		 // patterns graph
		if (patterns.searchById(id) != null)
            patterns.detachBranch(pattern,"");
		
	}
	
}
