/*
 * Makes relations that are drawn green when their CONCLUSION property is true and black otherwise,
 * by recoloring after the inherited display setup.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;

import java.awt.Color;

public class RelationRuleFactory extends RelationFactory {

    public RelationRuleFactory(ProjectEnvironment pEnv) {
        super(pEnv);
    }

    @Override
    public void addDisplayProperties(CGObject cog) {
        super.addDisplayProperties(cog);
        Boolean b = (Boolean) cog.getPropertyValue("CONCLUSION");
        // A missing CONCLUSION counts as false, so a fresh relation from createCGObject is black.
        boolean isConclusion = (b != null && b);
        cog.addProperty(new ColorProperty("foreground_color", isConclusion ? Color.green : Color.black, "foreground"));
        cog.addProperty(new ColorProperty("border_color", isConclusion ? Color.green : Color.black, "border color"));
    }

}
