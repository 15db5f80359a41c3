package tallatec.action.project;

import tallatec.action.TallatecAction;

/**
 * Sets no name, icon or command key, and its updateState never changes the enabled state.
 */
public class CloseProjectAction extends TallatecAction {
   
     public CloseProjectAction(){
    }

    public void updateState() {
    }       

    
    
}
