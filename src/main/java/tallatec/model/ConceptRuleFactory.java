/*
 * Gives every new nature-1 object a CONCLUSION flag of false, and replaces the profile-based look
 * with fixed settings. The background is always blue, and the border and text are green for a
 * conclusion and black otherwise. createCGObject runs before the flag exists, so new objects start
 * black. updateCGObject reapplies the colours from the current flag.
 */
package tallatec.model;

import java.awt.Color;

public class ConceptRuleFactory extends ConceptFactory
{
	protected void addDisplayProperties(CGObject cog)
	{
		Boolean b = (Boolean)cog.getPropertyValue("CONCLUSION");
		boolean isConclusion=false;
		
		if(b!=null && b.booleanValue()==true) isConclusion=true;
		
		cog.addProperty(new BooleanProperty("gradient",true,"gradient color"));
		cog.addProperty(new BooleanProperty("container",false,null));
		cog.addProperty(new ColorProperty("foreground_color",(isConclusion ? Color.green:Color.black),"foreground"));
		cog.addProperty(new ColorProperty("background_color",Color.blue,"background"));
		cog.addProperty(new ColorProperty("border_color",(isConclusion ? Color.green:Color.black),"border color"));
		cog.addProperty(new VertexShapeProperty("rectangle"));
	}
	
	public boolean canUpdate(CGObject cgo)
	{
		if(cgo.getNature()==1)
		return true;
		
		return false;
	}
	
	public CGObject createCGObject()
	{
		CGObject cog =super.createCGObject();
		cog.addProperty(new BooleanProperty("CONCLUSION",false,null));
		return cog;
	}
}
