package tallatec.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Stacks the visible components of a container from top to bottom, each at its preferred height
 * and stretched to the width of the container. The alignment places the stack at the top (0), in
 * the middle (1) or at the bottom (2) of the container.
 */
public class VerticalFlowLayout extends FlowLayout {

	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;

	public VerticalFlowLayout() {
		super(TOP, 5, 5);
	}

	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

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
			dim.height += insets.top + insets.bottom + (count + 1) * getVgap();
			return dim;
		}
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int width = target.getWidth() - insets.left - insets.right - 2 * getHgap();
			int y = insets.top + getVgap();
			int extra = target.getHeight() - preferredLayoutSize(target).height;
			if (extra > 0 && getAlignment() == MIDDLE)
				y += extra / 2;
			else if (extra > 0 && getAlignment() == BOTTOM)
				y += extra;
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
