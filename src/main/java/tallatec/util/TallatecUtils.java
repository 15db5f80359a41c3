/*
 * Static helpers for the graph editor: deep copy of a conceptual graph, refresh of an object's
 * displayed text, a wait cursor, dialog centering and a clock string. cloneGraph copies each
 * concept and relation through cloneVertex and records old-to-new identifier maps. It then
 * recurses into nested graphs and rebuilds the edges and the prototypic pointer by looking up the
 * new identifiers, so vertices must be copied before anything that refers to them. startWaitCursor
 * and stopWaitCursor share one empty mouse adapter and are meant to be called in pairs on the same
 * component.
 */
package tallatec.util;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;

import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.editor.factory.ConceptFactory;
import fr.prineno.rcr.tallatec.editor.factory.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.editor.factory.RelationFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.rmi.dgc.VMID;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.RootPaneContainer;

public class TallatecUtils 
{
    /**
     * Empty listener put on the glass pane while waiting; a glass pane with any mouse listener
     * takes mouse events, so clicks do not reach the components beneath. One shared instance lets
     * stopWaitCursor remove the same listener that startWaitCursor added.
     */
    private static final MouseAdapter mouseAdapter = new MouseAdapter() {};
    
    /** 
     * Clone a graph and its content
     */
    public static CGObject cloneGraph(ProjectEnvironment pEnv, CGObject graph, CGObject parent_graph) {
        /* graph */
        CGObject newgraph = new CGObject();
        newgraph.addProperty(new NatureProperty(graph.getNature()));
        newgraph.setProperties(graph.cloneProperties());
        
        // Gives the copy a new identifier built from a VMID, so it differs from the source
        // graph's.
        newgraph.addProperty(new StringProperty("ID", (new VMID()).toString(), "Identifier"));

        SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        // The new graph property keeps the source's key but starts empty; concepts, relations,
        // nested graphs and edges are filled in below before initGraph.
        SGGraphProperty ngp = new SGGraphProperty(gp.getKey());

        /* concepts */
        Iterator conceptsIt = gp.getConceptIterator();
        HashMap<String, CGObject> concepts = new HashMap<String, CGObject>();
        // Maps each source concept ID to its copy's ID; nested-graph keys, edge ends and the
        // prototypic pointer are all remapped through it.
        HashMap<String, String> conceptTranslation = new HashMap<String, String>();

        while (conceptsIt.hasNext()) {
            CGObject oldconcept = (CGObject) conceptsIt.next();
            String oldId = (String)oldconcept.getPropertyValue("ID");
            CGObject newconcept = cloneVertex(pEnv, oldconcept);
            String newId = (String)newconcept.getPropertyValue("ID");
            conceptTranslation.put(oldId, newId);
            concepts.put(newId, newconcept);
        }
        ngp.setConcepts(concepts);

        /* relations */
        Iterator relationsIt = gp.getRelationIterator();
        HashMap<String, String> relationTranslation = new HashMap<String, String>();
        HashMap<String, CGObject> relations = new HashMap<String, CGObject>();

        while (relationsIt.hasNext()) {
            CGObject oldrelation = (CGObject) relationsIt.next();
            String oldId = (String)oldrelation.getPropertyValue("ID");
            CGObject newrelation = cloneVertex(pEnv, oldrelation);
            String newId = (String)newrelation.getPropertyValue("ID");
            relationTranslation.put(oldId, newId);
            relations.put(newId, newrelation);
        }
        ngp.setRelations(relations);

        /* nested graphs */
        Map nesteds = gp.getNestedGraphIndex();
        // The nested index may be null, in which case no nested graphs are set on the copy.
        if (nesteds != null) {
            Set keys = nesteds.keySet();
            HashMap nestedMap = new HashMap();
            Iterator iter = keys.iterator();

            while (iter.hasNext()) {
                String conceptId = (String) iter.next();
                Vector<CGObject> nested = (Vector) nesteds.get(conceptId);
                Vector<CGObject> newngraph = new Vector<CGObject>();

                for (Iterator iterator = nested.iterator(); iterator.hasNext();) {
                    CGObject ngraph = (CGObject) iterator.next();
                    // Each nested graph is cloned by a recursive call, so graphs nested at any
                    // depth are copied as well.
                    newngraph.add(cloneGraph(pEnv, ngraph, graph));
                }
                // Keyed by the copied host concept's ID, so each list of nested graphs stays
                // attached to the copy of its concept.
                nestedMap.put(conceptTranslation.get(conceptId), newngraph);
            }
            ngp.setNestedGraphs(nestedMap);
        }

        /* edges : concept/relation properties */
        Vector<CGObjectConnection> edges = gp.getEdges();
        Vector<CGObjectConnection> newedges = new Vector<CGObjectConnection>();
        
        for (Iterator iter = edges.iterator(); iter.hasNext();) {
            CGObjectConnection cnx = (CGObjectConnection) iter.next();
            CGObject source = null;
            
            // Any end whose nature is not CONCEPT is looked up among the copied relations.
            if (cnx.getSource().getNature() == TallatecConstants.CONCEPT) {
                source = ngp.searchConceptById(conceptTranslation.get(cnx.getSource().getPropertyValue("ID")));            
            } else {
                source = ngp.searchRelationById(relationTranslation.get(cnx.getSource().getPropertyValue("ID")));
            }
            
            CGObject target = null;
            if (cnx.getTarget().getNature() == TallatecConstants.CONCEPT) {
                target = ngp.searchConceptById(conceptTranslation.get(cnx.getTarget().getPropertyValue("ID")));
            } else {
                target = ngp.searchRelationById(relationTranslation.get(cnx.getTarget().getPropertyValue("ID")));
            }
            
            // A failed lookup is only printed to standard output; the connection is still created
            // with that end set to null.
            if (source == null) {
                System.out.println(" probleme source");
                System.out.println(cnx.getSource().getPropertyValue("ID") + " " + cnx.getSource().getNature());
            }
            
            if (target == null) {
                System.out.println("probleme target ");
                System.out.println(cnx.getTarget().getPropertyValue("ID")+" "+cnx.getTarget().getNature());
            }            

            CGObjectConnection newConnection = new CGObjectConnection(source, target);
            // Only NUMORDER is carried over from the source edge; DISPLAY_TEXT takes that same
            // value, and the nature is always EDGE_CONCEPT_RELATION whatever the source edge had.
            newConnection.addProperty(new StringProperty("NUMORDER", (String) cnx.getPropertyValue("NUMORDER"), "num order"));
            newConnection.addProperty(new StringProperty("DISPLAY_TEXT", (String) cnx.getPropertyValue("NUMORDER"), "DISPLAY_TEXT"));
            newConnection.addProperty(new NatureProperty(TallatecConstants.EDGE_CONCEPT_RELATION));
            
            newedges.add(newConnection);
        }
        
        // treatment for prototypic
        String protoprop = (String) newgraph.getPropertyValue("pointer");
        if (protoprop != null) {
            if (conceptTranslation.containsKey(protoprop)) {
            	newgraph.addProperty(new StringProperty("pointer", 
            			conceptTranslation.get(protoprop), "Prototypic pointer"));
            } else if (relationTranslation.containsKey(protoprop)) {
            	newgraph.addProperty(new StringProperty("pointer", 
            			relationTranslation.get(protoprop), "Prototypic pointer"));
            }
        }        
        ngp.setEdges(newedges);        
        // Called only after concepts, relations, nested graphs and edges have all been set.
        ngp.initGraph();
        newgraph.addProperty(ngp);
        return newgraph;
    }
    
