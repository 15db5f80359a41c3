package tallatec.action;

import tallatec.appli.ProjectEnvironment;
import tallatec.view.ProjectTree;

import javax.swing.tree.TreePath;

/**
 * An action implementation related to ProjectTree items
 */
public abstract class ProjectTreeAction extends TallatecAction {
    /// The related ProjectEnvironment
    protected final ProjectEnvironment pEnv;
    /// the related ProjectTree
    protected final ProjectTree tree;
    /// the related TreePath of this action
    protected final TreePath selPath;

    /**
     * The path is fixed at construction; a new selection needs a new action. selPath may be null,
     * and subclasses check it.
     */
    public ProjectTreeAction(ProjectEnvironment pEnv, ProjectTree tree, TreePath selPath) {
        this.pEnv = pEnv;
        this.tree = tree;
        this.selPath = selPath;
    }
}
