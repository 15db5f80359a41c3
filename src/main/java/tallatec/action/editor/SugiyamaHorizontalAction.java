package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * This <code>SugiyamaHorizontalAction</code> applies an horizontal Sugiyama 
 * layout on the current editor.
 * <br>The Sugiyama layout is an algorithm used for generating hierarchical 
 * graphs.
 * 
 */
public class SugiyamaHorizontalAction extends EditorAction {
    

    /** Icon display on buttons of this action*/
    protected static final ImageIcon horizIcon = IconFactory.getImageIcon("sugi_horiz.gif");
    
    private static final String ACTION_COMMAND_KEY_SUGIH = "sugihoriz-command";
    private static final String NAME_SUGIH = "Arrange horiz.";
    private static final String SHORT_DESCRIPTION_SUGIH = "Arrange horizontally";
    private static final String LONG_DESCRIPTION_SUGIH = "Arrange graph horizontally with sugiyama layout algorithm.";
    /**
     * Same mnemonic key as the vertical arrangement action.
     */
    private static final int MNEMONIC_KEY_SUGIH = KeyEvent.VK_V;
    
    /**
     * Instanciate this action, to be bound later to an editor
     */
    public SugiyamaHorizontalAction(ProjectEnvironment pEnv)  {
        // Built without an editor; it stays disabled until one is bound.
        super(pEnv);
        this.putValue(Action.NAME, NAME_SUGIH);
        this.putValue(Action.SMALL_ICON, horizIcon);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIH);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIH);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIH));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIH);
    }
    
    
    /**
     * updates the state of this action (enabled vs disabled) according to the 
     * current editor state
     */
    @Override
    public void updateState() {
        TallatecEditor editor = this.getEditor();      
        this.setEnabled(editor != null);
    }
    
    /**
     * launches the layout managing the arrangement of the graph in the editor
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        TallatecEditor editor = this.getEditor();
        // Returns quietly when triggered before an editor is bound.
        if (editor == null)
            return ;
        
        // The layout is picked by this name, which must match one the editor knows how to arrange.
        editor.arrange("sugiyama_horizontal");
    }
    
}