    /**
     * Clone a vertex 
     */
    private static CGObject cloneVertex(ProjectEnvironment pEnv, CGObject vertex) 
    {
        // Only CONCEPT and RELATION pick a factory and a display profile; for any other nature,
        // fact and vprop stay null.
        int nature = vertex.getNature();
        CGObject newvertex = null;
        DefaultCGObjectFactory fact = null;
        VertexAppearanceProperty vprop = null;
        HierarchyProperty hprop = null;

        switch (nature) {
        case TallatecConstants.CONCEPT:
        	fact = new ConceptFactory(pEnv);
        	vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display", "display_concept");
        	break;
        case TallatecConstants.CONCEPT_TYPE:
            break;
        case TallatecConstants.RELATION:
        	fact = new RelationFactory(pEnv);
        	vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display", "display_relation");
        	break;
        case TallatecConstants.RELATION_TYPE:
            break;
        }
        newvertex = fact.createCGObject();
        // The factory's freshly made ID property is saved before the copied properties are
        // applied, then added back afterwards, so the clone ends up with its own identifier rather
        // than the source's.
        StringProperty newvertexId = (StringProperty)newvertex.getProperty("ID");
        newvertex.setProperties(vertex.cloneProperties());
        // Appearance settings come from the current display profile and are added after the copied
        // properties.
        vprop.addPropertiesToVertex(newvertex);
        newvertex.addProperty(newvertexId);
        newvertex.addProperty(new NatureProperty(nature));
        // Vertex copies drop "pointer"; only the graph-level pointer is remapped in cloneGraph.
        newvertex.removeProperty("pointer");
        
        return newvertex;
    }    
    
    
    /**
     * Centers a Dialog on the parent window
     * 
     * @param dlg The dialog to center
     */
    public static void centerDialog(JDialog dlg) 
    {
        // With a null parent, Swing centers the dialog on the screen instead.
        dlg.setLocationRelativeTo(dlg.getParent());
    }
    
