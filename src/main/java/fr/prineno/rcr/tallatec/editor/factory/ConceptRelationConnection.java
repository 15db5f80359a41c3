/*
 * Controls edges of nature 12 between a nature-1 vertex and a nature-3 vertex, in either
 * direction. New edges get end style 1, a black line, a label laid along the edge, and an order
 * number that starts as "?" and is also shown as their text. canUpdate recognises nature-12 edges,
 * and updateCGObjectConnection re-applies their colour, end style and label placement.
 * ConceptRelationRuleConnection builds its rule checks on top of these methods.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.IntegerProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;

import java.awt.Color;

/**
 * The Class relation edge factory.
 * 
 */
public class ConceptRelationConnection extends CGConnectionHandler {

	/** The Compteur (number of created connections). */
	int compteur = 0;
	
	@Override
	public boolean acceptDragAction() {
		return false;
	}

	@Override
	public boolean acceptDropAction() {
		return false;
	}

	@Override
	public boolean canDrop(CGObject cog) {
		return false;
	}

	@Override
	public CGObjectConnection drop(CGObjectConnection cog) {
		return null;
	}

	@Override
	public void delete(CGObjectConnection cog) {
	}

	@Override
	public boolean acceptConnection(CGObject cog1, CGObject cog2) {
		int nature1 = cog1.getNature();
		int nature2 = cog2.getNature();
		// Needs two distinct objects, one of nature 1 and one of nature 3: (1, 3) and (3, 1) pass,
		// while (1, 1) or (3, 3) fail.
		if ((cog1 != cog2)
				&& ((nature1 == 1 && nature2 == 3) || (nature2 == 1 && nature1 == 3)))
			return true;
		return false;
	}

	@Override
	public CGObjectConnection createCGObjectConnection(CGObject cog1,
			CGObject cog2) {
		BooleanProperty label_along = new BooleanProperty(
				"DISPLAY_LABEL_ALONG", true, "label along the edge");
		IntegerProperty edge_end_style = new IntegerProperty(
				"DISPLAY_EDGE_END_STYLE", 1,
				"endline style");
		CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
		cnx.addProperty(new NatureProperty(12));
		cnx.addProperty(edge_end_style);
		cnx.addProperty(label_along);
		// This counter belongs to the handler instance, not to the class, and grows by one for
		// each connection created here.
		compteur++;
		// The order is stored as the string "?" and the display text repeats it, so a new edge
		// reads "num order ?".
		cnx.addProperty(new StringProperty("NUMORDER", "?",
				"num order"));
		cnx.addProperty(new StringProperty("DISPLAY_TEXT",
				"num order ?", "edge label"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",
				Color.black, "foreground"));
		return cnx;
	}

	@Override
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",
				Color.black, "foreground"));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
				1, "endline style"));
		cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG",
				true, "label along the edge"));
		return cnx;
	}

	@Override
	public boolean canUpdate(CGObjectConnection cnx) {
		if(cnx.getNature() == 12)
			return true;
		return false;
	}
	
}
