/*
 * Shows one vocabulary hierarchy, chosen by the int type code, as an editable tree in a docked
 * view. updateView caches the environment and the tree, rebuilding both only when the environment
 * changes. createComponent wraps the tree in a panel with a status label and mouse handling. A
 * press shows the node's text, a right-click opens a menu of hierarchy, translation, rename and
 * property actions, and a double left-click opens the hierarchy editor on that type.
 */
package tallatec.view;

import tallatec.action.EditCGObjectPropertyAction;
import tallatec.action.cgobject.TranslateAction;
import tallatec.action.editor.EditHierarchyAction;
import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.util.HierarchyJTree;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.View;

/**
 * A single view used to show concept, relation or nesting types. The
 * <code>type</code> property indicates what to show.
 * 
 */
public class TypeView extends View implements TallatecView {
	/** Current environment (cached) */
	private ProjectEnvironment last_pEnv = null;

	private HierarchyJTree tree = null;

	/** The kind of vocabulary to show */
	protected int type;

	/** Creates a new TypeView of the specified type */
	public TypeView(int type) {
		super(titleOf(type), IconFactory.getViewIcon(), new JLabel("no type loaded"));
		this.type = type;
		this.getWindowProperties().setCloseEnabled(false);
	}

	/**
	 * Maps type codes to titles: 2 concept, 4 relation, 6 nesting; any other code gives "Unknown
	 * types".
	 */
	private static String titleOf(int type) {
		switch (type) {
		case 6:
			return "Nesting types";
		case 4:
			return "Relation types";
		case 2:
			return "Concept types";
		default:
			return "Unknown types";
		}
	}

	/**
	 * Updates this view.
	 * 
	 * @param pEnv
	 *            environment to show; null for no project
	 */
	public void updateView(ProjectEnvironment pEnv) {
		// Reference comparison: the same environment object only refreshes the existing tree,
		// while a different one, including null, rebuilds the tree and the component.
		if (pEnv == last_pEnv) {
			if (tree != null)
				tree.update();
		} else {
			if (pEnv == null)
				tree = null;
			else {
				// The tree is made editable with a vocabulary cell editor, which the Rename menu
				// item relies on.
				tree = new HierarchyJTree(pEnv, pEnv.getHierarchy(type), false);
				tree.setCellEditor(new VocabularyTreeCellEditor(pEnv, tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
				tree.setEditable(true);
			}
			last_pEnv = pEnv;
			setComponent(createComponent());
		}
	}

	/**
	 * Returns the tree of the types, null while no project is loaded
	 */
	public HierarchyJTree getTree() {
		return tree;
	}

	/**
	 * Creates the component to display in this view
	 */
	protected Component createComponent() {
		// With no environment, tree is null, so this early return comes before any tree access.
		if (last_pEnv == null)
			return new JLabel("No hierarchy loaded");

		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		final JLabel label = new JLabel();

		HierarchyProperty hp = last_pEnv.getHierarchy(type);
		// An empty hierarchy of a positive type shows only an edit button; once its action runs,
		// the button is swapped for the scrolled tree.
		if (hp.getRoot().getChildCount() == 0 && type > 0) {
			JButton button = new JButton();
			button.setAction(new EditHierarchyAction(last_pEnv, type) {
				public void actionPerformed(ActionEvent event) {
					super.actionPerformed(event);
					panel.remove(button);
					panel.add(new JScrollPane(tree), BorderLayout.CENTER);
					panel.revalidate();
					panel.repaint();
				}
			});
			panel.add(button, BorderLayout.NORTH);
		} else
			panel.add(new JScrollPane(tree), BorderLayout.CENTER);
		panel.add(label, BorderLayout.SOUTH);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));

		MouseListener ml = new MouseAdapter() {
			// Pressing on a row shows that node's text in the bottom label; presses outside any
			// row leave it unchanged.
			public void mousePressed(MouseEvent e) {
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					TreeNode node = (TreeNode) selPath.getLastPathComponent();
					label.setText("" + node);
				}
			}

			public void mouseReleased(MouseEvent e) {
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					// A single right-click or platform popup trigger first selects the row, so the
					// menu actions act on the node under the pointer.
					if ((e.getClickCount() == 1)
							&& (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
						tree.setSelectionPath(selPath);
						HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath.getLastPathComponent();
						Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
						JPopupMenu menu = new JPopupMenu();

						EditHierarchyAction editHierarchyAction = 
							new EditHierarchyAction(last_pEnv, type);
						
						EditorPermissionsProperty permProp = 
							(EditorPermissionsProperty)ProfileHandler.instance().getProperty
							("permission", "editors_permissions");
						// The edit action stays in the menu but is disabled unless the profile's
						// editor permissions allow vocabulary changes.
						editHierarchyAction.setEnabled(permProp.allowChangeVocabulary());
						menu.add(editHierarchyAction).setFont(menuFont);
						menu.addSeparator();
						TranslateAction translateAction = new TranslateAction(last_pEnv, node.cog);
						
						menu.add(translateAction).setFont(menuFont);
						menu.add(new AbstractAction("Rename") {
							public void actionPerformed(ActionEvent evt) {
								tree.startEditingAtPath(selPath);
							}
						}).setFont(menuFont);
						menu.addSeparator();
						menu.add(new EditCGObjectPropertyAction(last_pEnv, node.cog)).setFont(menuFont);
						menu.show(tree, e.getX(), e.getY());

					} else if ((e.getClickCount() == 2)
							&& SwingUtilities.isLeftMouseButton(e)) {
						// A double left-click opens the hierarchy editor, shows this type in it by
						// ID, and registers the tree as a listener of that editor.
						tree.setSelectionPath(selPath);
						HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath.getLastPathComponent();
						TallatecEditor editor = last_pEnv.editHierarchy(type);
						last_pEnv.showTypeOnGraph(type, node.cog.getId());
						editor.addListener(tree);
					}
				}
			}
		};
		tree.addMouseListener(ml);
		return panel;
	}
}
