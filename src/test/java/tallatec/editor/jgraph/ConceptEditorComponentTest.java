package tallatec.editor.jgraph;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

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

		DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField());
		// This cell editor is the one OK must stop.
		ConceptEditorComponent editor = new ConceptEditorComponent(cellEditor);
		// another graph's editor component leaves OK to this one's cell editor
		new ConceptEditorComponent(new DefaultCellEditor(new JTextField()));
		boolean[] stopped = { false };
		cellEditor.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				stopped[0] = true;
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		editor.installValue(pEnv, paris);
		// OK joins the type and marker as Type:Marker and stops the cell editor given at
		// construction.
		editor.actionPerformed(new ActionEvent(editor, 0, "ok"));
		assertEquals("City:Paris", editor.getValue());
		assertTrue(stopped[0]);
		// a generic concept edited next keeps no marker of the individual one
		editor.installValue(pEnv, ((SGGraphProperty) graph.getProperty("GRAPH_PROPERTY")).searchConceptById("c1"));
		editor.actionPerformed(new ActionEvent(editor, 0, "ok"));
		// c1 is generic, so nothing follows the colon.
		assertEquals("Person:", editor.getValue());

		ConceptFactory factory = new ConceptFactory(pEnv);
		// Types are separated by commas before the colon. The text comes back as typed, and the
		// concept then has two types.
		assertEquals("Person, City : Paris", factory.editInPlace(paris, "Person, City : Paris"));
		assertEquals(2, paris.getType().getNumbersOfType());
		// an unknown type label is refused and the text is kept
		assertEquals("Person, City : Paris", factory.editInPlace(paris, "Town:Paris"));
	}
}
