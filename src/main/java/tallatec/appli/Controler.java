package tallatec.appli;

import tallatec.action.cgobject.TransitiveReductionAction;
import tallatec.editor.TallatecEditor;
import tallatec.util.LabelUtils;

import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty.HNode;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeListProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.tree.TreeNode;

/**
 * Contrôle le document ou l'ontologie ouvert(e).
 * 
 */
public class Controler {

    /*
     * Les erreurs détectées lors du contrôle sont stockées dans la vue des
     * erreurs accessible par le path viewHandler
     */
    private ProjectEnvironment pEnv;

    public Controler(ProjectEnvironment pEnv) {
	this.pEnv = pEnv;
    }

    /**
     * Contrôle complet (vocabulaire et graphes du projet). Les erreurs sont
     * ajoutées à la vue des erreurs du projet.
     * 
     * @param control_vocabulary
     *            indique si le vocabulaire doit aussi être contrôlé
     * @return indique si le document est correct.
     */
    public boolean control(boolean control_vocabulary) {
	AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler
		.instance().getProperty("general", "application_info");
	pEnv.clearMessages();
	if (control_vocabulary && !controlVocabulary()) {
	    pEnv.getViewHandler().getErrorView().restoreFocus();
	    return false;
	}

	EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler
		.instance().getProperty("permission", "editors_permissions");
	// Si l'utilisateur n'a le droit de modifier aucun graphe on s'arrête ici
	if (permProp != null && !permProp.allowChangeFacts()
		&& !permProp.allowChangeRules()
		|| pEnv.getGraphSet() == null) {
	    // Reached when a permissions profile forbids changing both facts and rules, or when there
	    // is no graph set. && binds tighter than ||, so a null graph set ends here even when there
	    // is no profile. Only the vocabulary was checked, so the summary speaks of the vocabulary.
	    if (pEnv.getMessageCount() == 0) {
		pEnv.addMessage(2, "Vocabulary is correct",
			null);
	    } else {
		pEnv.addMessage(2,
			"Vocabulary contains no critical error", null);
	    }
	    pEnv.showErrors();
	    return true;
	}

	try {
	    // Pending edits are saved before the graph properties run. A failure is reported and ends
	    // the control.
	    pEnv.saveEditions();
	} catch (Exception ex) {
	    pEnv.addMessage(0, ex.getMessage(), null);
	    return false;
	}

	// Contrôle les graphes principaux: les propriétés attachées à ces
	// graphes
	// sont calculées et leur validité est stockée dans prop_avail.
	boolean prop_avail = true;
	// Every graph-set property is run again. Any failure stops the control before graphs are
	// checked.
	Object[] properties = pEnv.getGraphSet().getProperties();
	for (int j = 0; j < properties.length; j++) {
	    CGObjectProperty property = (CGObjectProperty) properties[j];
	    property.run();
	    if (!property.available()) {
		if (prop_avail) {
		    prop_avail = false;
		}
		Vector concerned_objs = new Vector();
		concerned_objs.addElement(pEnv.getGraphSet());
		pEnv.addMessage(null, null, property, null);
	    }
	}

	// on ne contrôle pas les faits si la propriété hiérarchie des faits
	// est absente
	if (!prop_avail) {
	    pEnv.showErrors();
	    return false;
	}

	{
	    // The edited graph is checked first, except at nature 5 or 9. Its result alone sets
	    // prop_avail, so a failure here skips every fact root below.
	    CGObject cur_graph = pEnv.getCurrentEditedObject();
	    // Contrôle des faits
	    if (cur_graph != null && cur_graph.getNature() != 5
		    && cur_graph.getNature() != 9) {
		prop_avail = controlGraph(cur_graph);
	    }

	    if (prop_avail) {
		HierarchyProperty hprop = pEnv.getGraphHierarchy();
		Vector roots = hprop.getRoots();
		for (int j = 0; j < roots.size(); j++) {
		    CGObject graph = (CGObject) roots.elementAt(j);
		    // on ne contrôle pas le graphe course si c'est une
		    // question
		    if (graph != cur_graph
			    || cur_graph.getNature() == 5) {
			if (!controlGraph(graph)) {
			    prop_avail = false;
			}
		    }
		}
	    }

	    // Rules are checked only when the edited graph and every fact hierarchy passed.
	    if (!prop_avail) {
		pEnv.showErrors();
		return false;
	    }

	    // Contrôle des syllogismes
	    if (prop_avail) {
		HierarchyProperty hprop = pEnv.getRuleHierarchy();
		Vector roots = hprop.getRoots();
		for (int j = 0; j < roots.size(); j++) {
		    CGObject graph = (CGObject) roots.elementAt(j);
		    // on ne contrôle pas le graphe course si c'est une
		    // question
		    if (graph != cur_graph) {
			if (!controlGraph(graph)) {
			    prop_avail = false;
			}
		    }
		}
	    }

	    // Contrôle des contraintes négatives
	    // si autorisé dans la version de Tallatec en cours d'utilisation
	    if (prop_avail
		    && (appliInfoProp == null || appliInfoProp
			    .negativeConstraintAllowed())) {
		HierarchyProperty hprop = (HierarchyProperty) pEnv
			.getGraphSet().getProperty("NEGATIVE_CONSTRAINTS_HIERARCHY");
		if (hprop != null) {
		    Vector roots = hprop.getRoots();
		    for (int j = 0; j < roots.size(); j++) {
			// le graphe est la racine de l'arbre des graphes de la
			// hiérarchie
			CGObject graph = (CGObject) roots.elementAt(j);
			System.out.println("controle de la contrainte " + graph + " "
				+ graph.getId());
			if (graph != cur_graph) {
			    if (!controlGraph(graph)) {
				prop_avail = false;
			    }
			}
		    }
		}
	    }
	}
	if (!prop_avail) {
	    pEnv.showErrors();
	    return false;
	}
	// Messages left at this point do not count as failures, hence "no critical error".
	if (pEnv.getMessageCount() == 0) {
	    pEnv.addMessage(2, "Document is correct", null);
	} else {
	    pEnv.addMessage(2,
		    "Document contains no critical error", null);
	}
	pEnv.showErrors();
	return true;
    }

