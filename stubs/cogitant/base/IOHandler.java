/*
 * Stand-in for the Cogitant engine's Java binding (cogitant.base.IOHandler), which no registry
 * serves: the input settings and formats that Environment reads with.
 */
package cogitant.base;

public class IOHandler {

	/**
	 * Boolean settings of the reader
	 */
	public enum ConfigPropertyBool {
		/** an individual marker the support does not declare is created instead of refused */
		AUTOCREATEINDIVIDUALS,
		/** graphs and their objects keep the identifiers of the document */
		KEEPGRAPHOBJECTIDENTIFIERS
	}

	/**
	 * Formats of the documents read
	 */
	public enum Format {
		COGXML
	}
}
