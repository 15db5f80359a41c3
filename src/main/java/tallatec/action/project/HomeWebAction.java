/*
 * Opens the system web browser on the fixed HOME_WEBSITE address through BrowserControl. The
 * constructor fills the Swing Action properties with the menu name, icon, descriptions and the W
 * mnemonic. The long description is built from the same address constant, so the text shown to the
 * user and the address opened stay in step.
 */
package tallatec.action.project;

import tallatec.action.editor.EditorAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.util.BrowserControl;
import tallatec.view.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class HomeWebAction extends EditorAction {
    public static final String HOME_WEBSITE="http://www.graph-tools.example/home";
    //properties
      /** key associated to "homeweb" action */
    private static final String ACTION_COMMAND_KEY_HOMEWEB = "homeweb-command";

    /** name associated to "homeweb" action */
    private static final String NAME_HOMEWEB = "TallaTec home site";

    /** short description associated to "homeweb" action */
    private static final String SHORT_DESCRIPTION_HOMEWEB = "Go to Tallatec home site";

    /** long description associated to "homeweb" action */
    private static final String LONG_DESCRIPTION_HOMEWEB =
        "Open default web browser on "+HOME_WEBSITE;

    private static final int MNEMONIC_KEY_HOMEWEB = KeyEvent.VK_W;
   
      //ui components  
    protected static final ImageIcon aboutSmallIcon = IconFactory.getImageIcon("about16.gif");
    
     public HomeWebAction(ProjectEnvironment pEnv){
        super(pEnv);
        putValue( Action.NAME, NAME_HOMEWEB );
        putValue( Action.SMALL_ICON, aboutSmallIcon );
        putValue( Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_HOMEWEB );
        putValue( Action.LONG_DESCRIPTION, LONG_DESCRIPTION_HOMEWEB );
        putValue( Action.MNEMONIC_KEY, new Integer( MNEMONIC_KEY_HOMEWEB ) );
        putValue( Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_HOMEWEB);
    }

    /**
     * Left empty so the enabled state is never touched: the action does not depend on any project
     * being open.
     */
    public void updateState() {
        //always enable
    }

    /**
     * Nothing here checks whether a browser actually opened, and no error is shown to the user
     * from this method.
     */
    public void actionPerformed(ActionEvent event) {
        BrowserControl.displayURL(HOME_WEBSITE);
        
    }    
}
