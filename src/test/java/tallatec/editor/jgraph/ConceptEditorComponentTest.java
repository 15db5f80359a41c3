package tallatec.editor.jgraph;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

import org.junit.Test;

import tallatec.appli.ProjectEnvironment;
import tallatec.appli.TallatecApplication;

import fr.prineno.rcr.tallatec.editor.factory.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

/**
 * Editing the label of a concept: the editor joins the type lines and the marker, the
 * concept factory reads the types back.
 */
public class ConceptEditorComponentTest {

	@Test
	public void editConceptLabel() throws Exception {
		ProjectEnvironment pEnv = new ProjectEnvironment(null, null);
		TallatecApplication.setCurrentProjectEnvironment(pEnv);
		pEnv.load(getClass().getResourceAsStream("/sample.cogxml"));
		CGObject graph = pEnv.getGraphHierarchy().searchById("g1");
		CGObject paris = ((SGGraphProperty) graph.getProperty("GRAPH_PROPERTY")).searchConceptById("c2");

		ConceptEditorComponent editor = new ConceptEditorComponent(new DefaultCellEditor(new JTextField()));
		editor.installValue(pEnv, paris);
		editor.actionPerformed(new ActionEvent(editor, 0, "ok"));
		assertEquals("City:Paris", editor.getValue());

		ConceptFactory factory = new ConceptFactory(pEnv);
		assertEquals("Person, City : Paris", factory.editInPlace(paris, "Person, City : Paris"));
		assertEquals(2, paris.getType().getNumbersOfType());
		// an unknown type label is refused and the text is kept
		assertEquals("Person, City : Paris", factory.editInPlace(paris, "Town:Paris"));
	}
}
