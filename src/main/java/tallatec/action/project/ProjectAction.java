/*
 * Base for actions that act on a ProjectEnvironment, storing it in pm for subclasses.
 */
package tallatec.action.project;

import tallatec.action.TallatecAction;
import tallatec.appli.ProjectEnvironment;

public abstract class ProjectAction extends TallatecAction {
    protected ProjectEnvironment pm;

    public ProjectAction( ProjectEnvironment pm ) {
        super();
        this.pm = pm;
    }
}
