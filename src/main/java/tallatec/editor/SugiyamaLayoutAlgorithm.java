package tallatec.editor;

import java.awt.Point;

import javax.swing.SwingConstants;

import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

/**
 * Sugiyama's layered layout: vertical runs the layers from top to bottom, horizontal from left
 * to right. The spacing gives the horizontal (x) and vertical (y) distances between cells.
 */
public class SugiyamaLayoutAlgorithm extends JGraphLayoutAlgorithm {

	protected boolean vertical = true;

	/**
	 * By default, vertical mode leaves 250 between the cells of one layer and 150 between layers.
	 */
	protected Point spacing = new Point(250, 150);

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	/**
	 * The point is stored as given, and it is read only when the next layout is created.
	 */
	public void setSpacing(Point spacing) {
		this.spacing = spacing;
	}

	protected JGraphLayout createLayout() {
		JGraphHierarchicalLayout layout = new JGraphHierarchicalLayout();
		if (vertical) {
			layout.setOrientation(SwingConstants.NORTH);
			layout.setIntraCellSpacing(spacing.x);
			layout.setInterRankCellSpacing(spacing.y);
		} else {
			layout.setOrientation(SwingConstants.WEST);
			layout.setIntraCellSpacing(spacing.y);
			layout.setInterRankCellSpacing(spacing.x);
		}
		return layout;
	}
}
