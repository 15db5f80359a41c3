/*
 * Arranges the graph horizontally by asking the editor for its "sugiyama_horizontal" layout. It is
 * enabled whenever an editor is available.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class SugiyamaHorizontalAction extends EditorAction
{
	protected static final ImageIcon horizIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/sugi_horiz.gif"));
	private static final String ACTION_COMMAND_KEY_SUGIH = "sugihoriz-command" ;
	private static final String NAME_SUGIH = "Arrange horiz." ;
	private static final String SHORT_DESCRIPTION_SUGIH ="Arrange horizontally" ; 
	private static final String LONG_DESCRIPTION_SUGIH ="Arrange graph horizontally with sugiyama layout algorithm." ; 
	private static final int MNEMONIC_KEY_SUGIH = KeyEvent.VK_V ;
	
	public SugiyamaHorizontalAction()
	{
		// No editor is attached at construction; getEditor decides availability later.
		super() ;
		putValue(Action.NAME, NAME_SUGIH);
		putValue(Action.SMALL_ICON, horizIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIH);		
	}

	
	public void updateState()
  {
    // Enablement depends only on whether getEditor returns an editor.
    final TallaTecEditor editor = getEditor();
    boolean avail = (editor != null); 
	  setEnabled(avail);
  }

	public void actionPerformed(ActionEvent event)
	{
    final TallaTecEditor editor = getEditor();
    if (editor == null) return ;
		// The layout is chosen by this string key; the editor performs the arrangement.
		editor.arrange("sugiyama_horizontal") ;
	}
}
