package tallatec.action.cgobject;

import tallatec.action.editor.EditorAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.SignatureChooseDialog;
import tallatec.editor.TallatecEditor;
import tallatec.util.TallatecUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/** Proposes a signature for a relation type from the concept types that the
  * relations of this type use in the graphs and rules of the project. The
  * signatures of the parent and child relation types restrict (a chosen type
  * must be a kind of the parent's one) and oblige (the child's type must be a
  * kind of the chosen one) each position; a proposed type that breaks them is
  * banned.
  */
public class ProposeSignatureAction extends EditorAction {
	/// ACTION_COMMAND_KEY_PROPOSE_SIGNATURE used for autonomous action call
	private static final String ACTION_COMMAND_KEY_PROPOSE_SIGNATURE = "propose-signature";
	/// NAME_PROPOSE_SIGNATURE to be displayed with this action
	private static final String NAME_PROPOSE_SIGNATURE = "Propose signature...";
	/// SHORT_DESCRIPTION_PROPOSE_SIGNATURE to be displayed with this action
	private static final String SHORT_DESCRIPTION_PROPOSE_SIGNATURE = "Propose a relation type signature";
	/// LONG_DESCRIPTION_PROPOSE_SIGNATURE to be displayed with this action
	private static final String LONG_DESCRIPTION_PROPOSE_SIGNATURE = "Propose a signature from the concept types the relations of this type use.";
	/// MNEMONIC_KEY_PROPOSE_SIGNATURE to be displayed with this action
	private static final int MNEMONIC_KEY_PROPOSE_SIGNATURE = KeyEvent.VK_O;

	/// The editor location
	private Point insertPoint;
	/// The relation type
	private CGObject rel;

