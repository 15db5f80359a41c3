/*
 * Builds and accepts the dashed frontier edges of a rule. acceptConnection admits two distinct
 * nature-1 objects when exactly one of them has a true CONCLUSION flag. createCGObjectConnection
 * tags the new edge with nature 14, the value canUpdate tests, and then styles it through
 * updateCGObjectConnection.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.IntegerProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;

import java.awt.Color;

/**
 * Dashed frontier edges of a rule, between a hypothesis concept and a conclusion concept.
 */
public class FrontierConnection extends CGConnectionHandler
{
	/**
	 * Two distinct concepts of which exactly one belongs to the conclusion.
	 */
	public boolean acceptConnection(CGObject cog1,CGObject cog2)
	{
		// Identity is compared, not equality. The test is an XOR of the flags: a TRUE/absent pair
		// is accepted, while TRUE/TRUE or absent/absent is refused.
		if(cog1!=cog2 && cog1.getNature()==1 && cog2.getNature()==1)
			return isConclusion(cog1)!=isConclusion(cog2);
		return false;
	}

	public CGObjectConnection createCGObjectConnection(CGObject cog1,CGObject cog2)
	{
		CGObjectConnection cnx = new CGObjectConnection(cog1,cog2);
		// The nature is added before styling, so even a freshly created edge satisfies canUpdate.
		cnx.addProperty(new NatureProperty(14));
		updateCGObjectConnection(cnx);
		return cnx;
	}

	public boolean canUpdate(CGObjectConnection cnx)
	{
		return cnx.getNature()==14;
	}

	public CGObject updateCGObjectConnection(CGObjectConnection cnx)
	{
		// This runs on creation and on every update, adding the same green, dashed, end-style-1
		// display properties each time.
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.green,"foreground"));
		cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",true,"dashed line"));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",1,"endline style"));
		return cnx;
	}

	private static boolean isConclusion(CGObject cog)
	{
		// A missing CONCLUSION value is null and counts as false, just like Boolean.FALSE.
		Boolean conc = (Boolean)cog.getPropertyValue("CONCLUSION");
		return conc!=null && conc.booleanValue();
	}
}
