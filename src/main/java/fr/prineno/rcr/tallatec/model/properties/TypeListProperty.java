package fr.prineno.rcr.tallatec.model.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents a property with type list values.
 *
 */
public class TypeListProperty extends CGObjectProperty {

	/* A linked hashmap to preserve the order of the types */
    protected LinkedHashMap types = new LinkedHashMap();

    protected String key;

    /**
     * Constructor
     * @param key
     * @param map
     */
    public TypeListProperty(String key, Map map) {
    	// The entries of the given map are copied, so later changes to that map do not reach this
    	// property. Only the keys are used as types.
    	this.types.putAll(map);
    	this.key = key;
    }
    
    /**
     * Verify the value
     * @return
     */
    protected boolean verify() {
        return true;
    }

    /**
     * Get the value
     * @return
     */
    public Object getValue() {
        // Returns a new array of the type keys in insertion order. Changing the array does not
        // change the property.
        return types.keySet().toArray();
    }

    /**
     * Gets the name of the propety
     * @return
     */
    public String getKey() {
        return key;
    }

    /**
     * Edit
     */    
    public String getEditString() {
        return null;
    }

	/**
	 * Add a type
	 * @param idType
	 */
	public void addType(String idType) {
		// A type that is already present keeps both its place and its value. New types always get
		// "" as their value.
		if (! types.containsKey(idType))
			types.put(idType, "");
	}
	
	/**
	 * Removes a type.
	 * @param idType
	 */
	public void removeType(String idType) {
		types.remove(idType);
	}
		
	public int getSize() {
		return types.size();
	}	
		
	public void clear() {
		types.clear();
	}
	
	/**
	 * 
	 * @param key
	 * @return
	 */
	public boolean contains(String key) {
		return types.containsKey(key);
	}
	
}
