/*
 * Controls edges between a nature-19 vertex (the kind BannedTypeFactory creates) and a nature-2
 * vertex. It decides which pairs may be joined, builds the connection with nature 20, and restyles
 * existing nature-20 connections. Drag, drop and delete are refused or do nothing, so these edges
 * come only from acceptConnection followed by createCGObjectConnection.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.IntegerProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;

/**
 * The Class ban edge factory.
 * 
 */
public class BanConnection extends CGConnectionHandler {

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
		// Needs two distinct objects, one of nature 19 and one of nature 2, in either order: (19,
		// 2) and (2, 19) pass, while (19, 19) or a vertex joined to itself fail.
		if ((cog1 != cog2)
				&& ((nature1 == 19 && nature2 == 2) || (nature1 == 2 && nature2 == 19)))
			return true;
		return false;
	}

	@Override
	public CGObjectConnection createCGObjectConnection(CGObject cog1,
			CGObject cog2) {
		IntegerProperty edge_end_style = new IntegerProperty(
				"DISPLAY_EDGE_END_STYLE", 1,
				"endline style");
		CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
		cnx.addProperty(new NatureProperty(20));
		cnx.addProperty(edge_end_style);
		// The line colour is BannedTypeFactory.ban_color, so these edges share the colour that
		// factory gives its vertices.
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",
				BannedTypeFactory.ban_color, "foreground"));
		return cnx;
	}

	@Override
	public boolean canUpdate(CGObjectConnection cnx) {
		if (cnx.getNature() == 20)
			return true;
		return false;
	}

	@Override
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",
				BannedTypeFactory.ban_color, "foreground"));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
				1, "endline style"));
		return cnx;
	}

}
