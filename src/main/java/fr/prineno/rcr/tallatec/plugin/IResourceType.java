package fr.prineno.rcr.tallatec.plugin;

import java.util.Enumeration;

/**
 * Type of a resource item of the host.
 */
public interface IResourceType {
	/**
	 * @return the labels of the nesting types under which the resource may be annotated
	 */
	public Enumeration<String> getThematicNames();
}
