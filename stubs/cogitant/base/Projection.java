/*
 * Stand-in for the Cogitant engine's Java binding (cogitant.base.Projection), which no registry
 * serves: a map of the objects of a query graph into those of another graph.
 */
package cogitant.base;

import java.util.HashMap;
import java.util.Map;

public class Projection {

	/** image of each query object */
	Map<GraphObject, GraphObject> images;

	Projection(Map<GraphObject, GraphObject> images) {
		this.images = new HashMap<GraphObject, GraphObject>(images);
	}

	/**
	 * @return a query object whose image is this object, or null
	 */
	public GraphObject antecedentOf(GraphObject image) {
		for (Map.Entry<GraphObject, GraphObject> e : images.entrySet()) {
			if (e.getValue() == image) {
				return e.getKey();
			}
		}
		return null;
	}
}
