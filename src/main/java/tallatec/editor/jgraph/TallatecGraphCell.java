/*
 * Vertex cell that wraps a CGObject and is labelled with its toString; the constructor therefore
 * needs a non-null object.
 */
package tallatec.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import org.jgraph.graph.DefaultGraphCell;

public class TallatecGraphCell extends DefaultGraphCell {

	protected CGObject cgo;

	public TallatecGraphCell(CGObject _cgo) {
		super(_cgo.toString());
		cgo = _cgo;
	}

	public CGObject getCGObject() {
		return cgo;
	}
}
