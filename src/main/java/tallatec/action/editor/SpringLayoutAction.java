package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.SpringLayout;
import tallatec.editor.SpringLayoutManager;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jgraph.JGraph;

/**
 * This <code>Action</code> arranges the graph contained in the
 * current Editor according to a spring layout.
 * This can be stopped/started when the button is pushed again.
 * 
 */
public class SpringLayoutAction extends EditorAction {


    /** Icon display on buttons of this action*/
    protected static final ImageIcon springIcon    = IconFactory.getImageIcon("spring_on.png");
    /** Icon display on buttons of this action*/
    protected static final ImageIcon stopSpringIcon = IconFactory.getImageIcon("spring_off.png");

    private static final String ACTION_COMMAND_KEY_SPRING = "spring-embedded-command";
    private static final String NAME_SPRING = "Arrange graph";
    private static final String NAME_STOPSPRING = "Stop arrangement";
    private static final String SHORT_DESCRIPTION_SPRING = "Arrange graph";
    private static final String LONG_DESCRIPTION_SPRING = "Arrange graph with spring embedded algorithm.";
    private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_S;
    private static final String SHORT_DESCRIPTION_STOPSPRING = "Stop graph arrangement";
    private static final String LONG_DESCRIPTION_STOPSPRING = "Thread executing graph arrangement will be stopped.";
    
    /**
     * Non-null exactly while a layout runs; the name, icon and descriptions follow this state.
     */
    protected SpringLayoutManager slm = null;
    
    
    /**
     * Instanciates a new spring layout <code>Action</code>
     * 
     * @param attached_ed the editor to be arranged by this layout
     */
    public SpringLayoutAction(ProjectEnvironment pEnv, TallatecEditor attached_ed)  {
        super(pEnv, attached_ed);
        this.putValue(Action.NAME, NAME_SPRING);
        this.putValue(Action.SMALL_ICON, springIcon);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);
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
        // With no editor bound, nothing toggles and slm keeps its state.
        if (this.getEditor() == null)
            return ;
        
        // The same action toggles: a running layout is stopped, otherwise a new one is started.
        if (slm != null)
            stopLayout();
        else
            startLayout();
    }
    
    
    /** 
     * Launches a Thread with a spring layout applied over the graph of the 
     * current editor. 
     */
    public void startLayout() {
        // A second start while one runs does nothing, so only one layout thread runs per action.
        if (slm == null) {
            // Only a JGraph component can be arranged; the cast below needs it to be a TallatecJGraph
            // as well. For any other component nothing starts and the labels stay unchanged.
            if ((!(this.getEditor().getComponent() instanceof JGraph)))
                return ;
            
            slm = new SpringLayoutManager(
                           new SpringLayout((TallatecJGraph)this.getEditor().getComponent()));
            slm.start();
            // The labels switch to "stop" only after the layout has started, so the button offers
            // the next toggle.
            this.putValue(Action.NAME, NAME_STOPSPRING);
            this.putValue(Action.SMALL_ICON, stopSpringIcon);
            this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_STOPSPRING);
            this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_STOPSPRING);
        }
    }
    
    
    /** Stop the thread executing the spring layout of the graph. */
    public void stopLayout() {
        if (slm != null) {
            slm.stop();
            // Cleared so the next trigger starts a fresh manager instead of reusing the stopped
            // one.
            slm = null;
            this.putValue(Action.SMALL_ICON, springIcon);
            this.putValue(Action.NAME, NAME_SPRING);
            this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
            this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
        }
    }
    
}
