package tallatec.editor;

import tallatec.model.CGObject;

import org.jgraph.graph.DefaultGraphCell;

public class TallatecGraphCell
    extends DefaultGraphCell {

  // the CGObject that this cell wraps
  protected CGObject cgo;

  public TallatecGraphCell(CGObject cgo) {
    // The cell label is cgo.toString(), taken once at construction. A null cgo throws here.
    super(cgo.toString());
    this.cgo = cgo;
  }

  /**
   * Returns the currently wrapped CGObject.
   */
  public CGObject getCGObject() {
    return cgo;
  }


}
