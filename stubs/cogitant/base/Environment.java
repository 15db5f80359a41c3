/*
 * Stand-in for the Cogitant engine's Java binding (cogitant.base.Environment), which no registry
 * serves: it reads a support and graphs from CoGXML documents and computes the projections of a
 * graph into another.
 */
package cogitant.base;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Environment {

	private List<Graph> graphs = new ArrayList<Graph>();

	// support: labels of the types and markers by id, direct supertypes by type id
	private Map<String, String> conceptTypes = new HashMap<String, String>();
	private Map<String, String> relationTypes = new HashMap<String, String>();
	private Map<String, String> markers = new HashMap<String, String>();
	private Map<String, List<String>> supertypes = new HashMap<String, List<String>>();

	protected Environment() {
	}

	/**
	 * Documents are always read as the program sets it: the graphs and their objects keep the
	 * identifiers of the document, and an individual the support does not declare is created.
	 */
	public void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value) {
	}

	/**
	 * Reads the concept and relation types, their orders and the markers; they replace the
	 * current support.
	 */
	public void loadSupport(InputStream in, IOHandler.Format format) throws Exception {
		Element support = new SAXReader().read(in).getRootElement().element("support");
		conceptTypes.clear();
		relationTypes.clear();
		markers.clear();
		supertypes.clear();
		readTypes(support.element("conceptTypes"), "ctype", conceptTypes);
		readTypes(support.element("relationTypes"), "rtype", relationTypes);
		for (Element m : support.element("conformity").elements("marker")) {
			markers.put(m.attributeValue("id"), m.attributeValue("label"));
		}
	}

	private void readTypes(Element types, String name, Map<String, String> labels) {
		for (Element t : types.elements(name)) {
			labels.put(t.attributeValue("id"), t.attributeValue("label"));
		}
		// id1 is the subtype, id2 the supertype
		for (Element o : types.elements("order")) {
			List<String> up = supertypes.get(o.attributeValue("id1"));
			if (up == null) {
				up = new ArrayList<String>();
				supertypes.put(o.attributeValue("id1"), up);
			}
			up.add(o.attributeValue("id2"));
		}
	}

	/**
	 * Reads the graphs of the document; a graph replaces the loaded one of the same name.
	 */
	public void loadObjects(InputStream in, IOHandler.Format format) throws Exception {
		for (Element ge : new SAXReader().read(in).getRootElement().elements("graph")) {
			Graph g = new Graph(ge.attributeValue("id"));
			Map<String, GraphObject> byId = new HashMap<String, GraphObject>();
			for (Element e : ge.elements()) {
				boolean concept = e.getName().equals("concept");
				if (!concept && !e.getName().equals("relation")) {
					continue;
				}
				String id = e.attributeValue("id");
				GraphObject o = new GraphObject(concept ? GraphObject.Type.CONCEPT : GraphObject.Type.RELATION,
						id, g.nodes.size());
				if (e.attributeValue("idType") != null) {
					o.typeIds.add(e.attributeValue("idType"));
				}
				for (Element t : e.elements("type")) {
					o.typeIds.add(t.attributeValue("id"));
				}
				for (String t : o.typeIds) {
					String label = (concept ? conceptTypes : relationTypes).get(t);
					o.typeLabel = (o.typeLabel == null ? "" : o.typeLabel + ", ") + (label == null ? t : label);
				}
				o.markerId = e.attributeValue("idMarker");
				if (o.markerId != null && !markers.containsKey(o.markerId)) {
					markers.put(o.markerId, o.markerId);
				}
				o.markerLabel = markers.get(o.markerId);
				g.nodes.add(o);
				byId.put(id, o);
			}
			for (Element e : ge.elements("edge")) {
				byId.get(e.attributeValue("rid")).arguments.put(e.attributeValue("label"), byId.get(e.attributeValue("cid")));
			}
			Graph old = findGraph(g.name);
			if (old != null) {
				deleteGraph(old);
			}
			graphs.add(g);
		}
	}

	/**
	 * @return the graph of this name, or null
	 */
	public Graph findGraph(String name) {
		for (Graph g : graphs) {
			if (g.name.equals(name)) {
				return g;
			}
		}
		return null;
	}

	public void deleteGraph(Graph g) {
		graphs.remove(g);
	}

	/**
	 * @return a copy of the list of loaded graphs
	 */
	public List<Graph> graphs() {
		return new ArrayList<Graph>(graphs);
	}

	public int projectionNum(Graph q, Graph g) {
		return projectionFind(q, g).size();
	}

	/**
	 * @return every projection of q into g
	 */
	public Collection<Projection> projectionFind(Graph q, Graph g) {
		// relations first: each fixes the images of its neighbours
		List<GraphObject> order = new ArrayList<GraphObject>();
		for (GraphObject o : q.nodes) {
			if (o.type == GraphObject.Type.RELATION) {
				order.add(o);
			}
		}
		for (GraphObject o : q.nodes) {
			if (o.type == GraphObject.Type.CONCEPT) {
				order.add(o);
			}
		}
		Collection<Projection> found = new ArrayList<Projection>();
		extend(order, 0, g, new HashMap<GraphObject, GraphObject>(), found);
		return found;
	}

	private void extend(List<GraphObject> order, int i, Graph g, Map<GraphObject, GraphObject> images,
			Collection<Projection> found) {
		if (i == order.size()) {
			found.add(new Projection(images));
			return;
		}
		GraphObject o = order.get(i);
		if (images.containsKey(o)) {
			extend(order, i + 1, g, images, found);
			return;
		}
		for (GraphObject t : g.nodes) {
			if (t.type != o.type) {
				continue;
			}
			if (o.type == GraphObject.Type.CONCEPT) {
				if (accepts(o, t)) {
					images.put(o, t);
					extend(order, i + 1, g, images, found);
					images.remove(o);
				}
			} else if (hasTypes(t, o)) {
				List<GraphObject> added = new ArrayList<GraphObject>();
				boolean ok = true;
				for (Map.Entry<String, GraphObject> arg : o.arguments.entrySet()) {
					GraphObject image = t.arguments.get(arg.getKey());
					GraphObject known = images.get(arg.getValue());
					if (image == null || (known == null ? !accepts(arg.getValue(), image) : known != image)) {
						ok = false;
						break;
					}
					if (known == null) {
						images.put(arg.getValue(), image);
						added.add(arg.getValue());
					}
				}
				if (ok) {
					images.put(o, t);
					extend(order, i + 1, g, images, found);
					images.remove(o);
				}
				for (GraphObject a : added) {
					images.remove(a);
				}
			}
		}
	}

	/**
	 * A query concept maps to a concept of types at or below its own, and an individual one only
	 * to a concept of the same marker.
	 */
	private boolean accepts(GraphObject query, GraphObject concept) {
		return hasTypes(concept, query) && (query.markerId == null || query.markerId.equals(concept.markerId));
	}

	/**
	 * @return true if each type of the query object has a type of the object at or below it
	 */
	private boolean hasTypes(GraphObject object, GraphObject query) {
		for (String q : query.typeIds) {
			boolean found = false;
			for (String t : object.typeIds) {
				found = found || isSubtype(t, q);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private boolean isSubtype(String type, String supertype) {
		if (type.equals(supertype)) {
			return true;
		}
		List<String> up = supertypes.get(type);
		if (up != null) {
			for (String s : up) {
				if (isSubtype(s, supertype)) {
					return true;
				}
			}
		}
		return false;
	}
}
