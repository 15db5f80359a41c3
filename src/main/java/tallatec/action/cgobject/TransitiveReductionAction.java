package tallatec.action.cgobject;

import tallatec.action.project.ProjectAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/** Removes from a type hierarchy every kind-of edge that is already implied
  * by transitivity. The edges are removed in the hierarchy editor, which
  * records them in the hierarchy when it is saved.
  */
public class TransitiveReductionAction extends ProjectAction {
	/// ACTION_COMMAND_KEY_TRANSITIVE_REDUCTION used for autonomous action call
	private static final String ACTION_COMMAND_KEY_TRANSITIVE_REDUCTION = "transitive-reduction-command";
	/// NAME_TRANSITIVE_REDUCTION to be displayed with this action
	private static final String NAME_TRANSITIVE_REDUCTION = "Remove all redundant arcs";
	/// SHORT_DESCRIPTION_TRANSITIVE_REDUCTION to be displayed with this action
	private static final String SHORT_DESCRIPTION_TRANSITIVE_REDUCTION = "Transitive reduction";
	/// LONG_DESCRIPTION_TRANSITIVE_REDUCTION to be displayed with this action
	private static final String LONG_DESCRIPTION_TRANSITIVE_REDUCTION = "Remove every arc of the hierarchy that is implied by transitivity.";
	/// MNEMONIC_KEY_TRANSITIVE_REDUCTION to be displayed with this action
	private static final int MNEMONIC_KEY_TRANSITIVE_REDUCTION = KeyEvent.VK_R;

	/// The hierarchy: 2 concept types, 4 relation types, 6 nesting types
	protected int type;

	/**
	 * The type code selects both the hierarchy opened in the editor and the one whose transitive
	 * edges are read. It is not checked here to be 2, 4 or 6.
	 */
	public TransitiveReductionAction(ProjectEnvironment pEnv, int type) {
		super(pEnv);
		this.type = type;
		putValue(Action.NAME, NAME_TRANSITIVE_REDUCTION);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_TRANSITIVE_REDUCTION);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_TRANSITIVE_REDUCTION);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_TRANSITIVE_REDUCTION));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_TRANSITIVE_REDUCTION);
	}

	/** Enabled only while a vocabulary is loaded.
	 */
	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	/** Called when an action is performed
	 * @param e The details of this action
	 */
	public void actionPerformed(ActionEvent e) {
		// The editor is opened first so the removal happens through it rather than directly in the
		// hierarchy.
		TallatecEditor ed = pm.editHierarchy(type);
		// The redundant edges are computed and removed in one step. An editor the type code does
		// not yield leaves nothing to remove from.
		ed.remove(pm.getHierarchy(type).getTransitiveEdges());
	}
}