    /**
     * Update the displayed text of a concept/relation
     * @param cg_object the concept/relation to update
     */    
    public static void updateDisplayedText(CGObject cg_object) 
    {
    	// Stays "?" when the default branch finds no LABEL.
    	String s = "?";
    	TypeProperty typeProp;
		String label;
		
        switch ( cg_object.getNature() )
        {
	    	case TallatecConstants.CONCEPT:
	    		typeProp = (TypeProperty)cg_object.getProperty("type");
	    		ReferentProperty refprop = (ReferentProperty)cg_object.getProperty("referent");
	    		// Joins the two properties' toString results, for example a type printing "Person"
	    		// and a referent printing "John" give "Person : John".
	    		s = typeProp+" : "+refprop;
	        	break;
	    	case TallatecConstants.RELATION:
	    	case TallatecConstants.NESTEDGRAPH:
	    		typeProp = (TypeProperty)cg_object.getProperty("type");
	    		s = typeProp.toString();
	        	break;    		
	    	case TallatecConstants.RULE :
	    	case TallatecConstants.GRAPH :
	    	default :
	    		// RULE, GRAPH and any nature not listed above use the LABEL property.
	    		label = (String)cg_object.getPropertyValue("LABEL");
	    		if ( label != null )
	    			s = label;
        }
        // The result is stored under the DISPLAY_TEXT key.
        cg_object.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));        	
    }
    
    public static void startWaitCursor(Component component) 
    {		
		// A JComponent gets the glass pane of its top-level window, covering and blocking the
		// whole window; any other component only has its cursor changed.
		if ( component instanceof JComponent )
		{
		    // Assumes the component is already in a window whose top-level ancestor is a
		    // RootPaneContainer.
		    RootPaneContainer root = (RootPaneContainer)((JComponent)component).getTopLevelAncestor();
		    root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    root.getGlassPane().addMouseListener(mouseAdapter);
		    root.getGlassPane().setVisible(true);
		}
		else
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
    }

    public static void stopWaitCursor(Component component) 
    {
		if ( component instanceof JComponent )
		{
			RootPaneContainer root = (RootPaneContainer)((JComponent)component).getTopLevelAncestor();
			root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Removing the shared adapter lets clicks reach the window's components again.
			root.getGlassPane().removeMouseListener(mouseAdapter);
			root.getGlassPane().setVisible(false);
		}
		else
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
    }    
    /**
     * Return a string of the current time (format hh:mm:ss)
     * @return Actual time 
     */    
    public static String formatActualTime()
    {
        Calendar cal = Calendar.getInstance();
        String str;
        // HOUR_OF_DAY gives a 24-hour clock, 0 to 23.
        int heure = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE); 
        // Each field under 10 gets a leading zero, so 9:05:03 becomes "09:05:03" while 14:30:45
        // stays "14:30:45".
        if (heure < 10) {
        	str = "0" + heure; 
        } else {
        	str = heure +""; 
        }
        if (minute < 10) {
        	str += ":0" + minute; 
        } else {
        	str += ":" + minute; 
        }

        int seconds = cal.get(Calendar.SECOND); 
        if (seconds < 10) {
        	str += ":0" + seconds; 
        } else {
        	str += ":" + seconds; 
        }

        return  str;
    }    
}
