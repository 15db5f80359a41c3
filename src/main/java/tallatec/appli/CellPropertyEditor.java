/*
 * Lets each CGObjectProperty cell value build its own editor component; on stop, the property
 * validates that component and marks itself dirty, so getTableCellEditorComponent must run first.
 */
package tallatec.appli;

import tallatec.model.CGObjectProperty;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Due to the fact that property may be compound (more than one visual component)
 * we cannot use a standard editor  
 */

public class CellPropertyEditor extends DefaultCellEditor {
   Object currentValue = null;
   
  public CellPropertyEditor() {
  	// The check box only satisfies the superclass constructor; the property supplies the real
  	// component for each edit.
  	super(new JCheckBox());
  	editorComponent = null;
  	setClickCountToStart(1);
  }

  
  @Override
protected void fireEditingStopped() {
	CGObjectProperty p = (CGObjectProperty)currentValue;
	p.validComponent(editorComponent);
	p.dirty();
	System.out.println("editor stopped");
	super.fireEditingStopped();
}


public Object getCellEditorValue () {
  	// Returns the property itself, not a value read back from the component.
  	return currentValue;
  }
  
  public JComponent getEditorComponent() {
  	return editorComponent;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	currentValue = value;
	CGObjectProperty p = (CGObjectProperty)value;
	editorComponent = p.createEditorComponent();
    return editorComponent;
  }
  
}
