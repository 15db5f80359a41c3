/*
 * Creates, copies and retypes relation objects (nature 3). IDs take the form "_r" plus a static
 * counter shared by every RelationFactory instance, subclasses included. createCGObject, drop and
 * getId advance that counter, and updateCGObject raises it past the number in a pasted or loaded
 * ID. A new relation is typed with the first root of the relation-type hierarchy or left untyped,
 * and edit in place retypes it from the text entered.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.util.LabelAnalyser;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * CGO factory for relations.
 */

public class RelationFactory extends DefaultCGObjectFactory {

	/**
	 * Static, so all instances draw from one sequence of "_r" numbers.
	 */
	private static int num = 0;

	private static final ImageIcon insertRelationIcon = IconFactory.getImageIcon("relation.png");

	private ProjectEnvironment pEnv;

	/** Constructor. */
	public RelationFactory(ProjectEnvironment pm) {
		pEnv = pm;
	}

	/** Returns the id */
	public int getId() {
		// Advances the same counter used for relation IDs, so calling it consumes a number that
		// createCGObject will not reuse.
		num = num + 1;
		return num;
	}

	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		// create Nature Property (3: relation)
		cog.addProperty(new NatureProperty(3));

		// create DISPLAY_TEXT Property
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "relation", null));

		// add display properties
		addDisplayProperties(cog);

		// create ID property
		num++;
		// Display properties are applied before the ID and type exist, so an overriding
		// addDisplayProperties sees only the nature and display text at this point.
		cog.addProperty(new StringProperty("ID", "_r" + num, "Identifier"));

		// create TypeProperty
		HierarchyProperty hprop = (HierarchyProperty) pEnv.getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		Vector roots = hprop.getRoots();

		// Unlike nested graphs, several roots still give a type: the first root is used, and only
		// an empty hierarchy leaves the relation untyped with TypeProperty(4, "type").
		if (roots.size() >= 1) {
			CGObject rt = (CGObject) roots.elementAt(0);
			cog.addProperty(new TypeProperty(rt, "relation type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", rt.getPropertyValue("LABEL") + "", "displayed text"));
		} else {
			cog.addProperty(new TypeProperty(4, "type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped_relation", "displayed text"));
		}

		return cog;
	}

	public CGObject updateCGObject(CGObject cog) {
		// update num if necessary (copy/paste)
		String id = (String) cog.getPropertyValue("ID");
		// E.g. loading "_r12" while num is 5 sets num to 12, so the next relation is "_r13"; a
		// non-numeric suffix throws and is ignored.
		if (id != null && id.startsWith("_r") && id.length() > 2) {
			try {
				int new_num = Integer.parseInt(id.substring(2));
				if (new_num > num) {
					num = new_num;
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	public void addDisplayProperties(CGObject cog) {
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display",
				"display_relation");
		vprop.addPropertiesToVertex(cog);
	}

	/** Returns true. */
	public boolean acceptDropAction() {
		return true;
	}

	/** Returns true if nature is relation type (4) or relation (3). */
	public boolean canDrop(CGObject cog) {
		if (cog.getNature() == 4 || cog.getNature() == 3)
			return true;
		return false;
	}

	/**
	 * If nature is relation, returns a clone of the CGObject with a new ID; if it
	 * is a relation type, returns a new relation of that type.
	 */
	public CGObject drop(CGObject cog) {
		if (cog.getNature() == 3) {
			CGObject new_rel = new CGObject();
			// The copy takes the original's cloned properties and then a fresh ID from the shared
			// counter.
			new_rel.setProperties(cog.cloneProperties());
			num++;
			new_rel.addProperty(new StringProperty("ID", "_r" + num, "Identifier"));
			return new_rel;

		} else if (cog.getNature() == 4) {
			// Builds a default relation first, which consumes a new ID, then replaces its type and
			// display text with the dropped relation type and its label.
			CGObject clone = createCGObject();
			clone.addProperty(new TypeProperty(cog, "relation type"));
			clone.addProperty(new StringProperty("DISPLAY_TEXT", cog.getPropertyValue("LABEL") + "", "displayed text"));
			return clone;
		}
		return null;
	}

	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 3 && newValue.trim().length() > 0)
			return true;
		return false;
	}

	public String editInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 3 && newValue.trim().length() > 0) {
			HierarchyProperty hprop = pEnv.getRelationTypeHierarchy();
			HierarchyProperty localhprop = pEnv.getUndefRelationTypeHierarchy();
			String s = newValue;
			CGObject rt = hprop.searchByLabel(s);
			if (rt == null) {
				rt = localhprop.searchByLabel(s);
			}

			// With no exact label in the defined or undefined hierarchy, LabelAnalyser builds a
			// type from the text; an unparsed or multi-type result leaves the relation unchanged
			// and returns its current display text.
			if (rt == null) {
				TypeProperty newType = LabelAnalyser.getType(pEnv, s, hprop, localhprop);
				if (newType == null || newType.getNumbersOfType() > 1) {
					return cog.displayText();
				} else {
					cog.addProperty(newType);
					cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));
				}

			} else {
				// A matched type shows its own stored label, which is also what the method
				// returns.
				s = (String) rt.getPropertyValue("LABEL");
				cog.addProperty(new TypeProperty(rt, "type"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));

			}
			return s;

		}
		return newValue;
	}

	public String getInsertString() {
		return "Insert relation";
	}

	public Image getInsertIcon() {
		return insertRelationIcon.getImage();
	}

	/** Returns true if relation types are registered. */
	public boolean acceptInsertAction() {
		HierarchyProperty hp = pEnv.getRelationTypeHierarchy();
		// Insertion is offered only once the relation-type hierarchy holds at least one vertex.
		if (hp != null && hp.getVertexCount() > 0)
			return true;
		return false;
	}

	/** Returns true if the nature of the given CGObject is relation. */
	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 3)
			return true;
		return false;
	}
}
