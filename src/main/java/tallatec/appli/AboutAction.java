package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.model.CGObject;
import tallatec.model.HierarchyProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action to display information about the project  
 */

public class AboutAction extends EditorAction {
/**
 * Icon for the action
 */
protected static final ImageIcon aboutSmallIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/about16.gif"));

/**
 * Specific information for the action (command key, name, descriptions)  
 */
private static final String ACTION_COMMAND_KEY_ABOUT = "about-command";
private static final String NAME_ABOUT = "About...";
private static final String SHORT_DESCRIPTION_ABOUT = "About the Application";
private static final String LONG_DESCRIPTION_ABOUT = "Provide information regarding the application";
private static final int MNEMONIC_KEY_ABOUT = KeyEvent.VK_A;

/**
 * Construct a new instance.
 */
public AboutAction() {
     
    putValue(Action.NAME, NAME_ABOUT);
    putValue(SMALL_ICON, aboutSmallIcon);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_ABOUT);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_ABOUT);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ABOUT));
    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ABOUT);
}

/**
 * Does nothing, so the action keeps the enabled state AbstractAction starts with (true) whichever
 * editor has focus.
 */
public void updateState() {
}

/**
 * Print the root graphs of the graph hierarchy on the standard output
 */
@Override
public void actionPerformed(ActionEvent e) {
	// The graph set's "GRAPH_HIERARCHY" property must be a HierarchyProperty, or the cast throws
	// ClassCastException.
	HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getGraphSet().getProperty("GRAPH_HIERARCHY");
	Enumeration i = hprop.getRoots().elements();
	while (i.hasMoreElements()) {
		CGObject x = (CGObject)i.nextElement();
		 // Each root is printed through its toString, one "graph:" line per root; no roots prints
		 // nothing.
		 System.out.println("graph:"+x);
	}
}
}
