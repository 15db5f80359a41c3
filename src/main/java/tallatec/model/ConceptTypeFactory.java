package tallatec.model;

import tallatec.ProfileHandler;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Factory for concept type vertices (nature 2) with IDs "_ct" plus a per-instance counter.
 */
public class ConceptTypeFactory extends DefaultCGObjectFactory
{
	private static final ImageIcon insertConceptTypeIcon;
	
    static Class cguiEditorClass;
    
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
    	
    	insertConceptTypeIcon = new ImageIcon(cguiEditorClass.getResource("resources/concept_type.png"));
    }
	
	public CGObject createCGObject()
	{
		CGObject cog = new CGObject();
		cog.addProperty(new NatureProperty(2));
		// Counter feeds the ID, the label and the displayed text alike; e.g. the third gets "_ct3"
		// and "New_concept_type3".
		compteur++;
		cog.addProperty(new StringProperty("ID",new StringBuffer("_ct").append(compteur).toString(),"Identifier"));
		cog.addProperty(new StringProperty("DISPLAY_TEXT",new StringBuffer("New_concept_type").append(compteur).toString(),"displayed text"));
		cog.addProperty(new StringProperty("LABEL",new StringBuffer("New_concept_type").append(compteur).toString(),"Label"));
		addDisplayProperties(cog);
		return cog;
	}
	
	protected void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty)ProfileHandler.instance().getProperty("display","display_concept_type");
		vprop.addPropertiesToVertex(cog);
	}
	
	public CGObject updateCGObject(CGObject cog)
	{
		String id = (String)cog.getPropertyValue("ID");
		
		// Keeps the counter at or above loaded "_ct" numbers so new IDs stay unique; e.g. "_ct9"
		// makes the next one "_ct10". Unparsable suffixes are skipped.
		if(id!=null && id.startsWith("_ct") && id.length()>3)
		{
			try
			{
				int new_num=Integer.parseInt(id.substring(3));
				if(new_num>compteur) compteur=new_num;
			}
			catch(Exception e)
			{
				
			}
		}
		
		addDisplayProperties(cog);
		
		return cog;
	}
	
	// Drop management
	
	public boolean acceptDropAction()
	{
		return true;
	}
	
	public boolean canDrop(CGObject cog)
	{
		if(cog.getNature()==2)
		return true;
		return false;
	}

	/**
	 * Only concept types are copied; the copy gets a new ID and a "Copy_of_" label, other natures
	 * give null.
	 */
	public CGObject drop(CGObject cog)
	{
		if(cog.getNature()==2)
		{
			CGObject new_concept=new CGObject();
		
			new_concept.setProperties(cog.cloneProperties());
		// On incremente l'identifiant pour le 
		// nouvel objet
			compteur++;
		// On ajoute l'ID a l'objet clone
			new_concept.addProperty(new StringProperty("ID",new StringBuffer("_ct").append(compteur).toString(),"Identifier"));
			new_concept.addProperty(new StringProperty("LABEL",new StringBuffer("Copy_of_").append(cog.getPropertyValue("LABEL")).toString(),"Label"));
			return new_concept;
		}

		return null;
	}
	
	// Check if CGObjects may be edited in place or not
	
	public boolean acceptEditInPlace(CGObject cog,String newValue)
	{
		if(cog.getNature()==2 && newValue.trim().length()>0)
			return true;
		return false;
	}
	
	/**
	 * Label and displayed text are set to the untrimmed input; blank input leaves the type
	 * unchanged.
	 */
	public String editInPlace(CGObject cog,String newValue)
	{
		if(cog.getNature()==2 && newValue.trim().length()>0)
		{
			cog.addProperty(new StringProperty("LABEL",newValue,"Label"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT",newValue,"displayed text"));
		}

		return newValue;
	}
	
	public String getInsertString()
	{
		return "Insert concept type";	
	}
	
	public boolean canUpdate(CGObject cgo)
	{
		if(cgo.getNature()==2)
		return true;
		
		return false;
	}
	
	public Image getInsertIcon()
	{
		return insertConceptTypeIcon.getImage();
	}
	
	public boolean acceptInsertAction()
	{
		return true;
	}
	
	private int compteur=0;
}
