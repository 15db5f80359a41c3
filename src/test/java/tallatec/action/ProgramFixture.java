/*
 * Shows the program on the Swing event thread, then starts a daemon thread that polls every 100 ms
 * for newly shown dialogs, records their titles and answers them from a queue. run loads that
 * queue, looks up a main-menu item by its texts, refreshes the action states, and fires the action
 * on the event thread, waiting until it returns. Answers are posted with invokeLater, so a modal
 * dialog opened inside actionPerformed processes them in its own event loop and lets the action
 * finish.
 */
package tallatec.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import tallatec.appli.ProjectEnvironment;
import tallatec.appli.TallatecApplication;

import fr.prineno.rcr.tallatec.pub.ITallaTec;
import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The displayed program, its menus, and the answers given to the dialogs its actions open.
 */
public class ProgramFixture {
	/**
	 * Both fields are assigned on the event thread, and the test thread reads them only after
	 * invokeAndWait has returned.
	 */
	public ITallaTec tallatec;
	public ProjectEnvironment pEnv;
	/** Titles of the dialogs seen, in order */
	public final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Guarded by its own monitor, because run writes it on the test thread while the watcher polls
	 * it.
	 */
	private final LinkedList<Object> answers = new LinkedList<Object>();
	/**
	 * volatile so the watcher loop sees dispose set it from another thread and stops.
	 */
	private volatile boolean disposed;
	/** False while a test answers the dialogs itself */
	public volatile boolean answering = true;

	public ProgramFixture() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			tallatec = TallaTecPluginFactory.createResourceManager();
			// Read after the manager has been created, from the application's current project
			// environment.
			pEnv = TallatecApplication.getCurrentProjectEnvironment();
			tallatec.display();
		});
		Thread t = new Thread(this::answerDialogs);
		// A daemon thread does not keep the JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
	}

	/** Loads a copy of the sample project, which becomes the current file */
	public File load(File dir) throws Exception {
		File file = new File(dir, "sample.cogxml");
		try (InputStream in = getClass().getResourceAsStream("/sample.cogxml")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		tallatec.loadVocabulary(file.getPath(), null);
		pEnv.setCurrentFile(file);
		return file;
	}

	/** The action of a main menu item, e.g. action("File", "Edit vocabulary", "concept types") */
	public Action action(String... path) {
		// Each name is searched among the children of the previous match, starting at the menu
		// bar. A JMenu is searched through getMenuComponents because its items sit in its popup.
		// When texts repeat, the last match wins, and a missing name fails with that name as the
		// message.
		Container c = ((JFrame) pEnv.getFrame()).getJMenuBar();
		JMenuItem item = null;
		for (String name : path) {
			item = null;
			for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents())
				if (k instanceof JMenuItem && name.equals(((JMenuItem) k).getText()))
					item = (JMenuItem) k;
			assertNotNull(name, item);
			c = item;
		}
		return item.getAction();
	}

	/** Runs an enabled item of the main menu, its dialogs getting the given answers
	 * (option of JOptionPane, or File chosen), if they come */
	public void run(Object[] dialogAnswers, String... path) throws Exception {
		// Answers left over from an earlier run are dropped, not carried over.
		synchronized (answers) {
			answers.clear();
			for (Object a : dialogAnswers)
				answers.add(a);
		}
		Action a = action(path);
		SwingUtilities.invokeAndWait(() -> {
			// Actions are refreshed first, so isEnabled reflects the current project state.
			pEnv.updateActions();
			assertTrue(path[path.length - 1] + " disabled", a.isEnabled());
			a.actionPerformed(null);
		});
	}

	public void run(String... path) throws Exception {
		run(new Object[0], path);
	}

	public void dispose() throws Exception {
		disposed = true;
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private void answerDialogs() {
		// The identity-based set ensures each showing dialog is answered once. A dialog is removed
		// from it when hidden, so if shown again it is answered again.
		Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		while (!disposed) {
			try {
				Thread.sleep(100);
				if (!answering)
					continue;
				for (Window w : Window.getWindows()) {
					if (!w.isShowing())
						handled.remove(w);
					if (!(w instanceof JDialog) || !w.isShowing() || !handled.add(w))
						continue;
					JDialog d = (JDialog) w;
					Object answer;
					synchronized (answers) {
						// poll returns null once the queue is empty, and such a dialog is simply
						// hidden.
						answer = answers.poll();
					}
					dialogs.add(d.getTitle());
					JOptionPane pane = find(d, JOptionPane.class);
					JFileChooser chooser = find(d, JFileChooser.class);
					// The answer is applied on the event thread. An Integer goes to an option
					// pane, a File to a chooser, and any other pairing, such as a File for an
					// option pane, hides the dialog.
					SwingUtilities.invokeLater(() -> {
						if (pane != null && answer instanceof Integer)
							pane.setValue(answer);
						else if (chooser != null && answer instanceof File) {
							chooser.setSelectedFile((File) answer);
							chooser.approveSelection();
						} else
							d.setVisible(false);
					});
				}
			} catch (Exception e) {
				// Errors are printed and polling continues, so one failure does not stop later
				// dialogs from being answered.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the component itself first, then its children depth first, and returns the first
	 * match or null.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null)
					return t;
			}
		return null;
	}
}
