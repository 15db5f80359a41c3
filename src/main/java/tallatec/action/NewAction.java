package tallatec.action;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.io.TallatecWriter;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.JOptionPane;

/** Provides an mechanism to create a new project.
 */
public class NewAction extends TallatecAction {
	/// ACTION_COMMAND_KEY_NEW_PROJECT used for autonomous action call
	private static final String ACTION_COMMAND_KEY_NEW_PROJECT = "new-project-command";
	/// NAME_NEW_PROJECT to be displayed with this action
	private static final String NAME_NEW_PROJECT = "New";
	/// SHORT_DESCRIPTION_NEW_PROJECT to be displayed with this action
	private static final String SHORT_DESCRIPTION_NEW_PROJECT = "Open new project";
	/// LONG_DESCRIPTION_NEW_PROJECT to be displayed with this action
	private static final String LONG_DESCRIPTION_NEW_PROJECT = "Open new project including vocabulary and knowledge base";
	/// MNEMONIC_KEY_NEW_PROJECT to be displayed with this action
	private static final int MNEMONIC_KEY_NEW_PROJECT = KeyEvent.VK_N;

	/// the related ProjectEnvironment of this action
	private ProjectEnvironment pEnv ;

	/** Constructor. Set the attibutes (Name, Icon, Descriptions)
	 * @param pEnv the related ProjectEnvironment of this action
	 */
	public NewAction(ProjectEnvironment pEnv) {
		this.pEnv = pEnv ;
		putValue(Action.NAME, NAME_NEW_PROJECT);
		putValue(Action.SMALL_ICON, IconFactory.getImageIcon("new.gif"));
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_NEW_PROJECT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_NEW_PROJECT);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NEW_PROJECT));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW_PROJECT);
	}
	
	/** Updates the state of this action. It is enabled only if changing
	 * the vocabulary is permitted (or no permission is set).
	 */
	public void updateState() {
		 // The permission is read again on every update, so profile changes take effect at the
		 // next state change.
		 EditorPermissionsProperty permProp = (EditorPermissionsProperty)
                     ProfileHandler.instance().getProperty("permission",
										 "editors_permissions") ;

		 // A missing permission property means everything is allowed.
		 setEnabled(permProp == null || permProp.allowChangeVocabulary());
	}

	public void actionPerformed(ActionEvent event) {

		// An open project is closed first; closing asks to save it when it is not saved, and
		// Cancel or closing that dialog returns with nothing changed.
		if (!pEnv.isClosed()) {
			// close the project
			pEnv.closeProject() ;
			if (!pEnv.isClosed())
				return ;
		}


		try {
		    byte[] bytes;
		    InputStream in;
			// A new project is an empty "en" project written to bytes and loaded back, so it goes
			// through the same load path as a file.
			bytes = TallatecWriter.writeNew("en"); 
			in = new ByteArrayInputStream(bytes);
			pEnv.load(in);

			// then update the views of the environment
			pEnv.updateProjectViews();
			// Views are refreshed only after a successful load. On any failure the error is shown,
			// but the old project is already closed.
			pEnv.control(true) ;

		    pEnv.updateTypeViews() ;
		} catch ( Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog (pEnv.getFrame(),
					       e, "unable to create new project",
					       JOptionPane.ERROR_MESSAGE);
		}


	}

}
