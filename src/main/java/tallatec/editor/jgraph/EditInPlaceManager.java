package tallatec.editor.jgraph;

import tallatec.appli.ProjectEnvironment;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.event.MouseInputAdapter;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

/**
 * This class starts the edition in place of a vertex when its edit button is clicked.
 */
public class EditInPlaceManager extends MouseInputAdapter
{
	/** Used to store the ProjectEnvironment content */
	protected ProjectEnvironment pEnv;

	public EditInPlaceManager(ProjectEnvironment pEnv)
	{
		this.pEnv = pEnv;
	}

	/**
	 * Editing starts only on release, and only over a TallatecGraphCell that already has a view.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (e.getSource() instanceof JGraph)
		{
			JGraph graph = (JGraph) e.getSource();
			Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
			// False: no view is created for a cell that lacks one, and nothing happens then.
			CellView view = graph.getGraphLayoutCache().getMapping(cell, false);
			if (cell instanceof TallatecGraphCell && view != null)
			{
				// The button is tested in coordinates relative to the cell's top-left corner.
				Point2D pt = graph.fromScreen(new Point2D.Double(e.getX(), e.getY()));
				// fromScreen undoes the zoom so the point and the bounds share graph coordinates.
				Rectangle2D rectBounds = view.getBounds();
				pt.setLocation(pt.getX() - rectBounds.getX(), pt.getY() - rectBounds.getY());
				// The renderer must be set up for this view before isEditAsked is asked, since one
				// renderer serves many views.
				Component renderer = view.getRendererComponent(graph, true, false, false);
				if (renderer instanceof TallatecVertexRenderer
						&& ((TallatecVertexRenderer) renderer).isEditAsked(pt, rectBounds))
				{
					graph.startEditingAtCell(cell);
				}
			}
		}
	}
}
