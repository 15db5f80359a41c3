package tallatec.action;

import tallatec.action.editor.EditorAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.editor.factory.CGObjectFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Implementation for drawing action. Its implementation is based on
 * a CGObject factory for a specific type of CGObject. That is to say
 * that this action corresponds to the insertion action of an instance
 * of a specific type of CGObject.
 */
public class FactoryAction extends EditorAction {
	/// The CGObject factory ready to instantiate and insert a specific
	/// instance.
	protected CGObjectFactory factory;
	/// the insertion position
	private Point insertPoint;

	/**
	 * Constructor for this class, the default location for inserting is
	 * (30, 30)
	 *
	 * @param attached_ed the editor this action has to take place
	 * @param factory the object factory ready to instantiate and insert a specific instance
	 */
	public FactoryAction(ProjectEnvironment pEnv,  TallatecEditor attached_ed, CGObjectFactory factory) {
		// (30, 30) is the default insertion point whenever no point is given.
		this(pEnv, attached_ed, factory, new Point(30, 30));
	}

	/**
	 * Constructor for this class, the default location for inserting is
	 * (30, 30)
	 *
	 * @param factory the object factory ready to instantiate and insert a specific instance
	 */
	public FactoryAction(ProjectEnvironment pEnv, CGObjectFactory factory) {
		this(pEnv, factory, new Point(30, 30));
	}

	/**
	 * Constructor with a specified location for inserting
	 *
	 * @param factory the object factory ready to instantiate and insert a specific instance
	 * @param point the location for inserting
	 */
	public FactoryAction(ProjectEnvironment pEnv, CGObjectFactory factory, Point point) {
		// A null editor is passed on; actionPerformed does nothing while getEditor() returns null.
		this(pEnv, null, factory, point);
	}

	/**
	 * Constructor.
	 *
	 * @param attached_ed the editor this action has to take place
	 * @param factory the object factory ready to instantiate and insert a specific instance
	 * @param point the location for inserting
	 */
	public FactoryAction(ProjectEnvironment pEnv,  TallatecEditor attached_ed, CGObjectFactory factory, Point point) {
		super(pEnv, attached_ed);
		this.factory = factory;
		// The Point is stored by reference, so changes the caller later makes to it move the
		// insertion location.
		insertPoint = point;
		// factory must not be null; its insert string serves as name and both descriptions.
		putValue(Action.NAME, factory.getInsertString());
		putValue(Action.SMALL_ICON, new ImageIcon(factory.getInsertIcon()));
		putValue(Action.SHORT_DESCRIPTION, factory.getInsertString());
		putValue(Action.LONG_DESCRIPTION, factory.getInsertString());
		// The command key is the factory's string form, so actions whose factories print the same
		// share one key.
		putValue(Action.ACTION_COMMAND_KEY, factory + "");
	}

    /** stub for the abstract method updateState. In this case, 
      * we don't know where is the action,
      */
    public void updateState() {
    }

	/** Called when an action is performed
	 * @param e THe details of this action
	 */
	public void actionPerformed(ActionEvent e) {
		TallatecEditor editor = getEditor();
		// Without an editor the action is silently ignored.
		if ( editor != null ) {
                        editor.insertVertex(factory, insertPoint);
		}
	}
}
