/*
 * Toolbar action that sets edge type 1 as the default for new edges, by passing 1 to the
 * EdgeSelectorAction constructor. It is enabled whenever an editor is available.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class SelectNormalEdgeAction extends EdgeSelectorAction
{
	/**
	 * The icon path resolves relative to TallaTecEditor's package via Class.getResource.
	 */
	protected static final ImageIcon normalEdgeIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/arrow.gif"));	
	
	private static final String ACTION_COMMAND_KEY_NORMAL_EDGE = "select-normal-edge" ;
	private static final String NAME_NORMAL_EDGE = "Default edge" ;
	private static final String SHORT_DESCRIPTION_NORMAL_EDGE ="Select default edge type" ; 
	private static final String LONG_DESCRIPTION_NORMAL_EDGE ="Select type for edge creation as default" ; 
	private static final int MNEMONIC_KEY_NORMAL_EDGE = KeyEvent.VK_N ;
	
	
	public SelectNormalEdgeAction()
	{
		super(1);

		putValue(Action.NAME, NAME_NORMAL_EDGE);
		putValue(Action.SMALL_ICON, normalEdgeIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_NORMAL_EDGE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_NORMAL_EDGE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NORMAL_EDGE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NORMAL_EDGE);
	}
	
	/**
	 * Availability depends only on an editor being present, not on the current selection.
	 */
	public void updateState()
  {
		final TallaTecEditor editor = getEditor();
		boolean avail = (editor != null); 
		setEnabled(avail);
	}
}
