package tallatec.model;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The properties definition of a cog object.
 * A CG object (node, edge or document) is composed of some properties,
 * each identified by its key and holding a value.
 * This Class is defined for CGObject setting.
 */

public abstract class CGObjectProperty implements Serializable {


  /*
    Object problem states
   */
  public final static int DIRTY= 0;
  /**
   * Lifecycle: starts DIRTY, is RUNNING during verify, then ends OK or FAILED. dirty() sends it
   * back to DIRTY.
   */
  public final static int OK= 1;
  public final static int FAILED= 2;
  public final static int RUNNING= 3;

  /*
    message error types for object
   */
  public final static int ERROR= 0;
  public final static int WARN= 1;
  public final static int INFO= 2;

  /*
    current state of the object problem
   */
  protected int state= DIRTY;
  /**
   * Messages gathered for the current check. run() clears them before each verification.
   */
  private Vector messages= new Vector();

  /**
     Object problem local verification method definition
   */
  protected abstract boolean verify();

   /**
     Returns the editable part of the property.
   */
  public abstract Object getValue();


  /**
    Returns the property identification key of the related object.
   */
  public abstract String getKey();


  /** Property could be edited by the user in the properties' panel */
  public boolean isEditable() {
    // Editable in every state except RUNNING, so the value cannot change during verify.
    if(state != RUNNING) return true;
    else return false;
  }



  /**
   * Returns  property edition title.
   * Return string displayed on the property  edit panel.
   * It is also used as tool tip on the main header model panel.
   */
  public abstract String getEditString();

  /**
   * Display a component into the properties' table editor cell.
   * By default no component is created.
   * Can be overrided by the <code>CGObjectProperty</code> subclasse 
   * to define its ad hoc component behavior.
   * @return a dedicated component wrapping the return string. Return null if none set.
   */
  public JComponent createEditorComponent() {
    return null;
  }

  /**
   * Return the result of the editor cell component.
   * Be called when editing is stopped.
   * By default, returns false. Can be overrided by the 
   * <code>CGObjectProperty</code> subclasse  to define new specific behavior.
   * @param component the component on which edition has been performed
   * @return true the cell is ready and the editor could be stopped. Return false in opposite case
   */
  public boolean validComponent(JComponent component) {
    // default method
    return false;
  }

  /**
   * Display a read only component in the properties' table.
   * By default creates a component instance showing the result of <code>getValue()</code> 
   * with <code>JLabel</code>. User can redefine it in order to
   * change the component behavior.
   * @return a component wrapping the return string.
   */
  public JComponent createRendererComponent() {
    // A null value renders as the text "null", because StringBuffer appends it that way.
    return new JLabel(new StringBuffer().append(this.getValue()).toString());
  }

  /** True if node is verified and its property usable */
  public boolean available() {
    // True only after a successful run(). DIRTY, FAILED and RUNNING all report false.
    if(state == OK) return true;
    else return false;
  }


  public void resetMessages() {
    messages.clear();
  }

  /** Returns current state of the object problem.
   *  state could be : <br>
   *    <ul> <li> OK: object ready to use </li>
   *    <li> DIRTY: set has been updated with parameter changed </li>
   *    <li> FAILED: set system compilation has gone wrong </li>
   *    <li> RUNNING: set system is currently compiling object </li>
   * </ul>*/
  public int getState() {
    return state;
  }

  /**
   * The order matters: messages are cleared first, then RUNNING is set before verify so isEditable
   * blocks edits while it runs. OK or FAILED follows from verify's result.
   */
  public void run(){
    resetMessages();
    state= RUNNING;
    if(verify()) state= OK;
    else  state= FAILED;
  }

  public void setMessage(int err_type, String err_msg) {
    messages.addElement(new CGObjectPropertyMessage(err_type, err_msg));
  }
  public void setMessage(int err_type, String err_msg, Vector concerned_c) {
    messages.addElement(new CGObjectPropertyMessage(err_type, err_msg, concerned_c));
  }

  public int getMessageCount() {
    return messages.size();
  }
 public int getInfoMessageCount() {
    return getMessageCount(tallatec.model.CGObjectProperty.INFO);
  }
  public int getErrorMessageCount() {
    return getMessageCount(tallatec.model.CGObjectProperty.ERROR);
  }
  public int getWarnMessageCount() {
    return getMessageCount(tallatec.model.CGObjectProperty.WARN);
  }

  /**
   * Counts only messages of the given type: ERROR, WARN or INFO.
   */
  public int getMessageCount(int err_type) {
    int count= 0;
    for( Enumeration e= messages.elements(); e.hasMoreElements(); ) {
      if( ((CGObjectPropertyMessage)e.nextElement()).err_type == err_type) count++;
    }
    return count;
  }

  /**
   * Index into all messages whatever their type. Vector.elementAt throws when it is out of range.
   */
  public CGObjectPropertyMessage getMessage(int i) {
    return (CGObjectPropertyMessage)messages.elementAt(i);
  }


  /**
   * Returns the i-th (0-based) message of the given type, or null if there are fewer. For types
   * [ERROR, WARN, ERROR], asking for ERROR with i = 1 returns the third message.
   */
  public CGObjectPropertyMessage getMessage(int err_type, int i) {
    int count= 0;
    for( Enumeration e= messages.elements(); e.hasMoreElements(); ) {
      CGObjectPropertyMessage m= (CGObjectPropertyMessage)e.nextElement();
      if( m.err_type == err_type) {
        count++;
      }
      if( count > i) return m;
    }
    return null;
  }

  public class CGObjectPropertyMessage implements Serializable {
    public int err_type;
    public String str;
    public Vector concerned_objs;
    CGObjectPropertyMessage(int err_type, String str) {
      this(err_type, str, null);
    }
    CGObjectPropertyMessage(int err_type, String str, Vector concerned_objs) {
      this.err_type= err_type;
      this.str= str;
      this.concerned_objs= concerned_objs;
    }
  }

  /**
  * resets status to DIRTY (e.g. after a color change)
  */
  public void dirty() {
    state= DIRTY;
  }

}
