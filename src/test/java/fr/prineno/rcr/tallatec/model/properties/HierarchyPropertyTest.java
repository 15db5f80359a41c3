/*
 * Tests the graph, rule and hierarchy properties of a sample project, and hierarchies built by
 * hand. The sample checks show that a rule's hypothesis and conclusion are kept out of the graph
 * hierarchy and joined by one frontier edge, and that a renamed graph is found only by its new
 * label. The hand-built hierarchies test detaching, replacing and adding branches. The two helpers
 * key graph objects by id and run each hierarchy before any query.
 */
package fr.prineno.rcr.tallatec.model.properties;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

import tallatec.appli.ProjectEnvironment;
import tallatec.appli.TallatecApplication;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

/**
 * Hierarchies of graphs: rules detached from the facts, renamed graphs, nested graph branches.
 */
public class HierarchyPropertyTest {

	/**
	 * Each call builds a fresh environment from the test classpath resource, so tests share no
	 * loaded state. The environment is set as current before loading.
	 */
	private static ProjectEnvironment loadSample() throws Exception {
		ProjectEnvironment pEnv = new ProjectEnvironment(null, null);
		TallatecApplication.setCurrentProjectEnvironment(pEnv);
		pEnv.load(HierarchyPropertyTest.class.getResourceAsStream("/sample.cogxml"));
		return pEnv;
	}

	@Test
	public void ruleIsDetachedWithItsFrontier() throws Exception {
		ProjectEnvironment pEnv = loadSample();
		HierarchyProperty graphs = pEnv.getGraphHierarchy();
		// Neither part of rule R1 may remain as a graph, while the fact graph g1 stays.
		assertNull(graphs.searchById("R1_hypt"));
		assertNull(graphs.searchById("R1_conc"));
		assertNotNull(graphs.searchById("g1"));
		CGObject rule = pEnv.getRuleHierarchy().searchById("R1");
		assertEquals("people live somewhere", rule.getPropertyValue("LABEL"));

		FrontierProperty frontier = (FrontierProperty) rule.getProperty("FRONTIER");
		// The frontier must hold exactly one edge, from h1 to k1, and only its target carries the
		// CONCLUSION flag.
		Iterator it = frontier.getEdgeIterator();
		CGObjectConnection cnx = (CGObjectConnection) it.next();
		assertFalse(it.hasNext());
		assertEquals(14, cnx.getNature());
		assertEquals("h1", cnx.getSource().getId());
		assertEquals("k1", cnx.getTarget().getId());
		assertEquals(Boolean.TRUE, cnx.getTarget().getPropertyValue("CONCLUSION"));
		assertNull(cnx.getSource().getPropertyValue("CONCLUSION"));
	}

	@Test
	public void renamedGraphIsFoundByItsNewLabel() throws Exception {
		HierarchyProperty graphs = loadSample().getGraphHierarchy();
		CGObject g1 = graphs.searchById("g1");
		// After relabelling F1 as Facts, the same object is found under the new label only, and
		// its LABEL value is changed in place.
		graphs.updateLabelForGraph("g1", "F1", "Facts");
		assertSame(g1, graphs.searchByLabel("Facts"));
		assertNull(graphs.searchByLabel("F1"));
		assertEquals("Facts", g1.getPropertyValue("LABEL"));
	}

	@Test
	public void nestedGraphBranches() {
		CGObject g1 = graph("g1"), g2 = graph("g2"), g3 = graph("g3"), g4 = graph("g4");
		HierarchyProperty h = hierarchy(Arrays.asList(g1, g2, g3, g4), new CGObjectConnection(g1, g2),
				new CGObjectConnection(g1, g3));
		// Detaching at g1 moves g1, its children g2 and g3 and both edges into the new hierarchy.
		// The unlinked g4 stays behind, and the original keeps no edge.
		HierarchyProperty branch = h.detachBranch(g1, "TMP");
		assertEquals(3, branch.getVertexCount());
		assertEquals(2, branch.getEdges().size());
		assertEquals(0, h.getEdges().size());
		assertNull(h.searchById("g2"));
		assertSame(g4, h.searchById("g4"));
		Vector walked = new Vector();
		branch.getDepthFirstIterator().forEachRemaining(walked::add);
		// The depth-first walk yields children before their parent: g2, g3, then g1.
		assertEquals(Arrays.asList(g2, g3, g1), walked);
		// a nested graph detached from its parent leaves the parent's children
		h = hierarchy(Arrays.asList(g1, g2, g3), new CGObjectConnection(g1, g2), new CGObjectConnection(g1, g3));
		// Detaching the child g2 leaves g1 and g3, walked child first.
		h.detachBranch(g2, "TMP");
		walked.clear();
		h.getDepthFirstIterator().forEachRemaining(walked::add);
		assertEquals(Arrays.asList(g3, g1), walked);

		// a saved editor replaces the branch of g1 by its current content
		h = hierarchy(Arrays.asList(g1, g2, g3), new CGObjectConnection(g1, g2));
		CGObjectConnection cnx = new CGObjectConnection(g1, g3);
		// The content mixes vertices and connections. Afterwards only the new g1 to g3 edge
		// remains, and g2, absent from the content, is dropped.
		h.updateBranch(g1, new Vector(Arrays.asList(g1, g3, cnx)));
		assertEquals(Arrays.asList(cnx), h.getEdges());
		assertNull(h.searchById("g2"));

		// an edge added to the hierarchy links the parent to its child
		h = hierarchy(Arrays.asList(g1, g2));
		h.addEdge(g1, g2);
		// addEdge(g1, g2) makes g2 a primitive kind of g1, so the first argument is the parent.
		assertTrue(h.isPrimitiveKindOf(g2, g1));

		// an edge from an unknown graph is reported and skipped
		assertEquals(0, hierarchy(Arrays.asList(g4), new CGObjectConnection(graph("g9"), g4)).getAdjacents(g4).size());
	}

	/**
	 * Vertices are keyed by their ids, and run() is called on the new hierarchy before the tests
	 * query it.
	 */
	private static HierarchyProperty hierarchy(java.util.List<CGObject> graphs, CGObjectConnection... edges) {
		Hashtable vertices = new Hashtable();
		for (CGObject g : graphs)
			vertices.put(g.getId(), g);
		HierarchyProperty h = new HierarchyProperty("GRAPH_HIERARCHY", vertices, new Vector(Arrays.asList(edges)), false);
		h.run();
		return h;
	}

	/**
	 * A bare graph object of nature 7 whose label is its id upper-cased, for example "g1" gives
	 * "G1".
	 */
	private static CGObject graph(String id) {
		CGObject g = new CGObject();
		g.addProperty(new NatureProperty(7));
		g.addProperty(new StringProperty("ID", id, null));
		g.addProperty(new StringProperty("LABEL", id.toUpperCase(), null));
		return g;
	}
}
