/*
 * Eclipse view that hosts the Swing Tallatec interface through the SWT_AWT bridge. One static
 * Swing panel is shared by every instance; setActiveResourceManager swaps the active manager's
 * main component into it. A post-selection listener hands structured selections from other
 * workbench parts to the active manager's edit, unless the synchronization preference is off.
 */
package fr.prineno.rcr.tallatec.plugin;

import tallatec.action.editor.EditorAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.view.IconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class AnotherTallatecView extends ViewPart {

	/**
	 * Identifier under which this view is registered.
	 */
	public static final String ID = "fr.prineno.rcr.tallatec.TallaTecView";

	/**
	 * Set true on the first selection that passes the preference check.
	 */
	private boolean init_annotations = false;

	/**
	 * Static, so it is created once and reused by every getGUI call and every view instance.
	 */
	private static Component embedded_component = null;

	private ISelectionListener pageSelectionListener;

	private ResourceManager activeResourceManager = null;

	/**
	 * Builds the GUI first, then the toolbar, then starts listening for page selections.
	 */
	public void createPartControl(Composite parent) {
		getGUI(parent);

		IActionBars bars = getViewSite().getActionBars();

		IToolBarManager manager = bars.getToolBarManager();

		addTallatecActions(manager);

		hookPageSelection();
	}

	/**
	 * Unregisters the listener added in hookPageSelection.
	 */
	public void dispose() {
		getSite().getPage().removePostSelectionListener(pageSelectionListener);		
		IEclipsePreferences prefs = new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");						
	}	

	private void hookPageSelection() {
		pageSelectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				pageSelectionChanged(part, selection);
			}
		};
		getSite().getPage().addPostSelectionListener(pageSelectionListener);
	}

	protected void pageSelectionChanged(IWorkbenchPart part, ISelection selection) {
		// Selections from this view itself are ignored.
		if (part == this) {
			return;
		}

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		IEclipsePreferences prefs = new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");

		// Synchronization is on when the preference was never set.
		if (!prefs.getBoolean("tallatecSynchonizationPreference", true)) {
			return;
		}
		
		if( !init_annotations ) {
			init_annotations = true;
		}

		IStructuredSelection sel = (IStructuredSelection) selection;

		// Selected elements are copied in order and passed as an array, with null as the second
		// argument.
		Vector<Object> objs = new Vector<Object>();
		for (Iterator iter = sel.iterator(); iter.hasNext();) {
			objs.addElement(iter.next());
		}

		// Without an active manager the selection is dropped.
		if( activeResourceManager != null ) {
			activeResourceManager.edit(objs.toArray(), null);
		}
	}

	public void setFocus() {
	}

	public Composite getGUI(Composite parent) {
		// An SWT.EMBEDDED composite gives the AWT frame that hosts Swing. Adding the shared panel
		// to a fresh wrapper takes it away from any earlier parent, since a Swing component has a
		// single parent.
		Composite container = new Composite(parent, SWT.EMBEDDED);
		Frame frame = SWT_AWT.new_Frame(container);
		
		if( embedded_component == null ) {
			embedded_component = new JPanel( new BorderLayout());
		}

		IEclipsePreferences prefs = new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");						

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(embedded_component, BorderLayout.CENTER);
		frame.add(panel);
		return container;
	}	

	/**
	 * Adds five separators and no actions.
	 */
	public void addTallatecActions(IToolBarManager manager) {
		manager.add(new Separator());
		manager.add(new Separator());
		manager.add(new Separator());
		manager.add(new Separator());
		manager.add(new Separator());
	}


	/**
	 * @function 	Control the graphs structure contained in this document
	 */
	private class ControlAnnotationsAction extends EditorAction {
		protected final ImageIcon ctrlIcon = IconFactory.getImageIcon("valid.gif");

		// action command keys
		private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH= "control-graph-command";

		// name
		private static final String NAME_CONTROL_GRAPH = "Control";

		// short descriptions
		private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Control whole document";    

		// long descriptions
		private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control each graph contained in graph set. See error list panel for d\u00ef\u00bf\u00bdtails.";

		// mnemonic keys
		private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;
		/**
		 * Construct the action with the reference to the environment.
		 * @param env The reference to the environment.
		 */
		public ControlAnnotationsAction(ProjectEnvironment env)
		{
			// Stores the name, icon, descriptions, mnemonic C and command key as Swing Action
			// values.
			super(env);
			putValue(Action.NAME, NAME_CONTROL_GRAPH);
			putValue(Action.SMALL_ICON, ctrlIcon);
			putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_CONTROL_GRAPH);
			putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_CONTROL_GRAPH);
			putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
			putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
		}

		public void updateState()
		{
			// Enabled only while a vocabulary is loaded.
			setEnabled(pEnv.getVocabulary() != null);
		}
		public void actionPerformed(ActionEvent e)
		{
			pEnv.control(true);
		}
	}

	/**
	 * Returns the active resource manager.
	 * @return ResourceManager
	 */
	public ResourceManager getActiveResourceManager() {
		return activeResourceManager;
	}

	/**
	 * Sets the active resource manager.
	 * @param activeResourceManager The activeResourceManager to set
	 */
	public void setActiveResourceManager(ResourceManager activeResourceManager) {

		// Re-setting the same manager does nothing; a null argument otherwise fails when its
		// environment is read below.
		if( this.activeResourceManager == activeResourceManager ) {
			return;
		}

		// The old main component is removed first, so the shared panel holds only the new
		// manager's component.
		if( this.activeResourceManager != null ) {
			((JPanel)embedded_component).remove(this.activeResourceManager.getProjectEnvironment().getViewHandler().getMainComponent());
		}
		this.activeResourceManager = activeResourceManager;
		((JPanel)embedded_component).add(activeResourceManager.getProjectEnvironment().getViewHandler().getMainComponent(), BorderLayout.CENTER);
		((JPanel)embedded_component).revalidate();
		// Revalidate and repaint make the swapped component show at once.
		embedded_component.repaint();

	}
}
