/*
 * Narrows the relation edges of ConceptRelationConnection for rules. An edge is allowed only when
 * both ends sit in the same part of the rule, judged by their CONCLUSION flags. Updated edges
 * carry the relation's CONCLUSION property and turn green when it is true.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;

import java.awt.Color;

/**
 * The Class relationRule edge factory.
 * 
 */
public class ConceptRelationRuleConnection extends ConceptRelationConnection {

	@Override
	public boolean acceptConnection(CGObject cog1, CGObject cog2) {
		if (!super.acceptConnection(cog1, cog2)) {
			return false;
		}
		Boolean bcog1 = (Boolean) cog1.getPropertyValue("CONCLUSION");
		Boolean bcog2 = (Boolean) cog2.getPropertyValue("CONCLUSION");
		boolean b1, b2;

		// A missing CONCLUSION value counts as false, so a concept flagged as a conclusion cannot
		// be joined to a relation that has no flag.
		b1 = (bcog1 != null && bcog1.booleanValue());
		b2 = (bcog2 != null && bcog2.booleanValue());

		// both ends must belong to the same part of the rule
		if (b1 == b2)
			return true;
		return false;
	}

	@Override
	public boolean canUpdate(CGObjectConnection cnx) {
		if(cnx.getNature() == 12)
			return true;
		return false;
	}
	
	@Override
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		CGObjectConnection cnx2 = (CGObjectConnection) super
				.updateCGObjectConnection(cnx);
		BooleanProperty prop = null;
		if (cnx2.getSource() != null
				&& cnx2.getSource().getNature() == 3)
			prop = (BooleanProperty) cnx2.getSource().getProperty("CONCLUSION");
		if (prop == null && cnx2.getTarget() != null
				&& cnx2.getTarget().getNature() == 3)
			prop = (BooleanProperty) cnx2.getTarget().getProperty("CONCLUSION");
		// The source is checked first and the target only if the source gave nothing. Green is
		// added after super has already added black.
		if (prop != null) {
			cnx2.addProperty(prop);
			if (((Boolean) prop.getValue()).booleanValue())
				cnx2.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",
						Color.green, "foreground"));
		}
		return cnx2;
	}
}
