package tallatec.action.cogitant;

import cogitant.base.Graph;
import cogitant.base.GraphObject;
import cogitant.base.IOHandler;
import cogitant.jni.Environment;

import tallatec.io.TallatecWriter;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.Projection;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents interface to cogitant JNI in TALLATEC.
 * 
 *
 */

public class NativeCogitantEnvironment {

	// state
	private boolean connected = false;
	/**
	 * This is held as Object and cast to cogitant.base.Environment at each use. It is null until
	 * connect and again after disconnect.
	 */
	private Object environment;

	// singleton pattern
	private static NativeCogitantEnvironment instance = null;

	/**
	 * singleton method
	 * 
	 * @return native cogitant environment instance
	 */
	static public NativeCogitantEnvironment instance() {
		// Created on the first call and shared afterwards.
		if (instance == null) {
			instance = new NativeCogitantEnvironment();
		}
		return instance;
	}

	private NativeCogitantEnvironment() {

	}

	/**
	 * Try to connect to cogitant
	 * 
	 * @return true if connected to cogitant.
	 */
	public boolean connect() throws Exception {
		// Catches Throwable, not only Exception, so errors raised while loading the native library
		// are also caught and rethrown as an Exception.
		try {
			// Later lookups by TALLATEC id (findGraph, findByIdentifier) depend on
			// KEEPGRAPHOBJECTIDENTIFIERS being set before anything is loaded.
			environment = new Environment();
			((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS,
					true);
			((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.KEEPGRAPHOBJECTIDENTIFIERS,
					true);
			this.connected = true;
		}
		catch (Throwable t) {
			this.connected = false;
			System.out.println("native cogitant library can't be used");
			throw new Exception(t);
		}
		// This is always true when reached, because failure throws instead.
		return connected;
	}

	/**
	 * @return true if cogitant is running and connected to TALLATEC
	 */
	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * drop current cogitant connection
	 */
	public void disconnect() {
		// Only the reference is dropped; the cogitant environment is not explicitly closed.
		this.environment = null;
		this.connected = false;
	}

	/**
	 * Commit vocabulary to cogitant
	 * 
	 * @param vocabulary
	 * @throws Exception
	 */
	public void commitVocabulary(CGObject vocabulary) throws Exception {
		// Like the other commit and query methods, this does nothing when not connected.
		if (connected) {
			StringWriter stringWriter = new StringWriter();
			// The vocabulary is always serialized with "en", whatever the project language. The
			// COGXML text is built in memory and passed to cogitant as UTF-8 bytes.
			TallatecWriter.writeVocabulary(stringWriter, vocabulary, true, "en");
			((cogitant.base.Environment) environment).loadSupport(
					new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
		}
	}

	/**
	 * Commit complete graph set to cogitant
	 * 
	 * @param graphSet
	 * @throws Exception
	 */
	public void commitGraphs(CGObject graphSet) throws Exception {
		if (connected) {
			StringWriter stringWriter = new StringWriter();
			TallatecWriter.writeGraphSet(stringWriter, graphSet, true, "en");
			try {
				((cogitant.base.Environment) environment).loadObjects(
						new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
			} catch (Exception e) {
				System.out.println("can't load graph ");
				throw e;
			}
		}
	}

	/**
	 * Use cogitant to compute the number of projection relative to this graph in
	 * other graphs of vocabulary
	 * 
	 * @param graph
	 * @return total number of projections of graph in the other graphs
	 */
	public int nbProjection(CGObject graph) throws Exception {
		int nb_proj = 0;
		if (connected) {
			// find graph
			Graph q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			// A missing graph is committed on demand. The lookup is repeated to get the loaded
			// copy; if it is still missing, the result is 0.
			if (q == null) {
				commitGraph(graph);
			}
			q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			// find all projections in other graphs.
			if (q != null) {
				for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
					// Graphs are compared by name, so the query graph itself is never counted.
					if (!q.name().equals(g.name())) {
						int n = ((cogitant.base.Environment) environment).projectionNum(q, g);
						// Counts are summed over all other graphs; for example, 2 projections in A
						// and 3 in B give 5.
						nb_proj += n;
						if (n > 0) {
							System.out.println("proj " + q + " in " + g + " " + n + " times");
							System.out.println("query size=" + q.size() + " graph size=" + g.size());
						}
					}
				}
			}
		}
		return nb_proj;
	}

	/**
	 * write graph in cogitant
	 * 
	 * @param graph
	 * @throws Exception
	 */
	public void commitGraph(CGObject graph) throws Exception {
		if (connected) {
			// find and remove graph in cogitant
			Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			// Any copy with the same id is deleted first, so only the current version stays
			// loaded.
			if (g != null) {
				((cogitant.base.Environment) environment).deleteGraph(g);
			}
			StringWriter stringWriter = new StringWriter();
			TallatecWriter.writeGraph(stringWriter, graph, true);
			((cogitant.base.Environment) environment).loadObjects(
					new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
		}
	}

	/**
	 * drop graph in cogitant.
	 * 
	 * @param graph
	 */
	public void removeGraph(CGObject graph) {
		if (connected) {
			// find and remove graph in cogitant
			Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			if (g != null) {
				((cogitant.base.Environment) environment).deleteGraph(g);
			}
		}

	}

	/**
	 * Prints every loaded graph's nodes. This needs a connection, since environment is null
	 * otherwise.
	 */
	public void test() {
		for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
			System.out.println("***********" + g + "*******************");
			for (GraphObject v : g.nodes()) {
				if (v.objectType() == GraphObject.Type.CONCEPT) {
					System.out.println(v.typeAsString() + " : " + v.referentAsString());
				} else if (v.objectType() == GraphObject.Type.RELATION) {
					System.out.println(v.typeAsString());
				}

				System.out.println("name=" + v.toString());
			}
		}

	}

	/**
	 * replace the graph in cogitant by its current version
	 * 
	 * @param graph
	 */
	public void graphChanged(CGObject graph) {
		// remove graph and commit a new one
		try {
			removeGraph(graph);
			commitGraph(graph);
		} catch (Exception e) {
			// Failures are only printed and never reach the caller.
			e.printStackTrace();
		}
	}

	/**
	 * drop all graphs in cogitant
	 */
	public void resetCommitedCache() {
		// This needs a connection, since environment is null otherwise.
		for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
			((cogitant.base.Environment) environment).deleteGraph(g);
		}
	}

	/**
	 * compute graph projection in cogitant
	 * 
	 * @param g1
	 * @param g2
	 * @param force_commit
	 * @return projections of g1 in g2, or null if not connected
	 * @throws Exception
	 */
	public Vector<Projection> getProjections(CGObject g1, CGObject g2, boolean force_commit) throws Exception {
		// Returns null when not connected, and an empty vector when cogitant finds no projection.
		if (connected) {

			Vector<Projection> result = new Vector<Projection>();

			// Graphs already loaded are used as they are unless force_commit is set; missing ones are committed.
			Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
			if (cogitant_g1 == null || force_commit) {
				commitGraph(g1);
				cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
			}
			Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
			if (cogitant_g2 == null || force_commit) {
				commitGraph(g2);
				cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
			}

			// compute map for query
			HashMap<String, CGObject> query_index = new HashMap<String, CGObject>();
			SGGraphProperty gp = (SGGraphProperty) g1.getProperty("GRAPH_PROPERTY");
			Iterator<CGObject> ic = gp.getConceptIterator(); // scan concepts
			while (ic.hasNext()) {
				CGObject concept = ic.next();
				GraphObject o1 = cogitant_g1.findByIdentifier(concept.getId());
				if (o1 != null) {
					query_index.put(o1 + "", concept);
				}
			}
			Iterator<CGObject> ir = gp.getRelationIterator(); // scan relations
			while (ir.hasNext()) {
				CGObject relation = ir.next();
				GraphObject o1 = cogitant_g1.findByIdentifier(relation.getId());
				if (o1 != null) {
					query_index.put(o1 + "", relation);
				}
			}

			// compute projections on g2 in cogitant and update source graph
			final Collection<cogitant.base.Projection> projs = ((cogitant.base.Environment) environment).projectionFind(cogitant_g1,
					cogitant_g2);

			SGGraphProperty gp2 = (SGGraphProperty) g2.getProperty("GRAPH_PROPERTY");
			Hashtable targetIndex;
			CGObject concept, relation;
			// Each cogitant projection yields one DefaultProjection. targetIndex maps a query
			// element's TALLATEC id to the target element it is projected onto, and targets lists
			// those target elements in the target graph's iteration order.
			for (cogitant.base.Projection proj : projs) {
				targetIndex = new Hashtable();
				Vector targets = new Vector();

				// foreach concept of target graph
				ic = gp2.getConceptIterator();
				while (ic.hasNext()) {
					concept = ic.next();
					GraphObject o2 = cogitant_g2.findByIdentifier(concept.getId());
					if (o2 != null) {
						GraphObject o1 = proj.antecedentOf(o2);
						// if o1 is valid then put it in map
						if (o1 != null) {
							String id = query_index.get(o1.toString()).getId();
							targetIndex.put(id, concept);
							targets.addElement(concept);
						}
					} else {
						// A target element unknown to cogitant is left out of the projection; only
						// a message is printed.
						System.out.println("can't find " + concept.getId() + " graph MUST be reloaded in cogitant");
					}
				}

				// foreach relation of target graph
				ir = gp2.getRelationIterator();
				while (ir.hasNext()) {
					relation = ir.next();
					GraphObject o2 = cogitant_g2.findByIdentifier(relation.getId());
					if (o2 != null) {
						GraphObject o1 = proj.antecedentOf(o2);
						// if o1 is valid then put it in map
						if (o1 != null) {
							String id = query_index.get(o1.toString()).getId();
							targetIndex.put(id, relation);
							targets.addElement(relation);
						}
					} else {
						System.out.println("can't find " + relation.getId() + " graph MUST be reloaded in cogitant");
					}
				}
				result.add(new DefaultProjection(g1, g2, targetIndex, targets));
			}
			return result;
		} else {
			return null;
		}
	}
}
