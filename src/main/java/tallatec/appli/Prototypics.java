package tallatec.appli;

import fr.prineno.rcr.tallatec.editor.factory.ConceptFactory;
import fr.prineno.rcr.tallatec.editor.factory.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.editor.factory.RelationFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class for manipulating Prototypic
 */
public class Prototypics {
	
    /**
     * Maps a concept type id to the ids of its prototypics. This is static, so one map is shared
     * by every project in the running application. Adding the same id twice keeps both copies.
     */
    public static HashMap<String,Vector<String>> prototypicsByConcept = new HashMap<String,Vector<String>>();

    /**
     * Maps a relation type id to the ids of its prototypics. It follows the same rules as
     * prototypicsByConcept.
     */
    public static HashMap<String,Vector<String>> prototypicsByRelation = new HashMap<String,Vector<String>>();
    
    /**
     * Add a Prototypic of a concept type.
     * @param refId The concept Type.
     * @param protoId The Prototypic to add to this Concept type.
     */
    public static void addPrototypicsConcept(String refId, String protoId){
    	// Creates the list on first use, so every key present in the map has a non-null Vector.
    	if( !Prototypics.prototypicsByConcept.containsKey(refId) ){
    		Prototypics.prototypicsByConcept.put(refId, new Vector<String>());
    	}
    	Vector<String> pr = Prototypics.prototypicsByConcept.get(refId);
    	pr.add(protoId);
    	Prototypics.prototypicsByConcept.put(refId, pr);
    }

    /**
     * Add a prototypic of a relation type.
     * @param refId The relation type.
     * @param protoId The prototypic to add to this type.
     */
    public static void addPrototypicsRelation(String refId, String protoId){
    	// Creates the list on first use, so every key present in the map has a non-null Vector.
    	if( !Prototypics.prototypicsByRelation.containsKey(refId) ){
    		Prototypics.prototypicsByRelation.put(refId, new Vector<String>());
    	}
    	Vector<String> pr = Prototypics.prototypicsByRelation.get(refId);
    	pr.add(protoId);
    	Prototypics.prototypicsByRelation.put(refId, pr);
    }
    
    /**
     * Retrieve Prototypic by its Id
     * @param pEnv The ProjectEnvironment of this project.
     * @param protoId The Prototypic id.
     */
    public static CGObject getPrototypic(ProjectEnvironment pEnv, String protoId){
		// Returns whatever the prototypic hierarchy finds for this id, which may be null for an
		// unknown id.
		HierarchyProperty hp= (HierarchyProperty) pEnv.getProtoGraphHierarchy();
		return hp.getVertice(protoId);    	
    }
    
    /**
     *Retrieve prototypic of a given relation type.
     *Note that if the type is a sub type of another defined info, related prototypic will be included.
     *@param pEnv The ProjectEnvironment object of this project.
     *@param type the TypeProperty of the Relationtype to find prototypic.
     *@return A vector containing all prototypic id linked with this type.
     */
    public static Vector<String> getPrototypicsForRelation(ProjectEnvironment pEnv, TypeProperty type) {
    	return getPrototypicsForHierarchy((pEnv.getRelationTypeHierarchy()), Prototypics.prototypicsByRelation, type);
    }

    /**
     *Retrieve prototypic of a given concept type.
     *Note that if the type is a sub type of another defined info, related prototypic will be included.
     *@param pEnv The ProjectEnvironment object of this project.
     *@param type the TypeProperty of the concept type to find prototypic.
     *@return A vector containing all prototypic id linked with this type.
     */
    public static Vector<String> getPrototypicsForConcept(ProjectEnvironment pEnv, TypeProperty type) {
    	return getPrototypicsForHierarchy((pEnv.getConceptTypeHierarchy()), Prototypics.prototypicsByConcept, type);
    }
    
