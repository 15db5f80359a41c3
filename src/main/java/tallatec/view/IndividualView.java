/*
 * Docked, non-closable "Individuals" view showing the individuals panel of the latest project
 * environment, or a placeholder label when none is set.
 */
package tallatec.view;

import tallatec.appli.ProjectEnvironment;

import java.awt.Component;

import javax.swing.JLabel;

import net.infonode.docking.View;

public class IndividualView extends View implements TallatecView {

    private ProjectEnvironment last_pEnv = null;
    
    public IndividualView() {
        super("Individuals", IconFactory.getViewIcon(), 
        new JLabel("no individual loaded"));
		getWindowProperties().setCloseEnabled(false);
    }
    public void updateView(ProjectEnvironment pEnv){
        // Compares by reference, so the panel is rebuilt only when a different environment object
        // arrives.
        if(pEnv != last_pEnv){
            last_pEnv = pEnv;
            setComponent(createComponent());
        }
    }

    protected Component createComponent() {
        if(last_pEnv == null){
            return new JLabel("No hierarchy loaded");
        }
        else{
            return last_pEnv.getIndividuals().getPanel();
        }
    }
}
