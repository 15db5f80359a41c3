package tallatec.appli;

import tallatec.action.editor.CopyAction;
import tallatec.action.editor.CutAction;
import tallatec.action.editor.PasteAction;
import tallatec.action.editor.SaveProjectAction;
import tallatec.dialog.LanguageSelectorPanel;
import tallatec.dialog.ModuleSelectorPanel;
import tallatec.edition.EditionManager;
import tallatec.editor.TallatecEditor;
import tallatec.io.TallatecReader;
import tallatec.io.TallatecWriter;
import tallatec.util.TallatecUtils;
import tallatec.view.TallatecView;
import tallatec.view.EditionTallatecView;
import tallatec.view.GraphEditionView;
import tallatec.view.ProjectTree;
import tallatec.view.TaskView;
import tallatec.view.TypeView;
import tallatec.view.ViewHandler;
import tallatec.view.ViewManager;

import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.MarkerProperty;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeListProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * This class represents the tallaTec application for a project.
 */
public class ProjectEnvironment {

    
    /** Describe the different states of the project */
    enum load_state {
        /** No file have been loaded. */
        NEW,
        /** No file or nothing just loaded. */
        EMPTY,
        /** Only the vocabulary have been loaded. */
        VOC_LOADED,
        /** The vocabulary and the set of graphs have been loaded.*/
        GRAPHSET_LOADED
    };
    
    /**
     * Starts as EMPTY, not NEW.
     */
    protected load_state state = load_state.EMPTY;

    

    /**
     * Flag that indicates if the graph set have been modified and changes are
     * not recorded.
     */
    protected boolean dirty = false;

    /** Flag that indicates that the project has be closed. */
    protected boolean closed = true;

  
    /** Current language */
    protected String current_language = null;
    
    /** 
     * Privileged language to use for graph builder with text mode.  
     * Initialize with the profile but can be changed in the application preferences.
     */
    protected String privileged_language = null;
    

    protected Individuals individuals;

    /** Vocabulary */
    protected Vocabulary voc = null;

    /** Set of graphs, set of rules. */
    protected CGObject graphSet;

    
    /** Individuals cs graph set. */
    protected CGObject individualGraphSet;
    
    /** Set of prototypic CS graphs. */
    protected CGObject protoGraphSet;

    /** Set of patterns. */
    protected CGObject patternGraphSet;

    
    
    /**
     * Manager of available actions, menus, popup menu.
     */
    protected ActionManager actionManager;

    /**
     * Manager of the various edition module.
     */
    protected EditionManager editionManager;

    /** Dialog box for module selection. */
    protected ModuleSelectorPanel moduleSelectorPanel;

    /** Dialog box for language selection. */
    protected LanguageSelectorPanel languageSelectorPanel;

    /**
     * Object that contains the methods for graph coherency control.
     */
    protected Controler controler;

    /** Manager of the different view. */
    protected ViewHandler viewHandler;

    /** Graph that serves as query during the execution. */
    protected CGObject qgraph = new CGObject();
    

    /** Filename of the current project */
    protected File currentFile = null;
    
    
    
    protected CopyAction copyAction;
    
    protected CutAction cutAction;
    
    protected PasteAction pasteAction;
    
    
    
    /**
     * Constructor
     * @param actionManager the action manager for the global application
     * @param viewManager the view manager for the global application
     */
    public ProjectEnvironment(ActionManager actionManager, ViewManager viewManager) {
        editionManager = new EditionManager(this);
        controler = new Controler(this);
        this.actionManager = actionManager;
        this.viewHandler = viewManager;
        
        // The edit actions are created once per project and handed out through the getters below.
        copyAction = new CopyAction(this);
        cutAction = new CutAction(this);
        pasteAction = new PasteAction(this);
        
    }

    
    
    public Component getMainComponent() {
        return viewHandler.getMainComponent();
    }
    
    /**
     * Returns the main frame of the project.
     *
     * @return the main frame of the application
     */
    public Frame getFrame() {
        return viewHandler.getFrame();
    }

    /**
     * Returns the vocabulary of the project.
     *
     * @return the vocabulary of the project
     */
    public Vocabulary getVocabulary() {
        return voc;
    }

    /**
     * Returns the set of graphs of the project (may be facts, constraints,
     * answers, neig-rules or disjunctions)
     *
     * @return the set of graphs to display
     */
    public CGObject getGraphSet() {
        return graphSet;
    }

    /**
     * Returns the set of patterns for the project
     *
     * @return the set of patterns
     */
    public CGObject getPatternSet() {
        return patternGraphSet;
    }

    /**
     * Returns the set of proto-typic graphs for the project
     *
     * @return the set of proto-typic graphs
     */
    public CGObject getProtoSet() {
        return protoGraphSet;
    }

    /**
     * Creates the language seletor panel
     * @return The lannguage seletor panel
     */
    protected JPanel createLanguageSelectorPanel() {
        // Built once and hidden; later calls return the same instance.
        if (languageSelectorPanel == null) {
            languageSelectorPanel = new LanguageSelectorPanel(this);
            languageSelectorPanel.setVisible(false);
        }
        return languageSelectorPanel;
    }
    
    /**
     * Creates the module selector board.
     *
     * @return a pointer to the board
     */
    protected JPanel createModuleSelectorPanel() {
        // Built once and hidden; later calls return the same instance. getModuleSelectorPanel
        // returns null until this has run.
        if (moduleSelectorPanel == null) {
            moduleSelectorPanel = new ModuleSelectorPanel(this);
            moduleSelectorPanel.setVisible(false);
        }
        return moduleSelectorPanel;
    }

    /**
     * Loads the project from a stream.
     *
     * @param in the input stream
     * @return The document that have been loaded.
     * @exception Exception if an error occurs during the loading.
     */
    public Document load(InputStream in) throws Exception {
        Document doc = TallatecReader.read(in);
        // The vocabulary is read before the graph sets because initGraphSets builds every set
        // against voc. The project is marked open only after every step has succeeded. If an
        // exception is thrown, closed keeps its previous value, but sets assigned before the
        // failure stay replaced.
        initVocabulary(doc);
        initGraphSets(doc);
        individuals = new Individuals(this);
        closed = false;
        return doc;
    }

