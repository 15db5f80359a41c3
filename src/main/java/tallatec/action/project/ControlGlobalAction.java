/*
 * Runs the project environment's control of the vocabulary and every graph behind a waiting dialog
 * and reports any failure in an error box. The action is enabled only while a vocabulary is
 * loaded, and nothing here re-evaluates that, so updateState has to be called again after it
 * changes. A failure is passed back as the dialog's result rather than thrown, and actionPerformed
 * tells it apart from success by its type.
 */
package tallatec.action.project;

import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.WaitingDialog;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ControlGlobalAction extends ProjectAction {
   
    //properties
      /** key associated to "control" action */
    private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";

    /** name associated to "control" action */
    private static final String NAME_CONTROL_GRAPH = "Control";

    /** short description associated to "control" action*/
    private static final String SHORT_DESCRIPTION_CONTROL_GRAPH =
        "Control whole document";

    /** long description associated to "control" action*/
    private static final String LONG_DESCRIPTION_CONTROL_GRAPH =
        "Control each graph contained in graph set. See error list panel for d\u00ef\u00bf\u00bdtails.";

    private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;
    
    //ui component
    protected static final ImageIcon saveIcon =
        IconFactory.getImageIcon("valid.gif");
    
     public ControlGlobalAction(ProjectEnvironment pEnv){
        super(pEnv);
        putValue( Action.NAME, NAME_CONTROL_GRAPH );
        putValue( Action.SMALL_ICON, saveIcon );
        putValue( Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH );
        putValue( Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH );
        putValue( Action.MNEMONIC_KEY, new Integer( MNEMONIC_KEY_CONTROL_GRAPH ) );
        putValue( Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
    }

    /**
     * Enabled exactly when the environment holds a vocabulary, so the menu item stays greyed out
     * until one is loaded.
     */
    public void updateState() {
        setEnabled(pm.getVocabulary()!=null);
    }

    public void actionPerformed(ActionEvent event) {
        
        // The exception is caught inside doWork and returned as the result, so show yields either
        // the empty string on success or the exception itself; the instanceof check below relies
        // on that.
        WaitingDialog waitDlg=new WaitingDialog(pm,"Control vocabulary and graphs",true){
              protected Object doWork() throws Exception { 
                      try{
                          pEnv.control(true);
                          return "";
                      }catch(Exception e){
                          return e;
                      }
              }
        };
        Object o =waitDlg.show("cogitant");
        if(o instanceof Exception){
          ((Exception)o).printStackTrace();
          JOptionPane.showMessageDialog(pm.getFrame(),o,"unable to control",JOptionPane.ERROR_MESSAGE);
        }
    } 
   
}
