package tallatec.action.editor;

import tallatec.action.TallatecAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

/**
 * Base of the actions that work on an editor: the one they are attached to, or,
 * when they are built without one (menus, toolbar), the focused editor.
 */
public abstract class EditorAction extends TallatecAction {

	/** The project this action belongs to */
	protected ProjectEnvironment pEnv;

	/** The editor this action is bound to, or null */
	private TallatecEditor attachedEditor;

	/** Instanciate this action, acting on the focused editor
	 * @param pEnv the project environment
	 */
	public EditorAction(ProjectEnvironment pEnv) {
		this(pEnv, null);
	}

	/** Instanciate this action and bind it to an editor
	 * @param pEnv the project environment
	 * @param attached_ed the editor, or null for the focused one
	 */
	public EditorAction(ProjectEnvironment pEnv, TallatecEditor attached_ed) {
		// pEnv must be set for any action built without an editor, because getEditor then asks it
		// for the focused one.
		super();
		this.pEnv = pEnv;
		this.attachedEditor = attached_ed;
	}

	/** @return the editor this action is bound to, or null */
	public TallatecEditor getAttachedEditor() {
		return attachedEditor;
	}

	/** @return the attached editor, else the focused one (null if none) */
	public TallatecEditor getEditor() {
		// An attached editor wins even when another editor has focus, so an action built for one
		// editor keeps acting on it.
		if (attachedEditor != null)
			return attachedEditor;
		return pEnv.getCurrentEditor();
	}
}
