package tallatec.view;

import tallatec.appli.ProjectEnvironment;

import java.awt.Component;

/**
 * A "view" of the project environment. This interface is used as a common
 * type to access the views of a project environment.
 * 
 */
public interface TallatecView {

	/**
	 * Update the view.
	 * 
	 * @param pEnv => project environment to update from.
	 */
	public void updateView(ProjectEnvironment pEnv);
	
	/**
	 * Get the component implementing this view.
	 * 
	 * @return the component.
	 */
	public Component getComponent();

	/**
	 * Force this view to close without asking the user whether to save first.
	 * 
	 * @throws Exception => unrecoverable exception
	 * */
	public void closeWithAbort() throws Exception;
}
