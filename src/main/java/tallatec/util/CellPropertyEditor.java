package tallatec.util;

import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * <b>CellPropertyEditor</b>
 * <br>Use to dispaly and edit tallatec properties
 * in particular the displayed text
 *
 */
public class CellPropertyEditor extends DefaultCellEditor 
{
	/** Current value of the property */
    Object currentValue = null;
    
    /**
     * Constructor
     */
    public CellPropertyEditor() 
    {
        // The check box only satisfies the super constructor. The real component is built for each
        // edit in getTableCellEditorComponent.
        super(new JCheckBox()); // this will not be the component shown currently (see below)
        this.editorComponent = null;
        // A single click starts editing.
        this.setClickCountToStart(1);
    }

    /**
     * Update the value stored to the JTable model when
     * editing is stoped
     */
    protected void fireEditingStopped() 
    {
    	// The property takes in the edited component and is marked dirty before listeners hear
    	// that editing stopped, so the table reads the updated property.
    	CGObjectProperty property = (CGObjectProperty)currentValue;
    	property.validComponent(editorComponent);
    	property.dirty();
        super.fireEditingStopped();
    }

    /**
     * Retrieve the current editor value
     * @return the current value being edited
     */
    public Object getCellEditorValue() 
    {
        // The property object itself is the value, not the component's content.
        return currentValue;
    }

    /**
     * Retrieve the editor component displayed in the JTable cell
     * @return  The editor used in the JTable cell
     */
    public JComponent getEditorComponent() 
    {
        return editorComponent;
    }

    /**
     * Called each time a cell is selected for edting
     * 
     * @param table One of the JTable being edited
     * @param value The value stored in the cell being edited
     * @param isSelected Whether the cell is selected or not
     * @param row The cell row
     * @param column The cell column
     * @return  A new editor component to be displayed within a JTable cell
     */
    public Component getTableCellEditorComponent(
            JTable table, Object value, boolean isSelected ,int row, int column) 
    {
    	currentValue = value;
    	CGObjectProperty property = (CGObjectProperty)value;
    	// The property builds a new editor component each time a cell is edited.
    	editorComponent = property.createEditorComponent();
        return editorComponent;
    }
    
}
