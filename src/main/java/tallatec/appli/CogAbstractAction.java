package tallatec.appli;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Mother class for all action  
 */

public abstract class CogAbstractAction extends AbstractAction implements ChangeListener {
    
// Specific methods to retrieve informations linked to the action
    
    // Return the unique key to identify the action
    public String getActionCommand() { return (String)this.getValue(Action.ACTION_COMMAND_KEY); }
    
    // return short description for the javax.swing.Action
    public String getShortDescription() { return (String) getValue(Action.SHORT_DESCRIPTION); }
    
    // return long description for the javax.swing.Action
    public String getLongDescription() { return (String) getValue(Action.LONG_DESCRIPTION); }
    
    // Enable or disable an action bindeds to the referenced editor    
    public void stateChanged(ChangeEvent e) {
       // Every change event, whatever its source, just re-evaluates enablement in the subclass.
       updateState();
    }
    
    // Implemented by the sub-class to interact with the GUI or the modele 
    // after the focused editor has changed
    public abstract void updateState();
    
    
    /**
     * Empty default so subclasses that only track state need not implement actionPerformed, which
     * AbstractAction leaves abstract.
     */
    @Override
	public void actionPerformed(ActionEvent arg0) {
    }
}
