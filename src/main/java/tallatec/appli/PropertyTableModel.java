/*
 * Table model with two columns, "property" and "value", and one property object per row. Only
 * value cells of editable properties accept edits.
 */
package tallatec.appli;

import tallatec.model.CGObject;
import tallatec.model.CGObjectProperty;

import javax.swing.table.AbstractTableModel;

/**
 * Model to show beans properties (description and value).
 *
 */
public class PropertyTableModel extends AbstractTableModel{
  protected Object[] properties;
  public PropertyTableModel(CGObject c){
    super();
    // Rows come from the array returned by the object's cloneEditableProperties.
    properties=c.cloneEditableProperties();
    
  }
  
  public PropertyTableModel(Object[] properties){
    super();
    // Keeps the given array reference as the rows.
    this.properties=properties;
    
  }

  public String getColumnName(int col) {
    if(col==0)return "property";
    else return "value";
  }
  public int getColumnCount(){return 2;}
  public int getRowCount(){
    return properties.length;
  }
  /**
   * Both columns return the same property object for the row, since the column index is ignored.
   */
  public Object getValueAt(int row,int col){
    return properties[row];
  }
  Object[] getProperties(){ return properties; }

  public Class getColumnClass(int c) {
    // The class is taken from the runtime class of the row-0 property, so both columns report the
    // same class.
    Class columnClass = getValueAt(0, c).getClass();
    if(columnClass==null){
      try{
        columnClass=Class.forName("String");
      } catch (ClassNotFoundException e){
        columnClass=null;
      } 
    }
    return columnClass;
  }

  public boolean isCellEditable(int row, int col) {
    // A cell is editable only in column 1 and only when that row's property reports isEditable;
    // for example, cell (2,0) is never editable.
    if (col == 1 && ((CGObjectProperty)properties[row]).isEditable()) {
      return true;
    } else {
      return false;
    }
  }

  public void setValueAt(Object value, int row, int col) {
    fireTableCellUpdated(row, col);
  }
}
