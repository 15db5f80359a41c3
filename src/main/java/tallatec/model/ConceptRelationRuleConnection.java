/*
 * Narrows the plain relation edge for rules. Both ends must share the same CONCLUSION flag, with a
 * missing flag read as false. On update, the edge copies the CONCLUSION property of its nature-3
 * end and turns green when that flag is true.
 */
package tallatec.model;

import java.awt.Color;

public class ConceptRelationRuleConnection extends ConceptRelationConnection
{
	public boolean acceptConnection(CGObject cog1,CGObject cog2)
	{
		if(!super.acceptConnection(cog1,cog2)) return false;
		
		Boolean bcog1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
		Boolean bcog2 = (Boolean)cog2.getPropertyValue("CONCLUSION");
		
		boolean b1 = (bcog1!=null && bcog1.booleanValue()==true);
		boolean b2 = (bcog2!=null && bcog2.booleanValue()==true);
		
		if(b1==b2)
		return true;
		
		return false;
	}
	
	public boolean canUpdate(CGObjectConnection cnx)
	{
		if(cnx.getNature()==12)
		return true;
		return false;
	}
	
	public CGObject updateCGObjectConnection(CGObjectConnection cnx)
	{
		// The parent update runs first and resets the colour to black. Only then can a true
		// CONCLUSION switch the edge to green.
		CGObjectConnection cnx2 = (CGObjectConnection)super.updateCGObjectConnection(cnx);
		
		BooleanProperty prop = null;
				
		// Takes the flag from the source if it is nature 3, and otherwise from a nature-3 target.
		// If neither end gives a property, the edge stays black.
		if(cnx2.getSource()!=null && cnx2.getSource().getNature()==3)
		prop = (BooleanProperty)cnx2.getSource().getProperty("CONCLUSION");
		if(prop==null && cnx2.getTarget()!=null && cnx2.getTarget().getNature()==3)
		prop = (BooleanProperty)cnx2.getTarget().getProperty("CONCLUSION");
		
		if(prop!=null)
		{
			cnx2.addProperty(prop);
			if(((Boolean)prop.getValue()).booleanValue()) cnx2.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.green,"foreground"));
		}
		
		return cnx2;
	}
}
