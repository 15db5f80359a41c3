package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.undo.UndoManager;

public class RedoAction extends EditorAction {
					// class data
					//======================
					
					/** Icon for this action */
					protected static final ImageIcon redoIcon = IconFactory.getImageIcon("redo.gif");
					/** Action command key for redo action */
					private static final String ACTION_COMMAND_KEY_REDO = "redo-command";
					/** Name for redo action */
					private static final String NAME_REDO = "Redo...";
					/** Short description for redo action */
					private static final String SHORT_DESCRIPTION_REDO = "Redo";
					/** Long description for redo action */
					private static final String LONG_DESCRIPTION_REDO = "Cancel previous undo action.";
					/** Key mnemonic for redo action */
					private static final int MNEMONIC_KEY_REDO = KeyEvent.VK_R;

					
					//======================
					/**
					 * Construct a RedoAction object.
					 */
					public RedoAction(ProjectEnvironment pEnv) {
						// No editor is attached, so the action works on the focused editor.
						this(pEnv, null);
					}

					/**
					 * Construct a RedoAction object.
					 */
					public RedoAction(ProjectEnvironment pEnv, TallatecEditor attached_ed) {
						super(pEnv, attached_ed);
						putValue(Action.NAME, NAME_REDO);
						putValue(Action.SMALL_ICON, redoIcon);
						putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_REDO);						
						putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_REDO);
						putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REDO));
						putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REDO);
					}

					/** Update the state of this action according to whether the editor is
					null, or whether it has an active undobale edit. */
					public void updateState() {
						// With no editor the action is disabled and its name is reset to the
						// default.
						TallatecEditor editor = getEditor();
						boolean avail = editor != null;
						if (avail) {
							UndoManager undoManager = editor.getUndoManager();					
							// Tracks canRedo so the action is only enabled when UndoManager.redo
							// has something to redo. Otherwise redo throws CannotRedoException.
							setEnabled(undoManager.canRedo());						
						} else {
							setEnabled(false);
							putValue(Action.NAME, NAME_REDO);
						}
					}

					/** Redo the operation performed on the current graph corresponding to
					the selected editor*/
					public void actionPerformed(ActionEvent event) {
						// Does nothing without an editor.
						TallatecEditor editor = getEditor();
						if (editor == null)
							return;

						UndoManager undoManager = editor.getUndoManager();
						undoManager.redo();  // throwable
					}

					/** Spread update to other interface components when undoable tools
					change, so that the engine's state, reflected in enable/disable, is
					consistent over the whole interface.
					Should be triggered whenever a 'significant' edit is seen in the
					interface. */
					public void undoableEditHappened() {
						updateState();
					}

}
