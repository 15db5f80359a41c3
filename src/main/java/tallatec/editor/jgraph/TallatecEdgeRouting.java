package tallatec.editor.jgraph;

import org.jgraph.graph.Edge;
import org.jgraph.util.ParallelEdgeRouter;

/**
 * The routing of every edge of the editors: parallel edges between the same two vertices are
 * drawn apart.
 */
public class TallatecEdgeRouting {

	static {
		// The minimum separation between the parallel lines
		ParallelEdgeRouter.setEdgeSeparation(20.0);
		// The distance from the port where all edges leave before spreading
		ParallelEdgeRouter.setEdgeDeparture(20.0);
	}

	/**
	 * Returns JGraph's shared parallel edge router.
	 */
	public static Edge.Routing instance() {
		// The static block runs on first use of this class, before this call. Its settings are
		// global to the shared router, so every graph gets them.
		return ParallelEdgeRouter.getSharedInstance();
	}
}
