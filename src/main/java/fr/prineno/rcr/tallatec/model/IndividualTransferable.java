/*
 * Wraps one object for Swing drag-and-drop or clipboard transfer under a single flavor, a
 * JVM-local object reference, so getTransferData hands back the same instance.
 */
package fr.prineno.rcr.tallatec.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Class to handle transfert of objects.
 * 
 */
public class IndividualTransferable implements Transferable {
	public static final DataFlavor MARKER_FLAVOR = new DataFlavor(
			"application/x-java-jvm-local-objectref", "Marker");

	/** My data model. */
	private Object data;

	public IndividualTransferable(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	private DataFlavor flavors[] = { MARKER_FLAVOR };

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Compares by identity, so only the MARKER_FLAVOR instance itself yields data, while
		// isDataFlavorSupported uses equals.
		if (flavor == MARKER_FLAVOR) {
			return data;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
