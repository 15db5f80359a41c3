package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;
import fr.prineno.rcr.tallatec.pub.ICGObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * CGObject is the generic class of objects such as types or a
 * <code>Vocabulary</code>. It has generic methods to manage properties.
 * 
 */
public class CGObject implements Serializable, Comparable<CGObject>, ICGObject {

	private static final long serialVersionUID = -7377883453453337724L;

	public static final String ID = "id";

	public static final String NATURE = "nature";

	public static final String COLOR = "color";

	public static final String POSITION = "position";

	public static final String DIMENSION = "dimension";

	public static final String TYPE = "type";

	public static final String REFERENT = "referent";

	public static final String SYMMETRIC = "symmetric";

	public static final String TRANSITIVE = "transitive";

	/**
	 * Keyed by each property's getKey(). Hashtable rejects null keys and values.
	 */
	private Hashtable cog_properties;

	public CGObject() {
		cog_properties = new Hashtable<>();
	}

	/**
	 * Text displayed for this object.
	 * 
	 * @return display text, or an empty string if none.
	 */
	public String displayText() {
		Object value = getPropertyValue("DISPLAY_TEXT");
		if (value == null)
			return "";
		return value.toString();
	}

	/**
	 * Returns the display text, or an empty string for containers.
	 * 
	 * @return display text
	 */
	@Override
	public String toString() {
		// Unlike displayText, this returns "" for objects whose "container" property is true.
		Boolean container = (Boolean) getPropertyValue("container");
		if (container != null && container.booleanValue()) {
			return "";
		}
		Object value = getPropertyValue("DISPLAY_TEXT");
		if (value == null) {
			return "";
		} else {
			return value.toString();
		}
	}

	public void addProperty(CGObjectProperty prop) {
		// A property with an existing key replaces the previous one.
		cog_properties.put(prop.getKey(), prop);
	}

	public void removeProperty(String property_key) {
		cog_properties.remove(property_key);
	}

	public CGObjectProperty getProperty(String property_key) {
		return (CGObjectProperty) cog_properties.get(property_key);
	}

	public Object getPropertyValue(String property_key) {
		CGObjectProperty prop = getProperty(property_key);
		if (prop != null) {
			return prop.getValue();
		}
		return null;
	}

	public Object[] cloneProperties() {
		// Deep copy, so the returned properties share no state with this object. Order follows the
		// Hashtable and is unspecified.
		Hashtable h = (Hashtable) clone(cog_properties);
		return h.values().toArray();
	}

	public Object[] cloneEditableProperties() {
		Object[] props = new Object[cog_properties.size()];
		int i = 0;
		Enumeration e = cog_properties.elements();
		while (e.hasMoreElements()) {
			CGObjectProperty prop = (CGObjectProperty) e.nextElement();
			// Non-editable properties are shared by reference, while editable ones are
			// deep-copied.
			if (!prop.isEditable())
				props[i] = prop;
			else
				props[i] = clone(prop);
			i++;
		}
		return props;
	}

	public Object[] getProperties() {
		return cog_properties.values().toArray();
	}

	public void setProperties(Object[] properties) {
		// Replaces the whole table. If two entries have the same key, the later one wins.
		cog_properties = new Hashtable<>();
		for (int i = 0; i < properties.length; i++) {
			addProperty((CGObjectProperty) properties[i]);
		}
	}

	// deep copy through serialization
	private static Object clone(Serializable object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Accesses nature of this CGObject. Nature is an integer from
	 * <code>NatureProperty</code>.
	 * 
	 * @return Nature
	 */
	public int getNature() {
		CGObjectProperty prop = getProperty(NATURE);
		if (prop != null)
			return ((Integer) prop.getValue());
		else
			return -1;
	}

	public String getId() {
		return (String) getPropertyValue("ID");
	}

	public TypeProperty getType() {
		return (TypeProperty) getProperty(TYPE);
	}

	/**
	 * Compares this CGObject to the specified object by id. Returns a negative
	 * integer, zero, or a positive integer as this object is less than, equal to,
	 * or greater than the specified object.
	 */
	@Override
	public int compareTo(CGObject other) {
		// Both ids must be non-null.
		return this.getId().compareTo(other.getId());
	}
}
