/*
 * Replaces the current project with one loaded from a COGXML file or URL. actionPerformed first
 * closes the open project, then shows an OpenDialog, and only if the user confirms does it run the
 * load inside a waiting dialog. Loading, refreshing project views, controlling the graphs and
 * refreshing type views happen in that order on the same environment. Any other format ends in an
 * exception that is reported in an error box.
 */
package tallatec.action.project;

import tallatec.action.TallatecAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.OpenDialog;
import tallatec.dialog.WaitingDialog;
import tallatec.util.TallatecUtils;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.dom4j.Document;

public class OpenProjectAction extends TallatecAction {
    protected static final ImageIcon openIcon =
        IconFactory.getImageIcon("open.gif");   
        
    //properties
      /** key associated to openproject action */
    private static final String ACTION_COMMAND_KEY_OPEN_PROJECT =
        "open-project-command";

    /** name associated to openproject action */
    private static final String NAME_OPEN_PROJECT = "Open...";

    /** short description associated to openproject action */
    private static final String SHORT_DESCRIPTION_OPEN_PROJECT =
        "Open existing project";

    /** long description associated to openproject action */
    private static final String LONG_DESCRIPTION_OPEN_PROJECT =
        "Open existing project stored in COGXML or OWL file format.";

    private static final int MNEMONIC_KEY_OPEN_PROJECT = KeyEvent.VK_O;
    
    //attribut
    private ProjectEnvironment pEnv;

    public OpenProjectAction(ProjectEnvironment pEnv){
        this.pEnv = pEnv;
        putValue( Action.NAME, NAME_OPEN_PROJECT );
        putValue( Action.SMALL_ICON, openIcon );
        putValue( Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_PROJECT );
        putValue( Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_PROJECT );
        putValue( Action.MNEMONIC_KEY, new Integer( MNEMONIC_KEY_OPEN_PROJECT ) );
        putValue( Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_PROJECT);
    }

    /**
     * Always enabled, since opening also works when no project is loaded.
     */
    public void updateState() {
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent event) {
        
        // The current project is closed before the file dialog appears, so cancelling that dialog
        // leaves no project open. Closing asks to save it when it is not saved; Cancel, or closing
        // that prompt, returns before anything is closed.
        pEnv.closeProject();
        // Checked after closeProject because that call can leave the project open; going on would
        // load a new project while the old one is still open.
        if (!pEnv.isClosed())
            return;
               
        final OpenDialog dlg = new OpenDialog("select file or url", "hello i'm a comment", pEnv.getFrame());
        TallatecUtils.centerDialog(dlg);
        dlg.setVisible(true);

        if (!dlg.isOK()) {
            return;
        }

        WaitingDialog waitDlg=new WaitingDialog(pEnv,"Open xml document",true){
              protected Object doWork() throws Exception { 
                      Document doc = null;
                      if (dlg.isCOGXml()) {
                         File file =dlg.getSelectedFile();
                         // Only a local file becomes the current file; a project read from a URL
                         // leaves setCurrentFile uncalled.
                         if (dlg.isFile()) {
                            doc = pEnv.load(file);
                            pEnv.setCurrentFile(file);
                         } else {
                            doc = pEnv.load(dlg.getURL());
                         }
                         // Project views are rebuilt from the loaded document before control runs;
                         // type views are rebuilt only after control finishes.
                         pEnv.updateProjectViews();
                         
                         pEnv.control(true);
                         pEnv.updateTypeViews();
                         return "done";
                      } else {
                            // Formats other than COGXML are rejected with an exception from
                            // doWork, leaving the project closed.
                            throw new Exception("Format of this file is not recognized.\n"
                                    +"Please select file in COGXML format");
                      }
              }
        };
        Object o =waitDlg.show("mon message");
        // An Exception result is printed and shown in an error box; any other result, such as the
        // string done, is ignored.
        if(o instanceof Exception){
          ((Exception)o).printStackTrace();
          JOptionPane.showMessageDialog(pEnv.getFrame(),o,"unable to load file",JOptionPane.ERROR_MESSAGE);
        }



    } 
    
}
