/*
 * Listens for mouse releases on a JGraph and folds or unfolds group cells. On release,
 * getFoldingCellView looks for a non-edge group view whose TallatecVertexRenderer hit region
 * contains the click. If that view's CGObject has nature 5, a leaf view is expanded, along with
 * its nature-1 children, and any other view is collapsed. A release that hits no such region is
 * consumed.
 */
package tallatec.editor.jgraph;

import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputAdapter;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.EdgeView;

/**
 * This class manages the folding/unfolding of nested groups.
 */
public class NestedGraphFoldingManager extends MouseInputAdapter
{
	/** Used to storer the ProjectEnvironment content */
	protected ProjectEnvironment pEnv;
	
	public NestedGraphFoldingManager(ProjectEnvironment pEnv)
	{
		this.pEnv = pEnv;
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if (e.getSource() instanceof JGraph)
		{
			JGraph graph = (JGraph) e.getSource();
			// The raw screen point is passed because getFoldingCellView converts it to graph
			// coordinates itself.
			CellView view = getFoldingCellView(graph, e.getPoint());
			if (view != null)
			{
				if (view.getCell() instanceof TallatecGraphCell)
				{
					CGObject cog = ((TallatecGraphCell) view.getCell()).getCGObject();
					// nature 5: group
					if (cog.getNature() == 5)
					{
						// A leaf view here means no child views are shown, so the group is
						// expanded; otherwise it is collapsed.
						if (view.isLeaf())
						{
							graph.getGraphLayoutCache().expand(new Object[]{view.getCell()});
							// expand internal edges
							int nbChild = graph.getModel().getChildCount(
									view.getCell());
							List to_expand = new ArrayList();
							for (int i = 0; i < nbChild; i++)
							{
								Object child = graph.getModel().getChild(
										view.getCell(), i);
								// nature 1: relation
								if (child instanceof TallatecGraphCell
										&& ((TallatecGraphCell) child)
												.getCGObject().getNature() == 1)
									to_expand.add(child);
							}
							// This second expand covers only children whose CGObject has nature 1.
							graph.getGraphLayoutCache().expand(to_expand.toArray());
						} else
						{
							graph.getGraphLayoutCache().collapse(new Object[]{view.getCell()});
						}
					}
				}
			}
			else e.consume();
		}
	}
	
	/**
	 * Returns the group cell view whose folding hit region contains the
	 * given point, if any.
	 */
	static CellView getFoldingCellView(JGraph graph, Point2D pt) {
		CellView[] views = graph.getGraphLayoutCache().getCellViews();
		// Views are checked in array order, and the first group whose hit region matches is
		// returned.
		for (int i = 0; i < views.length; i++) {
			if (!(views[i] instanceof EdgeView)) {
				// The point is cloned so that fromScreen and the shift below never change the
				// caller's point between loop passes.
				Point2D containerPoint = graph.fromScreen((Point2D) pt.clone());
				if (views[i].getBounds().contains(containerPoint.getX(), containerPoint.getY())) {
					Rectangle2D rectBounds = views[i].getBounds();
					// This makes the point relative to the view, e.g. a click at (120,80) in a
					// view at (100,50) becomes (20,30).
					containerPoint.setLocation(
							containerPoint.getX() - rectBounds.getX(),
							containerPoint.getY() - rectBounds.getY());
					Component renderer = views[i].getRendererComponent(graph, false, false, false);
					if (renderer instanceof TallatecVertexRenderer && DefaultGraphModel.isGroup(graph.getModel(), views[i].getCell())) {
						TallatecVertexRenderer group = (TallatecVertexRenderer) renderer;
						if (group.inHitRegion(containerPoint)) {
							return views[i];
						}
					}
				}
			}
		}
		return null;
	}
}
