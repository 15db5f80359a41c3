package tallatec.editor.jgraph;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

/**
 * The NestedGraphCellEditor is used for editing the type of a nested graph.
 */
public class NestedGraphCellEditor extends DefaultGraphCellEditor {
	/**
	 * if true, the editor component takes the size of the edited cell
	 */
	public static boolean editorInsideCell = false;

	/**
	 * construct the RealCellEditor
	 * 
	 * @see org.jgraph.graph.DefaultGraphCellEditor#createGraphCellEditor()
	 */
	protected GraphCellEditor createGraphCellEditor() {
		// Called by the jgraph base class to obtain the inner editor that supplies the component
		// and value.
		return new RealCellEditor();
	}

	class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {
		/**
		 * editorComponent the component used for editing
		 */
		NestedGraphEditorComponent editorComponent = new NestedGraphEditorComponent(this);

		/**
		 * Return the editor component
		 * 
		 * @see org.jgraph.graph.GraphCellEditor#getGraphCellEditorComponent(org.jgraph.JGraph,
		 *      java.lang.Object, boolean)
		 */
		public Component getGraphCellEditorComponent(JGraph graph, Object value,
				boolean isSelected) {
			// Bounds are cast to int, truncating fractional sizes, e.g. 80.7 by 30.2 gives 80 by
			// 30.
			if (editorInsideCell) {
				java.awt.geom.Rectangle2D tmp = graph.getGraphLayoutCache()
						.getMapping(value, false).getBounds();
				editorComponent.setPreferredSize(new java.awt.Dimension((int) tmp
						.getWidth(), (int) tmp.getHeight()));
			}
			// Values that are not TallatecGraphCell keep the previously installed content.
			if (value instanceof TallatecGraphCell)
				editorComponent.installValue(((TallatecJGraph) graph)
						.getProjectEnvironment(), ((TallatecGraphCell) value)
						.getCGObject());
			Border aBorder = UIManager.getBorder("Tree.editorBorder");

			editorComponent.setBorder(aBorder);
			return editorComponent;
		}

		/**
		 * Return the cell Editor Value
		 * 
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue() {
			// Returns the installed text unless OK was pressed, so Cancel commits the original
			// value.
			return editorComponent.getValue();
		}
	}
}
