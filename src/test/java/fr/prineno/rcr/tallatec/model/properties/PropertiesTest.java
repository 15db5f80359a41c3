/*
 * Checks three property behaviours. UNTYPED holds UNDEFINED_TYPE as its first type. An
 * IntegerProperty reads back the value typed into its editor. A CorefProperty made for a shown
 * part of a graph keeps the coreferences of the whole graph that the part leaves out.
 */
package fr.prineno.rcr.tallatec.model.properties;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

import fr.prineno.rcr.tallatec.model.CGObjectConnection;

/**
 * Editing and rebuilding the properties of graph elements.
 */
public class PropertiesTest {

	@Test
	public void untypedHoldsTheUndefinedType() {
		assertSame(TypeProperty.UNDEFINED_TYPE, TypeProperty.UNTYPED.getTypes().get(0));
	}

	@Test
	public void integerPropertyIsEdited() {
		IntegerProperty prop = new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1, "endline style");
		// The text field is the second component of the editor panel. validComponent accepts the
		// typed text, and getValue returns 4 afterwards.
		JComponent panel = prop.createEditorComponent();
		((JTextField) panel.getComponent(1)).setText("4");
		assertTrue(prop.validComponent(panel));
		assertEquals(4, prop.getValue());
	}

	@Test
	public void corefOutsideTheShownPartIsKept() {
		// concepts a and b of the whole graph corefer; the edited part shows none of them
		Hashtable classes = new Hashtable();
		classes.put("a", "x1");
		classes.put("b", "x1");
		CorefProperty whole = new CorefProperty("COREF", classes);
		CorefProperty shown = new CorefProperty("COREF", new Hashtable(), whole);
		// Empty maps stand for a shown part that holds none of the concepts.
		shown.update(new HashMap(), new Vector(), new HashMap());
		Iterator it = whole.getEdgeIterator();
		// The whole graph still yields exactly one link, of nature 13, for class x1, which joins a
		// and b.
		assertEquals(13, ((CGObjectConnection) it.next()).getNature());
		assertFalse(it.hasNext());
	}
}
