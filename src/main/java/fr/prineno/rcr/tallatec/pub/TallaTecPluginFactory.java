/*
 * Builds a TallaTec component from new view and action managers joined in a project environment,
 * and returns it behind the ITallaTec interface.
 */
package fr.prineno.rcr.tallatec.pub;

import tallatec.appli.ActionManager;
import tallatec.appli.ProjectEnvironment;
import tallatec.view.ViewManager;

import fr.prineno.rcr.tallatec.plugin.ResourceManager;

/**
 * Create TallaTec component
 *
 */
public class TallaTecPluginFactory {
	public static ITallaTec createResourceManager() {
		ViewManager viewManager= new ViewManager();
		// The action manager takes the view manager's description label, so the view manager must
		// be created first.
		ActionManager actionManager= new ActionManager(viewManager.getDescriptionLabel());
		ProjectEnvironment pEnv= new ProjectEnvironment(actionManager, viewManager);
		return new ResourceManager(pEnv);
	}
}
