/*
 * Action for stopping a request sent to the Cogitant server. It is enabled only while the
 * CogitantClient singleton reports a connection and the running flag is true. undoableEditHappened
 * re-runs the same check.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.xml.CogitantClient;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class StopRequestAction extends EditorAction
{
	protected static final ImageIcon redoIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/stop_request.gif"));
	private static final String ACTION_COMMAND_KEY_STOPREQUEST = "request-command" ;
	private static final String NAME_STOPREQUEST = "Stop request..." ;
	private static final String SHORT_DESCRIPTION_STOPREQUEST ="Stop request..." ; 
	private static final String LONG_DESCRIPTION_STOPREQUEST ="Stop submited request to Cogitant server." ; 
	private static final int MNEMONIC_KEY_STOPREQUEST = KeyEvent.VK_S ;	
	
	/**
	 * Starts false, so updateState keeps the action disabled while this flag stays false, even
	 * when connected.
	 */
	private boolean running = false ;
	
	public StopRequestAction(TallaTecEditor attached_ed)
	{
		super(attached_ed) ;
		putValue(Action.NAME, NAME_STOPREQUEST);
		putValue(Action.SMALL_ICON, redoIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_STOPREQUEST);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_STOPREQUEST);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_STOPREQUEST));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_STOPREQUEST);
	}
	public void updateState()
	{
		// Both conditions must hold; a connected client alone does not enable the action.
		boolean canStop = CogitantClient.getInstance().isConnected() && running ;
		setEnabled(canStop);		
	}

	public void actionPerformed(ActionEvent event) {
	}	
	
	public void undoableEditHappened()
	{
		// Re-evaluates enablement after an undoable edit.
		updateState() ;
	}	
	
}
