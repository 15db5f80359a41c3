package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.model.CGObjectFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 *A vertex factory action
 */
public class FactoryAction extends EditorAction {

	protected CGObjectFactory factory;
	private Point insertPoint;

	/**
	 * a factory action constructor
	 * @param attached_ed : the editor on which this action is attached to
	 * @param factory : the vertex factory generator 
	 */
	public FactoryAction(TallaTecEditor attached_ed,CGObjectFactory factory){
		// Without a point, vertices are inserted at (30, 30).
		this(attached_ed,factory,new Point(30,30));
	}

	/**
	 * a factory action constructor
	 * @param factory : the vertex factory generator 
	 */
	public FactoryAction(CGObjectFactory factory){ this(factory,new Point(30,30)); }

	/**
	 * a factory action constructor
	 * @param factory : the vertex factory generator 
	 * @param point : the vertex insertion point
	 */
	public FactoryAction(CGObjectFactory factory, Point point){
		this(null,factory,point);
	}

	/**
	 * a factory action constructor
	 * @param attached_ed : the editor on which this action is attached to
	 * @param factory : the vertex factory generator 
	 * @param point : the vertex insertion point
	 */
	public FactoryAction(TallaTecEditor attached_ed, CGObjectFactory factory, Point point){
		super(attached_ed);
		this.factory=factory;
		insertPoint=point;
		// factory must not be null; its insert string and icon label the action.
		putValue(Action.NAME, factory.getInsertString());
		putValue(Action.SMALL_ICON, new ImageIcon(factory.getInsertIcon()));
		putValue(Action.SHORT_DESCRIPTION, factory.getInsertString());
		putValue(Action.LONG_DESCRIPTION, factory.getInsertString());
		// The command key is the factory's toString value.
		putValue(Action.ACTION_COMMAND_KEY, ""+factory);
	}

	/**
	 * processes the action event that was triggered by the user
	 */
	public void actionPerformed(ActionEvent ae) {
		TallaTecEditor editor=getEditor();
		// Does nothing when no editor is available.
		if(editor!=null) editor.insertVertex(factory,insertPoint);
	}

	/**
	 * The enabled state is left as it was and is never updated here.
	 */
	public void updateState(){ }
}
