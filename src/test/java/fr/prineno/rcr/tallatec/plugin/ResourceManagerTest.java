/*
 * Tests the resource manager that the plugin factory creates on the Swing event thread, mostly
 * after restoring it from the bundled sample project text. They cover the main window, the save
 * and restore round trip, autosave under a temporary home directory, closing, loading a vocabulary
 * file, forwarding an editor's selection, the query graph, and restoring a second time. Helpers
 * build the managers, resource items whose type lists given thematic names, and the list of button
 * actions inside a container.
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.*;

import tallatec.action.NewAction;
import tallatec.action.project.OpenProjectAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.junit.Test;

public class ResourceManagerTest {

	/**
	 * Reads the whole sample resource as UTF-8 text. If the resource is absent,
	 * getResourceAsStream yields null and the call fails with a NullPointerException.
	 */
	static String sample() throws Exception {
		return new String(ResourceManagerTest.class.getResourceAsStream("/sample.cogxml").readAllBytes(), "UTF-8");
	}

	/**
	 * The one-element array lets the lambda hand its result out, because a lambda can only capture
	 * effectively final locals. invokeAndWait blocks until creation on the event thread has
	 * finished, so rm[0] is set when it is returned.
	 */
	static ResourceManager component() throws Exception {
		ResourceManager[] rm = new ResourceManager[1];
		SwingUtilities.invokeAndWait(() -> rm[0] = (ResourceManager) TallaTecPluginFactory.createResourceManager());
		return rm[0];
	}

	/**
	 * Unlike creation, restore runs on the calling test thread.
	 */
	static ResourceManager restored(String text) throws Exception {
		ResourceManager rm = component();
		rm.restore(text);
		return rm;
	}

	/**
	 * The returned item only answers getType. Each call of getThematicNames builds a new
	 * enumeration over the captured varargs, so item() with no names yields an empty one.
	 */
	static IResourceItem item(final String... thematicNames) {
		return new IResourceItem() {
			public IResourceType getType() {
				return new IResourceType() {
					public java.util.Enumeration<String> getThematicNames() {
						return Collections.enumeration(Arrays.asList(thematicNames));
					}
				};
			}
		};
	}

	/**
	 * Walks depth first in component order and appends each button's action, null included.
	 * Buttons are containers too, so it recurses into them, and the same list is returned for
	 * chaining.
	 */
	static List<Object> actionsIn(Container c, List<Object> actions) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) actions.add(((AbstractButton) child).getAction());
			if (child instanceof Container) actionsIn((Container) child, actions);
		}
		return actions;
	}

	@Test
	public void displayBuildsTheMainWindow() throws Exception {
		ResourceManager rm = component();
		SwingUtilities.invokeAndWait(rm::display);
		JFrame frame = (JFrame) rm.getProjectEnvironment().getFrame();
		// The finally block disposes the frame even when an assertion fails, so no window stays
		// open for later tests.
		try {
			List<String> menus = new ArrayList<String>();
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				menus.add(frame.getJMenuBar().getMenu(i).getText());
			}
			assertEquals(Arrays.asList("File", "Edit", "View", "Graph", "Tools", "Help"), menus);
			BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
			assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof JToolBar);
			assertSame(rm.getProjectEnvironment().getMainComponent(), layout.getLayoutComponent(BorderLayout.CENTER));
			assertEquals(JFrame.DO_NOTHING_ON_CLOSE, frame.getDefaultCloseOperation());
			// The Tasks view offers New and Open.
			List<Object> tasks = actionsIn((Container) rm.getProjectEnvironment().getViewHandler().getTaskView().getComponent(), new ArrayList<Object>());
			// The checks rely on order: New must be the first button action found in the Tasks
			// view and Open the second.
			assertTrue(tasks.get(0) instanceof NewAction);
			assertTrue(tasks.get(1) instanceof OpenProjectAction);
			assertTrue(frame.isVisible());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void savedTextRestoresToTheSameProject() throws Exception {
		// The second save is compared with the first save, not with the sample file, so the text
		// must be stable after one round trip whatever formatting the original file had.
		String text = restored(sample()).save();
		assertTrue(text.contains("livesIn"));
		assertEquals(text, restored(text).save());
	}

	@Test
	public void restoreAutoGivesBackWhatSaveAutoSaved() throws Exception {
		// The old user.home is kept so the finally block can put it back. Meanwhile anything
		// saveAuto and restoreAuto derive from that property points into a new empty temporary
		// directory.
		String home = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		try {
			ResourceManager rm = restored(sample());
			rm.saveAuto();
			// The fresh manager is never restored, so all its content can only come from
			// restoreAuto.
			ResourceManager fresh = component();
			fresh.restoreAuto();
			assertEquals(rm.save(), fresh.save());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void closeAllLeavesNoProject() throws Exception {
		ResourceManager rm = restored(sample());
		rm.closeAll();
		assertTrue(rm.getProjectEnvironment().isClosed());
		assertNull(rm.getProjectEnvironment().getVocabulary());
		// Once everything is closed, saveQuery has no query to give and returns null.
		assertNull(rm.saveQuery());
	}

	@Test
	public void loadVocabularyFromAFile() throws Exception {
		File file = File.createTempFile("sample", ".cogxml");
		file.deleteOnExit();
		Files.write(file.toPath(), sample().getBytes("UTF-8"));
		ResourceManager rm = component();
		rm.loadVocabulary(file.getPath(), "author");
		assertNotNull(rm.getProjectEnvironment().getConceptTypeHierarchy().searchByLabel("City"));
		assertNotNull(rm.getProjectEnvironment().getGraphHierarchy().searchById("g1"));
	}

	@Test
	public void aListenerReceivesTheSelectionOfAnEditor() throws Exception {
		ResourceManager rm = restored(sample());
		final List<Object> received = new ArrayList<Object>();
		rm.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				received.addAll(((IStructuredSelection) event.getSelection()).toList());
			}
		});
		// An item with no thematic names opens an editor on graph g1, and that editor is then
		// fetched by the same id.
		rm.edit(item(), "g1");
		TallatecEditor editor = rm.getProjectEnvironment().getEditionManager().getEditor("g1");
		CGObject concept = (CGObject) editor.getAllVertices().get(0);
		// The listener must already have received the selection when the assertion runs, since
		// nothing waits in between.
		editor.select(concept);
		assertTrue(received.contains(concept));
	}

	@Test
	public void saveQueryReturnsTheQueryGraph() throws Exception {
		ResourceManager rm = restored(sample());
		ProjectEnvironment pEnv = rm.getProjectEnvironment();
		TallatecEditor query = pEnv.getViewHandler().getTaskView().getEditor();
		// A vertex is inserted into the Tasks view's query editor, and its generated id is then
		// looked for in the saved query text.
		CGObject concept = query.insertVertex(1, null);
		String text = rm.saveQuery();
		// The text serves as the failure message, so a failing run shows what was saved.
		assertTrue(text, text.contains("<concept id=\"" + concept.getId() + "\""));
		assertTrue(text.contains("#REQUEST#"));
	}

	@Test
	public void restoreAfterEditLeavesOnlyTheRestoredGraphsOpen() throws Exception {
		ResourceManager rm = restored(sample());
		rm.edit(item(), "g1");
		// The second restore replaces the hierarchy. Editing g1 again must then edit the graph
		// instance of the new hierarchy, not the one opened before the restore.
		rm.restore(sample());
		rm.edit(item(), "g1");
		ProjectEnvironment pEnv = rm.getProjectEnvironment();
		assertSame(pEnv.getGraphHierarchy().searchById("g1"), pEnv.getEditionManager().getEditedObject("g1"));
	}
}
