package tallatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A button that drops down a popup menu when pressed. Subclasses supply the menu, built at each
 * press; no menu (null) shows nothing.
 */
public abstract class DropDownButton extends JButton {

	public DropDownButton() {
		super();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The menu is asked for again at each press, so it may change between presses. It
				// opens at the button's left edge, just below it.
				JPopupMenu menu = getPopupMenu();
				if (menu != null)
					menu.show(DropDownButton.this, 0, getHeight());
			}
		});
	}

	/**
	 * Returns the menu to drop down, or null for none.
	 */
	protected abstract JPopupMenu getPopupMenu();

	/**
	 * Adds this button to a tool bar.
	 */
	public void addToToolBar(JToolBar toolBar) {
		toolBar.add(this);
	}
}
