/*
 * Holds a keyed Color for a CGObject and shows it as a blank button painted in that color inside a
 * white 3-pixel border. The editor button opens a modal color chooser owned by the main window.
 * Pressing OK there writes the chosen color straight into the property, so validComponent has
 * nothing to copy and simply accepts. toString gives the color as hex.
 */
package tallatec.model;

import tallatec.appli.TallatecMain;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.border.Border;

public class ColorProperty extends CGObjectProperty {

	protected String key;
	protected Color value;
	protected String edit_string;

	public ColorProperty(String key, Color color, String edit_string) {
		super();
		this.key = key;
		this.value = color;
		this.edit_string = edit_string;
	}
	public ColorProperty(String key, String scolor, String edit_string) {
		super();
		this.key = key;
		// Color.decode accepts forms such as "#FF0000" or "0xFF0000" and throws
		// NumberFormatException on a bad string.
		this.value = Color.decode(scolor);
		this.edit_string = edit_string;
	}

	public Object getValue() {
		return value;
	}

	protected boolean verify() {
		return true;
	}

	public String getKey() {
		return key;
	}

	public String getEditString() {
		return new StringBuffer().append(this.edit_string).toString();
	}
	public void setEditString(String s) {
		edit_string = s;
	}

	public boolean isEditable() {
		if( (edit_string != null) && super.isEditable() ) return true;
		return false;
	}

	public JComponent createRendererComponent() {
		// setText does nothing, so the button never shows text and shows only its background
		// color.
		JButton button = new JButton("") {
			public void setText(String s) {}
    };
		button.setBackground(value);
		button.setBorderPainted(true);
		Border middleBorder = BorderFactory.createMatteBorder(3,3,3,3, Color.white);
		button.setBorder(middleBorder);
		return button;
	}


	public JComponent createEditorComponent() {
		JButton button = new JButton("") {
			public void setText(String s) {}
    };
		button.setBackground(value);
		button.setBorderPainted(true);
		Border middleBorder = BorderFactory.createMatteBorder(3,3,3,3, Color.white);
		button.setBorder(middleBorder);

		// color chooser
		final JColorChooser colorChooser = new JColorChooser();
		ActionListener okListener = new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  ColorProperty.this.value = colorChooser.getColor();
		  }
		};
		final JDialog dialog = JColorChooser.createDialog(
			TallatecMain.getInstance(),
			"Update " + edit_string,
			true,
			colorChooser,
			okListener,
			null);
		button.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  // The dialog is modal, so show blocks. The second setBackground runs after the
			  // dialog closes and repaints the new color; Cancel leaves the value unchanged.
			  button.setBackground(value);
			  colorChooser.setColor(value);
			  dialog.setLocationRelativeTo(button);
			  dialog.show();
			  button.setBackground(value);
		  }
		});
		return button;
	}

	public boolean validComponent(JComponent component) {
		return true;
	}
	public String toString() {
		// getRGB includes alpha, so opaque red gives "ffff0000".
		return Integer.toHexString(value.getRGB());
	}
}
