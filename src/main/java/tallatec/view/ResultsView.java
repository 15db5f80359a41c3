/*
 * Shows a project's result messages in a MessageTablePanel inside a docked view. The panel is
 * rebuilt only when updateView receives a different project environment. Until a non-null
 * environment has been set there is no table: the view shows a placeholder label, message and
 * clear calls do nothing, and getMessageCount reports -1.
 */
package tallatec.view;

import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.MessageTablePanel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

public class ResultsView extends View {
  
  private ProjectEnvironment pEnv = null;
  private MessageTablePanel table = null;
  
  
  public ResultsView() {
    super("Results", IconFactory.getViewIcon(), new JLabel("Results"));
  }
  
  public void updateView(ProjectEnvironment pEnv) {
    // Identity comparison: passing the same environment again keeps the current table and its
    // messages, while a different one builds a new, empty table.
    if (this.pEnv != pEnv) {
      this.pEnv = pEnv;
      setComponent(createComponent());
    }
  }
  
  
  protected JComponent createComponent() {
    // With no project a plain label is shown; the table field is left as it was.
    if (pEnv == null)
    return new JLabel("No project loaded");
    table = new MessageTablePanel(pEnv, Color.black);
    return table;
  }
  
  // the addMessage methods forward the message to the table, if any
  public void addMessage(CGObject graph, Vector concerned_objs,
                         CGObjectProperty property, Vector actions) {
    if (table != null)
    table.addMessage(graph, concerned_objs, property, actions);
  }
  
  public void addMessage(CGObject graph, Vector concerned_objs,
                         int message_type, String message, Vector actions) {
    if (table != null)
    table.addMessage(graph, concerned_objs, message_type, message, actions);
  }
  
  public void addMessage(int num_hierarchy, Vector concerned_objs,
                         CGObjectProperty property, Vector actions) {
    if (table != null)
    table.addMessage(num_hierarchy, concerned_objs, property, actions);
  }
  
  public void addMessage(int num_hierarchy, Vector concerned_objs,
                         int message_type, String message, Vector actions) {
    if (table != null)
    table.addMessage(num_hierarchy, concerned_objs, message_type, message, actions);
  }
  
  public void addMessage(int message_type, String message, Vector actions) {
    if (table != null)
    table.addMessage(message_type, message, actions);
  }
  
  public void clearMessages() {
    if (table != null)
    table.clearMessages();
  }
  
  /**
   * -1 is returned when no table has been created yet, which callers can tell apart from a table
   * holding zero messages.
   */
  public int getMessageCount() {
    if (table != null)
    return table.getMessageCount();
    return -1;
  }
  
}