    /**
     * Loads the project from an URL. The loading of the vocabulary must
     * previously be done.
     *
     * @param url the URL where the project is read
     * @return The document that have been loaded.
     * @exception Exception if an error occurs during the loading.
     */
    public Document load(URL url) throws Exception {
        Document doc = TallatecReader.read(url);
        initVocabulary(doc);
        initGraphSets(doc);
        individuals = new Individuals(this);
        closed = false;
        return doc;
    }

    /**
     * Loads the project from a file. The loading of the vocabulary must
     * previously be done.
     *
     * @param file the file from which the project is read
     * @return The document that have been loaded.
     * @exception Exception if an error occurs during the loading.
     */
    public Document load(File file) throws Exception {
        Document doc = TallatecReader.read(file);
        initVocabulary(doc);
        initGraphSets(doc);
        individuals = new Individuals(this);
        closed = false;
        return doc;
    }

    /**
     * Loads the vocabulary of the project from a XML document, if the document
     * defines one.
     *
     * @param doc the document to read
     * @exception Exception if an error occurs during the loading, or if the
     * document defines no vocabulary and no vocabulary is yet loaded.
     */
    public void initVocabulary(Document doc) throws Exception {
        Element support_elem = doc.getRootElement().element("support");
        // A document without a "support" element is accepted only if a vocabulary is already
        // loaded; the existing one is then reused. After closeProject sets voc to null, the next
        // document must carry its own support element.
        if ((support_elem == null) && (voc == null))
            throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
        if (support_elem != null) {
            voc = TallatecReader.buildVocabulary(support_elem, null, true, getLanguage());
            // In this class, state is only ever moved to VOC_LOADED.
            state = load_state.VOC_LOADED;
        }
    }

    /**
     * Loads the set of graphs and rules, and (if present) the sets of
     * prototypic, pattern and individual graphs from a document.
     *
     * @param doc the document to read
     * @exception Exception if an error occurs during the loading.
     */
    public void initGraphSets(Document doc) throws Exception {

        // A vocabulary must be defined in the document or already loaded.
        Element support_elem = doc.getRootElement().element("support");

        if ((support_elem == null) && (voc == null))
            throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");

        
        // Set of facts (set of graphs)
        CGObject set = TallatecReader.buildGraphSet(doc, voc, getLanguage(), "fact");
        // Assigned before the hierarchy check because getGraphHierarchy reads through getGraphSet.
        // A failed check still leaves this new set in place.
        graphSet = set;

        // Rules are stored as set of rules
        TallatecReader.buildRules(doc, voc, set);

        
        // A hierarchy that is not available after run() makes the whole load fail, with a message
        // about nested graph dependencies.
        HierarchyProperty h = getGraphHierarchy();
        h.run();
        if (!h.available()) {
            throw new Exception("Set of graphs can't be loaded: verify nested graphs dependencies");
        }

        
        // Load (if a specific element exists) the set of prototypic CS graphs.
        // The registries of prototypics and patterns only hold the ones of this document.
        Prototypics.prototypicsByConcept.clear();
        Prototypics.prototypicsByRelation.clear();
        PatternManager.patterns.clear();
        CGObject prset = TallatecReader.createProtoSet(doc.getRootElement(), voc);
        // Prototypic, pattern and individual sets are replaced only when the document defines
        // them. Otherwise the sets from an earlier load are kept.
        if (prset != null) {
            protoGraphSet = prset;
            h = getProtoGraphHierarchy();
            h.run();
            if (!h.available()) {
                throw new Exception("Set of prototypic graphs can't be loaded: verify nested graphs dependencies");
            }
        }

        
        // Load (if a specific element exists) the set of pattern's.
        CGObject cset = TallatecReader.createPatternGraphSet(doc.getRootElement(), voc);
        if (cset != null) {
            patternGraphSet = cset;
            h = getPatternGraphHierarchy();
            h.run();
            if (!h.available()) {
                throw new Exception("Set of pattern graphs can't be loaded: verify nested graphs dependencies");
            }
        }

        
        // Load CS graph set for individuals
        CGObject iset = TallatecReader.buildGraphSet(doc, voc, getLanguage(), "individual");
        if (iset != null) {
            individualGraphSet = iset;
            h = getIndividualGraphHierarchy();
            h.run();
            if (!h.available()) {
                throw new Exception("Set of individual graphs can't be loaded: verify nested graphs dependencies");
            }
        }

    }
    
    
    /**
     * Returns the current language of the project
     * @return A String for the current language
     */
    public String getLanguage() {
        
        // The language is read lazily from the profile and cached once it is found. While the
        // profile yields nothing, "en" is returned but not cached, so the profile is queried again
        // on every call.
        if (current_language == null) {
            LanguageProperty langProp = (LanguageProperty) ProfileHandler.instance().getProperty("general", "language");
            if (langProp != null)
                current_language = langProp.getCurrentLanguage();
        }
        
        return ((current_language == null) ? "en" : current_language); 
    }


    /**
     * Returns the previleged language of the project, generally the one in which the 
     * application is distributed by default. If no language is defined, return English ("en").
     * @return A String for the prefered language
     */
    public String getPrivilegedLanguage() {
        
        // Cached on first call. "en" is stored only when the profile has no application_info
        // property.
        if (privileged_language == null) {
            AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler.instance().getProperty("general", "application_info");
            if (appliInfoProp != null)
                privileged_language = appliInfoProp.getDefaultLanguage();
            else
                privileged_language = "en";
        }
        
        return (privileged_language);
    }    
    
    
    /**
     * Sets the current language of the project.
     * @param lang The name of the new language
     */
    public void setLanguage(String lang) {
        
        current_language = lang;
        
    }


