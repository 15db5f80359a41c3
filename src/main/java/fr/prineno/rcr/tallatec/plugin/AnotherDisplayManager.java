/*
 * Opens the graphs of a resource item in Tallatec editors and keeps one nesting type,
 * current_dimension, that decides which graph is shown. editAnnotation finds the hierarchy root
 * that the given graph is a primitive kind of. With no dimension it opens that root; otherwise it
 * opens the root's nested graph of that type, and creates and saves one if none exists. edit
 * either selects an existing editor or opens a new one, stacks nested-graph regions vertically,
 * installs its own toolbar and forwards editor selections to the ResourceManager. The toolbar's
 * DimensionSelectorButton changes current_dimension, closes every editor and calls editAnnotation
 * again.
 */
package fr.prineno.rcr.tallatec.plugin;

import tallatec.action.FactoryAction;
import tallatec.action.editor.GroupAction;
import tallatec.action.editor.OpenEditorWholeGraphAction;
import tallatec.action.editor.PinAction;
import tallatec.action.editor.ShowAction;
import tallatec.action.editor.SpringLayoutAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;
import tallatec.util.DropDownButton;
import tallatec.util.SmallButton;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.editor.factory.CGObjectFactory;
import fr.prineno.rcr.tallatec.editor.factory.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.IntegerProperty;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Opens graphs of a resource in Tallatec editors, optionally restricted to the nesting type held in
 * current_dimension.
 */
public class AnotherDisplayManager {

	

	/**
	 * Nesting type chosen in the drop-down; null means "Top level". The button writes it and
	 * editAnnotation reads it, so it persists across reopenings.
	 */
	protected CGObject current_dimension = null;
	
	protected ProjectEnvironment pEnv;
	
	protected ResourceManager rm;
	
	/**
	 * The project environment is fetched once from rm, and every later editor call goes to that
	 * environment.
	 */
	public AnotherDisplayManager(ResourceManager rm) {
		this.rm = rm;
		this.pEnv = rm.getProjectEnvironment();
	}
	
	/**
	 * Tries the graph object first, then the id with "(r)" appended, which is the form of
	 * reduced-graph ids (see createAnnotationToolBar). Returns false for a null graph or when
	 * neither lookup selects an editor.
	 */
	public boolean selectEditor(CGObject graph) {
		
		if( graph == null ) {
			return false;
		}
		
		if( !pEnv.selectGraphEditor(graph) && !pEnv.selectGraphEditor(graph.getId()+"(r)") ) {
			return false;
		}		
		return true;
	}
	
	/**
	 * Closes every open editor through the edition manager; both dimension menu actions call this
	 * before reopening.
	 */
	public void clearGraphs() {
		pEnv.getEditionManager().closeEditors(false);
	}
	
	/**
	 * Collects at most nb concepts in iteration order, keyed by id, so a concept with a repeated
	 * id replaces the earlier one; nb of zero or less gives an empty table.
	 */
	Hashtable getSelectionOfConcepts(CGObject graph, int nb) {
		SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
		Hashtable selection = new Hashtable();

		Iterator it = gprop.getConceptIterator();

		for(int i=0; i<nb && it.hasNext(); i++) {
			CGObject concept = (CGObject)it.next();
			selection.put(concept.getId(), concept);
		}
		return selection;
	}	

