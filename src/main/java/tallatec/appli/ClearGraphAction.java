package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action: Clear the graph of the editor (delete all vertices and edges)
 */

public class ClearGraphAction extends EditorAction {
/**
 * Icon for the action
 */
protected static final ImageIcon clearSmallIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/new.gif"));

/**
 * Specific information for the action (command key, name, descriptions)  
 */
private static final String ACTION_COMMAND_KEY_GRAPH_CLEAR = "copy-clear";
private static final String NAME_GRAPH_CLEAR = "Clear";
private static final String SHORT_DESCRIPTION_GRAPH_CLEAR = "Clear graph";
private static final String LONG_DESCRIPTION_GRAPH_CLEAR = "Clears all graph in deleting vertices and edges";
private static final int MNEMONIC_KEY_GRAPH_CLEAR = KeyEvent.VK_C;

/**
 * Construct a new instance.
 */
public ClearGraphAction() {
	// Without an editor, updateState disables the action.
	this(null);     
}

public ClearGraphAction(TallaTecEditor attached_ed) {
	super(attached_ed);   
    putValue(Action.NAME, NAME_GRAPH_CLEAR);
    putValue(SMALL_ICON, clearSmallIcon);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_GRAPH_CLEAR);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_GRAPH_CLEAR);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GRAPH_CLEAR));
    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GRAPH_CLEAR);
}



/**
 * Enabled if an editor is attached  
 */
public void updateState() {
	// Recomputed on each stateChanged from CogAbstractAction, so enablement follows whether
	// getEditor returns an editor.
	TallaTecEditor ed = getEditor();
	setEnabled(ed != null);
}

/**
 * Clear the graph of the current editor
 */
@Override
public void actionPerformed(ActionEvent e) {
	TallaTecEditor editor = getEditor();
	// actionPerformed can still be called directly while disabled, so a missing editor is a no-op
	// rather than a NullPointerException.
	if (editor == null) return;
	editor.clear();
}
}
