/*
 * Start/stop toggle for a continuous spring layout on the editor's graph component. slm holds the
 * running SpringLayoutManager and is null when no layout is running. Each invocation starts a
 * manager or stops the current one, then swaps the name, icon and descriptions to match. The
 * mnemonic and command key stay the same in both states.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.editor.TallatecJGraph;
import tallatec.editor.SpringLayout;
import tallatec.editor.SpringLayoutManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jgraph.JGraph;

public class SpringLayoutAction extends EditorAction
{
	protected static final ImageIcon springIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/spring_on.png"));
	protected static final ImageIcon stopSpringIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/spring_off.png"));
	private static final String ACTION_COMMAND_KEY_SPRING = "spring-embedded-command" ;
	private static final String NAME_SPRING = "Arrange graph" ;
	private static final String NAME_STOPSPRING = "Stop arrangement" ;
	private static final String SHORT_DESCRIPTION_SPRING ="Arrange graph" ; 
	private static final String LONG_DESCRIPTION_SPRING ="Arrange graph with spring embedded algorithm." ; 
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_S ;
	private static final String SHORT_DESCRIPTION_STOPSPRING ="Stop graph arrangement" ; 
	private static final String LONG_DESCRIPTION_STOPSPRING ="Thread executing graph arrangement will be stopped." ;
	
	/**
	 * Null means stopped; non-null means a layout manager was started and not yet stopped.
	 */
	protected SpringLayoutManager slm = null ;
	
	public SpringLayoutAction(TallaTecEditor attached_ed)
	{
		super(attached_ed) ;
		putValue(Action.NAME, NAME_SPRING);
		putValue(Action.SMALL_ICON, springIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);
	}		

	public void updateState()
  {
    final TallaTecEditor editor = getEditor();
    boolean avail = (editor != null); 
	  setEnabled(avail);
  }
	
	
	public void actionPerformed(ActionEvent event)
	{         
    final TallaTecEditor editor = getEditor();
    if (editor == null) return ;
		// A second invocation stops the running manager and clears slm, so the next invocation
		// starts a fresh one.
		if(slm != null) {
			slm.stop() ;
			slm = null ;
		}
		else {
			// If the component is not a JGraph, the method returns before relabeling, leaving slm
			// null and the labels unchanged.
			if(!(editor.getComponent() instanceof JGraph)) return ;
			slm = new SpringLayoutManager(new SpringLayout((TallatecJGraph)editor.getComponent())) ;				
			slm.start() ;
		}

		// Labels follow slm's state after the branch: non-null shows the stop labels and icon,
		// null shows the start labels.
		if(slm != null) {
			this.putValue(Action.NAME, NAME_STOPSPRING) ;
			this.putValue(Action.SMALL_ICON, stopSpringIcon) ;
			this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_STOPSPRING) ;
			this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_STOPSPRING) ;			
		}
		else {
			this.putValue(Action.SMALL_ICON, springIcon) ;
			this.putValue(Action.NAME, NAME_SPRING) ;
			this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING) ;
			this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING) ;
		}
	}
}
