package tallatec.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jgraph.JGraph;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;

/**
 * A layout of the cells of a JGraph, run by JGraph's layout package.
 */
public abstract class JGraphLayoutAlgorithm {

	/**
	 * @return the JGraph layout doing the work, set up with this algorithm's parameters
	 */
	protected abstract JGraphLayout createLayout();

	/**
	 * Lays the vertices among the given cells out, in one undoable edit. Edges and ports among
	 * them are not moved by themselves, and static cells stay in place.
	 *
	 * @param graph the graph to arrange
	 * @param algorithm the layout to apply
	 * @param cells the cells to arrange
	 * @param staticCells cells to leave in place, or null
	 */
	public static void applyLayout(JGraph graph, JGraphLayoutAlgorithm algorithm,
		Object[] cells, Object[] staticCells) {
		// Duplicate cells collapse into one. Static cells are removed from the vertex filter so
		// the layout never moves them.
		Set<Object> vertices = new HashSet<Object>(Arrays.asList(cells));
		if (staticCells != null) {
			vertices.removeAll(Arrays.asList(staticCells));
		}
		JGraphFacade facade = new JGraphFacade(graph);
		facade.setVerticesFilter(vertices);
		facade.run(algorithm.createLayout(), true);
		Map nested = facade.createNestedMap(true, true);
		// The graph changes only here, when the computed nested map is applied through the layout
		// cache.
		graph.getGraphLayoutCache().edit(nested);
	}
}
