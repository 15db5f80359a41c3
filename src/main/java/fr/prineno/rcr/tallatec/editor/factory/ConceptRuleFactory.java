/*
 * Makes rule concepts: ConceptFactory objects plus a CONCLUSION flag, with foreground and border
 * green when the flag is true and black otherwise.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;

import java.awt.Color;

/**
 * The Class concept rule factory.
 * 
 */
public class ConceptRuleFactory extends ConceptFactory {

	public ConceptRuleFactory(ProjectEnvironment pEnv) {
		super(pEnv);
	}

	@Override
	protected void addDisplayProperties(CGObject cog) {
		super.addDisplayProperties(cog);
		Boolean b = (Boolean) cog.getPropertyValue("CONCLUSION");
		boolean isConclusion = ((b != null) && b.booleanValue());
		cog.addProperty(new ColorProperty("foreground_color",
				isConclusion ? Color.green : Color.black, "foreground"));
		cog.addProperty(new ColorProperty("border_color",
				isConclusion ? Color.green : Color.black, "border color"));
	}

	@Override
	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 1)
			return true;
		else
			return false;
	}

	@Override
	public CGObject createCGObject() {
		// super.createCGObject calls addDisplayProperties before CONCLUSION exists, so a new
		// concept is coloured black; the false CONCLUSION flag is added only afterwards.
		CGObject cog = super.createCGObject();
		cog.addProperty(new BooleanProperty("CONCLUSION", false, null));
		return cog;
	}

}
