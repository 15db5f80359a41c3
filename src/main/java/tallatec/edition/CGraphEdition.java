/*
 * Bridges a conceptual-graph model object and a JGraph-based editor tab, in both directions.
 * initEditor builds the editor and the JGraph, then displayGraph walks the edited object's
 * SGGraphProperty recursively through buildEdit into cells, attributes, ports and parent links,
 * adds coreference edges from a CorefProperty, and inserts everything in one batch. save reads the
 * editor's tree of cells back through buildGraph, which updates each graph level's
 * SGGraphProperty, and then refreshes coreference and frontier properties and, for a nested graph,
 * its hierarchy branch. createCellAttributes and createEdgeAttributes turn a model object's
 * display properties into JGraph attribute maps, and both the build and the attribute methods use
 * the jgraph field that initEditor sets before displayGraph runs.
 */
package tallatec.edition;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecEdgeGraphCell;
import tallatec.editor.jgraph.TallatecEdgeRouting;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.editor.factory.ConceptFactory;
import fr.prineno.rcr.tallatec.editor.factory.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.editor.factory.CorefConnection;
import fr.prineno.rcr.tallatec.editor.factory.NestedGraphFactory;
import fr.prineno.rcr.tallatec.editor.factory.RelationFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * Graph editor tab
 */
public class CGraphEdition extends GraphEdition {
	/** JGRAPH Editor instance */
	protected TallatecJGraph jgraph = null;

	
	/** Creates a new instance of Edition */
	public CGraphEdition(
		ProjectEnvironment pEnv,
		CGObject container,
		CGObject editedGraph) {
		// All state is handed to GraphEdition; jgraph stays null until initEditor assigns it.
		super(pEnv, container, editedGraph);
	}

	/** Save changes in the graph */
	@Override
	public void save() throws Exception {
		// dirty is cleared at the end even when editedObject is null, but the nature 8 and 9
		// branch returns first and leaves the flag set.
		if (!isDirty())
			return;
		if (editedObject != null) {
			// The hierarchy comes from the container's GRAPH_HIERARCHY property and is only
			// consulted when the graph is not reduced.
			HierarchyProperty hp =
				(HierarchyProperty) container.getProperty("GRAPH_HIERARCHY");
			Boolean reducedValue =
				(Boolean) editedObject.getPropertyValue("REDUCED");
			// A missing REDUCED value counts as not reduced.
			boolean reduced = ((reducedValue == null) ? false : reducedValue);

			// Objects of nature 8 or 9 are never written back from the editor.
			if ((editedObject.getNature() == 8)
				|| (editedObject.getNature() == 9)) {
				// save is not applied on rules !
				return;
			} else if (reduced) {
				// A reduced graph is rebuilt from the editor without touching the hierarchy
				// branch.
				updateGraph();
			} else if (!hp.isRoot(editedObject)) {
				// Nested graph

				// Update fathers after each modification on nested graph
				hp.updateBranch(editedObject, updateGraph());
			} else {
				// Root graph
				updateGraph();
			}
		}

		dirty = false;
	}

