package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.model.CGObject;
import tallatec.model.HierarchyProperty;
import tallatec.model.NatureProperty;
import tallatec.model.SGGraphProperty;
import tallatec.model.StringProperty;
import tallatec.xml.CoGXMLReader;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Action that handles either file and URL locations for opening either XML or OWL files
 * It also performs some otherwise tedious check of file integrity (if a Vocabulary is loaded ...)
 */
public class OpenAction extends EditorAction {
	
  //-------- Constants ---------------------------------------------------------------
  
//icon-related constants
  protected final static ImageIcon openIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/open.gif"));

//------ name constants
 private final static String ACTION_COMMAND_KEY_OPEN_PROJECT  = "open-project-command";
 private final static String NAME_OPEN_PROJECT= "Open...";
 private final static String SHORT_DESCRIPTION_OPEN_PROJECT = "Open existing project";
 private final static String LONG_DESCRIPTION_OPEN_PROJECT = "Open existing project stored in COGXML or OWL file format.";
 private final static int MNEMONIC_KEY_OPEN_PROJECT   = KeyEvent.VK_O;
  
  
  //-------- Constructor ---------------------------------------------------------------
  
 // Creates an action for loading exisiting project files
 public OpenAction() {
   putValue(Action.NAME, NAME_OPEN_PROJECT);
   putValue(Action.SMALL_ICON, openIcon);
   putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_PROJECT);
   putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_PROJECT);
   putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_PROJECT));
   putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_PROJECT);
 } // constructor
 
 
 //-------- Getters and Setters---------------------------------------------------------------
 public void updateState() {
	 
	 // this action is always active. Unlike SaveAction, it can be performed without an EditorManager opened.
   setEnabled(true);
 } // updateState
 
 
 //-------- Main method ---------------------------------------------------------------
 
 /***
  * ouvrir un fichier xml ou un document OWL
  * open a XML file or an OWL document
  * TODO maybe this should be changed so that it also accept pure RDF
  */
 public void actionPerformed(ActionEvent e) {
 	  //save
   if (EditorManager.instance().getVocabulary() == null || EditorManager.instance().getGraphSet() != null) {
     // This block runs only when no vocabulary is loaded or a graph set is already open. With a
     // vocabulary and no graph set, nothing is closed, so a file without its own vocabulary can
     // still load against the current one (see the fallback after createVocabulary).
     if (EditorManager.instance().isDirty()) {
       // ask for saving dirty stuff before creating new trees
       switch (JOptionPane.showConfirmDialog(TallatecMain.getInstance(), "Current project is not saved.\n" +
                                             "Save it before loading a new one ?", "Save current project",
                                             JOptionPane.YES_NO_CANCEL_OPTION)) {
         // YES saves first and then falls through to closeAll below.
         case 0 : { SaveAction saveAction = new SaveAction(false);
                    saveAction.actionPerformed(null); }
				 break;
         // NO drops the unsaved changes; closeAll still runs.
         case 1 : break;
         // CANCEL and a closed dialog (-1) return before anything is closed, so the current
         // project stays intact.
         case 2 : 
         default : return;
     } // switch

   } // if
   // close everything in any case !
   EditorManager.instance().closeAll();
 } // if
  
 //surment le but est de selectionner un fichier pour le charger
 final OpenDialog dlg = new OpenDialog("select file or url",
                                       "hello i'm a comment",
                                       TallatecMain.getInstance());
 // Affichage
 TallatecMain.getInstance().centerDialog(dlg);
 dlg.show();
 // isOK is false after Cancel, after a closed dialog, or when the selection was invalid when the
 // dialog ended.
 if (dlg.isOK()==false) return; //action interrompue
 
 //chargement
 WaitingDialog waitDlg = new WaitingDialog("Open xml document", true) {
   // Runs under the waiting dialog. A thrown exception ends the load, and the result of show is
   // checked for an Exception below.
   protected Object doWork() throws Exception {
     final CoGXMLReader cogXmlReader = CoGXMLReader.instance();
     if (dlg.isCOGXml()) {
       // cas d'un fichier XML
       File file = dlg.getSelectedFile();
       // For a URL source getSelectedFile returns null, so the vocabulary and graphs are
       // registered with a null file.
       if (dlg.isFile()) cogXmlReader.load(file);
       else cogXmlReader.load(dlg.getURL());
       CGObject voc = cogXmlReader.createVocabulary();
       // If the file has no vocabulary, the one already held by EditorManager is reused. The load
       // fails only when there is none.
       if (voc != null) EditorManager.instance().setVocabulary(voc, file);
       else if (EditorManager.instance().getVocabulary() == null) {
         // on doit avoir un vocabulaire charg...
         throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
       } // if
       
       
       CGObject graphSet = cogXmlReader.createGraphSet(EditorManager.instance().getVocabulary());
       HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty(
         "GRAPH_HIERARCHY");
        // il faut vrifier que les graphes imbriqus dpendent les uns des autres !
       // pb de l'update des relations simultanes !!
       cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);
       
       // mis  jour de la fentre graphique
       if (graphSet != null && hprop.getVertexCount() > 0) {
         // setGraphs is reached only when available() is true after run(). Otherwise the load
         // aborts with the nested-graph message.
         hprop.run();
         if (hprop.available() == false)
           throw new Exception("Set of graphs can't be loaded: verify nested graphs dependencies");
         EditorManager.instance().setGraphs(graphSet, file);
       } // if
     } // if
     else { // cas d'un fichier OWL
       URL file_url = dlg.getURL();
       if (dlg.isFile()) cogXmlReader.loadOWLOntology(dlg.getSelectedFile());
       else cogXmlReader.loadOWLOntology(dlg.getURL());
       CGObject voc = cogXmlReader.createVocabulary();
       // Unlike the COGXML branch, no file is recorded even when the source is local.
       if (voc != null) EditorManager.instance().setVocabulary(voc, null);
       else if (EditorManager.instance().getVocabulary() == null) {
         // on doit avoir un vocabulaire charg...
         throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
       } // if
       // The knowledge base is read only after the vocabulary is settled, because the graph set
       // below is built against it.
       if (dlg.isFile()) cogXmlReader.loadOWLKB(dlg.getSelectedFile());
       else cogXmlReader.loadOWLKB(dlg.getURL());
       CGObject graphSet = cogXmlReader.createGraphSet(EditorManager.instance().getVocabulary());
       HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty(
         "GRAPH_HIERARCHY");
       if (graphSet != null && hprop.getVertexCount() > 0) {
         java.util.Vector new_graphs = new java.util.Vector();
         for (java.util.Iterator i = hprop.getIterator(); i.hasNext(); ) {
           CGObject graph = (CGObject) i.next();
           String graph_name = (String) graph.getPropertyValue("ID");
           int num_graph = 1;
           SGGraphProperty prop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
           java.util.Vector components = prop.splitProperty(50);
           for (int j = 0; j < components.size(); j++) {
             SGGraphProperty graph_prop = (SGGraphProperty) components.elementAt(j);
             CGObject new_graph = new CGObject();
             new_graph.addProperty(new NatureProperty(7));
             new_graph.addProperty(new StringProperty("ID", graph_name + "_" + num_graph++,
                                                      "Identifier"));
             new_graph.addProperty(graph_prop);
             new_graphs.addElement(new_graph);
           } //for j
         } // for i

         // In this branch rules are created only for a non-empty graph set. The COGXML branch
         // always calls createRules.
         cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);

         // mise  jour de la fentre graphique
         EditorManager.instance().setGraphs(graphSet, null);
         return "done";
       }
     } // else
     // Any non-Exception result counts as success.
     return "done";
   }
 };

 
 // on lance le chargement
 Object o = waitDlg.show("mon message");
 // The exception object itself is the dialog message, so its toString text is what the user sees.
 if (o instanceof Exception) {
     
        ((Exception)o).printStackTrace();
        JOptionPane.showMessageDialog(TallatecMain.getInstance(), o, "unable to load file", JOptionPane.ERROR_MESSAGE);
 } // if
} // actionPerformed
}
