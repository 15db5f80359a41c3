/*
 * Starts an OSGi framework whose configuration area is a temporary folder, starts the preferences
 * Activator, and builds the Eclipse view in an SWT shell with a stub view site. Once a resource
 * manager is set, the project's main Swing component must sit inside an AWT Frame. A selection
 * posted to the listener that TallatecViewExample keeps must then open the editor of g1.
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.eclipse.core.internal.preferences.Activator;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Eclipse view in an SWT shell, with the part of the workbench that TallatecViewExample does.
 */
public class AnotherTallatecViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theHostedComponentOpensTheGraphOfASelectedResourceItem() throws Exception {
		// The configuration area must be set before startup so that the framework writes into the
		// temporary folder.
		System.setProperty("osgi.configuration.area", tmp.getRoot().toURI().toString());
		EclipseStarter.startup(new String[0], null);
		new Activator().start(EclipseStarter.getSystemBundleContext());
		Display display = new Display();
		try {
			AnotherTallatecView view = new AnotherTallatecView();
			view.init((IViewSite) TallatecViewExample.stub(IViewSite.class));
			view.createPartControl(new Shell(display));
			ResourceManager rm = ResourceManagerTest.restored(ResourceManagerTest.sample());
			view.setActiveResourceManager(rm);
			assertTrue(SwingUtilities.getWindowAncestor(rm.getProjectEnvironment().getMainComponent()) instanceof Frame);

			// The selection goes straight to the stored listener, with no workbench part.
			TallatecViewExample.postSelectionListener.selectionChanged(null, new StructuredSelection(ResourceManagerTest.item()));
			assertNotNull(rm.getProjectEnvironment().getEditionManager().getEditor("g1"));
		} finally {
			// The display is disposed and the framework is shut down even when an assertion fails.
			display.dispose();
			EclipseStarter.shutdown();
		}
	}
}
