package tallatec.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstract class defining a general action to be shared between different task
 * of the application (editing, creating/deleting objects, running different rules, ...).
 */
public abstract class TallatecAction extends AbstractAction implements ChangeListener {
	/** Constructor without any parameters */
	public TallatecAction() {}
	
	/** Constructor with name only
	 * @param name the action name
	 */
	public TallatecAction(String name) {
		super(name);
	}


	/** Return the key used for autonomous action call 
	 * @return the ACTION_COMMAND_KEY_* code associated to this action
	 */
	public String getActionCommand() {
		// Returns null if no command key was stored; a non-String value under this key makes the
		// cast throw.
		return (String)getValue(Action.ACTION_COMMAND_KEY);
	}
	
	/** Return a short description, usually for tool-tips
	 * @return the SHORT_DESCRIPTION associated to this action;
	 */
	public String getShortDescription() {
		return (String)getValue(Action.SHORT_DESCRIPTION);
	}

	/** Return a long description,  for menu items
	 * @return the LONG_DESCRIPTION associated to this action;
	 */
	public String getLongDescription() {
		return (String)getValue(Action.LONG_DESCRIPTION);
	}

    /** Called by ChangeListener
     */
    public void stateChanged(ChangeEvent e) {
        // Every change notification re-evaluates this action's enabled state through the
        // subclass's updateState().
        updateState();
    }

	/** Determine the state of this action base on the status of the
	 * current project. setEnable(true) if the action could be, or
	 * setEnable(false) otherwise. An action is, by default, always enabled.
	 */
	abstract public void updateState();

    /** Do nothing by default.
      * If needed, can be redefined in sub-classes.
      */
	public void actionPerformed(ActionEvent evt) {
	}

	/** Set the name of this action
	 * @param newName the new action name
	 */
	public void setName(String newName) {
		// AbstractAction fires a property change for NAME, so buttons and menu items built from
		// this action relabel themselves.
		putValue(Action.NAME, newName);
	}

}
