/*
 * Loads a vocabulary with a module and translations. Picking a module in the toolbar must recolour
 * that module's types in the concept type tree, and picking a language must rename the tree nodes.
 * Colours are read from the tree's renderer, since that is what the tree paints.
 */
package tallatec.dialog;

import static org.junit.Assert.*;

import tallatec.action.ProgramFixture;
import tallatec.action.editor.EditorPopupTest;
import tallatec.util.HierarchyJTree;
import tallatec.view.TypeView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The module and language selectors of the main toolbar, on a project with a module and
 * translations.
 */
public class ModuleSelectorPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	/** The foreground of the row of a type as the tree draws it */
	private static Color foreground(HierarchyJTree tree, String label) {
		// Only visible rows are searched, so null comes back for a label under a collapsed node;
		// the row is drawn unselected, collapsed, as a leaf and without focus.
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object node = tree.getPathForRow(row).getLastPathComponent();
			if (label.equals(node.toString()))
				return tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, row, false)
						.getForeground();
		}
		return null;
	}

	@Test
	public void theModuleAndTheLanguageChosenInTheToolbarShowInTheTypeTree() throws Exception {
		p = new ProgramFixture();
		File file = new File(tmp.getRoot(), "full.cogxml");
		// A copy of the resource in the temporary folder gives loadVocabulary a file path.
		Files.copy(getClass().getResourceAsStream("/full.cogxml"), file.toPath());
		SwingUtilities.invokeAndWait(() -> {
			p.tallatec.loadVocabulary(file.getPath(), null);
			HierarchyJTree tree = ((TypeView) p.pEnv.getViewHandler().getConceptTypeView()).getTree();
			// Expanding the root makes Person and City rows that foreground can find.
			tree.expandRow(0);
			Color plain = foreground(tree, "Person");

			// City is in the module Geography, Person is not
			EditorPopupTest.find(p.pEnv.getModuleSelectorPanel(), JComboBox.class).setSelectedItem("Geography");
			assertNotEquals(plain, foreground(tree, "City"));
			assertEquals(plain, foreground(tree, "Person"));

			LanguageSelectorPanel languages = EditorPopupTest.find(p.pEnv.getFrame(), LanguageSelectorPanel.class);
			assertTrue(languages.isShowing());
			EditorPopupTest.find(languages, JComboBox.class).setSelectedItem("fr");
			assertEquals("fr", p.pEnv.getLanguage());
			// With fr chosen, the root reads Entité and City shows as Ville, still in the module's
			// colour.
			assertEquals("Entité", tree.getPathForRow(0).getLastPathComponent().toString());
			assertNotEquals(plain, foreground(tree, "Ville"));
		});
	}
}
