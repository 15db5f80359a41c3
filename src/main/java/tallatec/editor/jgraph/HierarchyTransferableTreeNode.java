package tallatec.editor.jgraph;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 * Transfer of the types dragged from a type hierarchy tree into a graph: the data is the Vector
 * of the dragged types (CGObject).
 */
public class HierarchyTransferableTreeNode implements Transferable {

	/** JVM-local reference to the Vector of types, distinct from the marker flavor. */
	public static final DataFlavor NODE_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector", "Types");

	/**
	 * Only one flavor is offered; any other request throws.
	 */
	private static final DataFlavor flavors[] = { NODE_FLAVOR };

	private Vector nodes;

	public HierarchyTransferableTreeNode(Vector nodes) {
		// The Vector is stored as given, so changes made to it after the drag starts reach the
		// drop.
		this.nodes = nodes;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// The same static array is returned on every call.
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return NODE_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!NODE_FLAVOR.equals(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return nodes;
	}
}
