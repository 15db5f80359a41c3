/*
 * Stand-in for the Cogitant engine's Java binding (cogitant.base.GraphObject), which no registry
 * serves: a concept or a relation of a loaded graph.
 */
package cogitant.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphObject {

	public enum Type {
		CONCEPT, RELATION
	}

	Type type;
	/** identifier of the document */
	String identifier;
	/** rank in its graph */
	int index;
	/** ids of its types (a conjunctive type has several) and their labels */
	List<String> typeIds = new ArrayList<String>();
	String typeLabel;
	/** marker of an individual concept, null for a generic one */
	String markerId, markerLabel;
	/** neighbour concept of a relation for each edge number */
	Map<String, GraphObject> arguments = new HashMap<String, GraphObject>();

	GraphObject(Type type, String identifier, int index) {
		this.type = type;
		this.identifier = identifier;
		this.index = index;
	}

	public Type objectType() {
		return type;
	}

	public String typeAsString() {
		return typeLabel;
	}

	public String referentAsString() {
		return markerId == null ? "*" : markerLabel;
	}

	/**
	 * Unique in its graph
	 */
	public String toString() {
		return "#" + index + " " + identifier;
	}
}
