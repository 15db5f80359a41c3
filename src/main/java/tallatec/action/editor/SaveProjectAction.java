package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.io.CoGXMLFileFilter;
import tallatec.view.IconFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This action is used for "Save" operations.
 *
 */
public class SaveProjectAction extends EditorAction
{
    // class members
    //======================
    /** Icon for this action */
    protected static final ImageIcon saveIcon = IconFactory.getImageIcon("save.gif");

    /** Icon for this action */
    protected static final ImageIcon saveasIcon = IconFactory.getImageIcon("saveas.gif");

    /** Action command key for save graph operation */
    private static final String ACTION_COMMAND_KEY_SAVE_GRAPH = "save-graph-command";

    /** Name for save graph operation */
    private static final String NAME_SAVE_GRAPH = "Save";

    /** Name for save as operation */
    private static final String NAME_SAVEAS_GRAPH = "Save as...";

    /** Short description for save graph operation */
    private static final String SHORT_DESCRIPTION_SAVE_GRAPH = "Save current project";

    /** Long description for save graph operation */
    private static final String LONG_DESCRIPTION_SAVE_GRAPH = "Save graphs in COGXML file format.";

    /** Key mnemonic for save graph operation */
    private static final int MNEMONIC_KEY_SAVE_GRAPH = KeyEvent.VK_S;

    /**
     * Shared by every SaveProjectAction, so the next Save As dialog opens in the folder of the last save
     * that did not throw.
     */
    private static String directoryPath = null;

    /**
     * <code>true</code> indicates it must prompt for a file name, false, otherwise.
     */
    private boolean forceSaveAs = false;


    /**
     * With forceSaveAs the user is always prompted. Otherwise the prompt appears only when no
     * project file is known yet.
     */
    public SaveProjectAction(ProjectEnvironment pEnv, boolean forceSaveAs)
    {
        super(pEnv);
        this.forceSaveAs = forceSaveAs;
        if (this.forceSaveAs)
        {
            putValue(Action.SMALL_ICON, saveasIcon);
            putValue(Action.NAME, NAME_SAVEAS_GRAPH);
        }
        else
        {
            putValue(Action.SMALL_ICON, saveIcon);
            putValue(Action.NAME, NAME_SAVE_GRAPH);
        }
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SAVE_GRAPH);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SAVE_GRAPH);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SAVE_GRAPH));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SAVE_GRAPH);
    }

    /**
     * Only a loaded vocabulary is required, not an editor. Save and Save As share this rule.
     */
    public void updateState()
    {
        // The save action is enabled once a vocabulary is loaded
        setEnabled(pEnv.getVocabulary() != null);
    }


    /**
     * Save the project into a file, prompting the user for it if needed.
     * @param event vhe source event
     */
    public void actionPerformed(ActionEvent event)
    {
        // For Save As, vfile stays null, so the chooser is always shown, even when a current file
        // is known.
        File vfile = null;
        if (!this.forceSaveAs)
            vfile = pEnv.getCurrentFile();

        // A null selection means the dialog was dismissed, and nothing is saved.
        if (vfile == null)
        {
            // With a null directoryPath, JFileChooser opens in the user's default directory.
            SaveAsFileChooser cfc=new SaveAsFileChooser(this, directoryPath);
            // Only APPROVE_OPTION gives a file. Cancel or a dialog error leaves vfile null.
            if (cfc.showSaveDialog(pEnv.getFrame()) == JFileChooser.APPROVE_OPTION)
                vfile = cfc.getSelectedFile();
        }
        // This second check catches a dismissed chooser. Reaching this point means vfile was
        // chosen or was already the current file.
        if (vfile == null)
            return;
        // Determine a valide filename: see if we have an extension.
        // If no extension, then append one.
        if (!(vfile.getName().toLowerCase().endsWith(".cogxml")))
            vfile = new File(vfile.getPath()+".cogxml");
        // The extension is appended again here because getSelectedFile returns the name as typed.
        // approveSelection only checks the extended name and does not change the selection.
        try
        {
            // records the editors, then writes the whole project
            pEnv.save(vfile);
            // The directory is remembered only after save returns normally, so a failed save
            // leaves the next dialog in the previous folder.
            directoryPath = vfile.getParentFile().getPath();
        }
        catch (Exception e)
        {
            // Errors are reported both on the console and in a dialog. The dialog shows the
            // exception's string form, and the action then returns normally.
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                                    pEnv.getFrame(),
                                    e,
                                    "unable to save file",
                                    JOptionPane.ERROR_MESSAGE);
        }
  }


  // ================================================================
  // =================== protected classes ==========================
  // ================================================================

  protected static class SaveAsFileChooser extends JFileChooser	{

      final SaveProjectAction saveAction;

      final static String[] bcgctExtensions = new String[]{"bcs", "bcg"};
      final static String[] cgifExtensions = new String[]{"cgif"};

      /**
       * currentDirectoryPath may be null and is passed straight to JFileChooser.
       */
      public SaveAsFileChooser(SaveProjectAction action, String currentDirectoryPath)
      {
          super(currentDirectoryPath);
          saveAction = action;

          addChoosableFileFilter(new CoGXMLFileFilter());

          // Fonts are set after the filter is added, so every child component built so far gets
          // the font.
          recursivelySetFonts(this, new Font("SansSerif", Font.PLAIN, 11));
      }

      /**
       * Only an answer equal to CANCEL_OPTION keeps the chooser open. Any other answer approves
       * and lets the file be replaced.
       */
      public void approveSelection()
      {
          File file = getSelectedFile();

          // Determine a valide filename: see if we have an extension.
          // If no extension, then append one.
          if (!(file.getName().toLowerCase().endsWith(".cogxml")))
          {
              // The check ignores case. "report" becomes "report.cogxml", "report.COGXML" is kept,
              // and "report.xml" becomes "report.xml.cogxml".
              file = new File(file.getPath()+".cogxml");
          }

          // The existence test uses the extended name. Typing "a" therefore prompts when
          // "a.cogxml" already exists.
          if (file.exists())
          {
              int answer = JOptionPane.showConfirmDialog(this,
                                                         "File " + file.getPath() + " already exists.\n\nReplace it?",
                                                         "Save As", JOptionPane.OK_CANCEL_OPTION);
              // Closing the confirm dialog returns CLOSED_OPTION, not CANCEL_OPTION, so it falls
              // through and approves.
              if (answer == JOptionPane.CANCEL_OPTION)
              {
                  return;
              }
          }

          // This closes the chooser, and showSaveDialog returns APPROVE_OPTION.
          super.approveSelection();
      }

      /**
       * Walks the component tree depth-first, setting the font on every node. Components added
       * after the call keep their own fonts.
       */
      public void recursivelySetFonts(Component comp, Font font)
      {
          comp.setFont(font);
          if (comp instanceof Container)
          {
              Container cont = (Container) comp;
              int ub = cont.getComponentCount();
              for (int j = 0; j < ub; j++)
              {
                  recursivelySetFonts(cont.getComponent(j), font);
              }
          }
      }



  }
}
