/*
 * Starts a fresh project after giving the user a chance to save unsaved work. The action is always
 * enabled. When performed, it asks about saving if EditorManager reports the project dirty, then
 * closes every editor. It builds the default project by writing a new document with CoGXMLWriter
 * and reading it back with CoGXMLReader: vocabulary first, then the graph set built on it, then
 * the rules built on both, each handed to EditorManager. Any failure is printed and shown in an
 * error dialog.
 */
package tallatec.appli;

import tallatec.model.CGObject;
import tallatec.model.HierarchyProperty;
import tallatec.xml.CoGXMLReader;
import tallatec.xml.CoGXMLWriter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/** New project
    @see EditorManager#setGraphs
    @see EditorManager#setVocabulary
    @see CoGXMLWriter#writeNew
    @see CoGXMLReader#load
    @see CoGXMLReader#createVocabulary
    @see CoGXMLReader#createGraphSet
    @see CoGXMLReader#createRules
 */
public class NewAction extends EditorAction {

  protected final static ImageIcon newIcon;

  static {
    newIcon = new ImageIcon(getResourceClass().getResource("resources/new.gif"));
  }

  /** Create a new NewAction instance */
  public NewAction() {
    putValue(NAME,NAME_NEW_PROJECT);
    putValue(SMALL_ICON,newIcon);
    putValue(SHORT_DESCRIPTION,SHORT_DESCRIPTION_NEW_PROJECT);
    putValue(LONG_DESCRIPTION,LONG_DESCRIPTION_NEW_PROJECT);
    putValue(MNEMONIC_KEY,new Integer(MNEMONIC_KEY_NEW_PROJECT));
    putValue(ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_NEW_PROJECT);
  }

  /** Update the state of the action */
  public void updateState() {
    setEnabled(true);
  }

  /** Perform new project action :    
      If the user agrees, save the current project,
      close all graphs and create the default vocabulary,
      graph set and rules */
  public void actionPerformed(ActionEvent event) {
    if (EditorManager.instance().isDirty()) {
      // Yes saves through SaveAction and continues, No continues without saving, and Cancel or
      // closing the dialog falls into default and aborts.
      switch (JOptionPane.showConfirmDialog(TallatecMain.getInstance(),"Current project is not saved.\nSave it before creating a new one ?","Save current project",JOptionPane.YES_NO_CANCEL_OPTION)) {
        case JOptionPane.YES_OPTION :
          SaveAction saveAction = new SaveAction(false);
          saveAction.actionPerformed(null);
          break;
        case JOptionPane.NO_OPTION :
          break;
	default:
	  return;
      }
    }
    EditorManager.instance().closeAll();
    try {
      // The default project is produced as bytes and parsed back in memory; the create calls below
      // read what load parsed, so load must come first.
      byte[] bytes = CoGXMLWriter.instance().writeNew();
      InputStream in = new ByteArrayInputStream(bytes);
      CoGXMLReader cogXmlReader = CoGXMLReader.instance();
      cogXmlReader.load(in);
      CGObject voc   = cogXmlReader.createVocabulary();
      // The vocabulary is registered with EditorManager before the graph set is built from it.
      EditorManager.instance().setVocabulary(voc,null);
      CGObject gs    = cogXmlReader.createGraphSet(voc);
      HierarchyProperty hprop = (HierarchyProperty) gs.getProperty("GRAPH_HIERARCHY");
      // The graph hierarchy of the new set is run before createRules receives the set.
      hprop.run();
      cogXmlReader.createRules(voc,gs);
      EditorManager.instance().setGraphs(gs,null);
    }
    catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(TallatecMain.getInstance(),e,"unable to create new project",JOptionPane.ERROR_MESSAGE);
    }
  }

  private static final String ACTION_COMMAND_KEY_NEW_PROJECT = "new-project-command";
  private static final String NAME_NEW_PROJECT = "New";
  private static final String SHORT_DESCRIPTION_NEW_PROJECT = "Open new project";
  private static final String LONG_DESCRIPTION_NEW_PROJECT = "Open new project including vocabulary and knowledge base";
  private static final int MNEMONIC_KEY_NEW_PROJECT = KeyEvent.VK_N;

  /**
   * Declared without an initializer because the static block above already stored the class here;
   * an explicit "= null" would clear it when class initialization reaches this line.
   */
  static Class cachedEditorClass;

  static Class getResourceClass() {
    if (cachedEditorClass != null) return cachedEditorClass;
    try {
      cachedEditorClass = Class.forName(String.valueOf("tallatec.TallaTecEditor"));
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return cachedEditorClass;
  }
}
