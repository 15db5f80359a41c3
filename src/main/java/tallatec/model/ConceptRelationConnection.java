/*
 * Handles edges between a nature-1 and a nature-3 object, in either direction. New edges get
 * nature 12, a black line, end style 1, a label along the edge, and a NUMORDER of "?" shown as
 * "num order ?". Updating re-applies only the colour, end style and label placement, so NUMORDER
 * and the display text are not touched.
 */
package tallatec.model;

import java.awt.Color;

public class ConceptRelationConnection extends CGConnectionHandler
{

	public boolean acceptDragAction()
	{
		return false;
	}

	public boolean acceptDropAction()
	{
		return false;
	}

	public boolean canDrop(CGObject cog)
	{
		return false;
	}

	public CGObjectConnection drop(CGObjectConnection cog)
	{
		return null;
	}

	public boolean canPaste(CGObjectConnection cog)
	{
		return false;
	}
	
	public CGObjectConnection paste(CGObjectConnection cog)
	{
		return null;
	}
	
	public void delete(CGObjectConnection cog)
	{
	
	}

	
	/**
	 * Self-loops are refused. For example, a nature-3 to nature-1 pair is accepted, while two
	 * nature-1 objects are not.
	 */
	public boolean acceptConnection(CGObject cog1,CGObject cog2)
	{
		int nature1 = cog1.getNature();
		int nature2 = cog2.getNature();

		if(cog1!=cog2 && ((nature1==1 && nature2==3) || (nature2==1 && nature1==3)))
		return true;
		return false;
	}
	
	public boolean canUpdate(CGObjectConnection cnx)
	{
		if(cnx.getNature()==12)
		return true;
		return false;
	}
	
	public CGObjectConnection createCGObjectConnection(CGObject cog1,CGObject cog2)
	{
		BooleanProperty label_along= new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge");
		IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",1,"endline style");
		CGObjectConnection cnx = new CGObjectConnection(cog1,cog2);
		cnx.addProperty(new NatureProperty(12));
		cnx.addProperty(edge_end_style);
		cnx.addProperty(label_along);
		
		compteur++;
		cnx.addProperty(new StringProperty("NUMORDER","?","num order"));
		cnx.addProperty(new StringProperty("DISPLAY_TEXT","num order ?","edge label"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.black,"foreground"));
		return cnx;
	}
	
	public CGObject updateCGObjectConnection(CGObjectConnection cnx)
	{
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.black,"foreground"));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",1,"endline style"));
		cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge"));
		return cnx;
	}
	
	int compteur=0;
}
