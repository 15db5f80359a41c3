/*
 * Checks that FrontierConnection accepts a link only between a concept without the CONCLUSION flag
 * and one with it, in either direction. Links between two concepts of the same side, self links
 * and links to an object of another nature are refused. A created link has nature 14 and targets
 * its second argument. The handler can update its own links but not those made by CorefConnection.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import static org.junit.Assert.*;

import org.junit.Test;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;

/**
 * Frontier links drawn in a rule editor.
 */
public class FrontierConnectionTest {

	@Test
	public void frontierLinksCrossHypothesisAndConclusion() {
		FrontierConnection handler = new FrontierConnection();
		CGObject h1 = concept(false), h2 = concept(false), k1 = concept(true), k2 = concept(true);
		assertTrue(handler.acceptConnection(h1, k1));
		assertTrue(handler.acceptConnection(k1, h1));
		assertFalse(handler.acceptConnection(h1, h2));
		assertFalse(handler.acceptConnection(k1, k2));
		assertFalse(handler.acceptConnection(k1, k1));
		CGObject relation = new CGObject();
		relation.addProperty(new NatureProperty(3));
		// The relation has nature 3 where the helper's concepts have nature 1, so the link is
		// refused even though h1 is a hypothesis concept.
		assertFalse(handler.acceptConnection(h1, relation));

		CGObjectConnection cnx = handler.createCGObjectConnection(h1, k1);
		assertEquals(14, cnx.getNature());
		assertSame(k1, cnx.getTarget());
		assertTrue(handler.canUpdate(cnx));
		assertFalse(handler.canUpdate(new CorefConnection().createCGObjectConnection(h1, h2)));
	}

	/**
	 * Hypothesis concepts carry no CONCLUSION property at all; they do not have it set to false.
	 */
	private static CGObject concept(boolean conclusion) {
		CGObject c = new CGObject();
		c.addProperty(new NatureProperty(1));
		if (conclusion)
			c.addProperty(new BooleanProperty("CONCLUSION", true, null));
		return c;
	}
}
