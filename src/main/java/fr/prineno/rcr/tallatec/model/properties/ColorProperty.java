package fr.prineno.rcr.tallatec.model.properties;

import tallatec.appli.TallatecApplication;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Define a color editor string value.
 */
public class ColorProperty extends CGObjectProperty {

    /** Unique key which identifies the property */
	protected String key;
    /** The final value */
    protected Color value;
    /** The edition string used to show the editor in property editor interface */
    protected String edit_string;

    /**
     * Creates a new instance of this class for the given key,
     * associated value and edit string.
     * @param key the key associated to this property
     * @param color the value associated to this property
     * @param edit_string the edit string for the interface
     */
    public ColorProperty (String key, Color color, String edit_string) {
        this.key = key;
        this.value = color;
        this.edit_string = edit_string;
    }/*ColorProperty*/

     /**
     * Creates a new instance of this class for the given key,
     * associated value and edit string.
     * @param key the key associated to this property
     * @param scolor the encoded color associated to this property
     * @param edit_string the edit string for the interface
     */
    public ColorProperty (String key, String scolor, String edit_string) {
        this.key = key;
        // Color.decode accepts decimal, octal, "0x" or "#" hex forms and gives an opaque color.
        // Text it cannot parse throws NumberFormatException.
        this.value = Color.decode(scolor);
        this.edit_string = edit_string;
    }/*ColorProperty*/

    /**
     * Returns the value associated to this property.
     * @return the value associated to this property
     */
    public Object getValue() {
        return value;
    }/*getValue*/

    /**
     * Checks if a property value is correctly specified.
     * This implementation always verifies the value.
     * @return true in case of success, false otherwise.
     */
    protected boolean verify() {
        return true;
    }/*verify*/

    /**
     * Returns the key associated to this property.
     * @return the key associated to this property
     */
    public String getKey() {
        return key;
    }/*getKey*/

    /**
     * Returns the edit string associated to this property.
     * @return the edit string associated to this property
     */
    public String getEditString() {
        return new StringBuilder().append(edit_string).toString();
    }/*getEditString*/

    /**
     * Sets the new edit string for this property.
     * @param s the edit string for this property.
     */
    public void setEditString(String s) {
        edit_string = s;
    }/*setEditString*/

    /**
     * Returns true if this property is editable.
     * @return true if this property is editable
     */
    public boolean isEditable() {
        if (edit_string == null) { return false; }
        if (!super.isEditable()) { return false; }
        return true;
    }/*isEditable*/

    /**
     * Generates the associated component for the renderer.
     * The associated renderer is a button showing the color.
     * @return the associated component.
     */
    public JComponent createRendererComponent() {
        // setText is emptied so the renderer shows only the color swatch, even the text passed to
        // the constructor.
        final JButton button = new JButton(value.toString()) { public void setText(String s) { } };
        button.setIcon(new Icon() {

            // The icon is 5 px smaller than the button. Before layout the button size is zero, so
            // the sizes are negative and nothing is drawn.
            public int getIconHeight() { return button.getHeight()-5; }
            public int getIconWidth() { return button.getWidth()-5; }

            public void paintIcon (Component c, Graphics g, int x, int y) {
                Color oldColor = g.getColor();
                // Draws a dark grey frame, then the color inset by 1 px. Example: a 40x20 button
                // gives a 35x15 icon filled with the color over 33x13 at (x+1, y+1).
                g.setColor(new Color(70, 70, 70));
                g.fillRect(x, y, getIconWidth(), getIconHeight());
                g.setColor(value);
                g.fillRect(x+1, y+1, getIconWidth()-2, getIconHeight()-2);
                // Restores the caller's color so later painting on the same Graphics is
                // unaffected.
                g.setColor(oldColor);
            }
        });

        button.setBackground(value);
        return button;
    }/*createRendererComponent*/

    /**
     * Generates the associated component for the editor.
     * The associated editor is a button opening a color chooser dialog.
     * @return the associated component for editor
     */
    public JComponent createEditorComponent() {
        final JButton button = new JButton(value.toString());
        button.setIcon(new Icon() {

            public int getIconHeight() { return button.getHeight()-5; }
            public int getIconWidth() { return button.getWidth()-5; }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                Color oldColor = g.getColor();
                g.setColor(new Color(70, 70, 70));
                g.fillRect(x, y, getIconWidth(), getIconHeight());
                g.setColor(value);
                g.fillRect(x+1, y+1, getIconWidth()-2, getIconHeight()-2);
                g.setColor(oldColor);
            }
        });

        final JColorChooser colorChooser = new JColorChooser();
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The value changes only when OK is pressed; the cancel listener is null, so
                // cancelling keeps the old color.
                value = colorChooser.getColor();
            }
        };
        // One modal dialog per editor component, reused on every click. It needs a current project
        // environment with a frame.
        final JDialog dialog = JColorChooser.createDialog(
            TallatecApplication.getCurrentProjectEnvironment().getFrame(),
            new StringBuilder().append("Update ").append(edit_string).toString(),
            true,
            colorChooser,
            okListener,
            null);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser is reset to the current value before each opening. Because the
                // dialog is modal, show() returns only once it is closed, so the second
                // setBackground shows the chosen color.
                button.setBackground(value);
                colorChooser.setColor(value);
                dialog.setLocationRelativeTo(button);
                dialog.show();
                button.setBackground(value);
            }
        });
        return button;
    }/*createEditorComponent*/


    /**
     * Checks the correctness of the entered value in the given component.
     * @param component the component that is edited
     * @return true in case of success, else false.
     */
    public boolean validComponent(JComponent component) {
        // The value was already set by the dialog's OK listener, so there is nothing to read from
        // the component.
        return true;
    }/*validComponent*/

    /**
     * Returns the string value of this color property.
     */
    public String toString() {
        // getRGB includes the alpha byte. Example: opaque red gives "ffff0000".
        return Integer.toHexString(value.getRGB());
    } /*toString()*/
}
