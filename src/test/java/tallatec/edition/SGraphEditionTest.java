/*
 * Opens rule R1 of the sample project in a graph editor and checks how its hypothesis, conclusion
 * and frontier are laid out, saved and read back. editRule first gives the rule's vertices
 * positions, hypothesis on the left and conclusions on the right, then opens the editor; one test
 * opens R1 with no positions instead. Saves go either to a file reloaded into a second project
 * environment, or back into the rule through saveEditions.
 */
package tallatec.edition;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.ProjectTreeTest;

import fr.prineno.rcr.tallatec.editor.factory.ConceptRuleFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.plugin.ResourceManager;
import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.jgraph.graph.GraphConstants;
import org.junit.Test;

public class SGraphEditionTest {

	/** Opens the sample's rule R1, its hypothesis on the left and its conclusion on the right. */
	private static TallatecEditor editRule(ProjectEnvironment pEnv) {
		// The positions are stored on the rule's graph property before the editor is opened, so
		// the editor reads them.
		CGObject rule = pEnv.getRuleHierarchy().searchById("R1");
		SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
		gprop.searchConceptById("h1").addProperty(new PositionProperty(20, 20));
		gprop.searchConceptById("k1").addProperty(new PositionProperty(300, 20));
		gprop.searchConceptById("k2").addProperty(new PositionProperty(300, 100));
		gprop.searchRelationById("kr").addProperty(new PositionProperty(400, 60));
		return pEnv.editGraph(rule, true);
	}

	@Test
	public void opensRuleWithHypothesisConclusionAndFrontier() throws Exception {
		TallatecEditor editor = editRule(ProjectTreeTest.load());

		// The first factory of a rule editor builds rule concepts.
		assertTrue(editor.getFactoryAt(0) instanceof ConceptRuleFactory);
		// One top vertex, the hypothesis h1, and three bottom ones from the conclusion.
		assertEquals(1, editor.getAllTopVertices().size());
		assertEquals("h1", ((CGObject) editor.getAllTopVertices().get(0)).getId());
		assertEquals(3, editor.getAllBottomVertices().size());
		CGObjectConnection frontier = null;
		for (Object o : editor.getAllEdges()) {
			// The edge of nature 14 is taken as the frontier; the last such edge wins.
			if (((CGObject) o).getNature() == 14)
				frontier = (CGObjectConnection) o;
		}
		assertEquals("h1", frontier.getSource().getId());
		assertEquals("k1", frontier.getTarget().getId());
	}

	@Test
	public void savesConceptAndFrontierLinkAddedToRule() throws Exception {
		ProjectEnvironment pEnv = ProjectTreeTest.load();
		TallatecEditor editor = editRule(pEnv);
		// The new concept is placed at x = 300 like k1 and k2, and is read back below as a
		// conclusion.
		CGObject added = editor.insertVertex(1, new Point(300, 200));
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		// Connecting the port of h1 to the port of the new concept adds the link checked in the
		// frontier after reloading.
		graph.connect(graph.getPortForCell(graph.getGraphCell(CGraphEditionTest.byId(editor.getAllVertices(), "h1"))),
				graph.getPortForCell(graph.getGraphCell(added)));
		File file = File.createTempFile("rule", ".cogxml");
		// Deleted at JVM exit, not by the test.
		file.deleteOnExit();
		pEnv.save(file);

		ProjectEnvironment[] reloadedEnv = new ProjectEnvironment[1];
		SwingUtilities.invokeAndWait(() -> {
			// A separate project environment is loaded from the saved file; the checked exception
			// of load is wrapped because the lambda cannot throw it.
			reloadedEnv[0] = ((ResourceManager) TallaTecPluginFactory.createResourceManager()).getProjectEnvironment();
			try {
				reloadedEnv[0].load(file);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ProjectEnvironment reloaded = reloadedEnv[0];
		CGObject rule = reloaded.getRuleHierarchy().searchById("R1");
		// The concept keeps its id through the save.
		CGObject concept = ((SGGraphProperty) rule.getProperty("GRAPH_PROPERTY")).searchConceptById(added.getId());
		assertEquals(Boolean.TRUE, concept.getPropertyValue("CONCLUSION"));
		boolean linked = false;
		for (Iterator it = ((FrontierProperty) rule.getProperty("FRONTIER")).getEdgeIterator(); it.hasNext();) {
			CGObjectConnection cnx = (CGObjectConnection) it.next();
			// The target is compared by identity with the concept found in the reloaded rule.
			linked |= "h1".equals(cnx.getSource().getId()) && cnx.getTarget() == concept;
		}
		assertTrue(linked);
		// The rule is stored among rules only, not in the graph hierarchy.
		assertNull(reloaded.getGraphHierarchy().searchById("R1"));
	}

	@Test
	public void savesGraphNestedInRuleIntoRuleHierarchy() throws Exception {
		ProjectEnvironment pEnv = ProjectTreeTest.load();
		TallatecEditor editor = editRule(pEnv);
		// A vertex of nature 3 at (300, 280) is grouped into k2.
		CGObject nested = editor.insertVertex(3, new Point(300, 280));
		editor.group(CGraphEditionTest.byId(editor.getAllVertices(), "k2"), new Vector(Arrays.asList(nested)));
		pEnv.saveEditions();
		// After saveEditions, the same instance is registered in the rule hierarchy under its id.
		assertSame(nested, pEnv.getRuleHierarchy().searchById(nested.getId()));
	}

	@Test
	public void ruleWithoutPositionsIsSplitBetweenItsSidesAndKeepsThemThroughDragAndSave() throws Exception {
		ProjectEnvironment pEnv = ProjectTreeTest.load();
		CGObject rule = pEnv.getRuleHierarchy().searchById("R1");
		for (int i = 0; i < 2; i++) { // opened without positions, then reopened after the save
			// Both passes must place h1 alone on top and the three conclusion vertices below.
			TallatecEditor editor = pEnv.editGraph(rule, true);
			assertEquals(1, editor.getAllTopVertices().size());
			assertEquals("h1", ((CGObject) editor.getAllTopVertices().get(0)).getId());
			assertEquals(3, editor.getAllBottomVertices().size());
			// a drag of the conclusion k2 away from the hypothesis
			TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
			Object k2 = graph.getGraphCell(CGraphEditionTest.byId(editor.getAllVertices(), "k2"));
			// k2 is moved 30 pixels right and down through a bounds edit on the layout cache, as a
			// mouse drag would move it.
			Map<Object, Object> bounds = new Hashtable<Object, Object>();
			Rectangle2D r = graph.getCellBounds(k2);
			GraphConstants.setBounds(bounds, new Rectangle2D.Double(r.getX() + 30, r.getY() + 30, r.getWidth(), r.getHeight()));
			graph.getGraphLayoutCache().edit(Collections.singletonMap(k2, bounds), null, null, null);
			// Saving and then closing the editors makes the next pass reopen from the saved rule.
			pEnv.saveEditions();
			pEnv.getEditionManager().closeEditors(true);
		}
		SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
		// h1 stays a hypothesis after the drags and both saves, and the frontier still runs from
		// h1 to k1.
		assertEquals(Boolean.FALSE, gprop.searchConceptById("h1").getPropertyValue("CONCLUSION"));
		CGObjectConnection frontier = (CGObjectConnection) ((FrontierProperty) rule.getProperty("FRONTIER")).getEdgeIterator().next();
		assertEquals("h1", frontier.getSource().getId());
		assertEquals("k1", frontier.getTarget().getId());
	}
}
