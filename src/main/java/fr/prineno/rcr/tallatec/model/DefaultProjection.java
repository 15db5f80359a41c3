package fr.prineno.rcr.tallatec.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Projection of a query graph into a target graph: each query element id is mapped to
 * its image in the target.
 */
public class DefaultProjection implements Projection {

	/** query element id -> target element */
	private Hashtable targetIndex;

	/** the target elements that are images, concepts and relations */
	private Vector targets;

	/**
	 * Only the index and the image list are kept. Both are held by reference, so later changes to
	 * them show through here.
	 */
	public DefaultProjection(CGObject query, CGObject target, Hashtable targetIndex, Vector targets) {
		this.targetIndex = targetIndex;
		this.targets = targets;
	}

	public CGObject getTarget(String id) {
		// An id that is not mapped gives null. A null id throws, as Hashtable refuses null keys.
		return (CGObject) targetIndex.get(id);
	}

	public Vector getTargetVertices() {
		return targets;
	}

	public Enumeration targetElements() {
		return targetIndex.elements();
	}

	public Enumeration sourceIdElements() {
		return targetIndex.keys();
	}
}