    /**
     * Contrôle la hiérarchie des types de concepts pour @link
     * pEnv.getVocabulary().
     * 
     * @return indique si la hiérarchie des types de concepts est correcte
     */
    protected boolean controlConceptTypeHierarchy() {
	if (pEnv.getVocabulary() == null) {
	    return false;
	}

	// récupère la hiérarchie des types de concept
	HierarchyProperty h_prop = pEnv.getConceptTypeHierarchy();

	if (h_prop == null) {
	    pEnv.addMessage(pEnv.getVocabulary(), null, 0,
		    "main property CONCEPT_TYPE_HIERARCHY missing in concept type hierarchy",
		    null);
	    return false;
	}

	// parcourt tous les types de concepts afin de vérifier s'ils
	// satisfont aux propriétés déclarées lors de la configuration
	boolean prop_not_avail = false;

	// The properties of every type are run before stopping, so all failing types are reported
	// together. addMessage is called for every property, not only for those that fail.
	Iterator k = h_prop.getIterator();
	while (k.hasNext()) {
	    CGObject cgo = (CGObject) k.next();
	    Object[] properties = cgo.getProperties();
	    for (int j = 0; j < properties.length; j++) {
		CGObjectProperty property = (CGObjectProperty) properties[j];

		// run meme si la propriété existe deja
		property.run();
		if (!property.available()) {
		    prop_not_avail = true;
		}

		Vector concerned_objs = new Vector();
		concerned_objs.addElement(cgo);
		pEnv.addMessage(2, concerned_objs, property,
			null);
	    }
	}

	// si la vérification d'une propriété a échouée le contrôle s'arrête
	if (prop_not_avail) {
	    return false;
	}

	// contrôle les propriétés de la hiérarchie elle-même
	h_prop.run();
	if (!h_prop.available()) {
	    pEnv.addMessage(2, null, h_prop, null);
	    return false;
	}

	Vector roots = h_prop.getRoots();
	// Several maximal elements are reported with the value 1 and do not change the result. The
	// same holds for redundant arcs and bans below.
	if (roots.size() > 1) {
	    // pas d'action associée (solution automatique tentante?)
	    pEnv.addMessage(2, roots, 1,
		    "Hierarchy graph contains more than one maximal element ("
			    + roots.size() + ")", null);
	}

	// détecte les arcs redondants par transitivité
	Vector edges = h_prop.getTransitiveEdges();
	// One reduction action is shared by all redundant-arc messages. Each message also gets its own
	// "Remove it" action bound to its connection. The value 2 here must stay in step with
	// editHierarchy(2) below and with updateHierarchyTree(2) for this hierarchy.
	TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(
		pEnv, 2);
	Enumeration e = edges.elements();
	while (e.hasMoreElements()) {
	    final CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
	    Vector concerned = new Vector();
	    concerned.addElement(cnx.getSource());
	    concerned.addElement(cnx.getTarget());
	    concerned.addElement(cnx);
	    Vector actions = new Vector();
	    actions.add(new AbstractAction("Remove it") {
		public void actionPerformed(ActionEvent e) {
		    TallatecEditor ed = pEnv
			    .editHierarchy(2);
		    ed.remove(cnx);
		}
	    });
	    actions.add(transitive_reduction);
	    pEnv.addMessage(
		    2,
		    concerned,
		    1,
		    "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.",
		    actions);
	}

	// détecte les bannissement redondants
	BannedTypesProperty bannedTypesProp = h_prop
		.getBannedTypes();
	if (bannedTypesProp != null) {
	    Map<String, TreeSet<CGObject>> redundant_ban = bannedTypesProp
		    .getRedundantBannedTypes();
	    for (final TreeSet<CGObject> set : redundant_ban.values()) {
		Vector concerned = new Vector();
		concerned.addAll(set);
		Vector actions = new Vector();
		actions.add(new AbstractAction("Remove it") {
		    public void actionPerformed(ActionEvent e) {
			/*
			 * FIXME Cette action ouvre l'éditeur mais ne supprime
			 * rien actuellement
			 */
			pEnv.editHierarchy(2);
		    }
		});
		pEnv.addMessage(2, concerned, 1,
			"Redundant banishment detected. Already implied by banned type :"
				+ new TypeProperty(set), actions);
	    }
	}

	return true;
    }

    /**
     * Contrôle un graphe du vocabulaire (les graphes du vocabulaires utilisent
     * des @link CogitoConst.SCHEMA graph sans personnalisation).
     * 
     * @param graph
     *            le graphe haut niveau contenant le graphe sémantique
     * @return indique si le graphe respecte le vocabulaire
     */
    protected boolean controlGraph(CGObject graph) {
	HierarchyProperty hprop = null;

	// Natures 5 and 7 pick their hierarchy by graph_type, and nature 8 uses RULE_HIERARCHY. Any
	// other nature is reported and fails.
	switch (graph.getNature()) {
	case 5:
	case 7: {
	    // type de graphe questionnable ou contrainte négative
	    String type = (String) graph.getPropertyValue("graph_type");

	    if (type != null && type.equals("negative_constraint"))
		hprop = (HierarchyProperty) pEnv.getGraphSet().getProperty(
			"NEGATIVE_CONSTRAINTS_HIERARCHY");
	    else
		hprop = (HierarchyProperty) pEnv.getGraphSet().getProperty(
			"GRAPH_HIERARCHY");
	    break;
	}
	case 8: {
	    hprop = (HierarchyProperty) pEnv.getGraphSet().getProperty(
		    "RULE_HIERARCHY");
	    break;
	}
	default: {
	    pEnv.addMessage(graph, null, 0,
		    "unable to control this kind of object: nature="
			    + graph.getNature() + " id=" + graph.getId(), null);
	    return false;
	}
	}

	return controlGraph(graph, hprop);
    }

    /**
     * Contrôle un graphe toplogique d'un arbre.
     * 
     * @param graph
     *            un graphe topologique placé dans un arbre de graphe
     * @param hprop
     *            la hiérarchie (arbre de graphe)
     * @return indique si le graphe satisfait aux propriétés de son type ou non.
     */
    protected boolean controlGraph(CGObject graph, HierarchyProperty hprop) {
	boolean prop_avail = true;

	// parcourt tous les graphes fils et descendants de graph
	Iterator graph_it = hprop.getDepthFirstIterator(graph);
	// Each descendant is checked against the top graph, which serves as the message owner. The
	// rule check runs only under a nature 8 top graph, and only for descendants that passed the
	// vocabulary check. Every descendant is visited even after a failure.
	while (graph_it.hasNext()) {
	    CGObject graph2 = (CGObject) graph_it.next();
	    if (controlGraph(graph2, graph)) {
		if (graph.getNature() == 8) {
		    if (!controlRule(graph2)) {
			prop_avail = false;
		    }
		}
	    } else {
		prop_avail = false;
	    }
	}
	return prop_avail;
    }

