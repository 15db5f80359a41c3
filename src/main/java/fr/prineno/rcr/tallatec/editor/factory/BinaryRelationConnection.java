/*
 * Controls edges of nature 16 that join two distinct nature-1 vertices. New edges get end style 3,
 * the text "binary_relation" and a label laid along the edge. Drag, drop and delete are refused or
 * do nothing.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.IntegerProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;

/**
 * The Class binary_relation edge factory.
 * 
 */
public class BinaryRelationConnection extends CGConnectionHandler {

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

	/**
	 * Rejects a pair if it is one object joined to itself or if either end has a nature other than
	 * 1, so only two separate nature-1 vertices may be connected.
	 */
	@Override
	public boolean acceptConnection(CGObject cog1, CGObject cog2) {
		// allow reflective connexion?
		if ((cog1 == cog2) || (cog1.getNature() != 1)
				|| (cog2.getNature() != 1))
			return false;
		return true;
	}

	@Override
	public CGObjectConnection createCGObjectConnection(CGObject cog1,
			CGObject cog2) {
		IntegerProperty edge_end_style = new IntegerProperty(
				"DISPLAY_EDGE_END_STYLE", 3,
				"endline style");
		CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
		cnx.addProperty(new NatureProperty(16));
		cnx.addProperty(edge_end_style);
		cnx.addProperty(new StringProperty("DISPLAY_TEXT",
				"binary_relation", null));
		cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", true,
				"label along the edge"));
		return cnx;
	}

	@Override
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		// Re-applies end style 1 and the along-the-edge label to an existing connection; the
		// nature and text set at creation are not touched here.
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
				1, "endline style"));
		cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", true,
				"label along the edge"));
		return cnx;
	}

}
