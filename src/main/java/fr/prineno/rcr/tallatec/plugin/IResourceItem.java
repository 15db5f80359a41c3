package fr.prineno.rcr.tallatec.plugin;

/**
 * A resource selected in the host of the TallaTec view; its annotation graph is opened for edition.
 */
public interface IResourceItem {
	/**
	 * @return the type of the resource
	 */
	public IResourceType getType();
}
