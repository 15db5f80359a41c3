package tallatec.edition;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.editor.factory.ConceptRuleFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import org.junit.Test;

public class SGraphEditionTest {

	@Test
	public void opensRuleWithHypothesisConclusionAndFrontier() throws Exception {
		ProjectEnvironment pEnv = CGraphEditionTest.load();
		CGObject rule = pEnv.getRuleHierarchy().searchById("R1");
		SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
		// hypothesis on the left, conclusion on the right
		gprop.searchConceptById("h1").addProperty(new PositionProperty(20, 20));
		gprop.searchConceptById("k1").addProperty(new PositionProperty(300, 20));
		gprop.searchConceptById("k2").addProperty(new PositionProperty(300, 100));
		gprop.searchRelationById("kr").addProperty(new PositionProperty(400, 60));
		TallatecEditor editor = pEnv.editGraph(rule, true);

		assertTrue(editor.getFactoryAt(0) instanceof ConceptRuleFactory);
		assertEquals(1, editor.getAllTopVertices().size());
		assertEquals("h1", ((CGObject) editor.getAllTopVertices().get(0)).getId());
		assertEquals(3, editor.getAllBottomVertices().size());
		CGObjectConnection frontier = null;
		for (Object o : editor.getAllEdges()) {
			if (((CGObject) o).getNature() == 14)
				frontier = (CGObjectConnection) o;
		}
		assertEquals("h1", frontier.getSource().getId());
		assertEquals("k1", frontier.getTarget().getId());
	}
}