    /**
     * Contrôle le graphe @link graph selon les clauses du vocabulaire.
     * 
     * @param graph
     *            le graphe graphe en cours de contrôle
     * @param to_level_graph
     *            le graphe contenant le graphe topologique @link graph
     * @return indique si le graphe satisfait aux clauses du vocabulaire ou non.
     */
    protected boolean controlGraph(CGObject graph, CGObject to_level_graph) {
	boolean prop_avail = true;

	// récupère les propriétés du graphe à contrôler
	SGGraphProperty gprop = (SGGraphProperty) graph
		.getProperty("GRAPH_PROPERTY");

	// récupère la hiérarchie des types de concepts
	HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
	// récupère la hiérarchie des types de relation
	HierarchyProperty rprop = pEnv.getRelationTypeHierarchy();
	// récupère la propriété typesBanned définie dans la propriété
	// hierarchy
	BannedTypesProperty bannedTypes = hprop
		.getBannedTypes();

	pEnv.getMarkers();

	if (gprop == null) {
	    pEnv.addMessage(to_level_graph, null, 0,
		    "main property GRAPH_PROPERTY missing in graph "
			    + graph.getId(), null);
	    return false;
	}

	// exécuter la propriété:
	// le nombre de lignes de gprop peut changer et sans la ligne suivante,
	// ce changement n'est pas pris en compte.
	gprop.run();
	prop_avail = gprop.available();
	if (!prop_avail) {
	    pEnv.addMessage(to_level_graph, null, gprop, null);
	    return false;
	}
	String graphType = (String) to_level_graph
		.getPropertyValue("graph_type");
	// contrôle les propriétés des différentes listes du graphe source

	if ((to_level_graph == null || to_level_graph.getId().equals(
		graph.getId()))
		&& (graph.getNature() == 8 || (graphType != null && (graphType
			.equals("negative_constraint")
			|| graphType.equals("prototypic") || graphType
			.equals("pattern"))))) {
	    if (!controlSimpleGraph(to_level_graph)) {
		prop_avail = false;
	    }

	}

	// graphType comes from the top graph. Every descendant of a negative constraint must therefore
	// use generic referents only.
	if ((graphType != null && graphType
		.equals("negative_constraint"))) {
	    if (!controlWithoutMarkers(graph, graph)) {
		prop_avail = false;
	    }
	}

	if (graph.getNature() == 8) {
	    System.out.println("rule");
	    if (!controleCorresForRules(graph)) {
		prop_avail = false;
	    }
	}
	CorefProperty corefProp = (CorefProperty) graph
		.getProperty("COREF");
	// COREF and FRONTIER failures add a message but leave prop_avail as it is.
	boolean pb = false;
	if (corefProp != null) {
	    corefProp.run();
	    if (!corefProp.available()) {
		pEnv.addMessage(to_level_graph, null, corefProp, null);
		pb = true;
	    }
	}
	// Frontier links are checked when either the graph or its top graph is of nature 8.
	if (graph.getNature() == 8
		|| to_level_graph.getNature() == 8) {
	    FrontierProperty frontierProp = (FrontierProperty) graph
		    .getProperty("FRONTIER");
	    if (frontierProp != null) {
		frontierProp.run();
		if (!frontierProp.available()) {
		    pEnv.addMessage(to_level_graph, null, frontierProp, null);
		    pb = true;
		}
	    }
	}

	// Every property of every concept, relation and edge is run. Failures are collected and the
	// loop goes on, so all of them are reported in one pass.
	for (int i = 0; i < 3; i++) { // 0: concepts, 1: relations, 2: lignes
				      // de graphe
	    Iterator k = null;
	    if (i == 0) {
		k = gprop.getConceptIterator();
	    } else if (i == 1) {
		k = gprop.getRelationIterator();
	    } else if (i == 2) {
		k = gprop.getEdgeIterator();
	    }

	    while (k.hasNext()) {
		CGObject c = (CGObject) k.next();
		Object[] properties = c.getProperties();
		for (int j = 0; j < properties.length; j++) {
		    CGObjectProperty property = (CGObjectProperty) properties[j];
		    property.run();
		    if (!property.available()) {
			if (prop_avail) {
			    prop_avail = false;
			}

			Vector concerned_objs = new Vector();
			concerned_objs.addElement(c);
			pEnv.addMessage(to_level_graph, concerned_objs,
				property, null);
		    }
		}
	    }
	}

	// parcourt la liste des concepts du graphe source
	Iterator iter = gprop.getConceptIterator();

	while (iter.hasNext()) {
	    CGObject concept = (CGObject) iter.next();
	    TypeProperty typeProp = concept
		    .getType();

	    // contrôle les types des concepts
	    ArrayList<CGObject> types = typeProp.getTypes();
	    // An untyped concept is skipped; the property pass above reports it.
	    if (types == null) {
		continue;
	    }

	    // A concept may carry several types. Each one missing from the concept hierarchy gets its
	    // own message.
	    for (CGObject type : types) {
		if (hprop.searchById(type.getId()) == null) {
		    Vector v = new Vector();
		    v.addElement(concept);
		    pEnv.addMessage(to_level_graph, v, 0,
			    "concept type " + type.displayText()
				    + " is not defined in vocabulary", null);
		    if (prop_avail) {
			prop_avail = false;
		    }

		}
	    }

	    // contrôle les interdictions des concepts de ce graphe
	    if (hprop.isConjunctive()) {
		// bannis
		if (bannedTypes.isBanned(typeProp)) {
		    Vector v = new Vector();
		    v.addElement(concept);
		    pEnv.addMessage(to_level_graph, v, 0,
			    typeProp + " is a banned type", null);
		    if (prop_avail) {
			prop_avail = false;
		    }
		}
	    }

	}

	// parcourt la liste des relations du graphe source

	Iterator it_rel = gprop.getRelationIterator();

	while (it_rel.hasNext()) {
	    CGObject r = (CGObject) it_rel.next(); // les relations du graphes
	    Vector adjacents = gprop.getAdjacents(r); // les adjacences de la
						      // relation

	    TypeProperty tprop = r
		    .getType();
	    // An untyped relation is skipped; the property pass above reports it.
	    if (tprop.getTypes() == null) {
		continue;
	    }

	    // recherche le type de relation
	    // ATTENTION TypeListProperty n'est pas utilisé ici!!!!!!
	    CGObject rt = rprop.searchById(((CGObject) tprop.getTypes().get(
		    0)).getId());

	    if (rt == null) {
		Vector v = new Vector();
		v.addElement(r);
		pEnv.addMessage(to_level_graph, v, 0,
			"relation type " + r.displayText()
				+ " is not defined in vocabulary", null);
		if (prop_avail) {
		    prop_avail = false;
		}
	    } else {
		// contrôle de la hiérarchie externe de concept (conjonctive)
		if (!rprop.isConjunctive()) {
		    SignatureProperty signature_prop = (SignatureProperty) rt
			    .getProperty("signature");
		    Vector signature = (Vector) signature_prop.getValue(); // forme
									   // du
									   // type
									   // de
									   // relation

		    // vérifie que le nombre de lignes entre la relation et les
		    // voisins est égal à l'arité de la signature
		    int nb_edge = 0;
		    for (int i = 0; i < adjacents.size(); i++) {
			nb_edge += gprop.getEdges(r,
				(CGObject) adjacents.elementAt(i)).size();
		    }

		    // The total edge count, not the neighbour count, must equal the arity. Example: arity
		    // 2, two edges to A and one to B gives nb_edge 3 and diff -1, which means "suppress 1
		    // edge(s)". With a single edge, diff is 1 and the message asks to complete the
		    // neighbourhood. Per-edge checks run only when diff is 0.
		    int diff = signature.size() - nb_edge;
		    if (diff != 0) {
			String s = "The arity of the relation type " + rt
				+ " is " + signature.size() + " : ";
			if (diff < 0) {
			    s += "suppress " + (-diff) + " edge(s)";
			} else {
			    s += "complete relation neighbourhood";
			}
			Vector v = new Vector();
			v.addElement(r);
			pEnv.addMessage(to_level_graph, v, 0,
				s, null);
			if (prop_avail) {
			    prop_avail = false;
			}
		    } else {
			/*
			 * parcourt les lignes de graphe les unes après les
			 * autres afin de vérifier que les libellés sont corrects
			 */
			// détecte les lignes de graphes à libellés
			// identiques
			java.util.Hashtable numorders = new java.util.Hashtable();

			Enumeration e = adjacents.elements();
			while (e.hasMoreElements()) {
			    CGObject concept2 = (CGObject) e.nextElement();
			    TypeProperty conceptTypeProp = (TypeProperty) concept2
				    .getProperty("type");
			    // recherche si l'un des type du 'concept' n'est
			    // pas défini
			    ArrayList<CGObject> types = conceptTypeProp.getTypes();
			    // An untyped neighbour is skipped too; the property pass reports it.
			    if (types == null) {
				continue;
			    }

			    boolean untyped_adjacent = false;
			    for (CGObject type : types) {
				if (hprop.searchById(type.getId()) == null) {
				    untyped_adjacent = true;
				    break;
				}
			    }
			    // A neighbour with any type missing from the concept hierarchy is skipped, because
			    // isKindOf needs defined types. Such types are reported by the concept pass above.
			    if (!untyped_adjacent) {

				// récupère les lignes de graphes entre la
				// relation et l'adjacent
				Vector vedges = gprop.getEdges(r, concept2);
				Enumeration e2 = vedges.elements();
				while (e2.hasMoreElements()) {
				    CGObjectConnection cnx = (CGObjectConnection) e2
					    .nextElement();
				    // contrôle que cette ligne de graphe a un
				    // numéro correct et que le type du
				    // concept correspond à sa place dans la
				    // signature
				    String snumorder = (String) cnx
					    .getPropertyValue("NUMORDER");

				    // Duplicates are detected on the raw NUMORDER text before it is parsed, so "1"
				    // and "01" count as different labels. NUMORDER must not be null, because
				    // Hashtable rejects null keys. A duplicate is reported but does not set
				    // prop_avail, and the edge is still checked below.
				    if (numorders.get(snumorder) != null) {
					Vector v = new Vector();
					v.addElement(r);
					v.addElement(concept2);
					v.addElement(cnx);
					pEnv.addMessage(to_level_graph, v,
						0,
						"contains duplicated edge labels", null);
				    } else {
					numorders.put(snumorder, "");
				    }

				    // on vérifie d'abord que la ligne a des
				    // libellés de graphes valides
				    int num_order = -1;
				    try {
					num_order = Integer
						.parseInt(snumorder);
				    } catch (Exception ex) {
					Vector v = new Vector();
					v.addElement(r);
					v.addElement(concept2);
					v.addElement(cnx);
					String s = "precise edge order: edge label is not correct beetween "
						+ concept2 + " and " + r;
					pEnv.addMessage(to_level_graph, v,
						0, s, null);
					if (prop_avail) {
					    prop_avail = false;
					}
					continue;
				    }

				    // le nombre d'ordre doit être compris
				    // entre 1 et l'arité de la signature
				    if (num_order < 1
					    || num_order > signature_prop
						    .getArity()) {
					Vector v = new Vector();
					v.addElement(r);
					v.addElement(concept2);
					v.addElement(cnx);
					String s = "precise edge order: edge label is out of limits beetween "
						+ concept2 + " and " + r;
					pEnv.addMessage(to_level_graph, v,
						0, s, null);

					if (prop_avail) {
					    prop_avail = false;
					}
					continue;
				    }

				    // on vérifie que le type du concept
				    // correspond est est sous-type du
				    // parametre de la signature
				    CGObject parameter = (CGObject) signature
					    .elementAt(num_order - 1);
				    TypeProperty parameterType = new TypeProperty(
					    parameter);
				    if (!hprop.isKindOf(conceptTypeProp,
					    parameterType)) {
					Vector v = new Vector();
					v.addElement(r);
					v.addElement(concept2);
					v.addElement(cnx);
					String s = "signature of relation type "
						+ rt
						+ " is not respected: "
						+ conceptTypeProp
						+ " is not a kind of "
						+ signature
							.elementAt(num_order - 1);
					pEnv.addMessage(to_level_graph, v,
						0, s, null);
					if (prop_avail) {
					    prop_avail = false;
					}
				    }
				}
			    }
			}
		    }
		}
	    }
	}

	return prop_avail;
    }

