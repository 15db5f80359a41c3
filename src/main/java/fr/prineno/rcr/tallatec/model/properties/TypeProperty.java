package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * This class represents a type attribute for a CG object.
 */
public class TypeProperty extends CGObjectProperty {

	  /* A special CGObject used to create the UNTYPED empty object */
	  public final static CGObject UNDEFINED_TYPE = new CGObject();
	  static { UNDEFINED_TYPE.addProperty(new StringProperty("ID", "", null)); }
	  /**
	   * UNTYPED holds the single UNDEFINED_TYPE element, so its set is not empty and verify()
	   * passes for it.
	   */
	  public final static TypeProperty UNTYPED = new TypeProperty(UNDEFINED_TYPE);


	/**
     * The types of the object
     */	
	protected TreeSet<CGObject> types = new TreeSet<CGObject>();
	
    /**
     * Nature of the typed object, used to choose the verification message
     */
	protected int filter_nature = -1;
	
    /**
     * Edit string of the property
     */
	protected String edit_string = null;

	public TypeProperty(Collection<CGObject> types)
	{
		this(types, "type");
	}

	public TypeProperty(Collection<CGObject> types, String edit_string)
	{
	    this.types.addAll(types);
	    this.edit_string = edit_string;
		this.clean();
	}

	public TypeProperty(CGObject type)
	{
		this(type, "type");
	}
	
	/**
	 * Constructor.
	 * 
	 * @param type the type of the object, ignored if null
	 * @param edit_string the edit string
	 */
	public TypeProperty(CGObject type, String edit_string)
	{
		// ajouter si on est pas untyped
		if(type != null) types.add(type);
	    this.edit_string = edit_string;
	}

	/**
	 * This starts with no types, so verify() fails until a type is added.
	 */
	public TypeProperty(int nature, String edit_string)
	{
		this.edit_string = edit_string;
		filter_nature = nature;
	}

	/**
    * Get the value
    * @return
    */
   public Object getValue()
   {
   	return types;
   }
   
	/**
     * Edit
     */    
    public String getEditString()
    {
    	return "" + edit_string;
    }

    public void setEditString(String s)
    {
    	edit_string = s;
    }

	/**
    * Verify the value
    * @return true if the value of the property is valid
    */
   public boolean verify()
   {
   	    	// the object must have at least one type
   	    	if(types.size() == 0)
       {
               switch(filter_nature)
               {
                   case 2 :
                       setMessage(0, "Untyped concept");
                       break;
                   case 4 :
                       setMessage(0, "Untyped relation");
                       break;
                   case 6 :
                       setMessage(0, "Untyped nesting");
                       break;
                   default :
                       setMessage(0, "Untyped object");
                       break;
               }
               return false;
       }
       return true;
   }

   /**
    * Gets the name of the propety
    * @return
    */
   public String getKey()
   {
   	return "type";
   }   


    /**
     *
     * @return
     */
    public boolean isEditable()
    {
		return true;
    }


    /**
     * Gets the types.
     * @return
     */
    public ArrayList<CGObject> getTypes()
    {
		// Returns null, not an empty list, when there are no types. Otherwise it returns a copy,
		// so changes to the list do not reach the set.
		if((types == null) || (types.size() < 1))
	    	return null;
		else	
		    return new ArrayList<CGObject>(types);
    }
    
    /**
     * Check the validity of the component
     * @param component
     * @return
     */
    public boolean validComponent(JComponent component)
    {
    	return true;
    }


	public String toString() {
		return toString(", ");
	}
	
	/**
	 * 
	 * @param separator
	 * @return
	 */
	public String toString(String separator) {
		if((types == null) || (types.size() < 1))
	    	return "";
	    else {
	    	StringBuffer txt = new StringBuffer();
    		for (CGObject type : types) {
    	    	txt.append(separator + type);
    		}
    		// Each type is preceded by the separator, then the first separator is cut off. For
    		// example, A and B with ", " give ", A, B", which becomes "A, B".
    		return txt.substring(separator.length());
	    }
	}

	/**
	 * Does nothing.
	 */
	public void clean() 
	{
	}

	public void addType(CGObject type) {
		if (!types.contains(type))
			types.add(type);
	}
	
	/**
	 *  add a list of TypeProperty types to this TypeProperty
	 */
	public void addType(TypeProperty type) {
		// Types already in this set are dropped by the TreeSet.
		if (type.getTypes() != null)
			for (CGObject t : type.getTypes()) 
			types.add(t);
	}

	public void removeType(CGObject type) {
		if (types.contains(type))
			types.remove(type);
	}
	
	public void changeType(CGObject type, CGObject new_type) {
		// Nothing changes unless the old type is present. The new type takes its sorted place, and
		// if it was already present the set shrinks by one.
		if (types.contains(type)) {
			types.remove(type);
			types.add(new_type);
			}
	}

	public int getNumbersOfType() {
		return types.size();
	}
}
