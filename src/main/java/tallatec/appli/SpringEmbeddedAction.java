/*
 * Runs the editor's "springembedded" arrangement through a WaitingDialog that shows a message
 * while the work is done. It is enabled whenever an editor is available.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class SpringEmbeddedAction extends EditorAction
{
	protected static final ImageIcon springIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/arrange.gif"));
	private static final String ACTION_COMMAND_KEY_SPRING = "spring-embedded-command" ;
	private static final String NAME_SPRING = "Arrange graph" ;
	private static final String SHORT_DESCRIPTION_SPRING ="Arrange graph" ; 
	private static final String LONG_DESCRIPTION_SPRING ="Arrange graph with spring embedded algorithm. Prepare to undo !" ; 
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_S ;
	
	public SpringEmbeddedAction()
	{
		super() ;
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

		// Anonymous WaitingDialog whose doWork performs the arrangement. It returns the string
		// "done" as its result. The editor local is final so this inner class can use it.
		WaitingDialog waitDlg = new WaitingDialog("Embedded arrangement", true) {
			protected Object doWork() {			
				editor.arrange("springembedded") ;
				return "done" ;	
			}
		} ;			
		// Displays the dialog with the running message; the arrangement happens through doWork.
		waitDlg.show("vertices arrangemment is running") ;
	}
}
