/*
 * Toggles the ALWAYS_DISPLAYED flag on the selected objects of nature 1. When it newly flags
 * objects, it pulls their neighbors, up to two hops away, into the editor. actionPerformed chooses
 * between hide and show mode, then updates the flags. It then asks getAdjacents for neighbors not
 * yet on screen, and insertNewVertices adds those neighbors with their linking edges. Last,
 * refreshMissingEdges recounts each shown vertex's unshown edges. All graph queries go through
 * gprop, which the constructor reads once from the parent graph.
 */
package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.IntegerProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowAction extends EditorAction
{
	protected static final ImageIcon showIcon = IconFactory.getImageIcon("eye2.gif");
	private static final String ACTION_COMMAND_KEY_SHOW = "show-command" ;
	private static final String NAME_SHOW = "Show neighbors" ;
	private static final String SHORT_DESCRIPTION_SHOW ="Show/Hide neighbors" ; 
	private static final String LONG_DESCRIPTION_SHOW ="Selected vertices and neighbors are always displayed" ; 
	private static final int MNEMONIC_KEY_SHOW = KeyEvent.VK_H ;
	
	/**
	 * Graph property of the parent graph. It supplies the adjacency lists and the edge iterator
	 * used by every helper below.
	 */
	protected SGGraphProperty gprop ;
	
	public ShowAction(ProjectEnvironment pEnv, TallatecEditor ed, CGObject parent_graph)
	{
		super(pEnv, ed) ;
		gprop = (SGGraphProperty) parent_graph.getProperty("GRAPH_PROPERTY") ;
		
		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);			
	}
	
	public void updateState() 
  {
    final TallatecEditor editor = getEditor();
    boolean avail = (editor != null); 
	  // The && short-circuits, so getSelectionCount is only called when an editor exists; with no
	  // selection the action is disabled.
	  setEnabled(avail && editor.getSelectionCount() > 0);
  }

	public void actionPerformed(ActionEvent event) 
  {
    final TallatecEditor editor = getEditor();
    if (editor == null) return ;
	
		// Only selected objects whose getNature() returns 1 take part; the editor's other selected
		// objects are ignored.
		Vector v = new Vector() ;
		for(Enumeration selectedEnum = editor.getSelectedObjects().elements(); selectedEnum.hasMoreElements() ; ) {
			CGObject c = (CGObject) selectedEnum.nextElement() ;
			if(c.getNature() == 1) {
				v.addElement(c) ;
			}
		}
		
		// hide stays true only if every collected object already has ALWAYS_DISPLAYED set to true.
		// Example: two flagged objects and one unflagged object give hide false, so the run flags
		// the third. An empty selection leaves hide true, and then nothing below changes.
		boolean hide = true ;
		for(Enumeration vertexEnum = v.elements() ; vertexEnum.hasMoreElements() ; ) {
			CGObject cog = (CGObject) vertexEnum.nextElement() ;
			Boolean displayed = (Boolean) cog.getPropertyValue("ALWAYS_DISPLAYED") ;
			if(displayed == null || !displayed.booleanValue()) {
				hide = false ;
				break ;
			}
		}
		
		// hdisplayed gathers, keyed by ID, the objects that this run newly flags; they are the
		// seeds for neighbor expansion.
		Hashtable hdisplayed = new Hashtable() ;
		Hashtable new_hidden = new Hashtable() ;		
		for(Enumeration vertexEnum2 = v.elements() ; vertexEnum2.hasMoreElements() ; ) {
			CGObject cog = (CGObject) vertexEnum2.nextElement() ;
			BooleanProperty displayed_prop = (BooleanProperty) cog.getProperty("ALWAYS_DISPLAYED") ;
			if(displayed_prop != null) {
				Boolean disp = (Boolean) cog.getPropertyValue("ALWAYS_DISPLAYED") ;
				// In hide mode only currently-true flags are cleared; in show mode only
				// currently-false flags are set, so objects already in the target state are not
				// touched.
				if(hide && disp.booleanValue()) {
					displayed_prop.setFalse() ;
					new_hidden.put(cog.getPropertyValue("ID"), cog) ;					
				}
				if(!hide && !disp.booleanValue()) {
					displayed_prop.setTrue() ;
					hdisplayed.put(cog.getPropertyValue("ID"), cog) ;					
				}
			}
			else {
				// An object with no flag property gets one only in show mode; in hide mode it
				// already counts as not flagged.
				if(!hide) {
					cog.addProperty(new BooleanProperty("ALWAYS_DISPLAYED", true, "")) ;
					hdisplayed.put(cog.getPropertyValue("ID"), cog) ;		
				}
			}
		}
		
		// getAdjacents also adds every vertex the editor already shows into hdisplayed, so after
		// this call the table holds both the new seeds and the old on-screen vertices.
		Hashtable hadj = getAdjacents(hdisplayed) ;
		// Insertion is skipped when every neighbor found is already on screen.
		if(hadj.size() > 0) insertNewVertices(hdisplayed, hadj) ;
		refreshMissingEdges() ;
		// The processed objects are selected again and redrawn so their new flag state shows.
		editor.select(v) ;
		editor.refresh(v) ;				
	}
	
	/**
	 * Collects, keyed by ID, every neighbor and every neighbor-of-neighbor of the vertices in
	 * hdisplayed; the shared keys collapse duplicates. It then drops any vertex the editor already
	 * shows, and adds each shown vertex into the caller's hdisplayed. Example: seed A has
	 * neighbors B and C, and B has neighbors A and D. That gives {A,B,C,D}; if the editor shows A
	 * and B, the result is {C,D}.
	 */
	protected Hashtable getAdjacents(Hashtable hdisplayed)
	{
		Hashtable hadj = new Hashtable() ;
		for(Enumeration hdisplayedEnum = hdisplayed.elements() ; hdisplayedEnum.hasMoreElements() ; ) {
			CGObject vertex = (CGObject) hdisplayedEnum.nextElement() ;
			Vector adjs = gprop.getAdjacents(vertex) ;
			for(int i = 0 ; i < adjs.size() ; i++) {
				CGObject adj = (CGObject) adjs.elementAt(i) ;
				hadj.put(adj.getPropertyValue("ID"),adj) ;
				Vector adjs2 = gprop.getAdjacents(adj) ;
				for(int j = 0 ; j < adjs2.size() ; j++) {
					CGObject adj2 = (CGObject) adjs2.elementAt(j) ;
					hadj.put(adj2.getPropertyValue("ID"),adj2) ;
				}
			}		
		}
		Vector displayed_vertices = getEditor().getAllVertices() ;		
		for(Enumeration verticesEnum = displayed_vertices.elements() ; verticesEnum.hasMoreElements() ; ) {
			CGObject vertex = (CGObject) verticesEnum.nextElement() ;
			// A seed reached back through its own neighbors is removed here only if the editor
			// lists it among its vertices.
			if(hadj.get(vertex.getPropertyValue("ID")) != null) hadj.remove(vertex.getPropertyValue("ID")) ;
			hdisplayed.put(vertex.getPropertyValue("ID"),vertex) ;		
		}		
			
		return hadj ;
	}
	
	/**
	 * Adds the vertices of hadj plus every graph edge that has at least one endpoint in hadj and
	 * whose other endpoint is in hadj or hdisplayed. Edges between two already-displayed vertices
	 * are not added again.
	 */
	protected void insertNewVertices(Hashtable hdisplayed, Hashtable hadj)
	{
		Vector edges_to_add = new Vector() ;
		for(Iterator it = gprop.getEdgeIterator() ; it.hasNext() ; ) {
			CGObjectConnection cnx = (CGObjectConnection) it.next() ;
			CGObject source = cnx.getSource() ;
			CGObject target = cnx.getTarget() ;
			// Edges with a missing endpoint are skipped.
			if(source != null && target != null) {
				boolean sourceInNew = (hadj.get(source.getPropertyValue("ID")) != null) ;
				boolean targetInNew = (hadj.get(target.getPropertyValue("ID")) != null) ;
				boolean sourceInOld = (hdisplayed.get(source.getPropertyValue("ID")) != null) ;
				boolean targetInOld = (hdisplayed.get(target.getPropertyValue("ID")) != null) ;		
				if(sourceInNew && targetInNew || sourceInNew && targetInOld || sourceInOld && targetInNew) {
					getEditor().updateCGObjectConnection(cnx) ;
					edges_to_add.addElement(cnx) ;
				}
			}
		}
		
		Vector vertices_to_add = new Vector() ;
		// Every new vertex is placed at the centre of the editor component, for example (400, 300)
		// for an 800×600 component. Each vertex gets its own PositionProperty built from these
		// coordinates.
		PositionProperty posprop = new PositionProperty(getEditor().getComponent().getSize().getWidth() / 2.0, getEditor().getComponent().getSize().getHeight() / 2.0) ;
		for(Enumeration hadjEnum = hadj.elements() ; hadjEnum.hasMoreElements() ; ) {
			CGObject cgo =  (CGObject) hadjEnum.nextElement() ;
      cgo.addProperty(new PositionProperty(posprop.getX(), posprop.getY())) ;
			getEditor().updateCGObject(cgo) ;
			vertices_to_add.addElement(cgo) ;		
		}
		// Vertices go in before the edges that connect to them.
		getEditor().insertVertices(vertices_to_add) ;
		getEditor().insertEdges(edges_to_add, null) ;
	}
	
	/**
	 * For each editor vertex of nature 1, computes its graph adjacency count minus the editor
	 * edges touching it, and stores the result in MISSING_EDGES. Example: 5 adjacents and 3 drawn
	 * edges give 2. An absent property counts as 0. Only vertices whose stored value changed are
	 * refreshed.
	 */
	protected void refreshMissingEdges()
	{
		Vector to_refresh = new Vector() ;			
		for(Enumeration vertexEnum = getEditor().getAllVertices().elements() ; vertexEnum.hasMoreElements() ; ) {
			CGObject cog = (CGObject) vertexEnum.nextElement() ;
			if(cog.getNature() != 1) continue ;
			int nbadj = gprop.getAdjacents(cog).size() ;
			for(Enumeration edgeEnum = getEditor().getAllEdges().elements() ; edgeEnum.hasMoreElements() ; ) {
				CGObjectConnection cnx = (CGObjectConnection) edgeEnum.nextElement() ;
				// Endpoints are matched by object identity, not by ID.
				if(cnx.getSource() == cog || cnx.getTarget() == cog) nbadj-- ;			
			}
			Integer missing_edges = (Integer) cog.getPropertyValue("MISSING_EDGES") ;
			int _missing = 0 ;
			if(missing_edges != null) _missing = missing_edges.intValue() ;
			if(_missing != nbadj) {
				IntegerProperty ip = new IntegerProperty("MISSING_EDGES", nbadj, null) ;
				cog.addProperty(ip) ;
				to_refresh.addElement(cog);
			}
		}
		if(to_refresh.size() > 0) getEditor().refresh(to_refresh) ;		
	}		
}
