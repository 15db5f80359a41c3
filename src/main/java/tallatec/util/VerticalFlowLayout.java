/*
 * Lays out a container's visible components in one column, each at its preferred height and as
 * wide as the container inside its insets and horizontal gaps. Both the preferred and the minimum
 * size come from layoutSize, and layoutContainer places the components with the same gaps.
 */
package tallatec.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Stacks the visible components of a container from the top down, each at its preferred height
 * and stretched to the width of the container.
 */
public class VerticalFlowLayout extends FlowLayout {

	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	/**
	 * Takes the widest visible component and the sum of their heights. For example, heights 20, 30
	 * and 10 with a vertical gap of 5 and no insets give 60 + 4 * 5 = 80.
	 */
	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			int count = 0;
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component c = target.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				dim.width = Math.max(dim.width, d.width);
				dim.height += d.height;
				count++;
			}
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + 2 * getHgap();
			// There is one gap above each component and one more below the last, so count + 1
			// gaps; an empty container still gets one gap.
			dim.height += insets.top + insets.bottom + (count + 1) * getVgap();
			return dim;
		}
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			// Each component gets this full inner width, whatever its own preferred width.
			int width = target.getWidth() - insets.left - insets.right - 2 * getHgap();
			int y = insets.top + getVgap();
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component c = target.getComponent(i);
				if (!c.isVisible())
					continue;
				int h = c.getPreferredSize().height;
				c.setBounds(insets.left + getHgap(), y, width, h);
				y += h + getVgap();
			}
		}
	}
}
