/*
 * A Swing panel for choosing a current module and whether its elements are highlighted or filtered
 * in the displays. The two radio buttons share a button group; each changes state and calls
 * pEnv.updateModuleDisplay only when the mode really switches. The combo box lists "no module" and
 * then module labels, and any item change also calls updateModuleDisplay. Components are built
 * lazily by getters during initialize, and refreshModuleList rebuilds the list from
 * pEnv.getModules() and re-selects the radio button matching state.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.util.VerticalFlowLayout;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class ModuleSelectorPanel extends JPanel
{
	/**
	 * Mode codes stored in state and returned by getState.
	 */
	public static final int HIGHLIGHTED = 0;
	public static final int FILTERED = 1;
	
	/**
	 * Starts as HIGHLIGHTED, but neither radio button is selected until refreshModuleList syncs
	 * them.
	 */
	protected int state = HIGHLIGHTED;
	private static final long serialVersionUID = 1L;
	private JPanel jPanel = null;  //  @jve:decl-index=0:visual-constraint="70,30"
	private JPanel jPanel1 = null;
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButtonHighlight = null;
	private JRadioButton jRadioButtonFilter = null;
	private JLabel jLabel = null;
	private JComboBox jComboBox = null;
	private ProjectEnvironment pEnv;

	/**
	 * Creates the panel for the given project environment.
	 */
	public ModuleSelectorPanel(ProjectEnvironment pEnv)
	{
		super();
		this.pEnv = pEnv;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
        this.setSize(300, 200);
        this.setLayout(new BorderLayout());
        // These getters create the radio buttons and the combo box; addModule and
        // refreshModuleList use the fields directly, so they rely on this having run.
        this.add(getJPanel(), BorderLayout.EAST);
        this.add(getJPanel1(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel();
			VerticalFlowLayout vLayout = new VerticalFlowLayout();
			vLayout.setVgap(1);
			jPanel.setLayout(vLayout);
			jPanel.add(getJRadioButtonHighlight());
			jPanel.add(getJRadioButtonFilter());
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			jLabel = new JLabel();
			jLabel.setText("Current module:");
			jLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jLabel.setHorizontalAlignment(SwingConstants.LEFT);
			VerticalFlowLayout vLayout = new VerticalFlowLayout();
			vLayout.setVgap(1);
			jPanel1 = new JPanel(vLayout);
			jPanel1.add(jLabel, BorderLayout.WEST);
			jPanel1.add(getJComboBox(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jRadioButtonHighlight	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonHighlight()
	{
		if (jRadioButtonHighlight == null)
		{
			jRadioButtonHighlight = new JRadioButton();
			jRadioButtonHighlight.setText("Highlighted");
			jRadioButtonHighlight.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jRadioButtonHighlight.setToolTipText("elements of current module are higlighted");
			jRadioButtonHighlight.addItemListener
			(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						// Deselection events are ignored, and the state test skips the update when
						// refreshModuleList re-selects the button that already matches.
						if (e.getStateChange() == ItemEvent.SELECTED)
						{
							if (state == FILTERED)
							{
								state = HIGHLIGHTED;
								pEnv.updateModuleDisplay();
							}
						}
					}
				}
			);
			
			buttonGroup.add(jRadioButtonHighlight);
		}
		return jRadioButtonHighlight;
	}

	/**
	 * This method initializes jRadioButtonFilter	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonFilter()
	{
		if (jRadioButtonFilter == null)
		{
			jRadioButtonFilter = new JRadioButton();
			jRadioButtonFilter.setToolTipText("only elements of current module appear below");
			jRadioButtonFilter.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jRadioButtonFilter.setText("Filtered");
			jRadioButtonFilter.addItemListener
			(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						if (e.getStateChange() == ItemEvent.SELECTED)
						{
							if (state == HIGHLIGHTED)
							{
								state = FILTERED;
								pEnv.updateModuleDisplay();
							}
						}
						
					}
				}
			);
			buttonGroup.add(jRadioButtonFilter);
		}
		return jRadioButtonFilter;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBox()
	{
		if (jComboBox == null)
		{
			Vector module_labels = new Vector();
			module_labels.addElement("no module");
			jComboBox = new JComboBox(module_labels.toArray());
			jComboBox.setSelectedIndex(0);
			jComboBox = new JComboBox();
			jComboBox.setFont(new Font("SansSerif", Font.PLAIN, 10));
			
			jComboBox.addItemListener
			(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						// Swing fires this for both deselecting the old item and selecting the new
						// one, and also while removeAllItems and addItem change the selection, so
						// one change can call updateModuleDisplay more than once.
						pEnv.updateModuleDisplay();
					}
				}
			);
			
		}
		return jComboBox;
	}

	/**
	 * Add a module to the list.
	 * @param new_module the new module
	 */
	public void addModule(CGObject new_module)
	{
		// Appends the module's LABEL value after the existing entries, without checking for
		// duplicates.
		jComboBox.addItem(new_module.getPropertyValue("LABEL"));
	}
	
	/**
	 * Refresh a module list.
	 */
	public void refreshModuleList()
	{
		jComboBox.removeAllItems();
		
		// After a refresh, index 0 is always "no module", followed by the modules in the order
		// their iterator returns them.
		jComboBox.addItem("no module");
		
		ModuleProperty moduleProp = pEnv.getModules();
		Iterator i = moduleProp.getIterator();
		while (i.hasNext())
		{
			CGObject module = (CGObject)(i.next());
			jComboBox.addItem(module.getPropertyValue("LABEL"));
		}
		// Re-selects the button for the current state, for example after the list was rebuilt.
		if (state == FILTERED)
		{
			jRadioButtonFilter.setSelected(true);
		}
		if (state == HIGHLIGHTED)
		{
			jRadioButtonHighlight.setSelected(true);
		}
	}

	public int getState()
	{
		return state;
	}
	
	public String getCurrentModuleLabel()
	{
		// Returns the "no module" entry when it is chosen, or null when the list is empty.
		return (String)jComboBox.getSelectedItem();
	}
	
	public void setCurrentModuleLabel(String label)
	{
		// The search starts at 1 to skip "no module" and picks the first equal label; if no label
		// matches, the selection stays unchanged.
		for (int i=1;i<jComboBox.getItemCount();i++)
		{
			if (label.equals(jComboBox.getItemAt(i)))
			{
				jComboBox.setSelectedIndex(i);
				return;
			}
		}
	}
}
