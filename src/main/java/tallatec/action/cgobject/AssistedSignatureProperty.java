package tallatec.action.cgobject;

import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.RelationSignatureDialog;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/** An AssistedSignatureProperty class, with a text field 
  * specific propery for signature with a different 
  * button for the assistant dialog
  */
public class AssistedSignatureProperty extends SignatureProperty {
    /// Texfield of this relation signature property
    protected JTextField textField;
    /// The related ProjectEnvironment
    protected ProjectEnvironment pEnv;

	/** Constructor with
	  * @param _pEnv the related ProjectEnvironment
	  * @param signature the related signature with this relation 
	  */
	public AssistedSignatureProperty(ProjectEnvironment _pEnv, Vector signature) {
		super(signature);

        pEnv = _pEnv;
	}

    /** Return the renderer of this property
     * @return the renderer of this property
     */
    public JComponent createRendererComponent() {
        // Renderer and editor are both new panels. The renderer leaves textField on the
        // editor's field, so validComponent() reads the field being edited.
        JTextField editorField = textField;
        JComponent renderer = createEditorComponent();
        if (editorField != null)
            textField = editorField;
        return renderer;
    }

    /** Return the editor of this property
     * @return the editor of this property
     */
    public JComponent createEditorComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // The signature is shown comma-separated, for example three types as "A,B,C", the same
        // form validComponent() parses.
        textField = new JTextField("" + getSignatureString(","));
        panel.add(textField, BorderLayout.CENTER);
        panel.setBorder(UIManager.getBorder("ComboBox.border"));

        // Must be created after textField, because the button's constructor attaches a listener to
        // textField.
        JButton button = new AssistantButton();
        AssistedSignatureProperty prop = this;
        // opens the signature dialog, then shows the resulting signature in the text field
        Action action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            RelationSignatureDialog dialog = new RelationSignatureDialog(pEnv, prop);
            dialog.setLocationRelativeTo(button);
            // The text field is refreshed once show() returns, which reflects the edit only if the
            // dialog blocks until closed.
            dialog.show();
            textField.setText(prop.getSignatureString(","));
        }};
        button.setAction(action);
        // Ctrl+Space in the focused text field opens the same dialog as the button.
        textField.registerKeyboardAction(action,
                                         KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK),
                                         JComponent.WHEN_FOCUSED);
        // stop Swing's JButton behaviour
        button.setMargin(new Insets(0,0,0,0));
        button.setDefaultCapable(false);
        button.setFocusPainted(false);
        // Not focusable, so tabbing skips it and clicking it leaves focus in the text field.
        button.setFocusable(false);
        button.setToolTipText("assistant");
        button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
        button.setText(null);
        panel.add(button, BorderLayout.EAST);
        return panel;
    }

	/** Valid the current JTextField edited by this SignaturePropertyEditor
	  * @return true if this text field is well formated
	  */
    public boolean validComponent(JComponent component) {
	// Commas are returned as tokens and skipped, so "A,,B" yields two labels. Labels are not
	// trimmed, so "A, B" looks up " B". The component argument is ignored, and empty text gives an
	// empty signature and true.
	StringTokenizer st = new StringTokenizer(textField.getText(), ",", true);
        Vector new_signature = new Vector();
        HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
	
        while (st.hasMoreTokens()) {
	    String label = st.nextToken();
	    if (label.equals(","))
                continue;
            CGObject ctype = hprop.searchByLabel(label);
	    // One unknown label rejects the whole input and leaves the signature unchanged.
	    if (ctype == null)
		return false;
	    else new_signature.addElement(ctype);
        }

        // The signature is replaced only after every label resolved.
        signature = new_signature;
	return true;
    }

    /** A specific button used in this class that correspond to 
      * the text field of this property only when enabled.
      */
    protected class AssistantButton extends JButton {
        /** Listener for the enabled property on the text field associated with this editor.*/
	private AssistantButton() {
	    // Listen for changes in the text field's "enabled" property.

	    textField.addPropertyChangeListener("enabled",
	      new PropertyChangeListener() {
		  public void propertyChange(PropertyChangeEvent evt) {
		      // Mirror the text field's "enabled" property.
		      setEnabled(textField.isEnabled());
		  }
	      });
	}

        /** Return this button size. The height is setting to 0
          * in order to be placed easily in the text field
          */
	public Dimension getPreferredSize() {
	    // A zero preferred height lets BorderLayout stretch the button to the text field's height
	    // without making the panel taller.
	    Dimension size = super.getPreferredSize();
	    // Make the assistent's preferred height 0
	    // to avoid surrounding the textfield
	    size.height = 0;
	    return size;
	}

	/** Fires an ActionEvent that this button has been pressed.
	* The event's source is the text field associated with this editor.
	*
	* @param event is passed into the ActionListener
	*/
	protected void fireActionPerformed(ActionEvent event) {
	    // Entries alternate as class and listener. Walking from the end notifies listeners in
	    // reverse registration order, sharing one event created lazily.
	    Object[] listeners = listenerList.getListenerList();
	    ActionEvent e = null;
	    for (int i = listeners.length-2; i>=0; i-=2) {
		if (listeners[i]==ActionListener.class) {
		    if (e == null) {
			String actionCommand = event.getActionCommand();
			if(actionCommand == null) {
			    actionCommand = getActionCommand();
			}
			// The text field, not the button, is the event source.
			e = new ActionEvent(textField,
					    ActionEvent.ACTION_PERFORMED,
					    actionCommand,
					    event.getWhen(),
					    event.getModifiers());
                    }
		    ((ActionListener)listeners[i+1]).actionPerformed(e);
                }
	    }
	}
    }
}
