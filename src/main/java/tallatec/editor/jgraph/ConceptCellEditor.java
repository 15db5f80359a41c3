/*
 * Supplies JGraph's default cell editor with a concept editor by overriding its factory method, so
 * the inner editor owns one ConceptEditorComponent for as long as it lives. When editing starts,
 * that component may be sized to the cell's on-screen bounds. It is then loaded with the project
 * environment and the cell's CGObject, given the tree editor border and returned. The edited value
 * is later read back from the same component.
 */
package tallatec.editor.jgraph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractCellEditor;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

public class ConceptCellEditor extends DefaultGraphCellEditor {

    /**
     * Static, so it applies to every instance at once; when true, the editor takes the size of the
     * cell view.
     */
    public static boolean editorInsideCell = false;
    
    protected GraphCellEditor createGraphCellEditor() {
	return new RealCellEditor();
    }
    
    class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {
	
	ConceptEditorComponent editorComponent;
	
	{
	    editorComponent = new ConceptEditorComponent(this);
	}

	public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
	    if ( editorInsideCell) {
		Rectangle2D tmp =
		    graph.getGraphLayoutCache().getMapping(value,false).getBounds();
		// The casts truncate, so bounds of 80.7 by 30.2 give a preferred size of 80 by 30.
		editorComponent.setPreferredSize(new Dimension((int)tmp.getWidth(), 
							       (int)tmp.getHeight()));
	    }
	    // For a value that is not a TallatecGraphCell nothing is installed, so the component keeps
	    // whatever it held from the previous edit.
	    if (value instanceof TallatecGraphCell) editorComponent.installValue(((TallatecJGraph) graph).getProjectEnvironment(),((TallatecGraphCell)value).getCGObject());
	    // Use the tree editor border
	    Border aBorder = UIManager.getBorder("Tree.editorBorder");
	    editorComponent.setBorder(aBorder);
	    
	    return editorComponent;
	}

	public Object getCellEditorValue() {
	    return editorComponent.getValue();
	}
    }
}
