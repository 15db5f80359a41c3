package tallatec.view;

import static org.junit.Assert.*;

import tallatec.action.ProgramFixture;
import tallatec.action.editor.EditorPopupTest;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.jidesoft.swing.CheckBoxTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Tasks view on the sample project: a query drawn in its editor, then its own buttons connect,
 * select the facts and search the projections into the Results view.
 */
public class TaskViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	private TaskView tasks;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		p.load(tmp.getRoot());
		tasks = p.pEnv.getViewHandler().getTaskView();
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	private AbstractButton button(String text) {
		AbstractButton b = EditorPopupTest.item(tasks.getComponent(), text);
		assertNotNull(text, b);
		return b;
	}

	/** A vertex typed in place, as after editing its label */
	private CGObject vertex(TallatecEditor ed, int factory, String text) {
		// Each new vertex moves 100 to the right of the last so they do not overlap: the first at
		// (50, 50), the third at (250, 50).
		CGObject cog = ed.insertVertex(factory, new Point(50 + 100 * ed.getAllVertices().size(), 50));
		TallatecJGraph graph = (TallatecJGraph) ed.getComponent();
		// Changing the cell's value stands for editing its label in place, so the vertex takes its
		// type and referent from the text.
		graph.getGraphLayoutCache().valueForCellChanged(graph.getGraphCell(cog), text);
		return cog;
	}

	/** An edge drawn from a relation to a concept, then numbered through the edge's popup */
	private void edge(TallatecEditor ed, CGObject relation, CGObject concept, String order) {
		TallatecJGraph graph = (TallatecJGraph) ed.getComponent();
		graph.connect(graph.getPortForCell(graph.getGraphCell(relation)), graph.getPortForCell(graph.getGraphCell(concept)));
		// The new connection is taken as the last edge of the editor.
		CGObjectConnection cnx = (CGObjectConnection) ed.getAllEdges().lastElement();
		// The popup is built for the connection, and its item named by the order number is
		// clicked.
		EditorPopupTest.item(p.pEnv.createPopupMenu(ed, null, null, cnx, new Point()), order).doClick();
	}

	/** Selects the facts of the sample in the selector, then searches */
	private int search() {
		button("Select facts for querying").doClick();
		CheckBoxTree facts = EditorPopupTest.find(tasks.getComponent(), CheckBoxTree.class);
		// Only row 0 of the fact selector is checked before searching.
		facts.getCheckBoxTreeSelectionModel().addSelectionPath(facts.getPathForRow(0));
		button("Search projections").doClick();
		return p.pEnv.getViewHandler().getResultView().getMessageCount();
	}

	@Test
	public void aQueryDrawnInTheTasksViewIsProjectedIntoTheSelectedFact() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TallatecEditor ed = tasks.getEditor();
			CGObject person = vertex(ed, 1, "Person : *");
			CGObject paris = vertex(ed, 1, "City : Paris");
			CGObject livesIn = vertex(ed, 2, "livesIn");
			edge(ed, livesIn, person, "1");
			edge(ed, livesIn, paris, "2");

			// Facts can only be selected once connected.
			assertFalse(button("Select facts for querying").isEnabled());
			button("Connect to Cogitant").doClick();
			assertTrue(button("Select facts for querying").isEnabled());
			assertEquals(1, search());

			button("Return to query graph").doClick();
			ed.remove(ed.getAllVertices());
			vertex(ed, 1, "Top : *");
			assertEquals(2, search());
		});
		// Checked after the event-thread block has run all its steps: none of them showed a
		// dialog.
		assertEquals(0, p.dialogs.size());
	}
}