	/**
	 * Returns null when no hierarchy root matches the graph.
	 */
	public TallatecEditor editAnnotation(CGObject graph, IResourceItem item ) {	
		HierarchyProperty hprop = pEnv.getGraphHierarchy();		
		// pour chaque nature subsumee par annotation 
		hprop.getRoots();
		// The first root that the graph is a primitive kind of decides the result; later roots are
		// not examined.
		for( Iterator iterator = hprop.getRoots().iterator() ; iterator.hasNext(); ) {
			CGObject root = (CGObject)iterator.next();
			if (hprop.isPrimitiveKindOf(graph,root)) {
				/*
				 * nature trouvée, on cherche un graphe dans sa hiérarchie
				 */	

				if(current_dimension == null ) {
					// At top level the root graph itself is opened, not the graph that was passed
					// in.
					return edit(root, item);
				}

				SGGraphProperty gprop = (SGGraphProperty)root.getProperty("GRAPH_PROPERTY");
				// The root's own concept is looked up by the root's id, and the nested graphs hung
				// on that concept are the candidates below.
				CGObject concept = gprop.searchConceptById(root.getId());
				if( concept == null ) {
					System.out.println("missing resource concept root.getId="+root.getId());
				}

				for(Iterator i=gprop.getNestedGraphIterator(concept); i.hasNext();) {
					CGObject nested_graph = (CGObject) i.next();

					// A nested graph matches when the first of its types has the current
					// dimension's id; the first match is opened and tagged with that dimension.
					if(((CGObject)nested_graph.getType().getTypes().get(0)).getId().equals(current_dimension.getId())) {						
						return editWithDimension(current_dimension.getId(), nested_graph, item);
					}
				}
				/* else create a new nesting and open new graph for editing */
				
				NestedGraphFactory ngFactory = new NestedGraphFactory(pEnv);
				// No match: a new nesting is typed by the dimension and labelled with its LABEL,
				// and its ID points at a fresh graph. It is attached under the root, the graph
				// property is run and the fresh graph is made a hierarchy root. A save failure is
				// only printed, and the new graph is still opened.
				CGObject new_ng = ngFactory.createCGObject();

				TypeProperty typeProp = new TypeProperty(current_dimension);
				new_ng.addProperty(typeProp );

				new_ng.addProperty(new StringProperty("DISPLAY_TEXT", (String)current_dimension.getPropertyValue("LABEL"), null));

				CGObject new_graph = createNestedGraph(root);								
				new_ng.addProperty(new StringProperty("ID", new_graph.getId(), null));

				gprop.addNestedGraph(root.getId(), new_ng);
				gprop.run();
				hprop.addRoot(new_graph);				

				try {
					pEnv.saveEditions();					
				} catch( Exception e ) {
					e.printStackTrace();
				}
				
				return edit(new_graph, item);
			}
		}
		
		return null;
	}

	/**
	 * Opens the graph through edit and records the dimension on the editor. If the nesting type
	 * carries a non-empty DIMENSION value, the module with that id becomes the current module
	 * label.
	 */
	protected TallatecEditor editWithDimension(String dimension, CGObject graph, IResourceItem item) {
		TallatecEditor ed = edit(graph, item);
		
		ed.setOntologic_dimension(dimension);
		
		if( dimension != null ) {		
			HierarchyProperty hprop = pEnv.getNestingTypeHierarchy();
			CGObject nt = hprop.searchById(dimension);

			if (nt != null) {			
				String module_id = (String)nt.getPropertyValue("DIMENSION");
				if( module_id != null && module_id.length()>0) {				
					ModuleProperty moduleProp = pEnv.getModules();
					CGObject module = (CGObject)moduleProp.searchById(module_id);				
					pEnv.setCurrentModuleLabel((String)module.getPropertyValue("LABEL"));							
					System.out.println("dimension set to "+module.getPropertyValue("LABEL"));								
				}				
			}
		}
		
		return ed;
	}

	
	/**
	 * Bounding box of the vertices of one nested graph and its descendants, used only to stack
	 * regions in edit.
	 */
	private class GraphRegion {
		int min_x, min_y;
		int max_x, max_y;
		CGObject graph;

		Vector<CGObject> vertices = new Vector<CGObject>();
		
		GraphRegion(CGObject graph) {
			this.graph = graph;			
		}
		
		/**
		 * The box is seeded by whichever vertex arrives while the list is empty; unpositioned
		 * vertices are still listed, so they move with the region. Example: positions (100,50)
		 * then (30,200) give x 30..100, y 50..200.
		 */
		void register(CGObject vertex) {
			PositionProperty posProp  = (PositionProperty)vertex.getProperty("position");
			
			if( posProp != null ) {
				if( vertices.size() == 0 ) {
					min_x = max_x = posProp.getX();
					min_y = max_y = posProp.getY();					
				} else {
					if( posProp.getX() < min_x) {
System.out.println("min_x set from "+min_x+" to "+posProp.getX()+" by "+vertex+" nature="+vertex.getNature());
						min_x = posProp.getX();
					}
					if( posProp.getY() < min_y) {
						min_y = posProp.getY();
					}
					if( posProp.getX() > max_x) {
						max_x = posProp.getX();
					}
					if( posProp.getY() > max_y) {
						max_y = posProp.getY();
					}					
				}				
			}				
			vertices.add(vertex);			
		}
		
	}
	
