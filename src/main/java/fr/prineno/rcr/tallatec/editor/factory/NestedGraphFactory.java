/*
 * Builds and edits nested-graph objects (nature 5) for the editor. createCGObject gives each one a
 * VMID-based ID, an empty graph property, the profile's nesting appearance and a type taken from
 * the nesting-type hierarchy; group and the update path reuse that setup. Edit in place retypes a
 * nested graph by matching the typed text against nesting-type labels, while canGroup and
 * canContain keep nested graphs out of groups and out of other nested graphs.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.Image;
import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * CGO factory for nested graphs.
 */

public class NestedGraphFactory extends DefaultCGObjectFactory {

	private static int num = 0;

	private static final ImageIcon insertNestingIcon = IconFactory.getImageIcon("nesting.png");

	/**
	 * Project context giving access to the vocabulary and to the defined and undefined
	 * nesting-type hierarchies; it is set once in the constructor.
	 */
	private ProjectEnvironment pEnv;

	/** Constructor. */
	public NestedGraphFactory(ProjectEnvironment pm) {
		pEnv = pm;
	}

	public boolean acceptGroupingAction() {
		return true;
	}

	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		return true;
	}

	/**
	 * Text that matches no label in either hierarchy leaves the object untouched; on every path
	 * the result is the object's display text after any change.
	 */
	public String editInPlace(CGObject cog, String newValue) {
		// nature 5: nested graph
		if (cog.getNature() == 5 && newValue.trim().length() > 0) {
			CGObject found_nt = pEnv.getNestingTypeHierarchy().searchByLabel(newValue.trim());
			if (found_nt == null) {
				found_nt = pEnv.getUndefNestingTypeHierarchy().searchByLabel(newValue.trim());
			}
			if (found_nt != null) {
				// The display text comes from the found type's own LABEL rather than from the
				// typed text.
				String s = (String) found_nt.getPropertyValue("LABEL");
				cog.addProperty(new TypeProperty(found_nt, "type"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));
			}
		}
		return cog.displayText();
	}

	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		// generate
		// ID
		String nested_id = new VMID().toString();

		cog.addProperty(new StringProperty("ID", nested_id, null));

		// create Nature Property
		cog.addProperty(new NatureProperty(5));
		// create new Empty Graph Property
		SGGraphProperty gp = new SGGraphProperty("GRAPH_PROPERTY");
		cog.addProperty(gp);

		// create referent Property
		cog.addProperty(new StringProperty("referent", "*", "Nested graph"));
		// This default display text is added again below, with either the sole root's label or the
		// same default.
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));

		// add display properties
		addDisplayProperties(cog);

		HierarchyProperty hprop = (HierarchyProperty) pEnv.getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");

		Vector roots = hprop.getRoots();
		// Only a hierarchy with exactly one root yields a type; with zero or several roots the
		// object gets TypeProperty(6, "type") and stays an untyped nesting.
		if (roots.size() == 1) {
			CGObject nt = (CGObject) roots.elementAt(0);
			cog.addProperty(new TypeProperty(nt, "nesting type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "" + nt.getPropertyValue("LABEL"), "displayed text"));
		} else {
			cog.addProperty(new TypeProperty(6, "type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));
		}
		return cog;
	}

	public CGObject updateCGObject(CGObject cog) {
		addDisplayProperties(cog);
		return cog;
	}

	/** Add the display properties to the CGObject. */
	protected void addDisplayProperties(CGObject cog) {
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display",
				"display_nesting");
		vprop.addPropertiesToVertex(cog);
		// Every nested graph, new or updated, is flagged as a container after the profile
		// appearance is applied.
		cog.addProperty(new BooleanProperty("container", true, null)); 
	}

	/**
	 * True only when no grouped object is a nested graph and at least one is something else; e.g.
	 * a concept and a relation give true, a concept plus a nested graph gives false, and an empty
	 * vector gives false.
	 */
	public boolean canGroup(Vector grouped_objects) {
		int nb_nested_graph = 0;
		int nb_other = 0;
		Enumeration e = grouped_objects.elements();
		while (e.hasMoreElements()) {
			CGObject cgo = (CGObject) e.nextElement();
			// Each grouped object must carry an Integer "nature" value, since the switch unboxes
			// it.
			Integer nature = (Integer) cgo.getPropertyValue("nature");
			switch (nature) {
			case 5: {
				nb_nested_graph++;
				break;
			}
			default: {
				nb_other++;
			}
			}
		}
		if (nb_other > 0 && nb_nested_graph == 0) {
			return true;
		}

		return false;
	}

	/**
	 * The grouped objects are not read here; the result is simply a new nested graph built by
	 * createCGObject.
	 */
	public CGObject group(Vector grouped_objects) {
		return createCGObject();
	}

	/** Returns true if it can update the given CGObject. */
	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 5)
			return true;
		return false;
	}

	public String getInsertString() {
		return "Insert nested graph";
	}

	public Image getInsertIcon() {
		return insertNestingIcon.getImage();
	}

	/** Returns false. */
	public boolean acceptInsertAction() {
		return false;
	}

	/**
	 * Returns true if the nature of parent is nested graph and the nature of child
	 * is different.
	 */
	public boolean canContain(CGObject parent, CGObject child) {
		// A nested graph may therefore hold objects of any other nature, but never another nested
		// graph directly.
		if (parent.getNature() == 5 && child.getNature() != 5)
			return true;
		return false;
	}

}