	public ProposeSignatureAction(ProjectEnvironment pEnv, Point point, CGObject relationType) {
		super(pEnv);
		insertPoint = point;
		rel = relationType;
		putValue(Action.NAME, NAME_PROPOSE_SIGNATURE);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PROPOSE_SIGNATURE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PROPOSE_SIGNATURE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PROPOSE_SIGNATURE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROPOSE_SIGNATURE);
	}

	/** Updates the state of this action. It is always enabled: the editor
	 * popup offers it for a relation type only.
	 */
	public void updateState() {
		setEnabled(true);
	}

	/** Called when an action is performed
	 * @param e The details of this action
	 */
	public void actionPerformed(ActionEvent e) {
		// The relation type must carry a "signature" property. Its arity sets how many positions
		// every per-position list below has.
		SignatureProperty signature_prop = (SignatureProperty) rel.getProperty("signature");
		int arity = signature_prop.getArity();
		HierarchyProperty ctprop = pEnv.getConceptTypeHierarchy();
		HierarchyProperty rtprop = pEnv.getRelationTypeHierarchy();

		// Each list holds one inner vector per position. Index k stands for position k + 1 of the
		// signature.
		Vector suggestions = new Vector();
		Vector restrictions = new Vector();
		Vector obligations = new Vector();
		Vector banning = new Vector();
		for (int i = 0; i < arity; i++) {
			suggestions.addElement(new Vector());
			restrictions.addElement(new Vector());
			obligations.addElement(new Vector());
			banning.addElement(new Vector());
		}

		// concept types linked to the relations of this type, position by position
		Iterator graphs[] = {pEnv.getGraphHierarchy().getIterator(), pEnv.getRuleHierarchy().getIterator()};
		for (int j = 0; j < graphs.length; j++) {
			while (graphs[j].hasNext()) {
				SGGraphProperty gprop = (SGGraphProperty) ((CGObject) graphs[j].next()).getProperty("GRAPH_PROPERTY");
				for (Iterator r = gprop.getRelationIterator(); r.hasNext();) {
					CGObject relation = (CGObject) r.next();
					// Only the first type of a relation's type is compared with the id of this
					// relation type.
					if (!relation.getType().getTypes().get(0).getId().equals(rel.getId()))
						continue;
					Vector adjacents = gprop.getAdjacents(relation);
					for (int k = 0; k < adjacents.size(); k++) {
						CGObject concept = (CGObject) adjacents.elementAt(k);
						Vector edges = gprop.getEdges(relation, concept);
						for (int l = 0; l < edges.size(); l++) {
							int num_order;
							try {
								// An edge with no NUMORDER value, or one that does not parse as an
								// integer, is skipped.
								num_order = Integer.parseInt((String) ((CGObject) edges.elementAt(l)).getPropertyValue("NUMORDER"));
							} catch (Exception ex) {
								continue;
							}
							// NUMORDER is 1-based, so order 2 fills suggestions index 1. Orders
							// outside 1..arity add nothing.
							if (num_order < 1 || num_order > arity)
								continue;
							Vector suggest = (Vector) suggestions.elementAt(num_order - 1);
							// Every type of the concept is suggested if the concept type hierarchy
							// knows it. The contains check keeps each type once per position.
							for (CGObject type : concept.getType().getTypes()) {
								CGObject ct = ctprop.searchById(type.getId());
								if (ct != null && !suggest.contains(ct))
									suggest.addElement(ct);
							}
						}
					}
				}
			}
		}

		// signatures of the parent (restriction) and child (obligation) relation types
		for (Iterator i = rtprop.getEdgeIterator(); i.hasNext();) {
			CGObjectConnection cnx = (CGObjectConnection) i.next();
			if (cnx.getNature() != 11)
				continue;
			Vector limits = null;
			CGObject other = null;
			// When rel is the target, the other end is a parent and limits by restriction. When
			// rel is the source, it is a child and limits by obligation. A connection with rel at
			// both ends ends up as an obligation.
			if (cnx.getTarget() == rel) {
				limits = restrictions;
				other = cnx.getSource();
			}
			if (cnx.getSource() == rel) {
				limits = obligations;
				other = cnx.getTarget();
			}
			if (limits == null)
				continue;
			SignatureProperty other_sp = (SignatureProperty) other.getProperty("signature");
			// A parent or child with a different arity gives no limits at all.
			if (other_sp.getArity() != arity)
				continue;
			for (int k = 0; k < arity; k++) {
				// getTypeIdAt is 1-based, hence k + 1. Type ids that the concept hierarchy does
				// not know are dropped.
				CGObject ct = ctprop.searchById((String) other_sp.getTypeIdAt(k + 1));
				if (ct != null)
					((Vector) limits.elementAt(k)).addElement(ct);
			}
		}

		for (int k = 0; k < arity; k++) {
			Vector suggest = (Vector) suggestions.elementAt(k);
			// a position that no relation uses keeps its current type
			if (suggest.size() == 0) {
				// If the current type is unknown too, the position stays empty and offers nothing.
				CGObject ct = ctprop.searchById((String) signature_prop.getTypeIdAt(k + 1));
				if (ct != null)
					suggest.addElement(ct);
			}
			// Banned types stay in the suggestion list. The banning list only marks them for the
			// dialog.
			for (int l = 0; l < suggest.size(); l++) {
				TypeProperty type = new TypeProperty((CGObject) suggest.elementAt(l));
				boolean banned = false;
				Vector restrict = (Vector) restrictions.elementAt(k);
				// A suggestion is banned if it is not a kind of every parent type, or if some
				// child type is not a kind of it.
				for (int m = 0; m < restrict.size(); m++)
					if (!ctprop.isKindOf(type, new TypeProperty((CGObject) restrict.elementAt(m))))
						banned = true;
				Vector oblig = (Vector) obligations.elementAt(k);
				for (int m = 0; m < oblig.size(); m++)
					if (!ctprop.isKindOf(new TypeProperty((CGObject) oblig.elementAt(m)), type))
						banned = true;
				if (banned)
					((Vector) banning.elementAt(k)).addElement(suggest.elementAt(l));
			}
		}

		SignatureChooseDialog dialog = new SignatureChooseDialog(pEnv, rel, suggestions, restrictions, obligations, banning);
		TallatecUtils.centerDialog(dialog);
		dialog.setVisible(true);

		Vector signature = dialog.getSelectedSignature();
		// The new SignatureProperty is added only when the dialog is accepted with a selected
		// signature.
		if (dialog.isOk() && signature != null) {
			rel.addProperty(new SignatureProperty(signature));
			TallatecEditor editor = getEditor();
			// With no attached or focused editor, only the model changes.
			if (editor != null)
				editor.refresh(rel);
		}
	}
}