    /**
     * Get prototypics of a type from a list of prototypics
     * @param h : The hierarchy containing concept/relations types related to prototypics.
     * @param m : The HashMap containing a list of prototypics for each type of concept/relation.
     * @param type : The TypeProperty of the conceptype to find prototypic.
     * @return A vector containing all prototypic ids related to this type.
     */
    private static Vector<String> getPrototypicsForHierarchy(HierarchyProperty h, Map<String,Vector<String>> m, TypeProperty type){
    	// Order follows the map's key iteration, so the result is not sorted. A prototypic
    	// registered twice appears twice.
    	Vector<String> results= new Vector<String>();
		for ( String key : m.keySet() ){
			TypeProperty protoType = new TypeProperty(h.searchById( key ));
    		// Keeps the prototypics of every registered type that the given type is a kind of, so
    		// a subtype also gets the prototypics of its ancestors.
    		if ( h.isKindOf(type, protoType) ){
				results.addAll(m.get(key));
    		}
		}
		return results;
    }
    
    /**
     * Retrieve Prototypics concepts frame on whole project.
     * @param pEnv The ProjectEnvironment object of this current project.
     * @return ArrayList<CGObject> containing all prototypic concepts.
     */
    public static ArrayList<CGObject> getConceptProtoList(ProjectEnvironment pEnv){
    	ArrayList<CGObject> results = new ArrayList<CGObject>();
    	// Covers concept prototypics only. Ids that are no longer in the prototypic hierarchy are
    	// skipped.
    	for (Vector<String> list : prototypicsByConcept.values()){
    		for (String id : list){
    			CGObject proto = getPrototypic(pEnv, id);
    			if (proto != null){
    				results.add(proto);
    			}
    		}
    	}
    	
    	return results;
    }
    
    /**
     * Get a set of all Prototypics Sets.
     * @param pEnv The ProjectEnvironment object of this current project.
     * @return A set of String containing Prototypics Sets.
     */
    public static Set<String> getConceptProtoSets(ProjectEnvironment pEnv){
    	ArrayList<CGObject> liste= getConceptProtoList(pEnv);
    	// The TreeSet sorts the set names and keeps each one once. For example, "a", "b", "a"
    	// gives [a, b].
    	TreeSet<String> sets = new TreeSet<String>();
    	for (CGObject proto :  liste ){
    		sets.add( (String) proto.getPropertyValue("set"));	
    	}
    	return sets;
    }
    
    /**
     * Delete a Prototypics with its id.
     * This function also delete it from HashMap 
     * @param pEnv The ProjectEnvironment object of this current project.
     * @param id The id of prototypic to delete.
     */
    public static void deleteProto( ProjectEnvironment pEnv, String id ){
    	// Removes the id from every type's list in both maps. Vector.remove drops only the first
    	// occurrence per list. A type whose list becomes empty stays as a key.
    	for (String conceptId : prototypicsByConcept.keySet()){
    		Vector<String> listOfConcepts = prototypicsByConcept.get(conceptId);
			if ( listOfConcepts.remove(id) ){ // if object is found and removed from vector, then update the HashMap
				prototypicsByConcept.put(conceptId, listOfConcepts);
			}
    	}

    	for (String conceptId : prototypicsByRelation.keySet()){
    		Vector<String> listOfConcepts = prototypicsByRelation.get(conceptId);
			if ( listOfConcepts.remove(id) ){ // if object is found and removed from vector, then update the HashMap
				prototypicsByRelation.put(conceptId, listOfConcepts);
			}
    	}
		HierarchyProperty protos= (HierarchyProperty) pEnv.getProtoGraphHierarchy();
		// Detaches the graph only when the hierarchy still holds it, so deleting an id twice is
		// harmless.
		if( protos.searchById(id) != null){
			protos.detachBranch( getPrototypic(pEnv, id) , "" );
		}    			
    }
    
    /**
     * Check if a prototypic points with a Concept.
     * @param pEnv The ProjectEnvironment object of this current project.
     * @param protoId The Prototypic id to test.
     * @return TRUE if the prototypic point with a concept, else FALSE.
     */
    public static boolean isConceptProto(ProjectEnvironment pEnv, String protoId){
    	   HierarchyProperty hprop= (HierarchyProperty) pEnv.getConceptTypeHierarchy();
    		  CGObject proto = Prototypics.getPrototypic(pEnv, protoId);
    		  // A prototypic counts as a concept one exactly when its "pointerType" id is found in
    		  // the concept type hierarchy. Otherwise the result is false.
    		  if ( proto != null && hprop.searchById((String) proto.getPropertyValue("pointerType")) != null)
    		    	return true;       	
    	return false;
    }
    
