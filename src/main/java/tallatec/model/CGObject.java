package tallatec.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The tallatec concept object interface. 
 * Defines expected behavior of a Cogitant Graphical User Interface object.
 * <p>
 * A CGObject is made of a set of properties, stored by their key.
 */

public class CGObject implements java.io.Serializable {
  /**
   * Fixed so that copies made through serialization in clone() stay readable while the class
   * changes.
   */
  private static final long serialVersionUID = -7377883453453337724L;

  /*
    General property keys
    The 2d screen x,y position key: point
   */
  public static final String ID = "id";
  public static final String NATURE = "nature";
  public static final String COLOR  = "color";
  public static final String POSITION = "position";
  public static final String DIMENSION = "dimension";

  /* specific object defined constant value: replace by specific def */  
  public static final String TYPE = "type";
  public static final String REFERENT = "referent";
  public static final String SYMMETRIC = "symmetric";
  public static final String TRANSITIVE = "transitive";


  /* object properties */
  private Hashtable cog_properties = new Hashtable();

    /**
    Default dynamic tool tip formating.
    When a signature property is available (for nature 3 objects, on their
    first type), use it as tool tip, else take toString() of the corresponding object. 
    @return default tool tip string
  */
  public String getToolTipText() {
    // Nature 3 objects take the signature from their first type, nature 4 objects from their own
    // "signature" property. Everything else, or a missing signature, falls back to toString().
    if( getNature() == 3 ) {
      TypeProperty tprop = (TypeProperty)getProperty(TYPE);
      if( (tprop != null) && (tprop.types.size() > 0)) {
        CGObject rt = (CGObject) tprop.types.elementAt(0);
        SignatureProperty sprop =  (SignatureProperty)rt.getProperty("signature");
        if (sprop != null) return sprop.getHtmlSignatureString(this.toString());
      }
    }
    if( getNature() == 4 ) {
      SignatureProperty sprop =  (SignatureProperty)getProperty("signature");
      if (sprop != null) return sprop.getHtmlSignatureString(this.toString());
    }
    return toString();
  }
  public String toString() {
      // A container flagged true always shows as empty text. Otherwise the DISPLAY_TEXT value is
      // used, or "" when it is absent.
      Boolean container = (Boolean)getPropertyValue("container");
      if ((container != null) && (container.booleanValue())) return ""; // not for export
      Object value = getPropertyValue("DISPLAY_TEXT");
      if (value == null) return "";
      else return value.toString();
  }


  /*
    Add/update a user property.
    CGObject property could only be set by property instance
 */
  public void addProperty(CGObjectProperty prop) {
    // One property per key, and a later add with the same key replaces the earlier one. Hashtable
    // throws NullPointerException on a null key.
    cog_properties.put(prop.getKey(), prop);
 }

  /*
    Get a user property.
    Returns the property registered under the given key.
    @ param: key property key to be used to search for the related property
    @ return: property related to the key. Return null if not found
   */
  public CGObjectProperty getProperty(String key) {
    return (CGObjectProperty)cog_properties.get(key);
  }

  /**
    Returns the associated property value of object's property key.
    @ param: key property key to be used to search for the related value
    @ return: value related to the property key. Return null if not found
   */
  public Object getPropertyValue(String property_key) {
    CGObjectProperty prop = getProperty(property_key);
    if( prop != null) return prop.getValue(); 
    else return null;
  }

  /**
     Returns directly the CG objects properties as an Object[] vector.
     The result is fully clone (i.e.: no show by ref).
     Properties are not examine.
     Could be restored by calling:
     <code>obg.setProperties(property_vector)</code>.

     @return object properties contained in a single Object[] vector.
   */
  public Object[] cloneProperties() {
    // Deep copy through serialization, so the returned properties share nothing with this object.
    Hashtable h = (Hashtable)this.clone(cog_properties);
    Object[] props = h.values().toArray();
    return props;
  }
  /**
     Returns the CG objects properties as an Object[] vector, where the
     editable properties are cloned and the others are shared by ref.
     Could be restored by calling:
     <code>obg.setProperties(property_vector)</code>.

     @return object properties contained in a single Object[] vector.
   */
  public Object[] cloneEditableProperties() {
    // Non-editable properties are shared by reference. Only editable ones are copied, since only
    // they can be changed in the panel.
    Object[] props = new Object[cog_properties.size()];

    int i= 0;
	  for (Enumeration e = cog_properties.elements(); e.hasMoreElements();) {
		  CGObjectProperty prop=(CGObjectProperty)e.nextElement();
      if( ! prop.isEditable() ) props[i]= prop;
		  else  props[i]= clone(prop);
      i++;
	   }
     return props;
  }




  /**
     Returns directly the CG objects properties as an Object[] vector.
     The result is not clone for performance issue (i.e.: sharable, by ref).
     Could be restored by calling:
     <code>obg.setProperties(property_vector)</code>.

     @return object properties contained in a single Object[] vector.
   */
  public Object[] getProperties() {
    // The live property objects; changing one changes this object.
    Object[] props = cog_properties.values().toArray();
    return props;
  }

  /**
     Updated the CG objects properties from a list of properties.
     Each element must be a CGObjectProperty; it is stored under its key.
     Remove any previous associated property.

     @param properties vector of properties as Object vector
     @see getProperties
   */
  public void setProperties(Object[] properties) {
	  // Starts from an empty table, so any key missing from the array is dropped. A duplicate key
	  // keeps the last element.
	  cog_properties = new Hashtable();
     for ( int i= 0; i < properties.length; i++) {
       addProperty((CGObjectProperty)properties[i]);
    }
    return;
  }

  // deep copy through serialization, null on failure
  private static Object clone(Serializable o){
    try{
      ByteArrayOutputStream baos=new ByteArrayOutputStream();
      ObjectOutputStream oos=new ObjectOutputStream(baos);
      oos.writeObject(o);
      ByteArrayInputStream bais=new ByteArrayInputStream(baos.toByteArray());
      ObjectInputStream ois=new ObjectInputStream(bais);
      return ois.readObject();
    } catch(Exception e){
      return null;
    }
  }

  /**
     Returns cog nature, -1 if not set.
   */
  public int getNature() {
    CGObjectProperty prop = getProperty(NATURE);
    // Expects the nature property's value to be an Integer. Returns -1 when no nature is set.
    if( prop != null) return ((Integer)prop.getValue()).intValue();
    else return -1; 
  }
}
