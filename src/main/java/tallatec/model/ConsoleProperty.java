/*
 * Defines an option property that always passes verification. Its editor shows only a placeholder
 * panel labelled "coming soon".
 */
package tallatec.model;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConsoleProperty extends CGOptionProperty
{
	protected boolean verify()
	{
		return true;
	}
	public JComponent createEditorComponent()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel("coming soon"));
		return panel;
	}
	protected String key;
	
	public ConsoleProperty(String name,Hashtable values,String edit_string)
	{
		super(name,values,edit_string);
	}
}
