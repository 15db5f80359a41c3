/*
 * Stand-in for the Cogitant engine's Java binding (cogitant.base.Graph), which no registry serves:
 * a graph loaded from a CoGXML document.
 */
package cogitant.base;

import java.util.ArrayList;
import java.util.List;

public class Graph {

	String name;
	List<GraphObject> nodes = new ArrayList<GraphObject>();

	Graph(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public int size() {
		return nodes.size();
	}

	public List<GraphObject> nodes() {
		return nodes;
	}

	/**
	 * @return the object with this identifier, or null
	 */
	public GraphObject findByIdentifier(String identifier) {
		for (GraphObject o : nodes) {
			if (identifier.equals(o.identifier)) {
				return o;
			}
		}
		return null;
	}

	public String toString() {
		return name;
	}
}
