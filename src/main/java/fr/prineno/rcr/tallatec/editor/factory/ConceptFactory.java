package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.util.LabelAnalyser;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;
import fr.prineno.rcr.tallatec.model.properties.VertexShapeProperty;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The Class concept factory.
 * 
 * 
 * 
 */
public class ConceptFactory extends DefaultCGObjectFactory {

	/** The default concept icon. */
	private static final ImageIcon insertConceptIcon = IconFactory
			.getImageIcon("concept.png");

	/** The counteur of id. (used to fixe an different id to all created objects) */
	private static int num = 0;

	/** The project env. */
	private ProjectEnvironment projectEnv;

	/**
	 * Instantiates a new concept factory.
	 * 
	 * @param pm
	 *            the ProjectEnvironment
	 */
	public ConceptFactory(ProjectEnvironment pm) {
		// createCGObject, drop and editInPlace all read the hierarchy and individuals from this
		// environment, so it must be set before they are used.
		projectEnv = pm;
	}

	/**
	 * Overrides super.acceptGroupingAction to indicate if value that this
	 * object can group other objects.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean acceptGroupingAction() {
		return true;
	}

	CGObjectProperty shape = new VertexShapeProperty("rectangle");

	CGObjectProperty gradient = new BooleanProperty("gradient", true,
			"gradient color");

	CGObjectProperty container = new BooleanProperty("container", false, null);

	CGObjectProperty foreground_color = new ColorProperty(
			"foreground_color", Color.black, "foreground");

	CGObjectProperty background_color = new ColorProperty(
			"background_color", Color.cyan, "background");

	CGObjectProperty border_color = new ColorProperty("border_color",
			Color.black, "border color");

	/**
	 * Overrides super.createCGObject method to return a graphic object of
	 * concept type. Without referent a default type is given if not null.
	 * 
	 * @return a default graphic object of concept type.
	 */
	@Override
	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		// Nature is set before the display properties. In ConceptRuleFactory, addDisplayProperties
		// runs before CONCLUSION exists, so a new rule concept starts black.
		cog.addProperty(new NatureProperty(1));
		addDisplayProperties(cog);
		cog.addProperty(new ReferentProperty("generic"));
		// This static counter is shared with drop and getId. The first concept gets "_c1".
		num++;
		cog.addProperty(new StringProperty("ID", "_c" + num,
				null));
		// The first root of the concept type hierarchy is the default type, shown as "<label> :
		// *". With no roots, the concept falls back to TypeProperty(2) and the text "Untyped : *".
		Vector types = projectEnv.getConceptTypeHierarchy().getRoots();
		if (types.size() >= 1) {
			CGObject ct = (CGObject) types.elementAt(0);
			cog.addProperty(new TypeProperty(ct, "concept type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT",
					ct.getPropertyValue("LABEL") + " : *", null));
		} else {
			cog.addProperty(new TypeProperty(2, "type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT",
					"Untyped : *", null));
		}
		return cog;
	}

	public CGObject updateCGObject(CGObject cog) {
		// This advances the counter past a loaded "_cN" ID, so after "_c12" the next concept is
		// "_c13". A plain "_c" or a non-numeric suffix is ignored. Display properties are then
		// taken again from the current profile.
		String id = cog.getId();
		if (id != null && id.startsWith("_c") && id.length() > 2) {
			try {
				int new_num = Integer.parseInt(id.substring(2));
				if (new_num > num)
					num = new_num;
			} catch (Exception e) {
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	protected void addDisplayProperties(CGObject cog) {
		// The "display_concept" profile entry is cast directly. Any other type there throws
		// ClassCastException.
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler
				.instance().getProperty("display", "display_concept");
		vprop.addPropertiesToVertex(cog);
	}

	/**
	 * @param grouped_objects
	 * @return true, if grouping is valid
	 */
	@Override
	public boolean canGroup(Vector grouped_objects) {
		// A group is valid only if every object is of nature 1 or 5, there is at most one nature 1
		// and at least one nature 5. {1,5,5} passes. {5} passes. {1} and an empty vector fail. A
		// null nature throws on unboxing.
		int nb_nested_graph = 0;
		int nb_concept = 0;
		int nb_other = 0;
		Enumeration e = grouped_objects.elements();
		while (e.hasMoreElements()) {
			CGObject cgo = (CGObject) e.nextElement();
			switch ((Integer) cgo.getPropertyValue("nature")) {
			case 1:
				nb_concept++;
				break;
			case 5:
				nb_nested_graph++;
				break;
			default:
				nb_other++;
			}
		}
		// the conditions are:
		// the object parts should be only concepts or nested graph
		// and nested graph can not be alone without being below another
		// concept
		if (nb_other == 0 && nb_concept <= 1 && nb_nested_graph > 0)
			return true;
		return false;
	}

	/**
	 * Factory method for graphic objects of concept type. boolean property
	 * container is added or set to this value.
	 * 
	 * @param grouped_objects
	 *            the objects to group
	 * @return the grouping result, a new graphic object
	 */
	@Override
	public CGObject group(Vector grouped_objects) {
		// The first nature-1 object becomes the container instead of a new concept. Only a group
		// made entirely of nature-5 objects gets a newly created concept.
		Enumeration e = grouped_objects.elements();
		while (e.hasMoreElements()) {
			CGObject cgo = (CGObject) e.nextElement();
			Integer nature = (Integer) cgo.getPropertyValue("nature");
			if (nature == 1) {
				cgo.addProperty(new BooleanProperty("container", true, null));
				return cgo;
			}
		}
		CGObject cgo = createCGObject();
		cgo.addProperty(new BooleanProperty("container", true, null));
		return cgo;
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	@Override
	public boolean canDrop(CGObject cog) {
		if (cog.getNature() == 2
				|| cog.getNature() == 1
				|| cog.getNature() == 17)
			return true;
		else
			return false;
	}

	@Override
	public CGObject drop(CGObject cog) {
		// A dropped concept has all its properties copied, then gets a fresh ID, so the copy does
		// not share the source's "_cN". Any nature other than 1, 2 or 17 yields null, matching
		// canDrop.
		if (cog.getNature() == 1) {
			CGObject new_concept = new CGObject();
			new_concept.setProperties(cog.cloneProperties());
			num++;
			new_concept.addProperty(new StringProperty("ID", "_c"
					+ num, null));
			return new_concept;
		} else if (cog.getNature() == 2) {
			CGObject clone = this.createCGObject();
			clone.addProperty(new TypeProperty(cog, "concept type"));
			clone.addProperty(new StringProperty("DISPLAY_TEXT",
					cog.getPropertyValue("DISPLAY_TEXT") + " : *", null));
			return clone;
		} else if (cog.getNature() == 17) {
			CGObject clone = this.createCGObject();
			TypeProperty privilegedType = (TypeProperty) cog
					.getProperty("type");
			clone.addProperty(new TypeProperty((CGObject) privilegedType
					.getTypes().get(0), "concept type"));
			// The text is built from privilegedType's toString and the dropped object's LABEL,
			// then passed to updateReferent.
			String newValue = privilegedType + " : "
					+ cog.getPropertyValue("LABEL");
			clone.addProperty(new StringProperty("DISPLAY_TEXT", newValue, null));
			projectEnv.getIndividuals().updateReferent(clone, newValue);
			return clone;
		} else
			return null;
	}

	@Override
	public boolean canContain(CGObject parent, CGObject child) {
		if (parent.getNature() == 1
				&& child.getNature() == 5)
			return true;
		else
			return false;
	}

	@Override
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		// Only nature-1 objects with non-blank text are editable, so all-space input is refused.
		if (cog.getNature() == 1
				&& newValue.trim().length() > 0)
			return true;
		else
			return false;
	}

	@Override
	public String editInPlace(CGObject cog, String newValue) {
		// Unchanged text returns at once, with no hierarchy lookup.
		if (newValue.equals(cog.displayText())) {
			// nothing to do, no editing effect
			return newValue;
		} else if (cog.getNature() == 1
				&& newValue.trim().length() > 0) {
			HierarchyProperty hprop = projectEnv.getConceptTypeHierarchy();
			HierarchyProperty undefTypes = projectEnv
					.getUndefConceptTypeHierarchy();
			TypeProperty newType = LabelAnalyser.getType(projectEnv,
					LabelAnalyser.getTypesStringForConcepts(newValue), hprop,
					undefTypes);
			// The edit is rejected, and the old text kept, when no type resolves. It is also
			// rejected when several types resolve and the hierarchy is not conjunctive.
			if (newType == null
					|| (newType.getNumbersOfType() <= 1 || hprop
							.isConjunctive()) == false) {
				return cog.displayText();
			}
			// The type is set before updateReferent. The returned text is then read back from
			// DISPLAY_TEXT, not echoed from newValue.
			cog.addProperty(newType);
			projectEnv.getIndividuals().updateReferent(cog, newValue);
			return (String) cog.getPropertyValue("DISPLAY_TEXT");
		} else
			return newValue;
	}

	@Override
	public String getInsertString() {
		return "Insert concept";
	}

	@Override
	public Image getInsertIcon() {
		return insertConceptIcon.getImage();
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 1)
			return true;
		return false;
	}

	/**
	 * Each call uses up a number from the shared counter. The next created concept skips that
	 * number even if it is never used.
	 */
	public int getId() {
		num++;
		return num;
	}
}