    /**
     * Shows the labels of the types in the language chosen in the language selector.
     */
    public void updateLanguageDisplay() {
        String lang = languageSelectorPanel.getCurrentLanguage();
        if (lang == null) return;
        setLabels(lang);
        refreshGraphs();
        updateTypeViews();
    }

 
    
    
    /**
     * Sets the labels of the types for a specific language.
     * @param lang The two-char name
     */
    public void setLabels(String lang) {
        
        if (voc == null) return;
        
        // All three hierarchies must be present in the vocabulary. Each one is dereferenced
        // without a check.
        HierarchyProperty[] htypes = {
            (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY"),
            (HierarchyProperty) voc.getProperty("RELATION_TYPE_HIERARCHY"),
            (HierarchyProperty) voc.getProperty("NESTING_TYPE_HIERARCHY")
        };
        
        
        for (int i=0; i< htypes.length; i++) {
            
            HierarchyProperty hp = htypes[i];
           
            hp.translateLabels(lang);
            
        }
        
        // Undefined-type hierarchies are translated only when a graph set is loaded. All three
        // must then exist on it.
        if (graphSet != null) {
            
            HierarchyProperty[] utypes = {
                (HierarchyProperty) graphSet.getProperty("UNDEF_CT_HIERARCHY"),
                (HierarchyProperty) graphSet.getProperty("UNDEF_RT_HIERARCHY"),
                (HierarchyProperty) graphSet.getProperty("UNDEF_NT_HIERARCHY")
            };
            
            
            for (int i=0; i< utypes.length; i++) {
                
                HierarchyProperty hp = utypes[i];
               
                hp.translateLabelsForUndefined(lang);
                
            }
        }        
        
        // The vocabulary mode is switched before the new language is recorded as current.
        voc.setMode(1);
        
        setLanguage(lang);
        
    }

    
    /**
     * Returns the set of user defined individuals for the actual vocabulary of the
     * project.
     *
     * @return the list of user defined individuals
     */
    public Individuals getIndividuals() {
        return individuals;
    }

    /**
     * Returns the type hierarchy corresponding to a controid.
     *
     * @param type the controid corresponding to a type hierarchy
     * @return the type hierarchy corresponding to the controid
     */
    public HierarchyProperty getHierarchy(int type) {
        // Codes 2, 4 and 6 select the concept, relation and nesting type hierarchies. Any other
        // code yields null.
        switch (type) {
            case 2:
                return getConceptTypeHierarchy();
            case 4:
                return getRelationTypeHierarchy();
            case 6:
                return getNestingTypeHierarchy();
            default:
                return null;
        }
    }

    /**
     * Returns the hierarchy of concept type of the current support.
     *
     * @return the hierarchy of concept type of the support
     */
    public HierarchyProperty getConceptTypeHierarchy() {
        return (HierarchyProperty) getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
    }

    /**
     * Returns the hierarchy of undefined concept type for the project. Each time a graph
     * or rule is loaded, a specific hierarchy is built with the concept types
     * that are not defined in the support, and that appear in the graphs of the
     * set.
     *
     * @return the hierarchy of undefined concept types
     */
    public HierarchyProperty getUndefConceptTypeHierarchy() {
        // Requires a loaded graph set. The undefined-type hierarchies are stored on the graph set,
        // not on the vocabulary.
        return (HierarchyProperty) getGraphSet().getProperty("UNDEF_CT_HIERARCHY");
    }

    /**
     * Returns the hierarchy of relation type of the current support.
     *
     * @return the hierarchy of relation type of the support
     */
    public HierarchyProperty getRelationTypeHierarchy() {
        return (HierarchyProperty) getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
    }

    /**
     * Returns the hierarchy of undefined relation type of the project. Each time a
     * graph (or rule) is loaded, a specific hierarchy is built with the
     * relation types that are not defined in the support, and that appear in
     * the graphs of the set (or in the rules).
     *
     * @return the hierarchy of undefined relation type
     */
    public HierarchyProperty getUndefRelationTypeHierarchy() {
        return (HierarchyProperty) getGraphSet().getProperty("UNDEF_RT_HIERARCHY");
    }

    /**
     * Returns the hierarchy of nesting type of the current support.
     *
     * @return the hierarchy of nesting type of the current support
     */
    public HierarchyProperty getNestingTypeHierarchy() {
        return (HierarchyProperty) getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
    }

    /**
     * Returns the hierarchy of undefined nesting type of the project. Each time
     * a graph (or rule) is loaded, a specific hierarchy is built with the
     * nesting types that are not defined in the support, and that appear in the
     * graphs of the set (or in the rules).
     *
     * @return the hierarchy of undefined nesting type
     */
    public HierarchyProperty getUndefNestingTypeHierarchy() {
        return (HierarchyProperty) getGraphSet().getProperty("UNDEF_NT_HIERARCHY");
    }

    /**
     * Returns the hierarchy of rules of the project.
     *
     * @return the hierarchy of rules
     */
    public HierarchyProperty getRuleHierarchy() {
        return (HierarchyProperty) getGraphSet().getProperty("RULE_HIERARCHY");
    }

    /**
     * Returns the set of modules of the project.
     *
     * @return the set of modules
     */
    public ModuleProperty getModules() {
        // Requires a loaded vocabulary; voc is used directly.
        return (ModuleProperty) voc.getProperty("MODULES");
    }

    /**
     * Returns the set of markers of the project.
     *
     * @return the set of markers
     */
    public MarkerProperty getMarkers() {
        return (MarkerProperty) voc.getProperty("MARKERS");
    }

    /**
     * Returns the set of local markers of the project.
     *
     * @return the set of local markers
     */
    public MarkerProperty getLocaleMarkers() {
        // May return null when the graph set holds no local markers. refreshGraphs checks for this
        // case.
        return (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
    }

    /**
     * Returns the hierarchy of standard graphs (facts or rules) of a project.
     *
     * @return the hierarchy of standard graphs
     */
    public HierarchyProperty getGraphHierarchy() {
        return (HierarchyProperty) getGraphSet().getProperty("GRAPH_HIERARCHY");
    }

    public HierarchyProperty getPatternGraphHierarchy() {
        return (HierarchyProperty) patternGraphSet.getProperty("GRAPH_HIERARCHY");
    }

    public HierarchyProperty getProtoGraphHierarchy() {
        return (HierarchyProperty) protoGraphSet.getProperty("GRAPH_HIERARCHY");
    }

    
    public HierarchyProperty getIndividualGraphHierarchy() {
        return (HierarchyProperty) individualGraphSet.getProperty("GRAPH_HIERARCHY");
    }
    
    /**
     * Shows the new label of a graph in its editor.
     *
     * @param graph the renamed graph
     */
    public void graphLabelUpdated(CGObject graph) {
        String label = (String) graph.getPropertyValue("LABEL");
        TallatecEditor editor = getEditor(graph);
        if (editor != null)
            editor.setName(label);
        EditionTallatecView view = viewHandler.getEditionView(graph.getId());
        if (view != null)
            view.getViewProperties().setTitle(label);
    }

    /**
     * Selects the edition frame of a graph.
     *
     * @param graph the graph whose editor is selected
     * @return true if the panel has been selected
     */
    public boolean selectGraphEditor(CGObject graph) {
        // True only when the edition manager already holds an editor for this graph id.
        if (editionManager.selectEditor(graph.getId()) != null) {
        	return true;
        }
        return false;
    }

    /**
     * Selects the edition frame of a graph.
     *
     * @param graph_id the identifier of the graph whose editor is selected
     * @return true if the panel has been selected
     */
    public boolean selectGraphEditor(String graph_id) {
        if (editionManager.selectEditor(graph_id) != null)
            return true;
        return false;
    }

    /**
     * Returns the concept type editor.
     *
     * @return the concept type panel for the hierarchy of concept type of the
     * vocabulary.
     */
    public TallatecEditor getConceptTypeEditor() {
        return editionManager.getEditor(2);
    }

    /**
     * Returns the relation type editor.
     *
     * @return the relation type panel for the hierarchy of relation type of the
     * vocabulary.
     */
    public TallatecEditor getRelationTypeEditor() {
        return editionManager.getEditor(4);
    }

    /**
     * Returns the nesting type editor.
     *
     * @return the nesting type panel for the hierarchy of nesting type of the
     * vocabulary.
     */
    public TallatecEditor getNestingTypeEditor() {
        return editionManager.getEditor(6);
    }

    /**
     * Returns the edition frame for a graph of the main graph set.
     *
     * @param graph the graph for which the editor must be created
     * @param m_edition not used
     * @return the editing frame corresponding to the graph
     */
    public TallatecEditor editGraph(CGObject graph, boolean m_edition) {
        // Always opens the graph in the main graph set; m_edition has no effect.
        return editionManager.editGraph(graphSet, graph);
    }


    /**
     * Returns the edition frame for the part of a graph of the main graph set around a selection.
     *
     * @param graph the graph to reduce
     * @param m_edition true if the neighbours of the selected concepts are shown too
     * @param selection The list of concepts to initialize the editor
     * @return the editing frame corresponding to the reduced graph
     */
    public TallatecEditor editReducedGraph(CGObject graph, boolean m_edition, Hashtable selection) {
        return editionManager.editReducedGraph(graphSet, graph, m_edition, selection);
    }


    /**
     * Closes the editor for the graph
     * @param graph
     */
    public void closeEditor(CGObject graph) {
    	// A graph whose editor is not open has no edition view.
    	EditionTallatecView view = viewHandler.getEditionView(graph.getId());
        if (view != null) {
            view.close();
            // close() runs no windowClosing listener: the edition of the deleted graph is dropped
            // here, without saving it.
            for (Iterator<CGObject> it = editionManager.getEditedObjectIterator(); it.hasNext(); )
                if (it.next() == graph)
                    it.remove();
        }
    }


    /**
     * Returns the edition frame for a graph, or null if it does not exist.
     *
     * @param graph the graph whose editor is returned
     * @return the editing frame corresponding to the graph
     */
    public TallatecEditor getEditor(CGObject graph) {
        return editionManager.getEditor(graph.getId());
    }


    /**
     * @return the current editor that is displayed
     */
    public TallatecEditor getCurrentEditor() {
    	return viewHandler.getFocusedEditor();
    }


    /**
     * Return the object that is edited in current editor frame or Tab. null is
     * returned if there is no graph editor, or the editing panel is not based
     * on a graph (type or mold editor).
     *
     * @return the graph or mold that is edited
     */
    public CGObject getCurrentEditedObject() {

        // Any exception raised while inspecting the focused view is turned into a null result.
        try {
            TallatecView edView = viewHandler.getFocusedEditorView();
            if (edView instanceof GraphEditionView) {
                return editionManager.getEditedObject(((GraphEditionView) edView).getId());
            }
            else if (edView instanceof TaskView)
                return ((TaskView) edView).getEditedObject();

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a pointer to the module selector board.
     *
     * @return a pointer to the board
     */
    public ModuleSelectorPanel getModuleSelectorPanel() {
        return moduleSelectorPanel;
    }


    /**
     * Returns the state of the module selector: <ul> <li>0 means the selection
     * is ok and the level of the mode is displayed.</li> <li>1 means a warning
     * is indicated: a specialization relation going from a module to an other
     * is encountered.</li> <li>2 means an error is indicated: a specialization
     * relation between different modules (in the three hierarchies: concept
     * type, relation type and nesting type). This error affects the
     * actualisation of new concept, relation and nesting types because the
     * immediate supertype can't be found.</li> </ul>
     * -1 is returned if there is no module selector.
     *
     * @return the state of the module level.
     */
    public int getModuleSelectorState() {
        // Until createModuleSelectorPanel has run, the panel is null and -1 is returned.
        if (moduleSelectorPanel == null)
            return -1;
        return moduleSelectorPanel.getState();
    }

    /**
     * Indexes a renamed type under its new label in its hierarchy.
     *
     * @param oldLabel the former label of the type before modification
     * @param cog the concept type, relation or nesting type which have been
     * modified.
     */
    public void updateInVocabulary(String oldLabel, CGObject cog) {
        getHierarchy(cog.getNature()).labelChanged(oldLabel, cog);
    }

    /**
     * Shows the new label of a type in the graphs and in its type view.
     *
     * @param cog type whose label have change
     */
    public void updateDisplayedTextForType(CGObject cog) {
        refreshGraphs();
        updateHierarchyTree(cog.getNature());
    }

    /**
     * Updates the displayed text of a concept or relation after a change of
     * its type or referent.
     */
    public void updateDisplayedText(CGObject cog) {
        TallatecUtils.updateDisplayedText(cog);
    }

    /**
     * Shows the type trees again for the module chosen in the module selector. Only the trees
     * already shown: the type views of an opened project are built after its control pass.
     */
    public void updateModuleDisplay() {
        for (int type = 2; type <= 6; type += 2) {
            TypeView view = (TypeView) viewHandler.getTypeView(type);
            if (view.getTree() != null)
                view.getTree().update();
        }
    }

    /**
     * Returns the graph set of individuals.
     *
     * @return the graph set of individuals
     */
    public CGObject getIndividualGraphSet() {
        return individualGraphSet;
    }

    /**
     * Indicates if an object is defined within a module.
     *
     * @param cog a definition object to be analyzed
     * @return true if the definition is in the current module
     */
    public boolean isInCurrentModule(CGObject cog) {

        // Returns true only when a selector exists, its state is 0, a module other than "no
        // module" is selected and found, and the object's id is in the type list for its nature.
        if (moduleSelectorPanel == null)
            return false;

        else if (moduleSelectorPanel.getState() != 0)
            return false;

        String module_label = moduleSelectorPanel.getCurrentModuleLabel();
        if ((module_label == null) || "no module".equals(module_label))
            return false;

        ModuleProperty moduleProp = (ModuleProperty) voc.getProperty("MODULES");
        CGObject module = moduleProp.searchByLabel(module_label);
        if (module == null)
            return false;

        TypeListProperty tprop;
        // Natures 2, 4 and 6 select the concept, relation and nesting type lists. These are the
        // same codes getHierarchy uses for the three hierarchies.
        switch (cog.getNature()) {
            case 2:
                tprop = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
                return tprop.contains(cog.getId());
            case 4:
                tprop = (TypeListProperty) module.getProperty("RELATION_TYPE");
                return tprop.contains(cog.getId());
            case 6:
                tprop = (TypeListProperty) module.getProperty("NESTING_TYPE");
                return tprop.contains(cog.getId());
            default:
                return false;
        }

    }

    /**
     * Returns the menu that must be attached to a type in function of its
     * status and the hierarchy in which it is displayed.
     *
     * @param cog an object that is selected in the editor
     * @return the visual object that contains the menu items
     */
    public JPopupMenu createPopupMenu(TallatecEditor editor, CGObject cog,CGObject ng, CGObjectConnection cnx, Point pt) {
        // No menu is built for an editor that has no factories.
        if (editor.getFactoryCount()>0) {
            return actionManager.createPopupMenu(this, editor, cog, ng, cnx, pt);
        } else {
            return null;
        }
    }

    /**
     * Creates the toolbar of a panel (graph editor or task editor)
     * @param editor
     * @return the toolbar
     */
    public JToolBar createToolBar(TallatecEditor editor) {
        return actionManager.createCGraphEditionToolBar(this, editor);
    }
    
    
    /**
     * Selects a type in its type view and brings the view to front.
     *
     * @param type the nature of the hierarchy of the type
     * @param id the identifier of the type
     */
    public void showTypeOnTree(int type, String id) {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(id);
        showTypesOnTree(type, ids);
    }

    /**
     * Selects types in their type view and brings the view to front.
     *
     * @param type the nature of the hierarchy of the type
     * @param ids the list of identifier of the types
     */
    public void showTypesOnTree(int type, ArrayList<String> ids) {
        TypeView view = (TypeView) viewHandler.getTypeView(type);
        JTree tree = view.getTree();
        tree.clearSelection();
        for (String id : ids) {
            TreePath[] paths = getHierarchy(type).getPaths(tree, id);
            tree.addSelectionPaths(paths);
            if (paths.length > 0)
                tree.scrollPathToVisible(paths[0]);
        }
        view.restoreFocus();
    }

    /**
     * Scrolls the hierarchy editor of the type to the vertex that corresponds
     * to the type of identifier id.
     *
     * @param type the nature of the hierarchy of the type
     * @param id the identifier of the type
     */
    public void showTypeOnGraph(int type, String id) {

        // The type must be 2, 4 or 6; any other code makes getHierarchy return null. The editor is
        // opened or selected before the vertex is shown. An unknown id leaves the editor open with
        // nothing selected.
        HierarchyProperty hProp = getHierarchy(type);
        TallatecEditor editor = editionManager.editHierarchy(hProp, type);
        CGObject vertex_type = hProp.getVertice(id);
        if (vertex_type != null) {
            editor.select(vertex_type);
            editor.scrollObjectToVisible(vertex_type);
        }

    }

    /**
     * Switches to the hierarchy editor of a type and returns the frame that
     * edits the hierarchy
     *
     * @param type the controid that corresponds to a type hierarchy
     * @return the editing frame that is opened to visualize the hierarchy of
     * the type.
     */
    public TallatecEditor editHierarchy(int type) {

        HierarchyProperty hp;
        switch (type) {
            case 2:
                hp = getConceptTypeHierarchy();
                break;
            case 4:
                hp = getRelationTypeHierarchy();
                break;
            case 6:
                hp = getNestingTypeHierarchy();
                break;
            default:
                return null;
        }

        return editionManager.editHierarchy(hp, type);
    }

    /**
     * Switches to the graph editor of a graph.
     *
     * @param graphSet the set the graph belongs to
     * @param graph the graph to edit
     * @return the editing frame that opens or selects the graph editor
     */
    public TallatecEditor editGraph(CGObject graphSet, CGObject graph) {
        return editionManager.editGraph(graphSet, graph);
    }

    /**
     * Opens the graph editor ro a graph of the current set.
     *
     * @param graph_id the identifier of the graph to edit
     * @return the editor panel of the graph
     */
    public TallatecEditor editGraph(String graph_id) {

        // Ids are searched in the order main set, patterns, prototypes, individuals, and the first
        // match wins. A later set that is not loaded is skipped.
        CGObject g = getGraphHierarchy().searchById(graph_id);
        if (g != null)
            return editionManager.editGraph(graphSet, g);

        g = (patternGraphSet == null) ? null : getPatternGraphHierarchy().searchById(graph_id);
        if (g != null)
            return editionManager.editGraph(patternGraphSet, g);

        g = (protoGraphSet == null) ? null : getProtoGraphHierarchy().searchById(graph_id);
        if (g != null)
            return editionManager.editGraph(protoGraphSet, g);

        g = (individualGraphSet == null) ? null : getIndividualGraphHierarchy().searchById(graph_id);
        if (g != null)
            return editionManager.editGraph(individualGraphSet, g);

        return null;
    }

    /**
     * Closes the project: if it is not saved, the user is asked to save it,
     * then all the views are closed.
     */
    public void closeProject() {
        if (!closed) {
            if (isDirty()) {
                // Closing the dialog or choosing Cancel returns without closing anything. Yes
                // saves and then closes, and No closes without saving.
                switch (JOptionPane.showConfirmDialog(
                        getFrame(),
                        "Current project is not saved."+
                        "\nSave it before exiting ?",
                        "Save current project",
                        JOptionPane.YES_NO_CANCEL_OPTION)) {
                    case JOptionPane.YES_OPTION:
                    	SaveProjectAction saveAction = new SaveProjectAction(this, false);
                    	saveAction.actionPerformed(null);
                        break;
                    case JOptionPane.NO_OPTION:
                        break;
                    default:
                        return;
                }
            }
            // Clearing voc means the next load must supply a vocabulary of its own.
            viewHandler.closeAll();
            closed = true;
            voc = null;
            // the next project starts unmodified and with no file
            dirty = false;
            currentFile = null;
            updateActions();
        }
    }

    /**
     * Indicates if the project is closed.
     *
     * @return true if their are no opened vocabulary
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Sets that an action has modified the graph set.
     */
    public void dirtyGraphSet() {
        dirty = true;
    }

    /**
     * Shows the graphs and rules of the project again in the project view.
     */
    public void updateGraphTree() {
        viewHandler.getProjectView().updateView(this);
    }

    /**
     * Updates the hierarchy tree.
     *
     * @param type the type hierarchy that must be refresh
     */
    public void updateHierarchyTree(int type) {
    	
    	// Codes other than 2, 4 and 6 are ignored.
    	switch (type)
    	
    	{
    	
	    	case 2:
	    		viewHandler.getConceptTypeView().updateView(this);
	    		break;
	    		
	    	case 4:
	    		viewHandler.getRelationTypeView().updateView(this);
	    		break;
	    		
	    	case 6:
	    		viewHandler.getNestingTypeView().updateView(this);
	    		break;
    	}
    }

   

    /**
     * Return the EditionManager instance for the running project
     * @return the tallatecEditorManager
     */
    public EditionManager getEditionManager() {
        return editionManager;
    }

    /**
     * Indicates if the graph set have been modified and these modification are
     * not recorded.
     *
     * @return true if the graph set is dirty
     */
    public boolean isDirty() {
        return dirty;
    }


    /**
     * Controls the project.
     *
     * @param control_voc true if the vocabulary must be control
     * @return the result of the control
     */
    public boolean control(boolean control_voc) {
        return controler.control(control_voc);
    }

    /**
     * Controls a graph against the vocabulary definitions contained in hprop.
     *
     * @param graph the graph to control
     * @param hprop the vocabulary hierarchy used as standard definitions.
     * @return true if the graph contains no bad type or definition
     */
    public boolean control(CGObject graph, HierarchyProperty hprop) {
        return controler.controlGraph(graph, hprop);
    }

    /**
     * Controls a single graph against the vocabulary.
     *
     * @param graph the graph to control
     * @return true if the graph contains no bad type or definition
     */
    public boolean control(CGObject graph) {
        return controler.controlGraph(graph);
    }

    /**
     * This method clear the contents of the error panel.
     */
    public void clearMessages() {
        viewHandler.getErrorView().clearMessages();
    }

    /**
     * Adds one or more errors about objects of a graph in the error panel.
     *
     * @param graph the graph where the errors have been found
     * @param concerned_objs the objects which must be displaced or corrected
     * if the error is concerned
     * @param message_type the message type: warning or error
     * @param message the message for the graph
     * @param actions a list of recommended actions
     */
    public void addMessage(CGObject graph,Vector concerned_objs, int message_type, String message, Vector actions) {
        viewHandler.getErrorView().addMessage(graph,concerned_objs, message_type, message, actions);
    }

    /**
     * Adds a warning or error message about a concept, relation or nesting type
     * in the message view.
     *
     * @param graph the graph (fact or rule) which caused the message
     * @param concerned_objs the objects in this graph which are concerned by
     * the message
     * @param property the property which defines the type
     * @param actions a list of action associated to the fixing of the problem
     */
    public void addMessage(CGObject graph,Vector concerned_objs, CGObjectProperty property, Vector actions) {
        viewHandler.getErrorView().addMessage(graph, concerned_objs, property, actions);
    }

    /**
     * Adds a warning or error message about a concept, relation or nesting type
     * in the message view.
     *
     * @param num_hier number of the hierarchy that was modified
     * @param concerned_objs the objects in this graph which are concerned by
     * the message
     * @param property the property which defines the type
     * @param actions a list of action associated to the fixing of the problem
     */
    public void addMessage(int num_hier, Vector concerned_objs, CGObjectProperty property, Vector actions) {
        viewHandler.getErrorView().addMessage(num_hier, concerned_objs, property, actions);
    }

    /**
     * Adds a warning or error message about a concept, relation or nesting type
     * in the message view.
     *
     * @param num_hier number of the hierarchy that was modified
     * @param concerned_objs the objects in this graph which are concerned by
     * the message
     * @param message_type the message type: warning or error
     * @param message the message for the graph
     * @param actions a list of action associated to the fixing of the problem
     */
    public void addMessage(int num_hier, Vector concerned_objs, int message_type, String message, Vector actions) {
        viewHandler.getErrorView().addMessage(num_hier, concerned_objs, message_type, message, actions);
    }

    /**
     * Adds a message into the error view.
     *
     * @param message_type the message type: warning or error
     * @param message the message
     * @param actions a list of action associated to the message
     */
    public void addMessage(int message_type, String message, Vector actions) {
    	viewHandler.getErrorView().addMessage(message_type, message, actions);
    }

    /**
     * Gives the focus back to the error view.
     */
    public void showErrors() {
    	viewHandler.getErrorView().restoreFocus();
    }

    /**
     * Returns the number of messages (errors and warnings) in the messages
     * panel.
     *
     * @return the number of messages in the message panel
     */
    public int getMessageCount() {
        return viewHandler.getErrorView().getMessageCount();
    }

    
    public JMenuItem[] createActions(CGObject cog, ProjectTree tree, TreePath selPath) {
    	return actionManager.createActions(this, cog, tree, selPath);
    }

    

    /**
     * Define the file to consider as current file.
     * @param file the current file
     */
    public void setCurrentFile(File file) {
        currentFile = file;
    }


    /**
     * Accesses the current file.
     * @return the current file
     */
    public File getCurrentFile() {
        return currentFile;
    }

    
    /**
     * Records the changes of the editors. Throws exception if an error is detected.
     *
     * @throws Exception if an error occurs during the record
     */
    public void saveEditions() throws Exception {
        getEditionManager().saveEditions();
    }
    
    

    public void save(File file) throws Exception {
        // Records the graph editors
        saveEditions();
        cleanUndefTypes();
        TallatecWriter.write(file, getVocabulary(), getGraphSet(), getIndividualGraphSet(), getProtoSet(), getPatternSet(), getLanguage());

        currentFile = file;
        dirty = false;
    }

 
    /**
     * Erase the undefined type hierarchy that are not used in the rule base
     * of the project.
     */
    public void cleanUndefTypes () {


        // Maps a type id to the undefined type that is still referenced.
        HashMap<String,CGObject> usedTypes = new HashMap();

        HierarchyProperty undef_ctprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_CT_HIERARCHY");
        HierarchyProperty undef_rtprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_RT_HIERARCHY");


        // Collect all types that appears in the set of graphs


        HierarchyProperty ghprop = getGraphHierarchy();
        HierarchyProperty rulehprop = getRuleHierarchy();

        Iterator iterators[] = {ghprop.getIterator(),rulehprop.getIterator()};
        for (int j=0; j < iterators.length; j++) {

            Iterator g = iterators[j];
            while (g.hasNext()) {

                CGObject graph = (CGObject) g.next();

                SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                // the types of the concepts and of the relations
                Vector nodes = new Vector(gprop.getConcepts().values());
                nodes.addAll(gprop.getRelations().values());
                Iterator i = nodes.iterator();
                while (i.hasNext()) {
                    CGObject cgo = (CGObject) i.next();
                    TypeProperty tprop = (TypeProperty) cgo.getProperty ("type");
                    ArrayList<CGObject> ctypes = tprop.getTypes();
                    if (ctypes != null) {
                        for (CGObject type : ctypes) {
                            CGObject localType = undef_ctprop.searchById(type.getId());
                            if (localType != null)
                                usedTypes.put(localType.getId(),localType);

                            localType = undef_rtprop.searchById(type.getId());
                            if (localType != null)
                                usedTypes.put(localType.getId(),localType);
                        }
                    }
                }
            }

        }

        Iterator i = undef_ctprop.getIterator();
        // Vertices are collected first and deleted afterwards, so the hierarchy is not modified
        // while its iterator is running.
        Vector<CGObject> to_remove = new Vector();
        while (i.hasNext()) {
            CGObject cog = (CGObject) i.next();
            if (usedTypes.get(cog.getId()) == null)
                to_remove.add(cog);
        }

        for (CGObject cog : to_remove)
            undef_ctprop.deleteVertex(cog);


        i = undef_rtprop.getIterator();
        to_remove.clear();
        while (i.hasNext()) {
            CGObject cog = (CGObject) i.next();
            if (usedTypes.get(cog.getId()) == null)
                to_remove.add(cog);
        }

        for (CGObject cog : to_remove)
            undef_rtprop.deleteVertex(cog);



    }

    /**
     * Asks the graph editors to refresh the types of the nodes. This method is
     * called when the labels types of the hierarchies are changed.
     */
    public void refreshGraphs() {

    	// For list of the graphs and for each editor s.t. editor.refresh(list)
    	// is just called
    	
        if (getGraphSet() == null)
            return;

        Vector to_refresh = new Vector();

        // Get the hierarchy and local hierarchy
        HierarchyProperty ctprop = getConceptTypeHierarchy();
        HierarchyProperty rtprop = getRelationTypeHierarchy();

        HierarchyProperty undef_ctprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_CT_HIERARCHY");
        HierarchyProperty undef_rtprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_RT_HIERARCHY");

        HierarchyProperty ghprop = getGraphHierarchy();
        HierarchyProperty rulehprop = getRuleHierarchy();

        MarkerProperty markers = getMarkers();
        MarkerProperty local_markers = getLocaleMarkers();

        // Maps an undefined type id to the vocabulary type that replaced it during the current
        // pass.
        HashMap<String, CGObject> type_to_change = new HashMap();

        Iterator iterators[] = {ghprop.getIterator(),rulehprop.getIterator()};
        for(int j=0; j<iterators.length; j++) {

            Iterator g = iterators[j];
            while (g.hasNext()) {

                CGObject graph = (CGObject) g.next();
                
                SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                Iterator i = gprop.getConceptIterator();
                while (i.hasNext()) {

                    CGObject cgo = (CGObject) i.next();
                    TypeProperty tprop = (TypeProperty) cgo.getProperty ("type");

                    ArrayList<CGObject> ctypes = tprop.getTypes();
                    if (ctypes != null) {

                        for (CGObject type: ctypes) {

                            // Is a type already defined ?
                            CGObject legalType = type_to_change.get(type.getId());

                            // A cache hit means an earlier node in this pass already mapped this
                            // undefined id to a vocabulary type. That undefined type has since
                            // been deleted from the undefined hierarchy. Without this map, a
                            // second node with the same id would find it in neither hierarchy and
                            // add it back as a new root.
                            if (legalType != null)
                                tprop.changeType(type, legalType);

                            else
                                legalType = ctprop.searchById(type.getId());

                            // The type is unknown to the vocabulary by id. It is kept in the
                            // undefined hierarchy, adding it as a root the first time it is met,
                            // until a vocabulary type with the same label appears.
                            if (legalType == null) {

                                CGObject localType = undef_ctprop.searchById(type.getId());
                                if (localType == null) {
                                    undef_ctprop.addRoot(type);
                                    localType = type;
                                }


                                // An undefined type is matched to the vocabulary by label, not by
                                // id. For example, a node typed with undefined id u1 labelled
                                // "Person", where the vocabulary now defines "Person" as t5,
                                // switches to t5. The mapping u1 to t5 is recorded, and u1 is
                                // removed from the undefined hierarchy.
                                legalType = ctprop.searchByLabel((String) localType.getPropertyValue("LABEL"));
                                if (legalType != null) {
                                    type_to_change.put(localType.getId(), legalType);
                                    tprop.changeType(type, legalType);
                                    undef_ctprop.deleteVertex(localType);
                                    TranslationProperty t_legal = (TranslationProperty) legalType.getProperty("TRANSLATION");
                                    TranslationProperty t_local = (TranslationProperty) localType.getProperty("TRANSLATION");

                                    if ((t_legal != null) && (t_local != null)) {

                                        Iterator<String> langIterator = t_local.getLanguageIterator();
                                        while (langIterator.hasNext()) {
                                            String lang = (String) langIterator.next();
                                            // Translations are copied only for languages where the
                                            // vocabulary type has an empty label. Labels the
                                            // vocabulary already holds are never overwritten.
                                            if (t_legal.getLabel(lang).length() == 0) {
                                                t_legal.addTranslation(lang, t_local.getLabel(lang), t_local.getDescription(lang));
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        // Updates the referent (in case of one or more marker have changed)
                        ReferentProperty refprop = (ReferentProperty) cgo.getProperty ("referent");

                        // An individual referent is looked up first in the vocabulary markers,
                        // then in the local markers of the graph set, which may be absent. If it
                        // is found in neither, the referent becomes generic.
                        if (refprop.getValue().equals ("individual")) {

                            String id_marker = refprop.getMarkerId();
                            CGObject marker = markers.searchById (id_marker);

                            if (marker == null && local_markers != null)
                                marker = local_markers.searchById (id_marker);

                            if (marker != null)
                                refprop.markerLabelUpdated (
                                        (String) marker.getPropertyValue("LABEL"));

                            // If the marker was not found, the referent becomes generic
    						else
    							refprop.setGeneric();
                            
                        }

                        // Updates the displayed text
                        String ctLabel = tprop.toString();

                        // A concept shows its type label, then ": *" when generic or ": " and the
                        // marker label otherwise, for example "City: *" or "City: Paris". Only
                        // nodes whose text changed are stored and queued for refresh.
                        String new_display = ctLabel +
                                (refprop.isGeneric() ? ": *" : (": " + refprop.getMarkerLabel()));


                        if (!new_display.equals(cgo.displayText())) {
                            // DISPLAY_TEXT is replaced through addProperty rather than edited in
                            // place.
                            cgo.addProperty(new StringProperty("DISPLAY_TEXT", new_display, "displayed_text"));
                            to_refresh.addElement(cgo);
                        }
                    }

                }

                // The map is emptied before the relation pass so that concept-type mappings are
                // never applied to relation types.
                type_to_change.clear();

                Iterator i1 = gprop.getRelationIterator();
                // The relation pass mirrors the concept pass, using the relation hierarchies and
                // its own entries in type_to_change.
                while (i1.hasNext()) {

                    CGObject cgo = (CGObject) i1.next();
                    TypeProperty tprop = (TypeProperty) cgo.getProperty ("type");

                    ArrayList<CGObject> ctypes = tprop.getTypes();

                    if (ctypes != null) {

                        for (CGObject type: ctypes) {

                            CGObject legalType = type_to_change.get(type.getId());
                            if (legalType != null)
                                tprop.changeType(type, legalType);

                            else
                                legalType = rtprop.searchById(type.getId());

                            if (legalType == null) {

                                CGObject localType = undef_rtprop.searchById(type.getId());
                                if (localType == null) {
                                    undef_rtprop.addRoot(type);
                                    localType = type;
                                }


                                legalType = rtprop.searchByLabel((String) localType.getPropertyValue("LABEL"));
                                if (legalType != null) {
                                    type_to_change.put(localType.getId(), legalType);
                                    tprop.changeType(type, legalType);
                                    undef_rtprop.deleteVertex(localType);
                                    TranslationProperty t_legal = (TranslationProperty) legalType.getProperty("TRANSLATION");
                                    TranslationProperty t_local = (TranslationProperty) localType.getProperty("TRANSLATION");

                                    if ((t_legal != null) && (t_local != null)) {

                                        Iterator<String> langIterator = t_local.getLanguageIterator();
                                        while (langIterator.hasNext()) {
                                            String lang = (String) langIterator.next();
                                            if (t_legal.getLabel(lang).length() == 0) {
                                                t_legal.addTranslation(lang, t_local.getLabel(lang), t_local.getDescription(lang));
                                            }
                                        }

                                    }
                                }

                            }

                            // Updates the displayed text
                            String rtLabel = tprop.toString();
                            String actual_display = cgo.displayText();

                            // A relation shows its type label alone, with no referent part.
                            if (!rtLabel.equals(actual_display)) {
                                cgo.addProperty(new StringProperty("DISPLAY_TEXT", rtLabel, "displayed_text"));
                                to_refresh.addElement(cgo);
                            }
                        }
                    }
                }

                // Refresh every objects in the editor
                TallatecEditor editor = editionManager.getEditor (graph.getId());
                // Graphs with no open editor are updated in the model only.
                if (editor != null)
                    editor.refresh(to_refresh);

            }
        }
    }



	public ViewHandler getViewHandler() {
		return viewHandler;
	}


	public ActionManager getActionManager() {
		return actionManager;
	}


	public CopyAction getCopyAction() {
		return copyAction;
	}


	public CutAction getCutAction() {
		return cutAction;
	}


	public PasteAction getPasteAction() {
		return pasteAction;
	}



	public void setGraphSet(CGObject graphSet) {
		this.graphSet = graphSet;
	}



	public void setCurrentModuleLabel(String s) {
		
		// Ignored while no module selector panel exists.
		if(null != moduleSelectorPanel) {
			moduleSelectorPanel.setCurrentModuleLabel(s);
		}
	}
	
	
	/**
	 * Update view when changes on type occurs
	 */
	public void updateTypeViews() {
		viewHandler.getConceptTypeView().updateView(this);
		viewHandler.getRelationTypeView().updateView(this);
		viewHandler.getNestingTypeView().updateView(this);
		viewHandler.getIndividualView().updateView(this);
	}
	
	
	/**
	 * Update all the project views but type views
	 */
	public void updateProjectViews() {
		
		viewHandler.getProjectView().updateView(this);
		viewHandler.getErrorView().updateView(this);
		viewHandler.getResultView().updateView(this);
		viewHandler.getTaskView().updateView(this);
		viewHandler.getPropertyView().updateView(this);
		viewHandler.getDebugView().updateView(this);
		// The module and language selectors are shown once a vocabulary is loaded.
		createModuleSelectorPanel().setVisible(voc != null);
		createLanguageSelectorPanel().setVisible(voc != null);
		if (voc != null) {
			moduleSelectorPanel.refreshModuleList();
			languageSelectorPanel.refresh();
		}
		updateActions();
	}

	
	/**
	 * Tell all deactivated actions to update their state.
	 */
	public void updateActions() {
		actionManager.updateActionState();
	}
}
