/*
 * Lays out a JGraph's cells top to bottom with a Sugiyama layout, spacing layers by the largest
 * cell found. It gathers the same cells as the horizontal arrangement: nature-19 cells are set
 * aside, fixed Tallatec cells stay in place, and all other cells are laid out. It then sets the
 * cell view factory again. Only the spacing formula differs from the horizontal arrangement.
 */
package tallatec.editor;

import tallatec.editor.jgraph.TallatecCellViewFactory;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;

public class SugiyamaVerticalArrangement extends GraphArrangement {

	public SugiyamaVerticalArrangement() {
		super("sugiyama_vertical");
	}

	public void arrange(Component c) {
		if (!(c instanceof JGraph)) {
			return;
		}

		JGraphLayoutAlgorithm algo_sugiyama =
			new SugiyamaLayoutAlgorithm();
		((SugiyamaLayoutAlgorithm)algo_sugiyama).setVertical(true);

		// Assumes c is a TallatecJGraph, though only JGraph is checked above.
		Object[] cells = DefaultGraphModel.getAll(((TallatecJGraph)c).getModel());
		if (cells.length == 0) {
			return;
		}
		DefaultGraphCell cell;
		Object vertex;
		Rectangle2D rect;
		// Floors so that the spacing never drops below 50 by 40.
		double maxHeight = 20, maxWidth = 40;
		Vector<DefaultGraphCell> vcells = new Vector<DefaultGraphCell>();
		Vector<CGObject> ban_vertices = new Vector<CGObject>();

		for (int i=0; i<cells.length; i++) {
			cell = (DefaultGraphCell)(cells[i]);
			rect = GraphConstants.getBounds(cell.getAttributes());
			if (rect != null) {
				if (rect.getHeight() > maxHeight) {
					maxHeight = rect.getHeight();
				}
				if (rect.getWidth() > maxWidth) {
					maxWidth = rect.getWidth();
				}
			}
			// nature 19 marks ban vertices, which are kept out of the layout
			if (cell instanceof TallatecGraphCell
				&& (vertex = ((TallatecGraphCell)cell).getCGObject()) != null
				&& ((CGObject)vertex).getNature() == 19) {
				ban_vertices.addElement((CGObject)vertex);
			}
			else if (!(cell instanceof TallatecGraphCell
				&& isFixed((TallatecGraphCell)cell))) {
				vcells.addElement(cell);
			}
		}
		// No padding is added here. Example: a largest cell of 100 by 30 gives width 125 and a
		// layer gap of 60, wider vertically to leave room between layers.
		maxHeight *= 2;
		maxWidth *= 1.25;
		((SugiyamaLayoutAlgorithm)algo_sugiyama).setSpacing(
			new Point((int)maxWidth, (int)maxHeight));

		JGraphLayoutAlgorithm.applyLayout(
			(JGraph)c, 
			algo_sugiyama, 
			vcells.toArray(), 
			null);
	    ((JGraph)c).getGraphLayoutCache().setFactory(new TallatecCellViewFactory());
	}
}
