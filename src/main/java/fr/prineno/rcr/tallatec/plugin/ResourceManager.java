package fr.prineno.rcr.tallatec.plugin;

import tallatec.action.ExitAction;
import tallatec.appli.ActionManager;
import tallatec.appli.ProjectEnvironment;
import tallatec.appli.TallatecApplication;
import tallatec.edition.Edition;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;
import tallatec.io.TallatecWriter;
import tallatec.view.TaskView;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.pub.ITallaTec;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JFrame;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * TallaTec component of one project environment: it displays the program, exchanges its project as
 * CoGXML text, opens the annotation graphs of the host's resource items and reports the selections
 * of its editors.
 */
public class ResourceManager implements ITallaTec, ISelectionProvider {

	/**
	 * File of saveAuto and restoreAuto, beside tallatec.ini and tallatec.prefs.
	 */
	protected static final String AUTO_FILE = "tallatec.auto.cogxml";

	protected ProjectEnvironment pEnv;

	protected AnotherDisplayManager displayManager;

	/**
	 * Starts as the empty selection rather than null.
	 */
	protected ISelection selection = StructuredSelection.EMPTY;

	protected Vector<ISelectionChangedListener> listeners = new Vector<ISelectionChangedListener>();

	public ResourceManager(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
		// The environment becomes the application's current one. The last manager constructed
		// wins.
		TallatecApplication.setCurrentProjectEnvironment(pEnv);
		displayManager = new AnotherDisplayManager(this);
	}

	public ProjectEnvironment getProjectEnvironment() {
		return pEnv;
	}

	public void display() {
		JFrame frame = (JFrame) pEnv.getFrame();
		ActionManager actionManager = pEnv.getActionManager();
		frame.getContentPane().add(pEnv.getMainComponent(), BorderLayout.CENTER);
		frame.setJMenuBar(actionManager.createMainMenu(pEnv));
		frame.getContentPane().add(actionManager.createMainToolBar(pEnv), BorderLayout.NORTH);
		actionManager.notifyFrame(frame);

		// Closing the window does nothing by itself: the exit action decides how the program ends.
		final ExitAction exitAction = new ExitAction(pEnv);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitAction.actionPerformed(null);
			}
		});
		pEnv.getViewHandler().getTaskView().updateView(pEnv);
		pEnv.updateActions();
		// The fixed size is applied before the frame is shown.
		frame.setSize(1000, 720);
		frame.setVisible(true);
	}

	/**
	 * Refreshes the views after a load, as the open action does.
	 */
	protected void loaded() {
		pEnv.updateProjectViews();
		pEnv.control(true);
		pEnv.updateTypeViews();
	}

	public void restore(String crm) {
		try {
			// The editors of the open project are closed first, as Open does.
			pEnv.getEditionManager().closeEditors(true);
			// The text is passed as UTF-8 bytes. Failures are only printed, and the editors
			// already closed stay closed.
			pEnv.load(new ByteArrayInputStream(crm.getBytes("UTF-8")));
			loaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadVocabulary(final String resourceToImport, final String IdAuthor) {
		try {
			pEnv.getEditionManager().closeEditors(true);
			// A resource that is not an URL is a file name.
			File file = new File(resourceToImport);
			if (file.exists()) {
				pEnv.load(file);
			} else {
				// A name that is neither an existing file nor a valid URL throws here. The error
				// is printed and nothing is loaded.
				pEnv.load(new URL(resourceToImport));
			}
			loaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the project as ProjectEnvironment.save does, without changing its current file.
	 */
	protected void write(File file) throws Exception {
		pEnv.saveEditions();
		pEnv.cleanUndefTypes();
		TallatecWriter.write(file, pEnv.getVocabulary(), pEnv.getGraphSet(), pEnv.getIndividualGraphSet(), pEnv.getProtoSet(), pEnv.getPatternSet(), pEnv.getLanguage());
	}

	public String save() {
		try {
			// The temporary file is deleted in the finally block even when writing fails. Any
			// failure returns null.
			File file = File.createTempFile("tallatec", ".cogxml");
			try {
				write(file);
				return new String(Files.readAllBytes(file.toPath()), "UTF-8");
			} finally {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected File getAutoFile() {
		// Without a user.home property the file goes in the current directory.
		return new File(System.getProperty("user.home", "."), AUTO_FILE);
	}

	public void saveAuto() {
		try {
			write(getAutoFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restoreAuto() {
		File file = getAutoFile();
		// Without an auto file, no editor is closed and nothing is loaded.
		if (!file.exists()) {
			return;
		}
		try {
			pEnv.getEditionManager().closeEditors(true);
			pEnv.load(file);
			loaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void edit(Object obj, String IdGraph) {
		edit(new Object[] { obj }, IdGraph);
	}

	/**
	 * Opens the annotation graph of each resource item; without IdGraph, the first graph of the
	 * project is annotated.
	 */
	public void edit(Object[] objects, String IdGraph) {
		if (pEnv.isClosed()) {
			return;
		}
		HierarchyProperty hprop = pEnv.getGraphHierarchy();
		CGObject graph = null;
		if (IdGraph != null) {
			graph = hprop.searchById(IdGraph);
		} else if (hprop.getRoots().size() > 0) {
			graph = (CGObject) hprop.getRoots().get(0);
		}
		if (graph == null) {
			return;
		}
		for (Object obj : objects) {
			// Objects that are not resource items are skipped.
			if (obj instanceof IResourceItem) {
				displayManager.editAnnotation(graph, (IResourceItem) obj);
			}
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		// Iterating a copy lets a listener add or remove listeners during notification without
		// breaking the loop.
		for (ISelectionChangedListener listener : new Vector<ISelectionChangedListener>(listeners)) {
			listener.selectionChanged(event);
		}
	}

	public void closeAll() {
		pEnv.closeProject();
	}

	/**
	 * Returns the query graph of the Tasks view, or null while no project is open.
	 */
	public String saveQuery() {
		TaskView taskView = pEnv.getViewHandler().getTaskView();
		TallatecEditor editor = taskView.getEditor();
		if (pEnv.isClosed() || editor == null) {
			return null;
		}
		try {
			// The query edition records the editor's content into the query graph.
			for (TallatecEditorListener l : editor.getTallatecEditorListeners()) {
				if (l instanceof Edition) {
					((Edition) l).save();
				}
			}
			StringWriter writer = new StringWriter();
			TallatecWriter.writeGraph(writer, taskView.getEditedObject(), true);
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
