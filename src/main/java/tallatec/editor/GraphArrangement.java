/*
 * Base for named layout algorithms that TallatecEditor keys by name and runs on its graph
 * component.
 */
package tallatec.editor;

import tallatec.editor.jgraph.TallatecGraphCell;

import java.awt.Component;

public abstract class GraphArrangement {
    protected String name;

    public GraphArrangement(String name) {
        this.name = name;
    }

    public abstract void arrange(Component component);

    public String getName() {
        return name;
    }

    /**
     * Fixed only when the cell's PINNED value is Boolean true; null or false means movable.
     */
    protected boolean isFixed(TallatecGraphCell cell) {
        Boolean _pinned = (Boolean) cell.getCGObject().getPropertyValue("PINNED");

        if (_pinned != null && ((Boolean) _pinned).booleanValue()) {
            return true;
        } else {
            return false;
        }
    }
}