    /**
     * Gets the HierarchyProperty for a given Prototypic
     * @param pEnv The ProjectEnvironment object of this current project.
     * @param protoId The Prototypic id to search for.
     * @return HierarchyProperty object for protoId
     */
    public static HierarchyProperty getHierarchyForPointer(ProjectEnvironment pEnv, String protoId){
		HierarchyProperty ctprop = (HierarchyProperty) pEnv.getConceptTypeHierarchy();
		HierarchyProperty rtprop = (HierarchyProperty) pEnv.getRelationTypeHierarchy();
		// Any prototypic that is not a concept prototypic is treated as a relation one.
		if(isConceptProto( pEnv, protoId )){
			return ctprop;
		}
		return rtprop;
    }
    
    /**
     * Create a valid prototypic given a pointer type  and set in which the prototypic will be assigned
     * @param pEnv The ProjectEnvironment object of this current project.
     * @param pointerType The concept or relation type the prototypic points to.
     * @param set The set the prototypic belongs to ("default_set" if none is given).
     * @return The new prototypic graph.
     */
    public static CGObject createPrototypeForType( ProjectEnvironment pEnv, CGObject pointerType, String set ){
		// A VMID string serves as the unique graph id. It is also the display text and the suffix
		// of the "proto_" label.
		String new_graph_id = new VMID().toString();
		// A null or empty set name falls back to "default_set".
		if ((set == null ) || (set.length() < 1 )){
			set= "default_set";
		}
		String name= "proto_"+ new_graph_id;

		CGObject new_graph = new CGObject();

		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "prototypic", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", set, "graph family"));
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", name,  "graph label"));
        new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
        new_graph.addProperty(new CorefProperty("COREF"));
        
		CGObject pointer = null;
		DefaultCGObjectFactory fact = null;
		HierarchyProperty hier = null;
		// Nature 2 selects the concept factory and hierarchy, and nature 4 selects the relation
		// ones. The factory supplies the pointer's ID.
		switch ((pointerType.getNature())) {
		case 2:
			fact = new ConceptFactory(pEnv);
			hier=(HierarchyProperty) pEnv.getConceptTypeHierarchy();
            break;
		case 4:
			fact = new RelationFactory(pEnv);
			hier=(HierarchyProperty) pEnv.getRelationTypeHierarchy();
            break;
		default:
			break;
	    }
		pointer = fact.createCGObject();
		String pointerId = (String) pointer.getPropertyValue("ID");
		pointer.addProperty(new PositionProperty(50,50));
		pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));
		pointer.addProperty(new TypeProperty(hier.searchById( (String) pointerType.getPropertyValue("ID") ), "type"));
        // Shows the type label followed by " : *". For example, a label "Person" displays as
        // "Person : *".
        pointer.addProperty(new StringProperty("DISPLAY_TEXT", pointerType.getPropertyValue("LABEL")+" : *", "displayed text"));
        
        // Reads back the first type of the pointer, which is the type set just above.
        // isConceptProto later resolves this id.
        new_graph.addProperty(new StringProperty("pointerType",  ((CGObject) pointer.getType().getTypes().get(0)).getId(), "Prototypic pointer type"));
        new_graph.addProperty(new StringProperty("pointer", pointerId, "Prototypic pointer"));
        
        SGGraphProperty gp = (SGGraphProperty) new_graph.getProperty("GRAPH_PROPERTY");
		HierarchyProperty hp= (HierarchyProperty) pEnv.getProtoGraphHierarchy();

		// The graph becomes a new root of the prototypic hierarchy before it is registered in
		// either map.
		hp.addRoot(new_graph);

  		String pointerTypeId = pointerType.getId();
		// Adds the pointer to the graph body and registers the graph id under the pointer type's
		// id in the map matching its nature.
		switch ((pointerType.getNature())) {
		case 2:
			gp.addConcept(pointer);
			Prototypics.addPrototypicsConcept(pointerTypeId, new_graph_id);
            break;
		case 4:
			gp.addRelation(pointer);
			Prototypics.addPrototypicsRelation(pointerTypeId, new_graph_id);
            break;
		default:
			break;
	    }

		return new_graph;
    }
}
