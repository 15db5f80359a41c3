/*
 * Creates and edits nature-1 objects in the graph editor. It numbers them "_c" plus a static
 * counter that all instances and subclasses share. New objects take the first root of the
 * vocabulary's "CONCEPT_TYPE_HIERARCHY" as their type. Dropping a nature-2 object builds a new
 * object typed by it. In-place editing parses "type: referent" text into a type plus either a
 * generic referent or a marker. Grouping lets one nature-1 object act as the container for
 * nature-5 objects.
 */
package tallatec.model;

import tallatec.ProfileHandler;
import tallatec.appli.EditorManager;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ConceptFactory extends DefaultCGObjectFactory
{
	// Check if objects can be grouped or not
	
	public boolean acceptGroupingAction()
	{
		return true;
	}
	
	// Check if objects are droppable or not and drop them
	
	public boolean acceptDropAction()
	{
		return true;
	}

	public boolean canDrop(CGObject cog)
	{
		if(cog.getNature()==2 || cog.getNature()==1)
		return true;
		return false;
	}

	/**
	 * A dropped nature-1 object is copied with a fresh "_c" ID. A nature-2 object becomes a new
	 * object of that type, with display text such as "Cat: *". Any other nature gives null.
	 */
	public CGObject drop(CGObject cog)
	{
		if(cog.getNature()==1)
		{
			CGObject new_concept=new CGObject();
		
			new_concept.setProperties(cog.cloneProperties());
		// On incremente l'identifiant pour le 
		// nouvel objet
			num++;
		// On ajoute l'ID a l'objet clone
			new_concept.addProperty(new StringProperty("ID",new StringBuffer("_c").append(num).toString(),"Identifier"));
			return new_concept;
		}
		else if(cog.getNature()==2)
		{
			CGObject clone = createCGObject();
			clone.addProperty(new TypeProperty(cog,"concept type"));
			clone.addProperty(new StringProperty("DISPLAY_TEXT",new StringBuffer().append(cog.getPropertyValue("DISPLAY_TEXT")).append(": *").toString(),"displayed text"));
			return clone;
		}
		else
		return null;
	}
	
	// Check if objects can be copied or not and do the copy
	
	public boolean canPaste(CGObject cog)
	{
		return true;
	}

	public CGObject paste(CGObject cog)
	{
		System.out.println("paste called");
		return null;
	}
	
	
	// Check if CGObjects may be edited in place or not
	
	public boolean acceptEditInPlace(CGObject cog,String newValue)
	{
		if(cog.getNature()==1 && newValue.trim().length()>0)
			return true;
		return false;
	}
	
	/**
	 * Parses "type" or "type: referent". For example, "Cat: Tom" gives the type "Cat" and the
	 * referent "Tom". A leading colon is not split, because the index must be above 0. An unknown
	 * type leaves the object unchanged and returns its current display text. Otherwise the
	 * hierarchy's own LABEL replaces the typed spelling.
	 */
	public String editInPlace(CGObject cog,String newValue)
	{
		if(cog.getNature()==1 && newValue.trim().length()>0)
		{
			HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
			String s = newValue.trim();
			String ref = "";
			if(s.indexOf(":")>0)
			{
				ref=s.substring(s.indexOf(":")+1).trim();
				s = s.substring(0,s.indexOf(":")).trim();
			}
			CGObject concept_type=null;
			concept_type = hprop.searchByLabel(s);
			if(concept_type==null)
			return (String)cog.getPropertyValue("DISPLAY_TEXT");
			s=(String)concept_type.getPropertyValue("LABEL");
			cog.addProperty(new TypeProperty(concept_type,"type"));
			ReferentProperty refprop=null;
			StringProperty displayprop=null;
			// An empty referent or "*" makes the referent generic, shown as "Cat: *". Any other
			// referent creates a marker that carries the referent as its LABEL and takes this
			// object's type property, shown as "Cat: Tom".
			if(ref.length()==0 || ref.equals("*"))
			{
				refprop = new ReferentProperty("generic");
				displayprop = new StringProperty("DISPLAY_TEXT",new StringBuffer(String.valueOf(s)).append(": *").toString(),"displayed_text");
			}
			else
			{
				MarkerProperty mp=(MarkerProperty)EditorManager.instance().getVocabulary().getProperty("MARKERS");
				CGObject marker = mp.createMarker(ref);
				marker.addProperty(new StringProperty("LABEL",ref,"label"));
				marker.addProperty(cog.getProperty("type"));
				refprop = new ReferentProperty(marker);
				displayprop = new StringProperty("DISPLAY_TEXT",new StringBuffer(String.valueOf(s)).append(": ").append(ref).toString(),"displayed_text");
			}
			
			cog.addProperty(refprop);
			cog.addProperty(displayprop);
			return (String)cog.getPropertyValue("DISPLAY_TEXT");
		}
		else
		return newValue;
	}
	
	public String getInsertString()
	{
		return "Insert concept";	
	}
	
	public boolean canUpdate(CGObject cgo)
	{
		if(cgo.getNature()==1)
		return true;
		
		return false;
	}
	
	public Image getInsertIcon()
	{
		return insertConceptIcon.getImage();
	}
	
	public boolean acceptInsertAction()
	{
		return true;
	}
	
	// Create a CGObject
	
	public CGObject createCGObject()
	{
		CGObject cog = new CGObject();
		
		cog.addProperty(new NatureProperty(1));
		addDisplayProperties(cog);
		cog.addProperty(new ReferentProperty("generic"));

		num++;
		cog.addProperty(new StringProperty("ID",new StringBuffer("_c").append(num).toString(),"Identifier"));
		
		// Add a new concept type to this concept
		
		HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		Vector roots = hprop.getRoots();
		
		if(roots.size()>=1)
		{
			CGObject ct =(CGObject)roots.elementAt(0);
			cog.addProperty(new TypeProperty(ct,"concept type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT",new StringBuffer().append(ct.getPropertyValue("LABEL")).append(" : *").toString(),"displayed text"));
		}
		else
		{
			cog.addProperty(new TypeProperty(2,"type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT","Untyped : *","displayed text"));
		}
		
		return cog;
	}
	
	// Update a CGObject
	
	public CGObject updateCGObject(CGObject cog)
	{
		// Check the ID of the CGO to not generate the
		// same ID
		
		String id = (String)cog.getPropertyValue("ID");
		
		if(id!=null && id.startsWith("_c") && id.length()>2)
		{
			try
			{
				int new_num=Integer.parseInt(id.substring(2));
				if(new_num>num) num=new_num;
			}
			catch(Exception e)
			{
				
			}
		}
		
		addDisplayProperties(cog);
		
		return cog;
	}
	
	protected void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty)ProfileHandler.instance().getProperty("display","display_concept");
		vprop.addPropertiesToVertex(cog);
	}
		
	/**
	 * Counts each object by the value of its "nature" property. It accepts only sets made of
	 * nature-5 objects plus at most one nature-1 object, with at least one nature-5 object. For
	 * example, [5, 5, 1] passes, while [1], [1, 1, 5] and [5, 3] fail.
	 */
	public boolean canGroup(Vector grouped_objects)
	{
		int nb_nested_graph=0;
		int nb_concept=0;
		int nb_other=0;
		Enumeration e = grouped_objects.elements();
		while(e.hasMoreElements()) 
		{
			CGObject cgo = (CGObject)e.nextElement();
			Integer nature = (Integer)cgo.getPropertyValue("nature");
			switch(nature.intValue())
			{
				case 1 :
				nb_concept++;
				break;
				
				case 5 :
				nb_nested_graph++;
				break;
				
				default :
				nb_other++;
			}
		}
		
		// Only some objects are groupable
		// In fact only concepts and nested graphs can be grouped
		
		if(nb_other!=0) return false;
		
		// At most one concept may be grouped
		
		if(nb_concept>1) return false;
				
		// At least one graph must be grouped
		
		if(nb_nested_graph>0) return true;
		
		return false;
	}
	
	/**
	 * Returns the first nature-1 object in the group, marked as a container. If there is none, it
	 * creates a new object and marks it as the container instead.
	 */
	public CGObject group(Vector grouped_objects)
	{
		CGObject cgo=null;
		Enumeration e = grouped_objects.elements();
			
		while(e.hasMoreElements()) 
		{
			cgo = (CGObject)e.nextElement();
			
			Integer nature = (Integer)cgo.getPropertyValue("nature");
			if(nature.intValue()==1)
			{
				cgo.addProperty(new BooleanProperty("container",true,null));
				return cgo;
			}
		}
		
		cgo = createCGObject();
		cgo.addProperty(new BooleanProperty("container",true,null));
		
		return cgo;
	}
	
	CGObjectProperty shape = new VertexShapeProperty("rectangle");
	CGObjectProperty gradient = new BooleanProperty("gradient",true,"gradient color"); 
	CGObjectProperty container = new BooleanProperty("container",false,null);
	
	CGObjectProperty foreground_color = new ColorProperty("foreground_color",Color.black,"foreground");
	CGObjectProperty background_color = new ColorProperty("background_color",Color.cyan,"background");
	CGObjectProperty border_color = new ColorProperty("border_color",Color.black,"border color");
	
	static Class cguiEditorClass;
	
	/**
	 * Static, so every ConceptFactory and every subclass instance draws from one shared ID
	 * sequence.
	 */
	private static int num=0;
	private static final ImageIcon insertConceptIcon;
	
    /**
     * Resolves the icon relative to the class named "tallatec.TallaTecEditor". If that class is
     * absent, loading fails with NoClassDefFoundError.
     */
    static
    {
    	if(cguiEditorClass==null)
    	{
    		try
    		{
    			cguiEditorClass=Class.forName("tallatec.TallaTecEditor");
    		}
    		catch(ClassNotFoundException exception)
    		{
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    	}
    	
    	insertConceptIcon = new ImageIcon(cguiEditorClass.getResource("resources/concept.png"));
    }
}
