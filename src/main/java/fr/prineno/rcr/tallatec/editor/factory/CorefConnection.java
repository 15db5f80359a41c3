/*
 * Handles the dashed "coref" edges of the graph editor. Such an edge is allowed only between two
 * different nature-1 objects whose CONCLUSION flags agree, and a missing flag counts as false.
 * Creating and updating both colour the edge green when either end is a conclusion and black
 * otherwise, and give it nature 13. Dragging, dropping and pasting are all refused, and delete
 * does nothing.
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

public class CorefConnection extends CGConnectionHandler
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
	 * Reads the nature through the "nature" property rather than getNature. For example, two
	 * distinct nature-1 objects that both lack CONCLUSION are accepted. If one has CONCLUSION true
	 * and the other lacks it, the edge is refused, because null is treated as false.
	 */
	public boolean acceptConnection(CGObject cog1,CGObject cog2)
	{
		int nature1 = ((Integer)cog1.getProperty("nature").getValue()).intValue();
		int nature2 = ((Integer)cog2.getProperty("nature").getValue()).intValue();
		if(cog1!=cog2 && nature1==1 && nature2==1)
		{
			Boolean isConc1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
			Boolean isConc2 = (Boolean)cog2.getPropertyValue("CONCLUSION");
			
			if(isConc1==null) isConc1 = new Boolean(false);
			if(isConc2==null) isConc2 = new Boolean(false);
			if(isConc1.booleanValue()==isConc2.booleanValue())
			return true;
			else
			return false;
		}
		
		return false;
	}
	
	/**
	 * The colour test runs without acceptConnection's equality check. Under that check both ends
	 * share a flag, so in that case green means both ends are conclusions.
	 */
	public CGObjectConnection createCGObjectConnection(CGObject cog1,CGObject cog2)
	{
		
		Boolean isConc1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
		Boolean isConc2 = (Boolean)cog2.getPropertyValue("CONCLUSION");
			
		boolean conc=false;
			
		if(isConc1!=null && isConc1.booleanValue()==true) conc=true;	
		if(isConc2!=null && isConc2.booleanValue()==true) conc=true;
		
		// Green marks an edge touching a conclusion, and black marks any other. The edge is
		// dashed, uses end style 1, runs its label along the line and shows the text "coref".
		ColorProperty colorprop= new ColorProperty("DISPLAY_LINE_COLOR",(conc ? Color.green:Color.black),"foreground");
		IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",1,"endline style");
		BooleanProperty dashed_prop = new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",true,"dashed line");
		BooleanProperty label_along= new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge");
		CGObjectConnection cnx = new CGObjectConnection(cog1,cog2);
		cnx.addProperty(new NatureProperty(13));
		cnx.addProperty(edge_end_style);
		cnx.addProperty(dashed_prop);
		cnx.addProperty(colorprop);
		cnx.addProperty(label_along);
		cnx.addProperty(new StringProperty("DISPLAY_TEXT","coref",null));
		return cnx;
	}
	
	public boolean canUpdate(CGObjectConnection cnx)
	{
		if(cnx.getNature()==13)
		return true;
		return false;
	}
	
	/**
	 * Re-applies every display property and nature 13 to a reloaded edge. The colour is recomputed
	 * from the current ends. If either end is missing, the flags are not read and the edge stays
	 * black.
	 */
	public CGObject updateCGObjectConnection(CGObjectConnection cnx)
	{
		cnx.addProperty(new NatureProperty(13));
		
		boolean conc=false;
			
		if(cnx.getSource()!=null && cnx.getTarget()!=null)
		{
			Boolean isConc1 = (Boolean)cnx.getSource().getPropertyValue("CONCLUSION");
			Boolean isConc2 = (Boolean)cnx.getTarget().getPropertyValue("CONCLUSION");
			
			if(isConc1!=null && isConc1.booleanValue()==true) conc=true;	
			if(isConc2!=null && isConc2.booleanValue()==true) conc=true;
		}
		
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",(conc ? Color.green:Color.black),"foreground"));
		cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",true,"dashed line"));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",1,"endline style"));
		cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge"));
		cnx.addProperty(new StringProperty("DISPLAY_TEXT","coref",null));
		return cnx;
	}
}
