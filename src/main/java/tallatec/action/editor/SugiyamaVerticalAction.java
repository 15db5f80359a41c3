package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * This <code>SugiyamaVerticalAction</code> applies a vertical Sugiyama layout
 * on the current editor.
 * <br>The Sugiyama layout is an algorithm used for generating hierarchical 
 * graphs.
 * 
 */
public class SugiyamaVerticalAction extends EditorAction {


    /** Icon display on buttons of this action*/
    protected static final ImageIcon verticIcon = IconFactory.getImageIcon("sugi_vertic.gif");
    
    /** Icon display on buttons of this action*/
    protected static final ImageIcon horizIcon = IconFactory.getImageIcon("sugi_horiz.gif");
    
    /**
     * This icon is set on the action; horizIcon is not used here.
     */
    private static final String ACTION_COMMAND_KEY_SUGIV = "sugivertic-command";
    private static final String NAME_SUGIV = "Arrange vert.";
    private static final String SHORT_DESCRIPTION_SUGIV = "Arrange vertically";
    private static final String LONG_DESCRIPTION_SUGIV = "Arrange graph vertically with sugiyama layout algorithm.";
    /**
     * Same mnemonic key as the horizontal arrangement action; where both appear in one menu, the
     * key does not pick one of them alone.
     */
    private static final int MNEMONIC_KEY_SUGIV = KeyEvent.VK_V;
    
    /**
     * Instanciate this action, to be bound later to an editor
     */
    public SugiyamaVerticalAction (ProjectEnvironment pEnv) {
        // The null editor leaves the action disabled until one is bound.
        this(pEnv, null);        
    }
    
    /**
     * Instanciate this action and bind it to an editor
     * @param attached_ed the editor
     */
    public SugiyamaVerticalAction (ProjectEnvironment pEnv, TallatecEditor attached_ed) {
        super(pEnv, attached_ed);
        this.putValue(Action.NAME, NAME_SUGIV);
        this.putValue(Action.SMALL_ICON, verticIcon);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIV);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIV);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIV));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIV);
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
        editor.arrange("sugiyama_vertical");
    }
    
}
