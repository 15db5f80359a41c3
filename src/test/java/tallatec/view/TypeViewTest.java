/*
 * Tests the concept types view of a sample project that ProgramFixture loads into a temporary
 * folder. setUp shows the view and expands its root on the event thread. Each test then drives the
 * tree with synthetic mouse releases, popup items, a hierarchy editor or a clipboard transfer, and
 * checks the project environment afterwards. tearDown disposes the fixture, so each test works on
 * a freshly loaded project.
 */
package tallatec.view;

import static org.junit.Assert.*;

import tallatec.action.ProgramFixture;
import tallatec.action.editor.EditorPopupTest;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.util.HierarchyJTree;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The concept types view of the opened sample project: its tree, its popup, the hierarchy editor it
 * opens, and its types dragged into a graph.
 */
public class TypeViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	private TypeView view;

	private HierarchyJTree tree;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		// JUnit deletes the rule's folder after each test, so no loaded project is shared between
		// tests.
		p.load(tmp.getRoot());
		view = (TypeView) p.pEnv.getViewHandler().getConceptTypeView();
		tree = view.getTree();
		// invokeAndWait blocks until the view is showing and row 0 is expanded, so City and Person
		// are rows 1 and 2 before any test starts.
		SwingUtilities.invokeAndWait(() -> {
			view.makeVisible();
			tree.expandRow(0);
		});
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	/** A mouse release on a row of the tree */
	private void click(int row, int button, int count) {
		// Only a release is dispatched, 5 pixels right of and 3 below the row's top-left corner,
		// so it lands inside the row. Button 3 gets BUTTON3_DOWN_MASK and any other button gets
		// BUTTON1_DOWN_MASK. The count argument tells a single click from a double click.
		Rectangle r = tree.getRowBounds(row);
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, button == MouseEvent.BUTTON3
				? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 3, count, false, button));
	}

	@Test
	public void theTreeOfTheOpenedProjectOpensItsHierarchyEditorAndPropertiesFromItsPopup() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(tree.isShowing());
			assertEquals("Person", tree.getPathForRow(2).getLastPathComponent().toString());
			click(2, MouseEvent.BUTTON3, 1);
			EditorPopupTest.showingItem("concept types").doClick();
			assertSame(p.pEnv.getEditionManager().getEditor("CONCEPT_TYPE_HIERARCHY"), p.pEnv.getCurrentEditor());
			click(2, MouseEvent.BUTTON3, 1);
			EditorPopupTest.showingItem("Properties...").doClick();
		});
		// This is checked after invokeAndWait returns. Exactly one dialog, Object properties, must
		// have come from the Properties... item.
		assertEquals(Arrays.asList("Object properties"), p.dialogs);
	}

	@Test
	public void aBanVertexLinkedToTwoTypesInTheHierarchyEditorBansThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// a double click on City opens the hierarchy editor with City selected
			click(1, MouseEvent.BUTTON1, 2);
			TallatecEditor editor = p.pEnv.getEditionManager().getEditor("CONCEPT_TYPE_HIERARCHY");
			CGObject city = editor.getSelectedObject();
			assertEquals("City", city.getPropertyValue("LABEL"));
			CGObject person = p.pEnv.getConceptTypeHierarchy().searchByLabel("Person");

			TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
			// The new vertex is connected to City and then to Person through their ports. Saving
			// the edits must turn these two edges into a ban of the pair.
			CGObject ban = editor.insertVertex(2, new Point(300, 300));
			graph.connect(graph.getPortForCell(graph.getGraphCell(ban)), graph.getPortForCell(graph.getGraphCell(city)));
			graph.connect(graph.getPortForCell(graph.getGraphCell(ban)), graph.getPortForCell(graph.getGraphCell(person)));
			try {
				p.pEnv.saveEditions();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			assertTrue(p.pEnv.getConceptTypeHierarchy().getBannedTypes().isBanned(Arrays.asList(person, city)));
		});
	}

	@Test
	public void aTypeDraggedIntoAGraphIsAGenericConcept() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Selecting Person and exporting it to a private clipboard produces the data of a drag
			// without a drag gesture.
			tree.setSelectionRow(2);
			Clipboard drag = new Clipboard("drag");
			tree.getTransferHandler().exportToClipboard(tree, drag, TransferHandler.COPY);
			TallatecEditor editor = p.pEnv.editGraph(p.pEnv.getGraphHierarchy().searchById("g1"), true);
			TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
			graph.getUI().setInsertionLocation(new Point(300, 250));
			assertTrue(graph.getTransferHandler().importData(graph, drag.getContents(null)));
			// The imported concept is expected to be the last of the editor's vertices.
			CGObject concept = (CGObject) editor.getAllVertices().lastElement();
			assertEquals("Person : *", concept.getPropertyValue("DISPLAY_TEXT"));
			assertTrue(((ReferentProperty) concept.getProperty("referent")).isGeneric());
		});
	}

	/**
	 * Searches depth-first below node, not including node itself, for a child whose cog is this
	 * exact type object. Every child is cast to HierarchyProperty.HNode.
	 */
	private static boolean shows(TreeNode node, CGObject type) {
		for (int i = 0; i < node.getChildCount(); i++)
			if (((HierarchyProperty.HNode) node.getChildAt(i)).cog == type || shows(node.getChildAt(i), type))
				return true;
		return false;
	}

	@Test
	public void theTreeFollowsTheHierarchyEditorOfEditVocabularyAndShowsItsSavedTypes() throws Exception {
		p.run("File", "Edit vocabulary", "concept types");
		TallatecEditor editor = p.pEnv.getEditionManager().getEditor(2);
		// The tree model is kept so the next assert can check that the change in the editor gives
		// the tree a different model object.
		Object shown = tree.getModel();
		// This one-element array lets the lambda hand back the vertex it inserts.
		CGObject[] added = new CGObject[1];
		SwingUtilities.invokeAndWait(() -> added[0] = editor.insertVertex(1, new Point(300, 300)));
		assertNotSame("shown again on a change in the editor", shown, tree.getModel());
		p.run("File", "Save");
		// After File > Save, the inserted type must appear somewhere in the tree.
		assertTrue(shows((TreeNode) tree.getModel().getRoot(), added[0]));
	}
}
