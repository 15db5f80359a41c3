/*
 * Arranges the graph vertically by asking the editor for its "sugiyama_vertical" layout. It is
 * enabled whenever an editor is available. It can be built with or without an attached editor.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class SugiyamaVerticalAction extends EditorAction
{
	protected static final ImageIcon verticIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/sugi_vertic.gif"));
	protected static final ImageIcon horizIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/sugi_horiz.gif"));	
	private static final String ACTION_COMMAND_KEY_SUGIV = "sugivertic-command" ;
	private static final String NAME_SUGIV = "Arrange vert." ;
	private static final String SHORT_DESCRIPTION_SUGIV ="Arrange vertically" ; 
	private static final String LONG_DESCRIPTION_SUGIV ="Arrange graph vertically with sugiyama layout algorithm." ; 
	private static final int MNEMONIC_KEY_SUGIV = KeyEvent.VK_V ;
	
	/**
	 * Delegates with a null attached editor, so availability rests on what getEditor returns
	 * later.
	 */
	public SugiyamaVerticalAction() {
		this(null);
	}
	
	public SugiyamaVerticalAction(TallaTecEditor attached_ed)
	{
		super(attached_ed) ;
		putValue(Action.NAME, NAME_SUGIV);
		putValue(Action.SMALL_ICON, verticIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIV);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIV);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIV));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIV);			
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
		editor.arrange("sugiyama_vertical") ;
	}	
	
}
