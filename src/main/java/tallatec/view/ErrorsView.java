/*
 * Docking view that shows a project's error messages in a MessageTablePanel drawn in red.
 * updateView recreates the table only when a different environment is passed, so repeated updates
 * with the same one keep the listed messages, while a switch starts a new table. Each addMessage
 * overload and clearMessages forwards to the current table and does nothing while no table exists.
 */
package tallatec.view;

import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.MessageTablePanel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

public class ErrorsView extends View {

	private ProjectEnvironment pEnv = null;
	private MessageTablePanel table = null;

	public ErrorsView() {
		super("Errors", IconFactory.getViewIcon(), new JLabel(
				"waiting for error list"));
	}

	public void updateView(ProjectEnvironment pEnv) {

		// Reference comparison: passing the same environment again keeps the current table and its
		// messages.
		if (this.pEnv != pEnv) {
			this.pEnv = pEnv;
			setComponent(createComponent());
		}
	}

	protected JComponent createComponent() {
		if (pEnv == null)
			return new JLabel("No project loaded");

		// The new table replaces the field, so later messages go only to it.
		table = new MessageTablePanel(pEnv, Color.red);

		return table;
	}

	public void addMessage(CGObject graph, Vector concerned_objs,
			CGObjectProperty property, Vector actions) {
		if (table != null)
			table.addMessage(graph, concerned_objs, property, actions);
	}

	public void addMessage(CGObject graph, Vector concerned_objs,
			int message_type, String message, Vector actions) {
		if (table != null)
			table.addMessage(graph, concerned_objs, message_type, message,
					actions);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs,
			CGObjectProperty property, Vector actions) {
		if (table != null)
			table.addMessage(num_hierarchy, concerned_objs, property, actions);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs,
			int message_type, String message, Vector actions) {
		if (table != null)
			table.addMessage(num_hierarchy, concerned_objs, message_type,
					message, actions);
	}

	public void addMessage(int message_type, String message, Vector actions) {
		if (table != null) {
			table.addMessage(message_type, message, actions);
		}
	}

	public void clearMessages() {
		if (table != null)
			table.clearMessages();
	}

	/**
	 * A result of -1 signals that no table has been created yet.
	 */
	public int getMessageCount() {
		if (table != null)
			return table.getMessageCount();
		else
			return -1;
	}

}
