package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.SpringLayout;
import tallatec.editor.SpringLayoutManager;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.util.TallatecUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * Inserts a copy of a prototypic graph around a target vertex, cible: the prototype's pointer
 * vertex is left out and every edge touching it is reconnected to cible.
 */
public class InsertProtoAction2 extends EditorAction
{

  // ****************** Constantes statiques **************************

  /* Constantes pour l'action...
   */
  private static final String ACTION_COMMAND_KEY_PROTO=
   "insert-proto-command";

  private static final String NAME_PROTO=
   null;

  private static final String SHORT_DESCRIPTION_PROTO=
   null;

  private static final String LONG_DESCRIPTION_PROTO=
   null;

  private static final int MNEMONIC_KEY_PROTO='p';
    
  // ****************** ATTRIBUTS **************************

  /* concept doit etre insert  */
  private CGObject proto = null;

  /*  concept cible */
  private CGObject cible = null;

  /* graphe d'insertion */ 
  private CGObject graph = null;

  private CGObject nested_graph = null;

  /* graphe en cour d'edition */
  private CGObject editedGraph = null;


  // ****************** METHODES **************************
   
  /** Constructeur.
    * @param ed editeur a la creation duquel participe cette action.
    */
  public InsertProtoAction2 (ProjectEnvironment pEnv, CGObject graph,
                            CGObject cible, CGObject proto, 
                            CGObject nested_graph, TallatecEditor ed)
   {  super(pEnv,ed);
      String protoLabel=(String)proto.getPropertyValue(
           "LABEL"
      );
      putValue(Action.NAME,protoLabel);
      putValue(Action.SHORT_DESCRIPTION,
               "Inster prototypic graph \""+protoLabel+"\"");
      putValue(Action.LONG_DESCRIPTION,SHORT_DESCRIPTION_PROTO);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_PROTO));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_PROTO);
      this.proto=proto;
      this.cible=cible;
      this.graph=graph;
      this.nested_graph=nested_graph;
   } //new ()


  /** Met a jour l'etat (enabled/disabled) de l'action.
    */
  public void updateState ()
   { // cette action ne depend de son environnement.
   } //updateState ()


  /** Effectue l'action...
    *
    */
  public void actionPerformed (ActionEvent evt)
   {    
        insertProtoGraph(graph, cible, proto, getAttachedEditor());
        if (editedGraph!=null) {
            pEnv.getEditionManager().zoomOutGraph(graph, false);
         }
         // Marks the graph set dirty so the insertion counts as an unsaved change.
         pEnv.dirtyGraphSet();


   } //actionPerformed ()

    /** insertProtoGraph */
    public void insertProtoGraph(CGObject graph, 
            CGObject cible, CGObject proto, TallatecEditor editor){
        /* Flag to signal the cible type (concept or relation) */        
        boolean isConceptProto = ( cible.getNature() == 1 )
                ? true : false;

        /* Clone the prototypic graph */
        CGObject cloneProto = TallatecUtils.cloneGraph(pEnv, proto, graph);
      
        /* Get the Sgraph Properties of the Nesting Graph and Clone Proto */
        SGGraphProperty gp = (SGGraphProperty) 
          (graph.getProperty("GRAPH_PROPERTY"));
        SGGraphProperty cp = (SGGraphProperty) 
          (cloneProto.getProperty("GRAPH_PROPERTY"));

        /* Get the Cible Id and The Pointer Id */
        String cibleId = (String) cible.getPropertyValue("ID");
        // The clone's "pointer" property gives the ID of the vertex that stands for cible; that
        // vertex is never inserted.
        String pointerId = (String) cloneProto.getPropertyValue("pointer");

        /* Try to search in the Clone Proto the pointer */
        if ( isConceptProto )
            cp.searchConceptById(pointerId);
        else
            cp.searchRelationById(pointerId);

        /* get the rectangle of the cible */
        Rectangle2D rect = editor.getVertexPosition(cible);
      
        /* now, insert the vertices and relations into the edition space */
        Vector<CGObject> addedVertices = new Vector<CGObject>();
        // A concept is skipped as the pointer only when cible is a concept (nature 1); otherwise
        // every concept goes in.
        for (Iterator cloneConcepts = cp.getConceptIterator();
                        cloneConcepts.hasNext();) {
            CGObject cloneConcept = (CGObject) cloneConcepts.next();
            String cloneConceptId = (String) 
                    cloneConcept.getPropertyValue("ID");

            /* We have to verify that the concept id is different to pointer id */
            if ( isConceptProto && cloneConceptId.equals(pointerId))
                continue;
            // All new vertices start at the centre of cible's bounds; the spring layout below
            // spreads them out.
            editor.insertVertex(rect.getCenterX(), rect.getCenterY(),
                    cloneConcept, this.nested_graph);
            addedVertices.add(cloneConcept);
        }
      
        /* We do the same thing with relations */
        for (Iterator cloneRelations = cp.getRelationIterator();
                        cloneRelations.hasNext();) 
        {
      	   // Same for relations: the pointer is skipped only when cible is not a concept.
      	   CGObject cloneRelation = (CGObject) cloneRelations.next();
           String cloneRelationId = (String) cloneRelation.getPropertyValue(
                   "ID");

           /* We have to verify that the relation id is different to pointer id */
           if ( !isConceptProto && cloneRelationId.equals(pointerId))
               continue;
    	   
           editor.insertVertex(rect.getCenterX(), rect.getCenterY(),
                       cloneRelation, this.nested_graph);
           addedVertices.add(cloneRelation);
        }

        /* now,insert the edges into the edition space */
        Vector<CGObjectConnection> newEdges = new Vector<CGObjectConnection>();
        // Edges touching the pointer are redirected to cible, matched by nature as well as ID, so
        // a concept and a relation sharing an ID are not confused; other edges are kept as cloned.
        for (Iterator cloneEdges = cp.getEdgeIterator();
                  cloneEdges.hasNext();) 
        {
           CGObjectConnection cloneEdge = (CGObjectConnection)
              cloneEdges.next();

           /* Get the target and the source with their ids */
           CGObject target = cloneEdge.getTarget();
           String targetId = (String) target.getPropertyValue("ID");
           CGObject source = cloneEdge.getSource();
           String sourceId = (String) source.getPropertyValue("ID");

           /* if the target is a pointer set the target arc to the user selection*/
           if ( isConceptProto && target.getNature() == 1
                   && targetId.equals(pointerId))
                cloneEdge.setTarget(cible);

           /* if the source is a pointer set the source arc to the user selection*/
           if ( isConceptProto && source.getNature() == 1
                   && sourceId.equals(pointerId))
                cloneEdge.setSource(cible);
           /* if the source is a pointer set the source arc to the user selection*/
           if ( !isConceptProto && source.getNature() == 3
                   && sourceId.equals(pointerId))
                cloneEdge.setSource(cible);

           if ( !isConceptProto && target.getNature() == 3
                   && targetId.equals(pointerId))
                cloneEdge.setTarget(cible);

           newEdges.add( cloneEdge );

        }
        // Edges are inserted only after all their new endpoints are in the editor.
        editor.insertEdges(newEdges, null);
        /* Perform the spring layout algorithm */        
        final SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(
                (TallatecJGraph) editor.getComponent(), addedVertices));
        // The layout runs on its own thread for about two seconds and is then stopped, so this
        // method returns before it settles. Only the newly added vertices are passed to it.
        try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						slm.start();
						Thread.sleep(2000);
						slm.stop();
					} catch (Exception e) {
						// Layout failures are only printed; the inserted vertices and edges stay.
						e.printStackTrace();
					}
				}
			});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

} //class InsertProtoAction2
