/*
 * Edge cell that carries a CGObjectConnection, labelled with the connection's toString. Whenever
 * its attributes change while both ends are attached, it remaps the connection to the CGObjects of
 * the vertices that own the two ports.
 */
package tallatec.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.util.Map;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;

public class TallatecEdgeGraphCell extends DefaultEdge {

	protected CGObjectConnection cnx;

	public TallatecEdgeGraphCell(CGObjectConnection _cnx) {
		super(_cnx.toString());
		cnx = _cnx;
	}

	public CGObject getCGObject() {
		return cnx;
	}

	public Map changeAttributes(Map change) {

		// The undo map from the base class is returned on every path, so a failed remap never
		// affects undo.
		Map undo = super.changeAttributes(change);

		// A dangling edge, with either end null, has nothing to remap to.
		if (source == null || target == null) {
			return undo;
		}
		try {
			// Both ports must be DefaultPorts under TallatecGraphCells; otherwise the failure is
			// logged and no remap happens.
			TallatecGraphCell sourceCell =
				(TallatecGraphCell)(((DefaultPort)source).getParent());
			TallatecGraphCell targetCell =
				(TallatecGraphCell)(((DefaultPort)target).getParent());
			cnx.remap(sourceCell.cgo, targetCell.cgo);
		}
		catch (Exception e) {
			System.out.println("can't remap");
		}

		return undo;
	}
}
