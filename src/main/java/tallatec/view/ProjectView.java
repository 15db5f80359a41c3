package tallatec.view;

import tallatec.action.EditCGObjectPropertyAction;
import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;

import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.View;

/**
 * Dockable "Project" view showing the open project as a searchable tree; the tree and its mouse
 * handlers are rebuilt only when a different project environment is passed in.
 */
public class ProjectView extends View implements TallatecView {
  
  private ProjectEnvironment last_pEnv = null;
  private ProjectTree tree;
  
  
  public ProjectView() {
    super("Project", IconFactory.getViewIcon(), new JLabel("No project loaded"));
  }

  /**
   * Get the internal view ID
   */
  public int getViewId() {
    return ViewHandler.STATIC_VIEW.PROJECT.getId();
  }
  
  public void updateView(final ProjectEnvironment pEnv) {
    // Same environment as last time: keep the existing tree and its listeners and only recompute
    // the hierarchy and refresh, so no duplicate listeners are added.
    if (pEnv == last_pEnv) {
      // The tree is null when the last environment was null, so there is nothing to refresh then.
      if (tree != null) {
        final HierarchyProperty hp = last_pEnv.getGraphHierarchy();
        
        // compute the hierarchies
        hp.run();
        hp.getRoots();
        
        // update the tree
        tree.update();
      }
    } else {
      
      // A null environment drops the tree; createComponent then shows the "No project loaded"
      // label.
      if (pEnv == null)
        tree = null;
      else {
        tree = new ProjectTree(pEnv);
        
        // Type-ahead search descends into collapsed nodes, ignores case and accepts wildcards.
        final TreeSearchable treeSearchable =
        SearchableUtils.installSearchable(tree);
        treeSearchable.setRecursive(true);
        treeSearchable.setCaseSensitive(false);
        treeSearchable.setWildcardEnabled(true);
       
        // Handled on release so the popup trigger is seen on platforms that report it at release
        // time as well as those reporting it at press.
        MouseListener ml = new MouseAdapter() {
          public void mouseReleased(MouseEvent e) {
            int selRow = tree.getRowForLocation(e.getX(),e.getY());
            final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
            // A click outside any row gives -1 and is ignored, so selPath is non-null below.
            if (selRow != -1) {
              // show actions that can be applied on the node
              if (e.getClickCount() == 1 &&
		  (SwingUtilities.isRightMouseButton(e)||e.isPopupTrigger())) {
                // Select the clicked node first so the actions act on the node under the pointer,
                // not the previous selection.
                tree.setSelectionPath(selPath);
                Font f = new Font("SansSerif",Font.PLAIN, 11);
                JPopupMenu menu = new JPopupMenu();
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.
                    getLastPathComponent();
                
                // if user object is not a reference to a CGObject, add actions
                // from the tree
                if (node.getUserObject() != null &&
                    !(node.getUserObject() instanceof CGObject)) {
                  // Nodes whose user object is not a CGObject get their actions from the tree;
                  // CGObject nodes get them from the environment plus "Edit Properties".
                  JMenuItem[] actions = tree.createActions(selPath);
                  for (int i=0;i<actions.length;i++)
                    menu.add(actions[i]);
                }
                
                // if user object is a reference to a CGObject, add actions
                // specific to the object class
                if (node.getUserObject() != null &&
                    node.getUserObject() instanceof CGObject) {
                  JMenuItem[] actions = pEnv.createActions
                                     ((CGObject)node.getUserObject(), tree,selPath);
                  for (int i=0;i<actions.length;i++)
                    menu.add(actions[i]);
                }
                
                // if user object is a reference to a CGObject, add "Edit Properties" action
                if (node.getUserObject() != null &&
                    node.getUserObject() instanceof CGObject)
                  menu.add(new JMenuItem(new EditCGObjectPropertyAction(pEnv,
                             (CGObject)node.getUserObject())));
                menu.show(tree, e.getX(), e.getY());
                
              }
              
              // a double click leads to opening the default action associated
              // with the node
              else if ( e.getClickCount() == 2 &&
			SwingUtilities.isLeftMouseButton(e)) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.
                    getLastPathComponent();
                if (node.getUserObject() != null) {
                  if (node.getUserObject() instanceof CGObject) {
                    final CGObject graph = (CGObject)node.getUserObject();
                    final ProjectEnvironment pEnvThis = pEnv;
                    
                    // try to switch to an existing tab
                    if (!pEnvThis.selectGraphEditor(graph)) {
                      final SGGraphProperty gprop =
                        (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
                      final FactGraphEditorProperty gep =
                        (FactGraphEditorProperty)ProfileHandler.instance().getProperty(
                        "general","fact_graph_editor");
                      
                      // if number of vertices exceed the preferred limit, edit a reduced graph
                      if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit()) {
                        // with the first concept node selected
                        Hashtable selection = new Hashtable();
                        Iterator it = gprop.getConceptIterator();
                        // Runs exactly once, so the graph must have at least one concept or next()
                        // throws.
                        for (int i=0;i<1;i++) {
                          CGObject concept = (CGObject) it.next();
                          selection.put(concept.getId(),concept);
                        }
                        pEnvThis.editReducedGraph(graph, true, selection);
                        // Return here so the whole-graph editor is not opened as well.
                        return;
                      }
                      
                      // open a new tab
                      TallatecEditor editor = pEnvThis.editGraph(graph,true);
                      // editGraph may return null, in which case no tab is selected.
                      if (editor != null) pEnvThis.selectGraphEditor(graph);
                    }
                  }
                  
                  // otherwise call the default action associated with the node
                  else {
                    tree.executeDefaultAction(selPath);
                  }
                }
              }
              
            }
          }
        };
        
        tree.addMouseListener(ml);
      }
      
      // Remember the environment before building the component, because createComponent reads
      // last_pEnv.
      last_pEnv = pEnv;
      setComponent(createComponent());
    }
  }
  
  /**
   * Does nothing; tree refreshes go through updateView with the same environment.
   */
  public void updateTree() {
  }
  
  
  protected JComponent createComponent() {
    if (last_pEnv == null) return new JLabel("No project loaded");
    
    JPanel panel = new JPanel();
    
    /* the tree (inside a JScrollPane) and a label showing the text of
     * the node last pressed
     */
    panel.setLayout(new BorderLayout());
    panel.add(new JScrollPane(tree), BorderLayout.CENTER);
    final JLabel label = new JLabel();
    panel.add(label, BorderLayout.SOUTH);
    label.setFont(new Font("SansSerif",Font.PLAIN, 11));
    
    /* when a mouse button is pressed on a node, display the node in the label
     */
    MouseListener ml = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          int selRow = tree.getRowForLocation(e.getX(),e.getY());
          TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
          if(selRow != -1) {
            // Shows the node's string form in the footer label; a new label and listener are
            // attached on each call, tied to the current tree.
            TreeNode node = (TreeNode) selPath.getLastPathComponent();
            label.setText(String.valueOf(node));
          }
        }
    };
    tree.addMouseListener(ml);
    return panel;
  }
}
