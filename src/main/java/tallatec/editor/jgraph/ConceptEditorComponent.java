package tallatec.editor.jgraph;

import tallatec.appli.ProjectEnvironment;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.AutoResizingTextArea;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The ConceptEditorComponent is the swing component used for editing a 
 * concept.
 */
public class ConceptEditorComponent extends JComponent implements
		ActionListener
{
	// Components
	/** ActionPanel to contain stop and ok button */
	private JPanel actionPanel = new JPanel();
	/** ok button to validate */
	private JButton okButton = new JButton("OK");
	/** cancel button to stop editing */
	private JButton cancelButton = new JButton("Cancel");
	/** the text area of the editor */
	private JTextArea textArea;
	/** the individual text field of the editor */
	private JTextField textField = new JTextField();

	// Variables
	/** the edited model */
	private static String newModel;
	/** the initial model */
	private static String oldModel;
	/**
	 * The model strings and environment are static, so every instance shares them and the last
	 * installValue call wins.
	 */
	private static ProjectEnvironment pEnv;
	/** the cell editor */
	public CellEditor cellEditor;

	/** Constructor of the editor component. 
	 * This constructor has to be called only once per edited model */
	public ConceptEditorComponent(CellEditor cellEditor)
	{
		this.cellEditor = cellEditor;
		JPanel panel = new JPanel();
		// Built before any installValue, so newModel is usually still null here and the area
		// starts empty until installValue sets the text.
		textArea = new AutoResizingTextArea(newModel, 1, 3, 20);
		panel.setLayout(new JideBoxLayout(panel, JideBoxLayout.Y_AXIS));
		StyledLabel label= new StyledLabel("Type (several lines available for conjunctive type)");
        label.addStyleRange(new StyleRange(Font.ITALIC, Color.GRAY));
		panel.add(label);
		panel.add(new JScrollPane(textArea));
		panel.add(Box.createGlue(), JideBoxLayout.VARY);
		label= new StyledLabel("Individual (let empty or use '*' for generic concept)");
        label.addStyleRange(new StyleRange(Font.ITALIC, Color.GRAY));
		panel.add(label);
		panel.add(textField);


		setPreferredSize(new Dimension(250, 120));
		setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
		actionPanel = new JPanel();
		this.add(actionPanel, BorderLayout.SOUTH);
		actionPanel.add(okButton);
		actionPanel.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		okButton.setActionCommand("ok");
		cancelButton.setActionCommand("cancel");

	}

	/** Set the value to displays into this editor */
	public void installValue(ProjectEnvironment new_pEnv, CGObject cog)
	{
		// Both fields start equal, so getValue returns the unchanged text until OK is pressed.
		this.oldModel = cog.displayText();
		this.newModel = cog.displayText();
		this.pEnv = new_pEnv;
		
		TypeProperty type = cog.getType();
		// Stays null when the type has no types, and the text area then ends up empty; several
		// types give one label per line.
		String t = null;
		for (CGObject ct : type.getTypes())
		{
			if (t == null)
				t = ct.getPropertyValue("LABEL") + "";
			else
				t += "\n" + ct.getPropertyValue("LABEL");
		}
	
		this.textArea.setText(t);
  

		// auto completion
		Map ctMap = pEnv.getConceptTypeHierarchy().getVertices();
		// The array is sized from the map, so every vertex gets a slot; Arrays.sort would throw on
		// a null label.
		String[] completion_list = new String[ctMap.size()];
		int i = 0;
		for (CGObject ct : (Collection<CGObject>) ctMap.values())
		{
			completion_list[i++] = (String) ct.getPropertyValue("LABEL");
		}
		Arrays.sort(completion_list);

		new ListDataIntelliHints(textArea, completion_list);
			
		
		// Locale markers are appended to the collection returned by getAllMarkers, so that
		// collection itself grows.
		Collection<CGObject> markers = pEnv.getMarkers().getAllMarkers();
		if (pEnv.getLocaleMarkers()!= null)
			markers.addAll(pEnv.getLocaleMarkers().getAllMarkers());
		
		completion_list = new String[markers.size()];
		i=0;
		for (CGObject marker : markers)
		{
			completion_list[i++] = (String) marker.getPropertyValue("LABEL");
		}
		Arrays.sort(completion_list);
		new ListDataIntelliHints(textField, completion_list);
		
		// For a generic referent the text field is cleared.
		ReferentProperty refprop = (ReferentProperty) cog.getProperty("referent");
		if (refprop.getValue().equals("individual"))
		{
			String id_marker= refprop.getMarkerId();
			CGObject marker=pEnv.getMarkers().searchById(id_marker);
			// Global markers are searched first; locale markers are tried only when no global
			// match exists.
			if (marker == null && pEnv.getLocaleMarkers() != null)
				marker=pEnv.getLocaleMarkers().searchById(id_marker);
			if (marker != null)
				this.textField.setText((String)marker.getPropertyValue("LABEL"));
			else
				this.textField.setText("");
		}
		else
			this.textField.setText("");
	}

	/**
	 * return the edited string
	 * 
	 * @return the edited string
	 */
	public String getValue()
	{
		// Returns the text from installValue, or the value built by buildValue after OK; Cancel
		// leaves it as installed.
		return oldModel;
	}

	/**
	 * Build the model form the components values
	 * 
	 * @return the model from the components values.
	 */
	protected String buildValue()
	{
		try {
			
		// Lines "A" and "B" give "A,B:".
		String ret = null;
		// The returned string is discarded, so commas typed in the area stay in the text.
		textArea.getText().replace(',', '\n');
		String s1;
		for (int i = 0; i < textArea.getLineCount(); i++)
		{
			s1= textArea.getText(textArea.getLineStartOffset(i),textArea.getLineEndOffset(i) - textArea.getLineStartOffset(i));

			if (ret == null)
				ret = s1.trim();
			else
				ret += ","+s1.trim();
		}
		
		// The individual follows a colon; an empty field gives a value ending in ":".
		ret += ":"+textField.getText();
		
		return ret;
		} catch (Exception e)
		{
			// Any failure reading line offsets yields "?" as the edited value.
			return "?";
		}
	}

	/**
	 * Awaits for action events generated by the command buttons
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Only OK stores a new value; both branches end editing the same way, and the difference
		// lies in what getValue returns afterwards.
		if ("ok".equals(e.getActionCommand()))
		{
			oldModel = buildValue();
			cellEditor.stopCellEditing();
		} else
		{ 
			cellEditor.stopCellEditing();
		}
	}
}
