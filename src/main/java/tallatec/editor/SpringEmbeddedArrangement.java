package tallatec.editor;

import tallatec.editor.GraphArrangement;

import java.awt.Component;
import java.awt.Rectangle;


/**
 * A spring embedded arrangement of the graph cells, using
 * SpringEmbeddedLayoutAlgorithm2.
 */

public class SpringEmbeddedArrangement
    extends GraphArrangement {

  public SpringEmbeddedArrangement() {
    super("springembedded");
  }

  public void arrange(Component c) {
    // c must be a TallatecJGraph to get past the cast. Other components return without change.
    if (!(c instanceof TallatecJGraph))return;
    TallatecJGraph graph = (TallatecJGraph) c;
    Object[] cells = null;
    Object[] group = null;
    Rectangle frame = null;
    cells = graph.getAllCells();
    Rectangle r = graph.getVisibleRect();
    System.out.println("visibleRect w=" + r.getWidth()+ " h=" + r.getHeight());
    SpringEmbeddedLayoutAlgorithm2 layout = new SpringEmbeddedLayoutAlgorithm2();
    // Every cell of the graph is laid out. The visible rectangle is only printed and is not passed
    // to the layout.
    SpringEmbeddedLayoutAlgorithm2.applyLayout(graph,layout,cells,new Object[0]);
  }
}
