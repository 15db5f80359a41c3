package tallatec.appli;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;

/**
 * Starts TallaTec and holds the project environment that is currently displayed.
 */
public class TallatecApplication {

	/**
	 * The project environment of the last created component.
	 */
	private static ProjectEnvironment currentProjectEnvironment = null;

	/**
	 * Null until a component sets it.
	 */
	public static ProjectEnvironment getCurrentProjectEnvironment() {
		return currentProjectEnvironment;
	}

	public static void setCurrentProjectEnvironment(ProjectEnvironment pEnv) {
		currentProjectEnvironment = pEnv;
	}

	public static void main(String[] args) {
		try {
			// The look and feel must be set before the component builds its Swing components.
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (Throwable t) {
			// If the look and feel fails to load, startup stops here and nothing is displayed.
			System.out.println("Problem occurs when loading Metal Look & Feel");
			return;
		}
		// The docking views are built on the event thread, where their own deferred updates run
		SwingUtilities.invokeLater(new Runnable() {
			// The resource manager is created and shown on the event thread, after main has
			// returned.
			public void run() {
				TallaTecPluginFactory.createResourceManager().display();
			}
		});
	}
}