    /**
     * correspondance links must respect the following rules : to
     * respect this rules, without additionnal information, a correspondance
     * link can't bench a banned type.<br>
     * 1. Concept must be linked by at most one correspondance link.<br>
     * 2. A correspondance link can't bench a banned type.
     */
    private boolean controleCorresForRules(CGObject rule) {
	// Each check below reports on its own and sets correct to false. All frontier concepts and
	// edges are visited.
	boolean correct = true;
	FrontierProperty frontierprop = (FrontierProperty) rule
		.getProperty("FRONTIER");
	HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
	BannedTypesProperty bannedTypes = hprop
		.getBannedTypes();

	// verify if a concept is linked by at more one correspondance edge
	Iterator<CGObject> cIt = frontierprop.getConceptIterator();
	while (cIt.hasNext()) {

	    CGObject corresConcept = cIt.next();

	    if (corresConcept != null) {
		Vector adjacents = frontierprop.getAdjacents(corresConcept);
		// The message lists the adjacent objects followed by the concept itself.
		if (adjacents.size() > 1) {
		    Vector error = new Vector(adjacents);
		    error.add(corresConcept);
		    pEnv.addMessage(rule, error, 0,
			    "Concept must be linked by at most one correspondance link", null);
		    correct = false;
		}
	    }
	}
	// verify for all frontier linnks if he bench banned type
	Iterator<CGObjectConnection> rIt = frontierprop.getEdgeIterator();
	Vector error = new Vector();

	while (rIt.hasNext()) {
	    CGObjectConnection edge = rIt.next();

	    // The types of both ends are joined, because a correspondence link merges the two
	    // concepts. Example: source {A} and target {B} tests the ban of {A, B}.
	    Vector corresType = new Vector();
	    corresType.addAll(edge.getSource().getType().getTypes());
	    corresType.addAll(edge.getTarget().getType().getTypes());
	    if (bannedTypes.isBanned(corresType)) {
		// A new Vector for each message, so earlier messages keep their own list.
		error = new Vector();
		error.add(edge.getSource());
		error.add(edge.getTarget());
		pEnv.addMessage(rule, error, 0,
			"Correspondance link make a banned type", null);
		correct = false;
	    }
	}

	return correct;
    }

    /**
     * Contrôle la hiérarchie @link h si son numéro est parmi
     * CONCEPT_TYPE_HIERARCHY, RELATION_TYPE_HIERARCHY et NESTING_TYPE_HERARCHY.
     * Détecte les types de concepts bannis redondants. La correction est
     * proposée par des actions attachées aux messages d'erreur.
     * 
     * @param num_hierarchy
     *            les types hiérarchiques CONCEPT_TYPE_HIERARCHY,
     *            RELATION_TYPE_HIERARCHY or NESTING_TYPE_HERARCHY
     * @return indique si la hiérarchie est correcte ou pas
     */
    public boolean controlHierarchy(int num_hierarchy) {
	boolean ret = true;

	if (pEnv.getVocabulary() == null) {
	    return false;
	}

	pEnv.clearMessages();

	// Any other value runs no check, so ret stays true and the view shows an empty message list.
	switch (num_hierarchy) {
	case 0: {
	    ret = controlConceptTypeHierarchy();
	    if (ret) {
		pEnv.updateHierarchyTree(2);
		pEnv.addMessage(2,
			"Concept type hierarchy is correct", null);
	    }
	    break;
	}
	case 1: {
	    // The concept check is run only to learn whether signatures can be checked. Its messages
	    // are cleared so that only relation messages remain.
	    boolean ct_ok = controlConceptTypeHierarchy();
	    pEnv.clearMessages();
	    ret = controlRelationTypeHierarchy(ct_ok);
	    if (ret) {
		// The relation tree is refreshed only when the concept hierarchy passed too.
		if (ct_ok) {
		    pEnv.updateHierarchyTree(4);
		}
		pEnv.addMessage(2,
			"Relation type hierarchy is correct", null);
	    }
	    break;
	}
	case 2: {
	    ret = controlNestingTypeHierarchy();
	    if (ret) {
		pEnv.updateHierarchyTree(6);
		pEnv.addMessage(2,
			"Nesting type hierarchy is correct", null);
	    }
	    break;
	}
	}

	pEnv.showErrors();

	return ret;
    }