	/**
	 * An editor already open for this id is only selected. Otherwise an open non-root graph
	 * related to this one is zoomed out instead, and failing that a new editor is built and set
	 * up.
	 */
	protected TallatecEditor edit(CGObject graph, IResourceItem item) {
		TallatecEditor editor = pEnv.getEditionManager().getEditor(graph.getId());		
		Boolean reducedValue = (Boolean)graph.getPropertyValue("REDUCED");
		// Only a Boolean true in REDUCED counts; a missing value means not reduced.
		boolean reduced = reducedValue != null && reducedValue;

		HierarchyProperty graphHierarchy = pEnv.getGraphHierarchy();
		
		if( editor == null ) {
			// si non on cherche dans les graphes ouverts s'il y a une ancestral de graphe							
			for( Iterator<CGObject> i= pEnv.getEditionManager().getEditedObjectIterator(); i.hasNext(); ) {
				CGObject edgraph = (CGObject)i.next();
				// The related graph is zoomed out and the editor for this graph id is returned
				// without any of the setup below.
				if(!graphHierarchy.isRoot(edgraph) && graphHierarchy.isPrimitiveKindOf(edgraph,graph) ) {
					/* annotation graph found */				
					pEnv.getEditionManager().zoomOutGraph(edgraph,true);
					editor = pEnv.getEditionManager().selectEditor(graph.getId());
					return editor;
				}
			}

			editor = pEnv.editGraph(graph.getId());
			
			// nature 7: graph
			if( graph.getNature() == 7 ) {
				
				SGGraphProperty gp = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
				@SuppressWarnings("unchecked")
				Vector<CGObject> nested_graphs = gp.getNestedGraphVector(graph.getId());
						
				Vector<GraphRegion> regions = new Vector<GraphRegion>();
				// A nested graph with no vertices gets no region. Each other region registers the
				// concepts and relations of every graph reached depth-first from the nested
				// graph's id.
				for(CGObject nested_graph : nested_graphs) {
					GraphRegion graphRegion = new GraphRegion(nested_graph);
					
					SGGraphProperty ngp = (SGGraphProperty)nested_graph.getProperty("GRAPH_PROPERTY");
					if( ngp.getVertexCount() == 0 ) {
						continue;
					}

					regions.addElement(graphRegion);
					
					for(Iterator it_graph = graphHierarchy.getDepthFirstIterator(nested_graph.getId()); it_graph.hasNext(); ) {
						CGObject g= (CGObject)it_graph.next();
						SGGraphProperty nngp = (SGGraphProperty)g.getProperty("GRAPH_PROPERTY");							
						
						for( Iterator it_concept = nngp.getConceptIterator() ; it_concept.hasNext(); ) {
							CGObject c = (CGObject)it_concept.next();
							PositionProperty posP = (PositionProperty)c.getProperty("position");
							graphRegion.register(c);
						}
						for( Iterator it_rel = nngp.getRelationIterator() ; it_rel.hasNext(); ) {
							CGObject r = (CGObject)it_rel.next();
							graphRegion.register(r);							
						}							 
					}
				}
				
				// stack the nested graph regions vertically
				int min_y = 60;
				// Each region is shifted so its left edge is at x=40 and its top at the running
				// min_y, and the next region starts 80 below this one's bottom. Example: a region
				// spanning y 10..110 moves by 50 to 60..160, so the next starts at 240.
				for(GraphRegion r : regions) {
					if( r.vertices.size() == 0) {
						continue;
					}
					int delta_x = 0, delta_y = 0;
					delta_x = 40 - r.min_x;
					delta_y = min_y - r.min_y;
					editor.move(r.vertices, delta_x, delta_y);
					min_y = (r.max_y+delta_y)+80; 
				}					
				
			}
			
			editor.setMnemonic(Color.blue,'A');

			// toolbar
			JToolBar toolBar = createAnnotationToolBar(graph, item, editor, reduced);
			// It takes the place of the editor's toolbar in the edition view.
			JComponent ed_panel = (JComponent)pEnv.getViewHandler().getEditionView(graph.getId()).getComponent();
			// The edition view panel must use BorderLayout, or this cast throws; whatever sits in
			// NORTH is removed before the new toolbar is added.
			ed_panel.remove(((BorderLayout)ed_panel.getLayout()).getLayoutComponent(BorderLayout.NORTH));
			ed_panel.add(toolBar, BorderLayout.NORTH);
			ed_panel.revalidate();

			// Reduced graphs get a spring layout started as soon as they open.
			if (reduced) {
				SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
				splaction.startLayout();
			}
			
			// Final copy so the anonymous listener below can reach the editor.
			final TallatecEditor ed = editor;
			
			// Only selection changes are forwarded. They reach the ResourceManager as an
			// IStructuredSelection over the editor's selected-object vector, fetched when the
			// event fires.
			editor.addListener(new TallatecEditorListener() {
				public void editorChanged(TallatecEditor editor, boolean selection) {				
					if(selection ) {						
						final Vector<CGObject> sel = ed.getSelectedObjects();					
						rm.setSelection(new IStructuredSelection() {
							public boolean isEmpty() { if( sel.size() == 0 ) { return true; } else return false; }
							public Object getFirstElement() { if( isEmpty() ) { return null; } else return sel.elementAt(0); }
							public Iterator iterator() { return sel.iterator();	}
							public Object[] toArray() { return sel.toArray(); }
							public List toList() { return sel; }
							public int size() {	return sel.size(); }
						});
					}
				}				
			});

		}
		else {
			// Reached only when an editor already existed, so the toolbar, layout and listener are
			// not installed a second time.
			editor = pEnv.getEditionManager().selectEditor(graph.getId());	
		}
		return editor;
	}

	
	/**
	 * Builds one button per factory that accepts insert actions, then group and spring-layout
	 * buttons. Reduced graphs also get Show and whole-graph buttons aimed at the full graph. Pin
	 * and the dimension selector come last.
	 */
	protected JToolBar createAnnotationToolBar(CGObject graph, IResourceItem item, TallatecEditor editor, boolean reduced) {
		

		
		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		
		for(int i = 0; i < editor.getFactoryCount(); i++) {
			CGObjectFactory factory = editor.getFactoryAt(i);				
			if(factory.acceptInsertAction()) {  
				Action a = new FactoryAction(pEnv, factory);
				toolBar.add(new SmallButton(a,null));
			}
		}

		toolBar.addSeparator();
		toolBar.add(new SmallButton(new GroupAction(pEnv), null));
		toolBar.addSeparator();
		SpringLayoutAction splaction = new SpringLayoutAction(pEnv,editor);
		toolBar.add(new SmallButton(splaction, null));
		toolBar.addSeparator();

		String id = graph.getId();
		CGObject parent_graph = graph;

		if( reduced ) {
			HierarchyProperty gprop = pEnv.getGraphHierarchy();
			// Reduced ids must contain "(r)", or lastIndexOf gives -1 and substring throws.
			// Example: "g12(r)" looks up "g12"; if that is not found, the reduced graph itself is
			// used.
			CGObject rgraph = (CGObject)gprop.searchById(id.substring(0,id.lastIndexOf("(r)")));
			if( rgraph != null ) {				
				parent_graph = rgraph;
			}

			toolBar.add(new SmallButton(new ShowAction(pEnv, editor, parent_graph), null));
			toolBar.add(new SmallButton(new OpenEditorWholeGraphAction(pEnv, parent_graph), null));
		}
		Action pin_action = new PinAction(pEnv, editor);
		toolBar.add(new SmallButton(pin_action,null));

		DimensionSelectorButton dsb = new DimensionSelectorButton(graph, item);
		dsb.addToToolBar(toolBar);
		
		return toolBar;
	}

