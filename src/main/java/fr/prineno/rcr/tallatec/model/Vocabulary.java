package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

/**
 * This class is the implementation of Vocabulary. Vocabulary contains types.
 * 
 */
public class Vocabulary extends CGObject {

	public static final int MONOLINGUAL_MODE = 0;

	public static final int MULTILINGUAL_MODE = 1;

	/**
	 * mode indicates the default mode of the project language. Default mode is
	 * MULTILINGUAL_MODE.
	 */
	protected int mode = MULTILINGUAL_MODE; // default mode is MULTILINGUAL_MODE

	/**
	 * Set the vocabulary mode (language)
	 * 
	 * @param mode
	 *            MONOLINGUAL_MODE or MULTILINGUAL_MODE
	 */
	public void setMode(int mode) {
		// Not validated, so any int is stored.
		this.mode = mode;
	}

	/**
	 * Accesses the current language mode.
	 * 
	 * @return MONOLINGUAL_MODE or MULTILINGUAL_MODE
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Information on the current language mode.
	 * 
	 * @return true if the current mode is MULTILINGUAL_MODE else false
	 */
	public boolean isMultiLingual() {
		if (mode == MULTILINGUAL_MODE) {
			return true;
		}
		return false;
	}

	/**
	 * Searches a relation type from its label.
	 * 
	 * @param label type label.
	 * @return Searched relation type (<code>null</code> if not found).
	 */
	public CGObject searchRelationTypeByLabel(String label) {
		// Each hierarchy is stored as a property under its own name. Null is returned both when
		// the hierarchy is absent and when no label matches.
		HierarchyProperty hprop = (HierarchyProperty) getProperty("RELATION_TYPE_HIERARCHY");
		if (hprop != null)
			return hprop.searchByLabel(label);
		return null;
	}

	/**
	 * Searches a concept type from its label.
	 * 
	 * @param label type label.
	 * @return Searched concept type (<code>null</code> if not found).
	 */
	public CGObject searchConceptTypeByLabel(String label) {
		HierarchyProperty hprop = (HierarchyProperty) getProperty("CONCEPT_TYPE_HIERARCHY");
		if (hprop != null)
			return hprop.searchByLabel(label);
		return null;
	}

	/**
	 * Searches a nesting type from its label.
	 * 
	 * @param label type label.
	 * @return Searched nesting type (<code>null</code> if not found).
	 */
	public CGObject searchNestingTypeByLabel(String label) {
		HierarchyProperty hprop = (HierarchyProperty) getProperty("NESTING_TYPE_HIERARCHY");
		if (hprop != null)
			return hprop.searchByLabel(label);
		return null;
	}

	/**
	 * Searches a relation type from its id.
	 * 
	 * @param id unique type id.
	 * @return Searched relation type (<code>null</code> if not found).
	 */
	public CGObject searchRelationTypeById(String id) {
		return searchById("RELATION_TYPE_HIERARCHY", id);
	}

	/**
	 * Searches a concept type from its id.
	 * 
	 * @param id unique type id.
	 * @return Searched concept type (<code>null</code> if not found).
	 */
	public CGObject searchConceptTypeById(String id) {
		return searchById("CONCEPT_TYPE_HIERARCHY", id);
	}

	/**
	 * Searches a nesting type from its id.
	 * 
	 * @param id unique type id.
	 * @return Searched nesting type (<code>null</code> if not found).
	 */
	public CGObject searchNestingTypeById(String id) {
		return searchById("NESTING_TYPE_HIERARCHY", id);
	}

	/**
	 * Search a type from its id in a selected hierarchy.
	 * 
	 * @param hierarchy_name selected hierarchy.
	 * @param id unique type id.
	 * @return Searched type (<code>null</code> if not found).
	 */
	protected CGObject searchById(String hierarchy_name, String id) {
		// Shared by the three id searches. A hierarchy name with no matching property yields null
		// rather than an exception.
		HierarchyProperty hprop = (HierarchyProperty) getProperty(hierarchy_name);
		if (hprop != null)
			return hprop.searchById(id);
		return null;
	}

}