	/**
	 * Update the editedObject from changes which have been performed on
	 * the graph
	 * Return list of nested graphs of editedObject
	 */
	protected Vector updateGraph() throws Exception {
		// Collects connections whose nature is not 12 and that start at a concept, from every
		// nesting level, for the coreference update.
		Vector other_edges = new Vector();

		// Store nested graphs
		Vector graph_dep = new Vector();
		// graph_dep starts with the edited graph; buildGraph then appends each nested graph
		// followed by a connection from its container, so a root R holding nested graph N yields
		// [R, N, R->N].
		graph_dep.addElement(editedObject);

		// Extract elements from jgraph
		if (editor != null) {
			// The top-level tree nodes; nested graph cells hang beneath their concept cells.
			MutableTreeNode[] roots = editor.getTreeNodes();
			// Filled by buildGraph across all levels, keyed by id, with concepts, relations and
			// the Vectors of nested graphs.
			Hashtable edited_vertices = new Hashtable();

			// Build the editedObject from graph edition
			buildGraph(
				roots,
				editedObject,
				graph_dep,
				new Vector(),
				other_edges,
				edited_vertices,
				editor.getRemovedHistory());

			// The coreference property is refreshed only after buildGraph has updated the graph
			// structure, because it reads the vertices and edges gathered there.
			CorefProperty corefprop = (CorefProperty) editedObject.getProperty("COREF");
			if (corefprop != null) {
				corefprop.update(
					edited_vertices,
					other_edges,
					editor.getRemovedHistory());
				corefprop.run();
			}

			// Vertices returned by getAllTopVertices are marked CONCLUSION false and those from
			// getAllBottomVertices CONCLUSION true before the frontier property is updated and
			// run.
			FrontierProperty becomeprop =
				(FrontierProperty) editedObject.getProperty("FRONTIER");

			if (becomeprop != null) {
				Vector hypothesis_vertices = editor.getAllTopVertices();
				Enumeration hypothesisEnum = hypothesis_vertices.elements();
				while (hypothesisEnum.hasMoreElements()) {
					CGObject cog = (CGObject) hypothesisEnum.nextElement();
					cog.addProperty(
						new BooleanProperty("CONCLUSION", false, null));
				}

				Vector conclusion_vertices = editor.getAllBottomVertices();
				Enumeration conclusionEnum = conclusion_vertices.elements();
				while (conclusionEnum.hasMoreElements()) {
					CGObject cog = (CGObject) conclusionEnum.nextElement();
					cog.addProperty(new BooleanProperty("CONCLUSION", true, null));
				}
				becomeprop.update(
					edited_vertices,
					other_edges);
				becomeprop.run();
				return graph_dep;
			} else
				return graph_dep;
		} else
			return graph_dep;
	}