    /**
     * Contrôle l'éditeur actif (vocabulaire ou document). Ajoute les erreurs et
     * leurs actions correctives à la vue des erreurs du projet.
     * 
     * @return indique si le document est correct ou non
     */
    public boolean controlLocal() {
	if (controlVocabulary() == false) {
	    pEnv.showErrors();
	    return false;
	}
	// Messages from a passing vocabulary are dropped so that only graph messages remain. A save
	// failure here is printed and the control goes on.
	pEnv.clearMessages();

	try {
	    pEnv.saveEditions();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	pEnv.clearMessages();
	if (controlGraph(pEnv.getCurrentEditedObject()) == false) {
	    pEnv.showErrors();
	    return false;
	}

	// On success nothing is shown and the view stays cleared.
	return true;
    }

    /**
     * Contrôle les modules du vocabularie @link
     * pEnv.getVocabulary.
     * 
     * @return indique si les modules sont corrects
     */
    protected boolean controlModules() {
	if (pEnv.getVocabulary() == null) {
	    return false;
	}

	HierarchyProperty ctprop = (HierarchyProperty) pEnv.getVocabulary()
		.getProperty("CONCEPT_TYPE_HIERARCHY");
	HierarchyProperty rtprop = (HierarchyProperty) pEnv.getVocabulary()
		.getProperty("RELATION_TYPE_HIERARCHY");
	HierarchyProperty ntprop = (HierarchyProperty) pEnv.getVocabulary()
		.getProperty("NESTING_TYPE_HIERARCHY");
	ModuleProperty moduleProp = (ModuleProperty) pEnv.getVocabulary()
		.getProperty("MODULES");

	// A vocabulary without modules passes.
	if (moduleProp == null) {
	    return true;
	}

	boolean avail = true;
	Iterator i = moduleProp.getIterator();
	while (i.hasNext()) {
	    CGObject module = (CGObject) i.next();

	    // contrôle que chaque relation n'est composée que de types de
	    // concept appartenant au module
	    TypeListProperty conceptsProp = (TypeListProperty) module
		    .getProperty("CONCEPT_TYPE");
	    Object[] relations = (Object[]) module
		    .getPropertyValue("RELATION_TYPE");
	    // Each relation listed in a module needs every concept type of its signature in that
	    // module. Signature positions are 1-based, so arity 2 reads positions 1 and 2.
	    for (int ii = 0; ii < relations.length; ii++) {
		CGObject rel = rtprop.searchById((String) relations[ii]);
		SignatureProperty sp = (SignatureProperty) rel
			.getProperty("signature");
		for (int iii = 0; iii < sp.getArity(); iii++) {
		    String idType = (String) sp.getTypeIdAt(iii + 1);
		    if (!conceptsProp.contains(idType)) {
			Vector concerned_objs = new Vector();
			CGObject ct = ctprop.searchById(idType);
			concerned_objs.addElement(rel);
			pEnv.addMessage(
				4,
				concerned_objs,
				0,
				"Concept type "
					+ ct.getPropertyValue("LABEL")
					+ " is referenced in relation "
					+ rel.getPropertyValue("LABEL")
					+ " but doesn't belong to module "
					+ module.getPropertyValue("LABEL"),
				null);
			avail = false;
		    }
		}
	    }
	}

	return avail;
    }

    /**
     * Contrôle la hiérarchie de types impliquants (imbriquants) pour @link
     * pEnv.getVocabulary().
     * 
     * @return indique si la hiérarchie des types imbriquants est correcte
     */
    protected boolean controlNestingTypeHierarchy() {
	if (pEnv.getVocabulary() == null) {
	    return false;
	}

	// récupère la hiérarchie des types imbriquants
	HierarchyProperty h_prop = pEnv.getNestingTypeHierarchy();

	if (h_prop == null) {
	    pEnv.addMessage(pEnv.getVocabulary(), null, 0,
		    "nesting type hierarchy missing in property set", null);
	    return false;
	}

	// parcourt tous les types imbriquants afin de vérifier s'ils
	// satisfont aux propriétés déclarées lors de la configuration
	boolean prop_not_avail = false;

	Iterator k = h_prop.getIterator();
	while (k.hasNext()) {
	    CGObject cgo = (CGObject) k.next();
	    Object[] properties = cgo.getProperties();
	    for (int j = 0; j < properties.length; j++) {
		CGObjectProperty property = (CGObjectProperty) properties[j];

		// run meme si la propriété existe deja
		property.run();
		if (!property.available()) {
		    prop_not_avail = true;
		}

		Vector concerned_objs = new Vector();
		concerned_objs.addElement(cgo);
		pEnv.addMessage(6,
			concerned_objs, property, null);
	    }
	}

	// si la vérification d'une propriété a échouée le contrôle s'arrête
	if (prop_not_avail) {
	    return false;
	}

	// contrôle les propriétés de la hiérarchie elle-même
	h_prop.run();
	if (!h_prop.available()) {
	    pEnv.addMessage(6, null, h_prop,
		    null);
	    return false;
	}

	// contrôle les dépendances de modules des types imbriquants
	TreeNode r = h_prop.getRoot();

	// Module dependency is walked from each top-level node of the tree.
	Enumeration e = r.children();
	boolean modules_ok = true;
	while (e.hasMoreElements()) {
	    HNode node = (HNode) e.nextElement();

	    // contrôle que les modules autorisés par les types de module hérité
	    // sont également autorisés pour leurs descendants
	    if (!controlNestingTypeModuleDependency(node)) {
		modules_ok = false;
	    }

	}

	Vector roots = h_prop.getRoots();
	if (roots.size() > 1) {
	    // pas d'action associée (solution automatique tentante?)
	    pEnv.addMessage(
		    6,
		    roots,
		    1,
		    "Nesting type hierarchy contains more than one maximal element ("
			    + roots.size() + ")", null);
	}

	// détecte les arcs redondants par transitivité
	Vector edges = h_prop.getTransitiveEdges();
	TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(
		pEnv, 6);
	Enumeration e1 = edges.elements();
	while (e1.hasMoreElements()) {
	    final CGObjectConnection cnx = (CGObjectConnection) e1
		    .nextElement();
	    Vector concerned = new Vector();
	    concerned.addElement(cnx.getSource());
	    concerned.addElement(cnx.getTarget());
	    concerned.addElement(cnx);
	    Vector actions = new Vector();
	    actions.add(new AbstractAction("Remove it") {
		public void actionPerformed(ActionEvent e) {
		    TallatecEditor ed = pEnv
			    .editHierarchy(6);
		    ed.remove(cnx);
		}
	    });
	    actions.add(transitive_reduction);
	    pEnv.addMessage(
		    6,
		    concerned,
		    1,
		    "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.",
		    actions);
	}

	return modules_ok;
    }

    private boolean controlNestingTypeModuleDependency(HNode parent) {
	ModuleProperty moduleProp = (ModuleProperty) pEnv.getVocabulary()
		.getProperty("MODULES");

	if (moduleProp == null) {
	    return true;
	}

	// contrôle que les modules autorisés par les types de module hérité
	// sont également autorisés pour leurs descendants
	boolean correct = true;
	String parent_id_module = (String) parent.cog
		.getPropertyValue("DIMENSION");

	CGObject parent_module = null;
	// An empty or missing DIMENSION on the parent means no module constraint at this level. The
	// children are still walked below.
	if (parent_id_module != null && parent_id_module.length() > 0) {
	    parent_module = moduleProp.searchById(parent_id_module);
	}

	HierarchyProperty ctprop = pEnv.getConceptTypeHierarchy();
	HierarchyProperty rtprop = pEnv.getRelationTypeHierarchy();
	HierarchyProperty ntprop = pEnv.getNestingTypeHierarchy();

	Enumeration e = parent.children();
	while (e.hasMoreElements()) {
	    final HNode node = (HNode) e.nextElement();

	    // contrôle évolué
	    if (parent_module != null) {
		String child_id_module = (String) node.cog
			.getPropertyValue("DIMENSION");
		System.out.println("child_id_module=" + child_id_module);
		// Under a parent module, the child must name a module that can be found.
		if (child_id_module == null || child_id_module.length() == 0) {
		    pEnv.addMessage(
			    0,
			    "A module must be attached to nesting type "
				    + node.cog
					    .getPropertyValue("LABEL")
				    + " : the more general acceptable module is "
				    + parent_module
					    .getPropertyValue("LABEL"),
			    null);
		    correct = false;
		} else {
		    CGObject module = moduleProp.searchById(child_id_module);
		    if (module == null) {
			pEnv.addMessage(
				0,
				"A module is referenced by nesting type "
					+ node.cog
						.getPropertyValue("LABEL")
					+ " (module id="
					+ child_id_module
					+ ") but the  module can't be found",
				null);
			correct = false;
		    } else {
			// vérifie que tous les concepts présentés sur cette
			// descendance appartiennent au module hérité
			TypeListProperty conceptsPropParent = (TypeListProperty) parent_module
				.getProperty("CONCEPT_TYPE");
			Object[] ids_parent = (Object[]) conceptsPropParent
				.getValue();
			Vector<CGObject> parent_ct = new Vector<CGObject>();
			for (int i = 0; i < ids_parent.length; i++) {
			    parent_ct.addElement(ctprop
				    .searchById((String) ids_parent[i]));
			}

			TypeListProperty conceptsPropChild = (TypeListProperty) module
				.getProperty("CONCEPT_TYPE");
			Object[] ids = (Object[]) conceptsPropChild.getValue();
			for (int i = 0; i < ids.length; i++) {
			    // teste si cog est sous-type d'un des types de
			    // concepts du module hérité
			    CGObject cog = ctprop.searchById((String) ids[i]);
			    Vector<CGObject> v = new Vector<CGObject>();
			    v.addElement(cog);
			    if (!ctprop.isKindOf(parent_ct, v)) {
				/*
				 * on ne répertorie pas l'erreur si le module parent est le même que modifié (modifs en cours)
				 */
				if (module != parent_module) {
				    pEnv.addMessage(
					    0,
					    "concept type "
						    + cog.getPropertyValue("LABEL")
						    + " in module "
						    + module.getPropertyValue("LABEL")
						    + " (ref. by nesting type "
						    + node.cog
							    .getPropertyValue("LABEL")
						    + ") must be subsumed by module "
						    + parent_module
							    .getPropertyValue("LABEL"),
					    null);
				}
			    }
			}

			TypeListProperty relationsPropParent = (TypeListProperty) parent_module
				.getProperty("RELATION_TYPE");
			ids_parent = (Object[]) relationsPropParent.getValue();
			Vector<CGObject> parent_rt = new Vector<CGObject>();
			for (int i = 0; i < ids_parent.length; i++) {
			    parent_rt.addElement(rtprop
				    .searchById((String) ids_parent[i]));
			}

			TypeListProperty relationsPropChild = (TypeListProperty) module
				.getProperty("RELATION_TYPE");
			ids = (Object[]) relationsPropChild.getValue();
			for (int i = 0; i < ids.length; i++) {
			    // teste si cog est sous-type d'un des types de
			    // relations du module hérité
			    CGObject cog = rtprop.searchById((String) ids[i]);
			    Vector<CGObject> v = new Vector<CGObject>();
			    v.addElement(cog);
			    if (!rtprop.isKindOf(parent_rt, v)) {
				/*
				 * on ne répertorie pas l'erreur si le module parent est le même que modifié (modifs en cours)
				 */
				if (module != parent_module) {
				    pEnv.addMessage(
					    0,
					    "relation type "
						    + cog.getPropertyValue("LABEL")
						    + " in module "
						    + module.getPropertyValue("LABEL")
						    + " (ref. by nesting type "
						    + node.cog
							    .getPropertyValue("LABEL")
						    + ") must be subsumed by module "
						    + parent_module
							    .getPropertyValue("LABEL"),
					    null);
				}
			    }
			}

			TypeListProperty nestingsPropParent = (TypeListProperty) parent_module
				.getProperty("NESTING_TYPE");
			ids_parent = (Object[]) nestingsPropParent.getValue();
			Vector<CGObject> parent_nt = new Vector<CGObject>();
			for (int i = 0; i < ids_parent.length; i++) {
			    parent_nt.addElement(ntprop
				    .searchById((String) ids_parent[i]));
			}

			TypeListProperty nestingsPropChild = (TypeListProperty) module
				.getProperty("NESTING_TYPE");
			ids = (Object[]) nestingsPropChild.getValue();
			for (int i = 0; i < ids.length; i++) {
			    // teste si cog est sous-type d'un des types
			    // imbriquants du module hérité
			    CGObject cog = ntprop.searchById((String) ids[i]);
			    Vector<CGObject> v = new Vector<CGObject>();
			    v.addElement(cog);
			    if (!ntprop.isKindOf(v, parent_nt)) {
				/*
				 * on ne répertorie pas l'erreur si le module parent est le même que modifié (modifs en cours)
				 */
				if (module != parent_module) {
				    pEnv.addMessage(
					    0,
					    "nesting type "
						    + cog.getPropertyValue("LABEL")
						    + " in module "
						    + module.getPropertyValue("LABEL")
						    + " (ref. by nesting type "
						    + node.cog
							    .getPropertyValue("LABEL")
						    + ") must be subsumed by module "
						    + parent_module
							    .getPropertyValue("LABEL"),
					    null);
				}
			    }
			}
		    }
		}
	    }

	    // && short-circuits, so once one child has failed, the subtrees of the children after it
	    // are not visited at all. Only the children before the first failure are walked in full.
	    correct = correct && controlNestingTypeModuleDependency(node);
	}

	return correct;
    }

    /**
     * Contrôle la hiérarchie des types de relations pour @link
     * pEnv.getVocabulary(). Les types de relations sont regroupés selon leur
     * arité. Détecte les erreur de dédoublement de hiérarchie.
     * 
     * @param concept_type_hierarchy_ok
     *            indique si la hiérarchie des types de concepts a été contrôlée
     *            avec succès
     * @return indique si la hiérarchie des types de relations est correcte
     */
    protected boolean controlRelationTypeHierarchy(
	    boolean concept_type_hierarchy_ok) {
	if (pEnv.getVocabulary() == null) {
	    return false;
	}

	// récupère la hiérarchie des types de relations
	HierarchyProperty h_prop = pEnv.getRelationTypeHierarchy();

	if (h_prop == null) {
	    pEnv.addMessage(pEnv.getVocabulary(), null, 0,
		    "relation type hierarchy missing in property set", null);
	    return false;
	}

	// parcourt tous les types de relations afin de vérifier s'ils
	// satisfont aux propriétés déclarées lors de la configuration
	boolean prop_not_avail = false;

	Iterator k = h_prop.getIterator();
	while (k.hasNext()) {
	    CGObject cgo = (CGObject) k.next();
	    Object[] properties = cgo.getProperties();
	    for (int j = 0; j < properties.length; j++) {
		CGObjectProperty property = (CGObjectProperty) properties[j];

		// run meme si la propriété existe deja
		property.run();
		if (!property.available()) {
		    prop_not_avail = true;
		}

		Vector concerned_objs = new Vector();
		concerned_objs.addElement(cgo);
		pEnv.addMessage(4,
			concerned_objs, property, null);
	    }
	}

	// si la vérification d'une propriété a échouée le contrôle s'arrête
	if (prop_not_avail) {
	    return false;
	}

	// contrôle les propriétés de la hiérarchie elle-même
	h_prop.run();
	if (!h_prop.available()) {
	    pEnv.addMessage(4, null, h_prop,
		    null);
	    return false;
	}

	// contrôle les propriétés des types de relation
	// va classer les types de relations selon leur arité
	Vector roots = h_prop.getRoots();
	Hashtable h = new Hashtable();
	for (int i = 0; i < roots.size(); i++) {
	    CGObject relationType = (CGObject) roots.elementAt(i);
	    SignatureProperty sp = (SignatureProperty) relationType
		    .getProperty("signature");
	    // Roots are grouped by arity, with the arity as a string key. Example: roots of arity 2, 2
	    // and 1 give "2" with two entries, which is reported, and "1" with one entry, which is
	    // not.
	    Vector v = (Vector) h.get("" + sp.getArity());
	    if (v == null) {
		v = new Vector();
		h.put("" + sp.getArity(), v);
	    }
	    v.addElement(relationType);
	}

	Enumeration e = h.elements();
	while (e.hasMoreElements()) {
	    Vector v = (Vector) e.nextElement();
	    if (v.size() > 1) {
		String s = LabelUtils.getStringArity((CGObject) v
			.elementAt(0));
		pEnv.addMessage(
			4,
			v,
			1, // pas d'action associée (solution
			   // automatique tentante?)
			s
				+ " relation type hierarchy contains more than one maximal element ("
				+ v.size() + ")", null);
	    }
	}

	// contrôle que les types de relations présentés sur une même branche
	// ont la même arité, et que les signatures sont compatibles
	if (concept_type_hierarchy_ok) {
	    TreeNode node = h_prop.getRoot();
	    Enumeration e1 = node.children();
	    while (e1.hasMoreElements()) {
		HNode node2 = (HNode) e1.nextElement();
		if (!verifySignatureCompatibility(node2, h_prop)) {
		    prop_not_avail = true;
		}
	    }
	} else {
	    pEnv.addMessage(4, null,
		    1,
		    "Signatures can not be verified until concept type hierarchy is not correct",
		    null);
	}

	// détecte les arcs redondants par transitivité
	Vector edges = h_prop.getTransitiveEdges();
	TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(
		pEnv, 4);
	Enumeration e1 = edges.elements();
	while (e1.hasMoreElements()) {
	    final CGObjectConnection cnx = (CGObjectConnection) e1
		    .nextElement();
	    Vector concerned = new Vector();
	    concerned.addElement(cnx.getSource());
	    concerned.addElement(cnx.getTarget());
	    concerned.addElement(cnx);
	    Vector actions = new Vector();
	    actions.add(new AbstractAction("Remove it") {
		public void actionPerformed(ActionEvent e) {
		    TallatecEditor ed = pEnv
			    .editHierarchy(4);
		    ed.remove(cnx);
		}
	    });
	    actions.add(transitive_reduction);
	    pEnv.addMessage(
		    4,
		    concerned,
		    1,
		    "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.",
		    actions);
	}

	// Past the early returns, only signature compatibility can make this false. Maximal elements
	// and redundant arcs are reported without changing the result.
	return !prop_not_avail;
    }

    /**
     * contrôle la validité d'une règle par rapport au vocabulaire. En plus
     * des contrôles habituels d'un graphe, les connexions, les liens de
     * coréférence et les liens de frontière sont vérifiés. Le
     * syllogisme est composé de (au moins) une partie d'hypothèse et d'une
     * partie de conclusion.
     * Contrôle: 1/ les liens de connexion ne sont pas à cheval sur
     * l'hypothèse et la conclusion. 2/ les liens de coréférence sont définis
     * entre les concepts (jamais les relations) et ne sont pas à cheval sur
     * l'hypothèse et la conclusion. 3/ les liens de frontière sont définis
     * entre une hypothèse et une conclusion (jamais avec les relations).
     * 
     * @param rule
     *            la règle
     * @return indique si la règle est correcte ou non.
     */
    protected boolean controlRule(CGObject rule) {
	boolean prop_avail = true;

	SGGraphProperty gprop = (SGGraphProperty) rule
		.getProperty("GRAPH_PROPERTY");

	// contrôle que les connexions ne relient pas des objets du même niveau
	// de la règle
	Iterator k = gprop.getEdgeIterator();
	while (k.hasNext()) {
	    CGObjectConnection cnx = (CGObjectConnection) k.next();
	    // For nature 12 connections, both ends must lie on the same side of the rule. A missing
	    // CONCLUSION value counts as hypothesis.
	    if (cnx.getNature() == 12) {
		Boolean sourceConc = (Boolean) cnx.getSource()
			.getPropertyValue("CONCLUSION");
		Boolean targetConc = (Boolean) cnx.getTarget()
			.getPropertyValue("CONCLUSION");
		boolean b1 = sourceConc != null && sourceConc.booleanValue();
		boolean b2 = targetConc != null && targetConc.booleanValue();

		if (b1 != b2) {
		    Vector concerned_objs = new Vector();
		    concerned_objs.addElement(cnx);
		    concerned_objs.addElement(cnx.getSource());
		    concerned_objs.addElement(cnx.getTarget());
		    pEnv.addMessage(
			    rule,
			    concerned_objs,
			    0,
			    "Connections between concept and relation are forbidden throw hypothesis and conclusion",
			    null);
		    prop_avail = false;
		}
	    }
	}

	CorefProperty corefprop = (CorefProperty) rule
		.getProperty("COREF");
	if (corefprop != null) {
	    // contrôle que les liens de coréférence sont définis entre les
	    // concepts
	    // ne sont pas des liens interdis
	    Iterator k2 = corefprop.getEdgeIterator();
	    while (k2.hasNext()) {
		CGObjectConnection cnx = (CGObjectConnection) k2.next();
		// Nature 13 links need both ends of nature 1 and must stay on one side. When both ends
		// fail the nature test, only the source is listed.
		if (cnx.getNature() == 13) {
		    if (cnx.getSource().getNature() != 1
			    || cnx.getTarget().getNature() != 1) {
			Vector concerned_cog = new Vector();
			if (cnx.getSource().getNature() != 1) {
			    concerned_cog.addElement(cnx.getSource());
			} else {
			    concerned_cog.addElement(cnx.getTarget());
			}
			pEnv.addMessage(rule, concerned_cog,
				0,
				"Coreference link is only allowed between concepts", null);
			prop_avail = false;
		    }
		    // contrôle que les liens ne sont pas à cheval sur H et C
		    Boolean sourceConc = (Boolean) cnx.getSource()
			    .getPropertyValue("CONCLUSION");
		    Boolean targetConc = (Boolean) cnx.getTarget()
			    .getPropertyValue("CONCLUSION");
		    boolean b1 = sourceConc != null && sourceConc.booleanValue();
		    boolean b2 = targetConc != null && targetConc.booleanValue();

		    if (b1 != b2) {
			Vector concerned_cog = new Vector();
			concerned_cog.addElement(cnx);
			concerned_cog.addElement(cnx.getSource());
			concerned_cog.addElement(cnx.getTarget());
			pEnv.addMessage(
				rule,
				concerned_cog,
				0,
				"Coreference is not possible between hypothesis and conclusion: use frontier link instead",
				null);
			prop_avail = false;
		    }

		}

	    }
	}

	FrontierProperty frontierprop = (FrontierProperty) rule
		.getProperty("FRONTIER");
	if (frontierprop != null) {
	    // contrôle que les liens de frontières sont définis entre les
	    // concepts
	    Iterator k3 = frontierprop.getEdgeIterator();
	    while (k3.hasNext()) {
		CGObjectConnection cnx = (CGObjectConnection) k3.next();
		if (cnx.getNature() == 14) {
		    if (cnx.getSource().getNature() != 1
			    || cnx.getTarget().getNature() != 1) {
			Vector concerned_cog = new Vector();
			if (cnx.getSource().getNature() != 1) {
			    concerned_cog.addElement(cnx.getSource());
			} else {
			    concerned_cog.addElement(cnx.getTarget());
			}
			pEnv.addMessage(rule, concerned_cog,
				0,
				"Frontier link is only allowed between concepts", null);
			prop_avail = false;
		    }
		    // contrôle que les liens sont à cheval sur H et C
		    Boolean sourceConc = (Boolean) cnx.getSource()
			    .getPropertyValue("CONCLUSION");
		    boolean sourceIsConc = sourceConc != null
			    && sourceConc.booleanValue();
		    Boolean targetConc = (Boolean) cnx.getTarget()
			    .getPropertyValue("CONCLUSION");
		    boolean targetIsConc = targetConc != null
			    && targetConc.booleanValue();

		    // A frontier link must cross: exactly one end in the conclusion. Both ends in the
		    // hypothesis or both in the conclusion is rejected.
		    if (targetIsConc && sourceIsConc || !targetIsConc
			    && !sourceIsConc) {
			Vector concerned_cog = new Vector();
			concerned_cog.addElement(cnx);
			concerned_cog.addElement(cnx.getSource());
			concerned_cog.addElement(cnx.getTarget());
			pEnv.addMessage(
				rule,
				concerned_cog,
				0,
				"Frontier link is only allowed between hypothesis and conclusion",
				null);
			prop_avail = false;
		    }
		}

	    }
	    return prop_avail;
	}
	return prop_avail;

    }

    /**
     * Contrôle @link pEnv.getVocabulary et ajoute les erreurs et corrections à
     * la vue des erreurs
     * 
     * @return indique si le vocabulaire est correct
     */
    public boolean controlVocabulary() {
	if (pEnv.getVocabulary() == null) {
	    return false;
	}

	pEnv.clearMessages();
	boolean ctok;

	// Pending edits are saved first so the check sees them. A save failure ends the control
	// without any message in the view.
	try {
	    pEnv.saveEditions();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    return false;
	}

	{
	    long timeInMillis = Calendar.getInstance().getTime().getTime();
	    long duree = Calendar.getInstance().getTime().getTime()
		    - timeInMillis;
	    System.out.println("update concept types=" + duree + " ms");
	    timeInMillis = Calendar.getInstance().getTime().getTime();

	    // The order matters: relation signatures need a valid concept hierarchy, and each later
	    // step stops the whole control on failure. Each tree is refreshed right after its
	    // hierarchy passes.
	    ctok = controlConceptTypeHierarchy();

	    duree = Calendar.getInstance().getTime().getTime() - timeInMillis;
	    System.out.println("control concept types=" + duree + " ms");
	}
	if (!ctok) {
	    return false;
	}

	pEnv.updateHierarchyTree(2);

	// true is passed because the concept hierarchy has just passed.
	boolean rtok = controlRelationTypeHierarchy(true);
	if (!rtok) {
	    return false;
	}

	pEnv.updateHierarchyTree(4);

	AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler
		.instance().getProperty("general", "application_info");
	if (appliInfoProp == null || appliInfoProp.nestingAllowed()) {
	    if (!controlNestingTypeHierarchy()) {
		return false;
	    }

	    pEnv.updateHierarchyTree(6);
	}

	if (appliInfoProp == null || appliInfoProp.moduleAllowed()) {
	    if (!controlModules()) {
		return false;
	    }
	}

	// Graphs are refreshed only when the whole vocabulary passed.
	pEnv.refreshGraphs();

	return true;
    }

    protected boolean controlWithoutMarkers(CGObject graph,
	    CGObject to_level_graph) {
	boolean correct = true;
	SGGraphProperty prop = (SGGraphProperty) graph
		.getProperty("GRAPH_PROPERTY");

	Iterator<CGObject> cIt = prop.getConceptIterator();
	Vector errorElement = new Vector();

	while (cIt.hasNext()) {
	    CGObject concept = cIt.next();
	    ReferentProperty refProp = (ReferentProperty) concept
		    .getProperty("referent");

	    // Every concept must be generic, and each individual marker gets its own message.
	    if (!refProp.isGeneric()) {
		errorElement = new Vector();
		errorElement.add(concept);
		pEnv.addMessage(to_level_graph, errorElement,
			0,
			"Individual markers don't allowed in this graph", null);
		correct = false;
	    }
	}
	return correct;
    }

    /**
     * contrôle si un graphe sémantique ne contient pas de graphes imbriqués ni
     * de classes de coréférences.
     * 
     * @param graph
     *            le graphe sémantique
     * @return indique si le graphe est simple.
     */
    protected boolean controlSimpleGraph(CGObject graph) {
	// contrôle que le graphe ne contient pas de graphes imbriqués
	SGGraphProperty gprop = (SGGraphProperty) graph
		.getProperty("GRAPH_PROPERTY");
	Vector obj = new Vector();
	boolean correct = true;

	Iterator it = gprop.getConceptIterator();
	while (it.hasNext()) {
	    CGObject concept = (CGObject) it.next();
	    // Each concept holding nested graphs is reported. Each coreference circuit below is
	    // reported as one message listing its members.
	    if (gprop.getNestedGraphVector(concept).size() > 0) {
		obj.clear();
		obj.add(concept);
		pEnv.addMessage(graph, obj, 0,
			"Simple graph must not contain nested graphs", null);
		correct = false;
	    }
	}

	// contrôle que le graphe ne contient pas de classes de coréférences
	CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
	if (corefProp != null) {
	    Vector<Vector<CGObject>> corefClasses = corefProp.getCircuits();
	    for (Vector<CGObject> corefClass : corefClasses) {
		pEnv.addMessage(graph, corefClass,
			0,
			"Simple graph must not contain correference classes", null);
		correct = false;

	    }
	    return correct;
	}
	return correct;
    }

    /**
     * Contrôle si pour deux types de même arité, les types de concepts de la
     * signature du fils sont sous-types de ce du père. Il s'agit d'un contrôle
     * parmi d'autres dans le contrôle de la propriété
     * RelationTypeHierarchyProperty
     * 
     * @param node
     *            le noeud de l'arbre d'hérédité des types de relations que l'on
     *            souhaite tester
     * @return @link true si les signatures des fils sont toutes compatibles
     *         avec les signatures des pères @link false sinon
     */
    private boolean verifySignatureCompatibility(HNode node,
	    HierarchyProperty h_prop) {
	boolean avail = true;
	HierarchyProperty hpropct = pEnv.getConceptTypeHierarchy();

	// récupère la signature du type de relation
	CGObject relationType = node.cog;
	SignatureProperty sp = (SignatureProperty) relationType
		.getProperty("signature");

	// parcourt tous les types de relations fils
	Enumeration e = node.children();
	while (e.hasMoreElements()) {
	    HNode node2 = (HNode) e.nextElement();
	    SignatureProperty sp2 = (SignatureProperty) node2.cog
		    .getProperty("signature");

	    // Each child is compared with its direct parent only. With the same arity, every position
	    // from 1 to the arity must have a child concept type that is a kind of the parent's.
	    // Example: arity 2 checks positions 1 and 2.
	    if (sp.getArity() == sp2.getArity()) {
		// vérifie que pour chaque position de la signature le type de
		// concept du fils est sous-type du type de concept du père
		for (int num_order = 1; num_order <= sp.getArity(); num_order++) {
		    String parentId = (String) sp.getTypeIdAt(num_order);
		    String childId = (String) sp2.getTypeIdAt(num_order);

		    CGObject ctChild = hpropct.searchById(childId);
		    CGObject ctParent = hpropct.searchById(parentId);

		    TypeProperty childType = new TypeProperty(
			    ctChild);
		    TypeProperty parentType = new TypeProperty(
			    ctParent);

		    if (!hpropct.isKindOf(childType, parentType)) {
			Vector v = new Vector();
			v.addElement(relationType);
			v.addElement(node2.cog);
			pEnv.addMessage(
				4,
				v,
				0,
				"Signatures are not compatible: "
					+ ctChild
					+ " is not a kind of " + ctParent
					+ " (num order=" + num_order + ")",
				null);
			avail = false;
		    }
		}
	    } else {
		Vector v = new Vector();
		v.addElement(relationType);
		v.addElement(node2.cog);

		// FIXME ajouter une action corrective !!!
		pEnv.addMessage(
			4,
			v,
			0,
			"Relations types on same branch must have same arity",
			null); // pas d'action associée pour le
			       // mstnt (solution automatique tentante?)
		avail = false;
	    }

	    // The recursion runs whatever the result at this level, so every branch is reported.
	    if (!verifySignatureCompatibility(node2, h_prop)) {
		avail = false;
	    }
	}

	return avail;
    }
}