	/**
	 * Builds a standalone graph with a VMID string id, nature 7, type "fact", set "default_set"
	 * and empty graph and coref properties. Label is never set, so DISPLAY_TEXT and LABEL both
	 * fall back to the id. It is not added to any hierarchy here; editAnnotation does that.
	 */
	protected CGObject createNestedGraph(CGObject parent_graph) {
		System.out.println("createNestedGraph id="+parent_graph.getId());
		CGObject new_graph = null;
		String new_graph_id = null;
		String label = null;
		HierarchyProperty gprop = pEnv.getGraphHierarchy();
				new_graph = new CGObject();
				// Nouveau systeme d'identifiant
				new_graph_id = (new VMID()).toString();
				new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
				new_graph.addProperty(new NatureProperty(7));
				new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
				new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
				new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
				new_graph.addProperty(new CorefProperty("COREF"));
				if((label == null) || (label.length() < 1)) {
					label = new_graph.getId();
				}
				new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
				new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

		return new_graph;

	}
	
	/**
	 * Links parent to child with fixed nature, begin-style and black line-colour properties.
	 */
	private CGObjectConnection createEdge(CGObject parent, CGObject child) {
		CGObjectConnection cnx = new CGObjectConnection(parent,child);
		cnx.addProperty(new NatureProperty(11));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",4,"endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.black,"foreground"));
		return cnx;
	}
	
	/**
	 * Drop-down showing the current dimension's label, or "Top level"; each menu choice rewrites
	 * current_dimension and reopens the graph.
	 */
	protected class DimensionSelectorButton extends DropDownButton {
		private CGObject graph;
		private IResourceItem item;
		public DimensionSelectorButton(CGObject graph, IResourceItem item) {
			super();
			this.graph = graph;
			this.item = item;
			if( current_dimension == null) {
				setText("Top level");
				setIcon(IconFactory.getImageIcon("eye2.gif"));
			} else {
				setText((String)current_dimension.getPropertyValue("LABEL"));
				setIcon(IconFactory.getImageIcon("nesting_type.png"));
			}
			
			
		}

		@Override
		protected JPopupMenu getPopupMenu() {
			// Without a vocabulary there is no nesting type hierarchy, so no menu is returned.
			Vocabulary voc = pEnv.getVocabulary();
			if( voc == null ) {
				return null;
			}

			// TreeSet sorts the item type's thematic names and drops duplicates, so the menu is
			// alphabetical.
			TreeSet<String> set = new TreeSet<String>();
			Enumeration<String> e = item.getType().getThematicNames();
			while( e.hasMoreElements() ) {
				set.add(e.nextElement());
			}

			JPopupMenu menu= new JPopupMenu();
			Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
			// Clears the dimension, closes every editor and reopens the same graph and item at top
			// level; errors are only printed.
			menu.add(new AbstractAction("Top level") {
						public void actionPerformed(ActionEvent evt) {
							setText("Top level");
							setIcon(IconFactory.getImageIcon("eye2.gif"));
							current_dimension = null;							
							try {
								clearGraphs();
								editAnnotation(graph, item);
							} catch( Exception e ) {e.printStackTrace();}
						}
			}).setFont(menuFont);
			
			menu.addSeparator();

			// Records whether the current dimension appears among the menu entries; it stays true
			// at top level.
			boolean to_nested_graph = true;

			if(current_dimension == null) {
				setText("Top level");
			} else {
				to_nested_graph = false;
			}

			HierarchyProperty hp = (HierarchyProperty)voc.getProperty("NESTING_TYPE_HIERARCHY");
			for(Iterator iterator = set.iterator() ; iterator.hasNext(); ) {
				String label = (String)iterator.next();
				// Each thematic name is looked up by label in the nesting type hierarchy; a name
				// with no match there is left out of the menu.
				final CGObject cog = hp.searchByLabel(label);
				if( cog == null ) {
					continue;
				}
				// The entry for the active dimension also restores the button's text and icon.
				if(current_dimension!=null && current_dimension.getId().equals(cog.getId())) {						
					setText((String)cog.getPropertyValue("LABEL"));
					setIcon(IconFactory.getImageIcon("nesting_type.png"));
					to_nested_graph=true;
				} 				
				// Choosing an entry makes that nesting type the dimension, closes all editors and
				// reopens through editAnnotation, which may create the nesting.
				AbstractAction action = new AbstractAction((String)cog.getPropertyValue("LABEL"), IconFactory.getImageIcon("nesting_type.png")) {
					public void actionPerformed(ActionEvent evt) {
						setText((String)cog.getPropertyValue("LABEL"));
						setIcon(IconFactory.getImageIcon("nesting_type.png"));
						current_dimension = cog;
						try {
							clearGraphs();
							editAnnotation(graph, item);
						} catch( Exception e ) {e.printStackTrace();}
					}
				};			
				menu.add(action).setFont(menuFont);
			}

			// Printed only when a dimension is set but no menu entry matches it.
			if(!to_nested_graph) {
				System.out.println("Problem: Display manager must create new nesting before this point");
			}
			return menu;
		}
	}
}
