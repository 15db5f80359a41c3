package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.util.TallatecUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Action;

/**
 * Cette classe concretise une action permettant l'insertion d'un
 * graphe contenant un modele.
 *
 */
public class InsertPatternAction extends EditorAction
{

  /* Constantes pour l'action...
   */
  private static final String ACTION_COMMAND_KEY_PATTERN=
   "insert-pattern-command";

  private static final String NAME_PATTERN=
   null;

  private static final String SHORT_DESCRIPTION_PATTERN=
   null;

  private static final String LONG_DESCRIPTION_PATTERN=
   null;

  private static final int MNEMONIC_KEY_PATTERN='p';


  /* GRAPH ou EDITER  */
  private CGObject nesting = null;

  /* GRAPH doit etre insert  */
  private CGObject pattern = null;

  /* GRAPH contient le pattern */ 
  private CGObject graph = null;

  /* La position d'insertion */
  private Point pt = null;


  /** Constructeur.
    */
  public InsertPatternAction (ProjectEnvironment pEnv, CGObject graph,
                            CGObject nesting, CGObject pattern,
                            TallatecEditor ed, Point pt)
   {  super(pEnv,ed);
      // The pattern must be non-null and carry a string LABEL, which names the menu entry and its
      // tooltip.
      String patternLabel=(String)pattern.getPropertyValue(
           "LABEL"
      );
      putValue(Action.NAME,patternLabel);
      putValue(Action.SHORT_DESCRIPTION,
               "Insert pattern \""+patternLabel+"\"");
      putValue(Action.LONG_DESCRIPTION,SHORT_DESCRIPTION_PATTERN);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_PATTERN));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_PATTERN);
      this.pattern=pattern;
      this.nesting=nesting;
      this.graph=graph;
      this.pt=pt;
   } //new ()


  /** Met a jour l'etat (enabled/disabled) de l'action.
    */
  public void updateState ()
   { // cette action ne depend de son environnement.
   } //updateState ()


  /** Effectue l'action...
    */
  public void actionPerformed (ActionEvent evt)
   {   
      CGObject clonePattern = 
         TallatecUtils.cloneGraph(pEnv, pattern, graph);

      SGGraphProperty cpgp = (SGGraphProperty)
         (clonePattern.getProperty("GRAPH_PROPERTY"));
      // The clone's concepts and relations together form the vertex set that is shifted and
      // inserted.
      Vector<CGObject> vertices = new Vector<CGObject>();
      vertices.addAll(cpgp.getConcepts().values());
      vertices.addAll(cpgp.getRelations().values());

      // Adjust the coordinates ...
      adjustCoordinates(vertices);

      // Inject the Edges and the Vertices into the the Nesting Cograph ...
      getEditor().insertVertices(vertices,nesting);
      // Edges go in after the vertices they join, into the same nesting.
      getEditor().insertEdges(cpgp.getEdges(),nesting);

   } //actionPerformed ()

   /**
    * Shifts the vertices so the top-left corner of their bounds lands on pt, keeping their
    * relative layout. Example: positions (100,50) and (140,80) with pt (10,20) become (10,20) and
    * (50,50). A missing position counts as (0,0). An empty vector leaves nothing to change.
    */
   protected void adjustCoordinates(Vector<CGObject> vertices) {
      // Search the minimum of all coordinates
      int min_x = -1, min_y = -1;
      for ( CGObject cog : vertices ) {
         PositionProperty posProp = 
            (PositionProperty) cog.getProperty("position");
         if ( posProp == null )
            posProp = new PositionProperty(0,0);
         int x = posProp.getX(), y = posProp.getY();
         // -1 means no minimum yet, so the first vertex seeds both minima.
         if ( min_x == -1 || x < min_x )
            min_x = x;
         if ( min_y == -1 || y < min_y ) 
            min_y = y;
      }
      // Adjust all the coordinates with (min_x, min_y) --> (Xa, Ya)
      for ( CGObject cog : vertices ) {
         PositionProperty posProp =  
            (PositionProperty) cog.getProperty("position");
         if ( posProp == null )
            posProp = new PositionProperty(0,0);
         int x = posProp.getX(), y = posProp.getY();
         x -= min_x; y -= min_y;
         x += pt.x; y += pt.y;
         // A new PositionProperty is added in place of editing the old one.
         cog.addProperty(new PositionProperty(x,y));
      }

   }

} //class InsertPatternAction
