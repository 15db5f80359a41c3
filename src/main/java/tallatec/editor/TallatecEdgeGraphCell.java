package tallatec.editor;

import tallatec.model.CGObject;
import tallatec.model.CGObjectConnection;

import java.util.Map;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;

public class TallatecEdgeGraphCell
    extends DefaultEdge {

  // the CGObjectConnection that this cell wraps
  protected CGObjectConnection cnx;

  public TallatecEdgeGraphCell(CGObjectConnection cnx) {
    // The label is taken once from cnx.toString() here, and setUserObject ignores later edits. cnx
    // must not be null.
    super(cnx.toString());
    this.cnx = cnx;
  }

  /**
   * Returns the currently wrapped CGObject.
   */
  public CGObject getCGObject() {
    return cnx;
  }

  /**
   * Does nothing, because this cell cannot be directly modified.
   */
  public void setUserObject(Object o) {
  }

  /**
   * Changes the underlying object using the specified attribute map.
   * This is called when the user has edited this cell in the view.
   */
  public Map changeAttributes(Map change) {
    // The superclass runs first so that source and target already hold the edited ports. Its undo
    // map is returned as is.
    Map undo = super.changeAttributes(change);
    // IMPORTANT, ne pas confondre le source et la source de l'objet (cnx.getSource)
    if ((source != null) && (target != null)) {
      // Both ends must be ports whose parent is a TallatecGraphCell, or the casts throw. The model
      // connection is then remapped to the wrapped objects.
      TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) source).getParent();
      TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) target).getParent();
      cnx.remap(sourceCell.cgo, targetCell.cgo);
    }
    return undo;
  }


}
