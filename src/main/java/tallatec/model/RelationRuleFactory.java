/*
 * Relation factory for rule graphs that styles relations with fixed colors instead of the display
 * profile. Conclusion relations are marked in green, and everything else is inherited from
 * RelationFactory, including its shared "_r" counter.
 */
package tallatec.model;

import java.awt.Color;

public class RelationRuleFactory extends RelationFactory {


    protected void addDisplayProperties(CGObject cog) {
        Boolean b = (Boolean)cog.getPropertyValue("CONCLUSION");
        // A missing CONCLUSION property counts as false and gives black; true gives green.
        boolean isConclusion = (b!=null && b.booleanValue());

        cog.addProperty(new BooleanProperty("gradient", true, "gradient color"));
        cog.addProperty(new BooleanProperty("container", false, "container"));
        cog.addProperty(new ColorProperty("foreground_color", (isConclusion ? Color.green : Color.black), "foreground"));
        cog.addProperty(new ColorProperty("background_color", Color.yellow, "background"));
        cog.addProperty(new ColorProperty("border_color", (isConclusion ? Color.green : Color.black), "border color"));
        cog.addProperty(new VertexShapeProperty("oval"));
    }//addDisplayProperties
}//RelationRuleFactory
