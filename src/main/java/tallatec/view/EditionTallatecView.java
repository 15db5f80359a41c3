package tallatec.view;

import java.awt.Component;

import javax.swing.Icon;

import net.infonode.docking.View;

/**
 * A dockable view editing one object of the project (a graph, a rule or a hierarchy). The id is
 * the key of the edited object, under which the view handler finds the view again.
 */
public abstract class EditionTallatecView extends View implements TallatecView {

	private String id;

	public EditionTallatecView(String title, Icon icon, Component component, String id) {
		super(title, icon, component);
		// The id is fixed at construction and has no setter, so the key of a view never changes.
		this.id = id;
	}

	/**
	 * Returns the key of the edited object.
	 */
	public String getId() {
		return id;
	}
}
