package fr.prineno.rcr.tallatec.model.properties;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Abstract class for all the properties of a conceptual graph element.
 * Contains the verification that must be implemented in the derived classes,
 * as well as the dedicated getters.
 */
public abstract class CGObjectProperty implements Serializable {

    /** Specifies that the property is dirty */
    public static final int DIRTY = 0;
    /** Specifies that the property is valid */
    public static final int OK = 1;
    /** Specifies that the property test has failed */
    public static final int FAILED = 2;
    /** Specifies if a test is running */
    public static final int RUNNING = 3;

    /**
     * Message severities, separate from the state codes above. ERROR and DIRTY are both 0, so the
     * two sets must not be mixed.
     */
    public static final int ERROR = 0;
    public static final int WARN = 1;
    public static final int INFO = 2;


    /** The value that is assigned to the property in the given state */
    protected int state = DIRTY;

    /** Set of messages (expection or errors. */
    private Vector messages = new Vector();

    /**
     * Checks if a property value is correctly specified.
     * @return true in case of success, false otherwise.
     */
    protected abstract boolean verify();

    /**
     * Returns the value associated to this property.
     * @return the value associated to this property
     */
    public abstract Object getValue();

    /**
     * Returns the key associated to this property.
     * @return the key associated to this property
     */
    public abstract String getKey();

    /**
     * Returns true if this property is editable.
     * This implementation always return true if the property
     * is not running a verify.
     * @return true if this property is editable
     */
    public boolean isEditable() {
        // Editing is refused only while run() is executing verify().
        if (state != RUNNING) {
            return true;
        }
        return false;
    }/*isEditable*/

    /**
     * Generates the associated component for the renderer.
     * This implementation always generated a JLabel that displays
     * the associated value. Any derived class should redefine this
     * method.
     * @return the associated component for the rendering.
     */
    public JComponent createRendererComponent() {
        // A null value is shown as the text "null".
        JComponent button = new JLabel(""+getValue());
        return button;
    }/*createRendererComponent*/

    /**
     * Generates the associated component for the editor.
     * This implementation always returns null. Any derived class should
     * redefine this method.
     * @return the associated component for the editor.
     */
    public JComponent createEditorComponent() { return null; }

    /**
     * Checks the correctness of the entered value in the given component.
     * This implementation always return false. Any derived class should
     * redefine this method.
     * @param component the component that is edited
     * @return true in case of success, else false.
     */
    public boolean validComponent(JComponent component) { return false; }


    /**
     * Returns true if the current state is OK, false otherwise.
     */
    public boolean available() {
        if (state == OK) { return true;} else { return false; }
    }

    /**
     * Cleares the messages associated to the test results.
     */
    public void resetMessages() {
        messages.clear();
    }/*resetMessages*/

    /**
     * Returns the current state of this property.
     * @return the current state of this property
     */
    public int getState() {
        return state;
    }/*getState*/

    /**
     * Runs the verification of the current property.
     * During the verification the state is RUNNING.
     */
    public void run() {
        // Old messages are cleared first, so only this run's messages remain. An exception from
        // verify() leaves the state at RUNNING.
        resetMessages();
        state = RUNNING;
        if (verify()) {
            state = OK;
        } else {
            state = FAILED;
        }/*if*/
    }/*run*/

    /**
     * Sets a property message into this property.
     * This message describes a particular problem.
     * @param msg the message to add
     */
    public void setMessage(CGObjectPropertyMessage msg) {
        messages.addElement(msg);
    }/*setMessage*/

    /**
     * Sets a property message into this property.
     * This message describes a particular problem.
     * @param msgType the error number to be displayed in case of print.
     * @param txt the string of the error
     */
    public void setMessage(int msgType, String txt) {
        messages.addElement(new CGObjectPropertyMessage(msgType, txt));
    }/*setMessage*/

    /**
     * Sets a property message into this property with pointers to the concerned objets.
     * This message describes a particular problem.
     * @param msgType the error number to be displayed in case of print.
     * @param txt the string of the error
     * @param concerned_c the vector of the concerned objects
     */

    public void setMessage(int msgType, String txt, Vector concerned_c) {
        messages.addElement(new CGObjectPropertyMessage(msgType, txt, concerned_c));
    }/*setMessage*/

    /**
     * Returns the number of messages of this property (all types).
     * @return the number of messages of this property
     */
    public int getMessageCount() {
        return messages.size();
    }/*getMessageCount*/

    /**
     * Returns the number of information displayed for this property (info).
     * @return the number of information displayed for this property (info)
     */
    public int getInfoMessageCount() {
        return getMessageCount(INFO);
    }/*getInfoMessageCount*/


    /**
     * Returns the number of errors displayed for this property (errors).
     * @return the number of errors displayed for this property (errors)
     */
    public int getErrorMessageCount() {
        return getMessageCount(ERROR);
    }/*getErrorMessageCount*/


    /**
     * Returns the number of warning displayed for this property (warnings).
     * @return the number of warning displayed for this property (warnings)
     */
    public int getWarnMessageCount() {
        return getMessageCount(WARN);
    }/*getWarnMessageCount*/

    /**
     * Returns the number of message of a particular type.
     * @param type the type of message
     * @return the number of message of a particular type
     */
    public int getMessageCount(int type) {
        int count=0;
        Enumeration e = messages.elements();
        while(e.hasMoreElements()) {
            // Every stored element must be a CGObjectPropertyMessage.
            if (((CGObjectPropertyMessage)e.nextElement()).err_type==type) { count++;  }
        }
        return count;
    }/*getMessageCount*/

    /**
     * Returns the message at the given index among the messages of the given type.
     * @return the message descriptor, or null if there is none
     */
    public CGObjectPropertyMessage getMessage(int err_type, int index) {
        CGObjectPropertyMessage m;
        int count =0;

        Enumeration e = messages.elements();
        while(e.hasMoreElements()) {
            m = (CGObjectPropertyMessage)e.nextElement();
            if (m.err_type == err_type) {
                count++;
                // The index is zero-based among the messages of that type. Example: index 2
                // returns the third matching message. Any negative index returns the first match,
                // and one past the last match returns null.
                if (count > index)
                        { return m; }
            }
        }
        return null;
    }

    public CGObjectPropertyMessage getMessage(int index) {
        // Indexes all messages whatever their type. An index out of range throws instead of
        // returning null.
        return (CGObjectPropertyMessage)messages.elementAt(index);
    }/*getMessage*/


    /**
     * Returns the label of the editable property.
     * @return the label of the editable property
     */
    public abstract String getEditString();

    /**
     * An inner class, so every message refers to its enclosing property and serializing a message
     * serializes the property too. The constructors are package-private; from elsewhere messages
     * are made through setMessage.
     */
    public class CGObjectPropertyMessage implements Serializable {
           public int err_type;
           public String str;
           public Vector concerned_objs;

           CGObjectPropertyMessage(int err_type, String str) {
               // A message without concerned objects keeps null.
               this(err_type, str, null);
           }

           CGObjectPropertyMessage(int err_type, String str, Vector v) {
               this.err_type = err_type;
               this.str = str;
               this.concerned_objs = v;
           }
    }


    /**
     * Changes the state to DIRTY.
     */
    public void dirty() {
        // Does not clear the messages of the last run.
        state = DIRTY;
    }

    public Vector<CGObjectPropertyMessage> getMessages() {
        // This is the live vector, so callers see and can change the stored messages.
        return messages;
    }

}/*CGObjectProperty*/