	/**
	 * Build an editable graph from the edit object
	 */
	protected void buildEdit(
		CGObject graph,
		TallatecGraphCell parentCell,
		CorefProperty corefProp,
		Map<String, CGObject> edited_coref_concepts,
		List cells,
		AttributeMap nestedAttr,
		ConnectionSet cnxSet,
		ParentMap parentMap) {
		// Maps model id to cell for this graph level only; edges look their endpoints up here, so
		// both ends are expected at the same level.
		Hashtable<String, TallatecGraphCell> newCells =
			new Hashtable<String, TallatecGraphCell>();

		SGGraphProperty graph_prop =
			(SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");

		// For each concept, the cells of its nested graphs and their contents are added to the
		// list before the concept's own cell.
		Iterator conceptIter = graph_prop.getConceptIterator();

		while (conceptIter.hasNext()) {
			CGObject cgo = (CGObject) conceptIter.next();
			TallatecGraphCell cvertex = new TallatecGraphCell(cgo);
			newCells.put(cgo.getId(),  cvertex);
			// Every cell gets exactly one port child, which is why buildGraph treats a concept
			// cell with more than one child as holding nested graphs.
			cvertex.add(new DefaultPort());

			PositionProperty pos =
				(PositionProperty) cgo.getProperty("position");
			// An object without a position is placed at 0,0.
			if (pos == null) {
				pos = new PositionProperty(0, 0);
			}

			// Concepts with a coreference id are recorded so displayGraph can draw coreference
			// edges between them afterwards.
			if (corefProp != null && corefProp.getCorefId(cgo.getId()) != null) {
				edited_coref_concepts.put(cgo.getId(), cgo);
			}

			Iterator nestedIter = graph_prop.getNestedGraphIterator(cgo);
			// Whether the concept holds nested graphs is read before the loop below consumes the
			// iterator.
			boolean isContainer = (nestedIter.hasNext());

			while (nestedIter.hasNext()) {
				// For each nested graph
				CGObject ng = (CGObject) nestedIter.next();
				editor.updateCGObject(ng);
				TallatecGraphCell ngvertex = new TallatecGraphCell(ng);
				ngvertex.add(new DefaultPort());
				cells.add(ngvertex);
				// A nested graph cell takes the position of the concept that holds it.
				nestedAttr.put(
					ngvertex,
					createCellAttributes((int)(pos.getX()), (int)(pos.getY()), ng));
				// The nested graph cell becomes a child of the concept cell, and the recursive
				// call parents that graph's content under it.
				parentMap.addEntry(ngvertex, cvertex);
				buildEdit(
					ng,
					ngvertex,
					corefProp,
					edited_coref_concepts,
					cells,
					nestedAttr,
					cnxSet,
					parentMap);
			}

			editor.updateCGObject(cgo);
			if (isContainer) {
				cgo.addProperty(new BooleanProperty("container", true, null));
			}
			cells.add(cvertex);
			nestedAttr.put(cvertex, createCellAttributes((int)(pos.getX()), (int)(pos.getY()), cgo));
			// parentCell is null at the top level, so top-level cells get no group parent.
			parentMap.addEntry(cvertex, parentCell);
		}

		Iterator relationIter = graph_prop.getRelationIterator();

		while (relationIter.hasNext()) {
			CGObject cgo = (CGObject) relationIter.next();
			PositionProperty pos =
				(PositionProperty) cgo.getProperty("position");
			if (pos == null) {
				pos = new PositionProperty(0, 0);
			}
			TallatecGraphCell rvertex = new TallatecGraphCell(cgo);
			newCells.put(cgo.getId(), rvertex);
			rvertex.add(new DefaultPort());
			editor.updateCGObject(cgo);
			cells.add(rvertex);
			nestedAttr.put(rvertex, createCellAttributes((int)(pos.getX()), (int)(pos.getY()), cgo));
			parentMap.addEntry(rvertex, parentCell);
		}

		Iterator edgeIter = graph_prop.getEdgeIterator();

		while (edgeIter.hasNext()) {
			CGObjectConnection cnx = (CGObjectConnection) edgeIter.next();
			// Only nature 12 connections are drawn here; coreference edges are added by
			// displayGraph.
			if (cnx.getNature() == 12) {
				editor.updateCGObjectConnection(cnx);
				TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell(cnx);
				TallatecGraphCell cell1 = newCells.get(cnx.getSource().getId());
				TallatecGraphCell cell2 = newCells.get(cnx.getTarget().getId());
				Port port1 = jgraph.getPortForCell(cell1);
				Port port2 = jgraph.getPortForCell(cell2);
				Map map = edge.getAttributes();
				map = createEdgeAttributes(map, cnx);
				// Resize lets JGraph fit the edge to its label on insertion.
				GraphConstants.setResize(map, true);
				nestedAttr.put(edge, map);
				cells.add(edge);
				cnxSet.connect(edge, port1, port2);
				parentMap.addEntry(edge, parentCell);
			}
		}
	}

	/**
	 * Build a structured Vector of objects from the JTree object (roots)
	 *
	 * Processing is recursive.
	 */
	protected void buildGraph(
		MutableTreeNode[] roots,
		CGObject container,
		Vector graphs,
		Vector edges,
		Vector other_edges,
		Hashtable edited_vertices,
		Hashtable removeHistory)
		throws Exception {
		// These tables hold only this level's objects; nested levels fill their own in the
		// recursive call.
		Hashtable new_concepts = new Hashtable();
		Hashtable new_relations = new Hashtable();
		Hashtable new_nestedGraphs = new Hashtable();
		Vector new_edges = new Vector();

		Vector concept_with_ng = new Vector();

		CGObject vertice;

		for (int i = 0; i < roots.length; i++) {
			MutableTreeNode dmt = roots[i];

			if (dmt instanceof TallatecEdgeGraphCell) {
				edges.addElement(((TallatecEdgeGraphCell) dmt).getCGObject());
			} else if (dmt instanceof TallatecGraphCell) {
				// More than one child means a port plus at least one nested graph cell.
				if (dmt.getChildCount() > 1) {
					// This one is a concept with at least one nested graph
					concept_with_ng.addElement(dmt);
				}

				vertice = ((TallatecGraphCell) dmt).getCGObject();

				// Nature 1 objects are stored as concepts and nature 3 as relations, each taking
				// its cell's current bounds as its new position; other natures are not stored at
				// this level.
				if (vertice.getNature() == 1) {
					Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
					Rectangle2D rect =
						(Rectangle2D) cellAttr.get("bounds");
					vertice.addProperty(
						new PositionProperty(rect.getX(), rect.getY()));
					new_concepts.put(vertice.getId(), vertice);
				} else if (vertice.getNature() == 3) {
					Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
					Rectangle2D rect =
						(Rectangle2D) cellAttr.get("bounds");
					vertice.addProperty(
						new PositionProperty(rect.getX(), rect.getY()));
					new_relations.put(vertice.getId(), vertice);
				}
			}
		}

		// Nested graphs are handled in a second pass, after every vertex of this level has been
		// collected.
		Enumeration conceptEnum = concept_with_ng.elements();

		while (conceptEnum.hasMoreElements()) {
			TallatecGraphCell dmt = (TallatecGraphCell) conceptEnum.nextElement();
			CGObject c_with_ng = dmt.getCGObject();
			Vector ngs = new Vector();

			Enumeration childEnum = dmt.children();

			while (childEnum.hasMoreElements()) {
				DefaultMutableTreeNode dmt2 =
					(DefaultMutableTreeNode) childEnum.nextElement();

				// Port children are skipped; only graph cells are nested graphs.
				if (!(dmt2 instanceof TallatecGraphCell)) {
					continue;
				}
				CGObject ng = ((TallatecGraphCell) dmt2).getCGObject();
				graphs.addElement(ng);
				// The container-to-nested-graph connection always follows the nested graph itself
				// in graphs.
				graphs.addElement(new CGObjectConnection(container, ng));
				// The children are copied into an array so the nested level can be processed by
				// the same method.
				MutableTreeNode[] n_roots = new MutableTreeNode[dmt2.getChildCount()];
				int count = 0;
				Enumeration nodeEnum = dmt2.children();
				while (nodeEnum.hasMoreElements()) {
					n_roots[count] =
					(MutableTreeNode) nodeEnum.nextElement();
					count++;
				}
				buildGraph(
					n_roots,
					ng,
					graphs,
					edges,
					other_edges,
					edited_vertices,
					removeHistory);
				ngs.addElement(ng);
			}
			// The nested graphs are stored under the id of the concept holding them.
			new_nestedGraphs.put(c_with_ng.getId(), ngs);
		}

		// edges is shared with the recursive calls, so it holds edges from this level and the
		// levels visited before; the id checks keep only edges whose ends belong to this level's
		// tables.
		for (int i = 0; i < edges.size(); i++) {
			CGObjectConnection cnx =
				(CGObjectConnection) edges.elementAt(i);
			Object id_source = cnx.getSource().getId();
			Object id_target = cnx.getTarget().getId();
			if (cnx.getNature() == 12) {
				if ((new_concepts.get(id_source) != null
					|| new_relations.get(id_source) != null)
					&& (new_concepts.get(id_target) != null
						|| new_relations.get(id_target) != null)) {
					// Concept/Relation -> Concept/Relation
					new_edges.addElement(cnx);
				}
			} else if (new_concepts.get(id_source) != null) {
				// Other edges starting from a concept
				other_edges.addElement(cnx);
			}

		}

		SGGraphProperty sgGraphProperty =
			(SGGraphProperty) container.getProperty("GRAPH_PROPERTY");
		// Writes this level's concepts, relations, nested graphs and edges back, together with the
		// editor's removal history.
		sgGraphProperty.update(
			new_concepts,
			new_relations,
			new_nestedGraphs,
			new_edges,
			removeHistory);

		// new_nestedGraphs is merged last, so an id that is both a concept and a holder of nested
		// graphs ends up mapped to the Vector of nested graphs.
		edited_vertices.putAll(new_concepts);
		edited_vertices.putAll(new_relations);
		edited_vertices.putAll(new_nestedGraphs);
	}

	/**
	 * Create graph editor
	 */
	@Override
	protected TallatecEditor initEditor() {
		// Grid, selection and layout choices come from the general fact_graph_editor profile
		// setting.
		FactGraphEditorProperty gep =
			(FactGraphEditorProperty) ProfileHandler
				.instance()
				.getProperty("general", "fact_graph_editor");

		editor =
			new TallatecEditor((String) editedObject.getPropertyValue("LABEL"));
		// Concept, relation and nested graph factories and the two connection handlers decide what
		// the user can create and link.
		editor.addFactory(new ConceptFactory(pEnv));
		editor.addFactory(new RelationFactory(pEnv));
		editor.addFactory(new NestedGraphFactory(pEnv));
		editor.addConnectionHandler(new ConceptRelationConnection());
		editor.addConnectionHandler(new CorefConnection());
		editor.setGrid(gep.showGrid());
		editor.setSelectable(gep.selectable());

		// jgraph must exist before displayGraph, since buildEdit and createCellAttributes call it
		// for ports and snapping.
		jgraph = new TallatecJGraph(pEnv, editor, true);
		
		
		displayGraph();

		// A layout algorithm is applied only if the graph has no
		// position information, i.e. the position of the first object is null.

		boolean arrange = gep.arrange();
		if (arrange) {
			Vector v = editor.getAllVertices();
			if (v.size() == 0
				|| ((CGObject) (v.elementAt(0))).getProperty("position")
					!= null)
				arrange = false;
		}

		if (arrange) {
			try {
				// A layout failure is only printed; the editor is still returned.
				editor.arrange("spring_layout");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return editor;
	}

	/** Display the graph */
	protected void displayGraph() {
		if (editor == null)
			return;

		// Nature 8 objects are looked up in the rule hierarchy, all others in the graph hierarchy.
		HierarchyProperty ghprop =
			(HierarchyProperty) container.getProperty(
				(editedObject.getNature() == 8)
					? "RULE_HIERARCHY"
					: "GRAPH_HIERARCHY");
		Boolean reducedValue =
			(Boolean) editedObject.getPropertyValue("REDUCED");
		boolean reduced = ((reducedValue == null) ? false : reducedValue);

		Boolean qg = (Boolean) editedObject.getPropertyValue("REQUEST_GRAPH");

		// The partial flag is set, to true for any non-root graph, only for graphs that are
		// neither request graphs nor reduced.
		if (!((qg != null && qg) || reduced)) {
			editor.setPartial(!ghprop.isRoot(editedObject));
		}

		CorefProperty corefProp = null;
		CGObject root_graph = null;
		String graph_id = editedObject.getId();
		String whole_graph_id = graph_id;

		if (reduced) {
			// A reduced graph's id is expected to contain "(r)", and the text before it names the
			// whole graph, so "G1(r)" yields "G1".
			whole_graph_id = graph_id.substring(0, graph_id.indexOf("(r)"));
			root_graph = ghprop.searchById(whole_graph_id);
		}

		// A root graph uses its own coreference property, a reduced graph that of its whole graph,
		// and any other graph that of the first root it is a primitive kind of.
		if (ghprop.isRoot(editedObject)) {
			corefProp =
				(CorefProperty) editedObject.getProperty("COREF");
		} else if (reduced) {
			corefProp = (CorefProperty) root_graph.getProperty("COREF");
		} else {
			Vector roots = ghprop.getRoots();
			Enumeration rootEnum = roots.elements();

			while (rootEnum.hasMoreElements()) {
				root_graph = (CGObject) rootEnum.nextElement();
				if (ghprop.isPrimitiveKindOf(editedObject, root_graph)) {
					corefProp =
						(CorefProperty) root_graph.getProperty("COREF");
					// The borrowed property is also attached to the edited graph, so updateGraph
					// finds it under COREF when saving.
					editedObject.addProperty(corefProp);
					break;
				}

			}
		}

		Map edited_coref_concepts = new Hashtable();

		// Add Connection
		ConnectionSet connectionSet = new ConnectionSet();

		// Add Position and bound information
		AttributeMap nested = new AttributeMap();

		// All Parent Cells
		ParentMap parentMap = new ParentMap();

		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
		
		buildEdit(
			editedObject,
			null,
			corefProp,
			edited_coref_concepts,
			cells,
			nested,
			connectionSet,
			parentMap);

		if (corefProp != null) {
			Vector reserved_edges = new Vector();
			Vector new_edges = new Vector();
			Hashtable idx = new Hashtable();

			// Pairs are keyed as "source-target", and both orders are checked, so A-B and B-A give
			// a single drawn edge.
			Iterator it = corefProp.getEdgeIterator();
			while (it.hasNext()) {
				CGObjectConnection cnx = (CGObjectConnection) it.next();
				String sourceId = cnx.getSource().getId();
				String targetId = cnx.getTarget().getId();

				if (idx.get(sourceId + "-" + targetId) == null && idx.get(targetId + "-" + sourceId) == null) {
					CGObject concept1 =
						(CGObject) edited_coref_concepts.get(sourceId);
					CGObject concept2 =
						(CGObject) edited_coref_concepts.get(targetId);

					// In a partial view, each endpoint shown here is removed from the coreference
					// property.
					if (editor.isPartial()) {
						if (concept1 != null) {
							corefProp.removeConcept(sourceId);
						}

						if (concept2 != null) {
							corefProp.removeConcept(targetId);
						}
					}

					// A nature 13 edge is drawn only when both concepts are shown; otherwise the
					// connection is kept as reserved, and that list is stored only for partial
					// views.
					if (concept1 != null && concept2 != null) {
						idx.put(sourceId + "-" + targetId, "");
						CGObjectConnection cnx2 =
							new CGObjectConnection(concept1, concept2);
						cnx2.addProperty(new NatureProperty(13));
						editor.updateCGObjectConnection(cnx2);
						TallatecEdgeGraphCell edge =
							new TallatecEdgeGraphCell(cnx2);
						
						Object source = null;
						Object target = null;
						// Ports are found by scanning the built cells for the two concept ids.
						for(DefaultGraphCell cell : cells){
							if(cell instanceof TallatecGraphCell){
								if(((TallatecGraphCell)cell).getCGObject().getId().equals(concept1.getId())){
									source = jgraph.getPortForCell(cell);
								}else if(((TallatecGraphCell)cell).getCGObject().getId().equals(concept2.getId())){
									target = jgraph.getPortForCell(cell);
								}
							}
						}
						Map map = edge.getAttributes();
						map = createEdgeAttributes(map, cnx2);
						GraphConstants.setResize(map, true);
						nested.put(edge, map);
						cells.add(edge);
						connectionSet.connect(edge, source, target);
						
					} else {
						reserved_edges.addElement(cnx);
					}
				}
			}
			if (editor.isPartial()) {
				corefProp.setReservedEdge(reserved_edges);
			}
		}
		// Cells, attributes, connections and parent links are inserted in one call, so every
		// edge finds its ports.
		jgraph.getGraphLayoutCache().insert(cells.toArray(), nested, connectionSet, parentMap);
		
		// After insertion, cells whose object has nature 5 are collapsed.
		List groups = new ArrayList();
		for (Object node : cells) {
		    if ((node instanceof TallatecGraphCell) && ((TallatecGraphCell)node).getCGObject().getNature() == 5) {
		        groups.add(node);
		    }
		}
		jgraph.getGraphLayoutCache().collapse(groups.toArray());
	}

	/** Create attributes for a graph cell */
	protected Map createCellAttributes(
		int x,
		int y,
		CGObject cog_object) {
		Map map = new Hashtable();

		// Set Background
		Boolean gradient = (Boolean) cog_object.getPropertyValue("gradient");
		Color backgroundColor =
			(Color) cog_object.getPropertyValue("background_color");
		if (backgroundColor == null) {
			// Defaults are a red background, a white border and white text.
			backgroundColor = Color.red;
		}
		if (gradient != null && gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}

		Color borderColor =
			(Color) cog_object.getPropertyValue("border_color");
		if (borderColor == null) {
			borderColor = Color.white;
		}
		GraphConstants.setBorderColor(map, borderColor);

		Color foregroundColor =
			(Color) cog_object.getPropertyValue("foreground_color");
		if (foregroundColor == null) {
			foregroundColor = Color.white;
		}
		GraphConstants.setForeground(map, foregroundColor);

		GraphConstants.setOpaque(map, true);

		// Add a nested properties for graphs
		SGGraphProperty graph_prop = (SGGraphProperty)getEditedObject().getProperty("GRAPH_PROPERTY");
		Iterator ing = graph_prop.getNestedGraphIterator(cog_object);
		// Nature 5 objects and concepts with nested graphs get a group look: opaque group, inset
		// 25 and a titled line border showing the display text.
		boolean isContainer = ((cog_object.getNature() == 5) || ing.hasNext());

		if (isContainer) {
			GraphConstants.setGroupOpaque(map, true);
			GraphConstants.setInset(map, 25);
			GraphConstants.setBorder(
				map,
				BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(borderColor, 1),
					cog_object.displayText(),
					4,
					1));
		}

		// Highlight objects marked as pointer
		Boolean pointer =
			(Boolean) cog_object.getPropertyValue("pointer");
		// Pointer objects get a grey background and a width-3 line border, replacing any titled
		// border set above.
		if (pointer != null && pointer) {
			GraphConstants.setBackground(map, Color.LIGHT_GRAY);
			GraphConstants.setBorder(
				map,
				BorderFactory.createLineBorder(borderColor, 3));
			}

		// Negative coordinates leave the bounds unset.
		if (x >= 0 && y >= 0) {
			if (cog_object.getNature() == 5) {
			    int width = 20;
			    // Width is 20 plus 8 per character of DISPLAY_TEXT, capped at 250: 10 characters
			    // give 100, while 40 give 340 and are cut to 250; the height is always 20.
			    width += 8 * ((String)cog_object.getPropertyValue("DISPLAY_TEXT")).length();
			    if (width > 250) width = 250;
			    Rectangle2D collapsedBounds = new Rectangle2D.Double(x, y, width, 20); 
			    collapsedBounds = jgraph.snap(collapsedBounds);
				GraphConstants.setBounds(
					map,
					new Rectangle2D.Double(x, y, width, 20));
			} else {
				// Zero size with resize on lets JGraph size the cell to its preferred size when
				// inserted.
				GraphConstants.setBounds(
					map,
					new Rectangle2D.Double(x, y, 0, 0));
				GraphConstants.setResize(map, true);
			}
		}
		return map;
	}

	/** Create attributes for a graph edge */
	protected Map createEdgeAttributes(Map map, CGObject cnx) {

		// Dashed line style
		Boolean dashed =
			(Boolean) cnx.getPropertyValue("DISPLAY_EDGE_STYLE_DASHED");
		// A true DISPLAY_EDGE_STYLE_DASHED draws the edge with a 3-on, 3-off dash pattern.
		if (dashed != null && dashed) {
			GraphConstants.setDashPattern(
				map,
				new float[] { 3, 3 }); // Make Dashed
		}

		Integer arrow_end_style =
			(Integer) cnx.getPropertyValue("DISPLAY_EDGE_END_STYLE");

		// A missing style becomes 0, which matches no case, so no line end is set; values outside
		// 1 to 7 behave the same way.
		int arrow_s =
			((arrow_end_style == null) ? 0 : arrow_end_style.intValue());
		// Style codes 1 to 7 are mapped to JGraph line-end constants; the begin style below uses
		// the same mapping.
		switch (arrow_s) {
			case 1 :
				GraphConstants.setLineEnd(map, 0);
				break;
			case 2 :
				GraphConstants.setLineEnd(map, 7);
				break;
			case 3 :
				GraphConstants.setLineEnd(map, 1);
				break;
			case 4 :
				GraphConstants.setLineEnd(map, 2);
				break;
			case 5 :
				GraphConstants.setLineEnd(map, 9);
				break;
			case 6 :
				GraphConstants.setLineEnd(map, 5);
				break;
			case 7 :
				GraphConstants.setLineEnd(map, 8);
				break;
		}

		Integer arrow_begin_style =
			(Integer) cnx.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE");
		arrow_s =
			((arrow_begin_style == null) ? 0 : arrow_begin_style.intValue());
		switch (arrow_s) {
			case 1 :
				GraphConstants.setLineBegin(map, 0);
				break;
			case 2 :
				GraphConstants.setLineBegin(map, 7);
				break;
			case 3 :
				GraphConstants.setLineBegin(map, 1);
				break;
			case 4 :
				GraphConstants.setLineBegin(map, 2);
				break;
			case 5 :
				GraphConstants.setLineBegin(map, 9);
				break;
			case 6 :
				GraphConstants.setLineBegin(map, 5);
				break;
			case 7 :
				GraphConstants.setLineBegin(map, 8);
				break;
		}

		// Set line Width
		Float line_width =
			(Float) cnx.getPropertyValue("DISPLAY_LINE_WIDTH");
		// Width and colour are set only when the object provides them, leaving JGraph defaults
		// otherwise.
		if (line_width != null)
			GraphConstants.setLineWidth(map, line_width.floatValue());

		// Set line Color
		Color line_color =
			(Color) cnx.getPropertyValue("DISPLAY_LINE_COLOR");
		if (line_color != null)
			GraphConstants.setLineColor(map, line_color);

		// Edge labels cannot be edited in place.
		GraphConstants.setEditable(map, false);

		Boolean label_along =
			(Boolean) cnx.getPropertyValue("DISPLAY_LABEL_ALONG");
		if (label_along != null && label_along) {
			GraphConstants.setLabelAlongEdge(map, true);
		} else {
			GraphConstants.setLabelAlongEdge(map, false);
		}

		// The edge label is the object's display text, when it has one.
		String display_text = cnx.displayText();
		if (display_text != null) {
			GraphConstants.setValue(map, display_text);
		}

		// Every edge gets the same line style and the single shared routing instance.
		GraphConstants.setLineStyle(map, 12);
		GraphConstants.setRouting(map, TallatecEdgeRouting.instance());
		return map;
	}

	/**
	 * Only forwards to GraphEdition.
	 */
	@Override
	public void editorChanged(TallatecEditor editor, boolean selection) {
		super.editorChanged(editor, selection);
	}
}
