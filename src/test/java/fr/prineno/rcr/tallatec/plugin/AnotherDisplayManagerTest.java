/*
 * Opens graphs through a ResourceManager restored from a cogxml document, then inspects the
 * dimension selector button in the toolbar of the graph's edition view. Opening a resource item
 * shows g1 at the top level. Choosing a nesting type by its thematic name opens the nested graph
 * and makes the type's module current in the module selector.
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.*;

import tallatec.appli.ProjectEnvironment;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.junit.Test;

public class AnotherDisplayManagerTest {

	/**
	 * The resource concept g1 nests g2 under the nesting type Place of the module Geography.
	 */
	static final String ANNOTATED = "<cogxml><support name=\"m\">"
			+ "<conceptTypes><ctype id=\"ct0\" label=\"Top\"/></conceptTypes>"
			+ "<relationTypes><rtype id=\"rt0\" label=\"link\" idSignature=\"ct0 ct0\"/></relationTypes>"
			+ "<nestingTypes><ntype id=\"nt1\" label=\"Place\" module=\"mod1\"/></nestingTypes>"
			+ "<modules><module id=\"mod1\" label=\"Geography\"><conceptTypes/><relationTypes/>"
			+ "<nestingTypes><ntype id=\"nt1\"/></nestingTypes></module></modules></support>"
			+ "<graph id=\"g1\" nature=\"fact\" label=\"Doc\"><concept id=\"g1\" idType=\"ct0\" x=\"50\" y=\"50\">"
			+ "<nesting idType=\"nt1\" nestGraph=\"g2\"/></concept></graph>"
			+ "<graph id=\"g2\" nature=\"fact\" label=\"Where\"><concept id=\"c2\" idType=\"ct0\" x=\"60\" y=\"60\"/></graph>"
			+ "</cogxml>";

	/**
	 * The dimension selector of the toolbar shown in the editor's view of a graph.
	 */
	static AnotherDisplayManager.DimensionSelectorButton dimensionSelector(ProjectEnvironment pEnv, String id) {
		// The edition view's component is a panel whose BorderLayout north slot holds the toolbar.
		// The first dimension selector found is returned, or null when there is none.
		Container panel = (Container) pEnv.getViewHandler().getEditionView(id).getComponent();
		JToolBar toolBar = (JToolBar) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
		for (Component c : toolBar.getComponents()) {
			if (c instanceof AnotherDisplayManager.DimensionSelectorButton) return (AnotherDisplayManager.DimensionSelectorButton) c;
		}
		return null;
	}

	@Test
	public void aResourceItemOpensItsAnnotationGraph() throws Exception {
		ResourceManager rm = ResourceManagerTest.restored(ResourceManagerTest.sample());
		// The string in the array does not keep the resource item from opening g1.
		rm.edit(new Object[] { "not an item", ResourceManagerTest.item() }, null);
		ProjectEnvironment pEnv = rm.getProjectEnvironment();
		assertNotNull(pEnv.getEditionManager().getEditor("g1"));
		assertEquals("Top level", dimensionSelector(pEnv, "g1").getText());
	}

	@Test
	public void aThematicNameMakesItsNestingTypeModuleCurrent() throws Exception {
		ResourceManager rm = ResourceManagerTest.restored(ANNOTATED);
		ProjectEnvironment pEnv = rm.getProjectEnvironment();
		rm.edit(new Object[] { ResourceManagerTest.item("Place") }, null);
		// The menu is built anew on each call, so it reflects the item just opened.
		JPopupMenu menu = dimensionSelector(pEnv, "g1").getPopupMenu();
		// The nesting type entry sits at index 2 of the menu.
		JMenuItem place = (JMenuItem) menu.getComponent(2);
		assertEquals("Place", place.getText());
		// Clicking Place opens g2, the graph nested under nt1. Since nt1 belongs to mod1,
		// Geography becomes the current module.
		place.doClick();
		assertNotNull(pEnv.getEditionManager().getEditor("g2"));
		assertEquals("Geography", pEnv.getModuleSelectorPanel().getCurrentModuleLabel());
	}
}
