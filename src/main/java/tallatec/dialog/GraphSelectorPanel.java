/*
 * Lets the user tick fact graphs in a check-box tree built from the given node, and mirrors the
 * ticked nodes in a list below it. Every change to the tree's check-box selection rebuilds that
 * list from the current selection paths. Select All ticks the root path, and Clear All empties the
 * selection. getGraphList turns the ticked paths into CGObjects by walking down from each ticked
 * node to the nodes that carry one.
 */
package tallatec.dialog;

import tallatec.util.VerticalFlowLayout;
import tallatec.view.IconFactory;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialEtchedBorder;
import com.jidesoft.swing.SearchableUtils;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class GraphSelectorPanel
    extends JPanel {
  private CheckBoxTree _tree;
  /**
   * This list is display only: the tree listener replaces its model on every check change.
   */
  final JList selectedList = new JList();

  public GraphSelectorPanel(TreeNode node) {
    super();
    setLayout(new BorderLayout(2, 2));
    setBorder(BorderFactory.createCompoundBorder(new JideTitledBorder(new
        PartialEtchedBorder(PartialEtchedBorder.LOWERED, 1),
        "Fact graphs",
        4, 1),
                                                 BorderFactory.
                                                 createEmptyBorder(6, 0, 0, 0)));
    // The scroll pane asks for a 400x400 viewport.
    _tree = new CheckBoxTree(node) {
      public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(400, 400);
      }
    };
    // The root is hidden, and root handles are shown so that its children can still be expanded.
    _tree.setRootVisible(false);
    _tree.setShowsRootHandles(true);
    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) _tree.
        getActualCellRenderer();
    // Leaves and expanded branches use getFactIcon(false); collapsed branches use
    // getFactIcon(true).
    renderer.setLeafIcon(IconFactory.getFactIcon(false));
    renderer.setClosedIcon(IconFactory.getFactIcon(true));
    renderer.setOpenIcon(IconFactory.getFactIcon(false));
    SearchableUtils.installSearchable(_tree);

    _tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(new
        TreeSelectionListener() {
      // The model is rebuilt from scratch on each change with the last node of every ticked path,
      // so the list always matches the current ticks. With no ticks it is emptied.
      public void valueChanged(TreeSelectionEvent e) {
        TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().
            getSelectionPaths();
        DefaultListModel selectedModel = new DefaultListModel();
        if (treePaths != null) {
          for (int i = 0; i < treePaths.length; i++) {
            TreePath path = treePaths[i];
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.
                getLastPathComponent();
            selectedModel.addElement(node);
          }
        }
        selectedList.setModel(selectedModel);
      }
    });

    selectedList.setVisibleRowCount(6);
    JPanel selectedPanel = new JPanel(new BorderLayout());
    selectedPanel.setBorder(BorderFactory.createCompoundBorder(new JideTitledBorder(new
        PartialEtchedBorder(PartialEtchedBorder.LOWERED, 1),
        "Selected Facts",
        4, 1),
                                                               BorderFactory.
                                                               createEmptyBorder(
        6, 0, 0, 0)));
    selectedPanel.add(new JScrollPane(selectedList));

    add(selectedPanel, BorderLayout.PAGE_END);
    add(new JScrollPane(_tree));

    JideButton button = new JideButton("Select All");
    button.setHorizontalAlignment(SwingConstants.LEFT);
    button.setButtonStyle(JideButton.HYPERLINK_STYLE);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // This ticks only the root path. getGraphList then recurses from the root to collect every
        // CGObject beneath it.
        _tree.getCheckBoxTreeSelectionModel().setSelectionPath(new TreePath(_tree.
            getModel().getRoot()));
      }
    });

    JideButton button2 = new JideButton("Clear All");
    button2.setHorizontalAlignment(SwingConstants.LEFT);
    button2.setButtonStyle(JideButton.HYPERLINK_STYLE);
    button2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _tree.getCheckBoxTreeSelectionModel().clearSelection();
      }
    });

    JPanel actionPanel = new JPanel(new VerticalFlowLayout());
    actionPanel.add(button);
    actionPanel.add(button2);

    add(actionPanel, BorderLayout.EAST);
  }

  /**
   * Recurses through nodes whose user object is not a CGObject and stops at the first CGObject on
   * each branch. For example, a ticked folder holding two CGObject leaves adds both, while the
   * children of a CGObject node are never visited.
   */
  private void addGraphToList(DefaultMutableTreeNode node, ArrayList list) {
    if (!(node.getUserObject() instanceof CGObject)) {
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
        addGraphToList((DefaultMutableTreeNode) e.nextElement(), list);
      }
      return;
    }
    list.add( (CGObject) node.getUserObject());
  }

  /**
   * Returns an empty list when nothing is ticked. Otherwise CGObjects are listed in the order of
   * the selection paths, then in child order within each path.
   */
  public ArrayList<CGObject> getGraphList() {
    ArrayList<CGObject> list = new ArrayList<CGObject> ();
    TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().
        getSelectionPaths();
    if (treePaths != null) {
      for (TreePath path : treePaths) {
        addGraphToList( (DefaultMutableTreeNode) path.getLastPathComponent(),
                       list);
      }
    }
    else {
      return list;
    }
    return list;
  }
}
