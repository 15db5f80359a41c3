/*
 * Swing table model with one row per property object and two columns that both return that same
 * row object. Only the value column of an editable CGObjectProperty accepts edits.
 */
package tallatec.util;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel  extends AbstractTableModel
{
    protected Object[] properties ;

    public PropertyTableModel(CGObject c)
    { 
    	// A null CGObject gives an empty table instead of a null array.
    	if (c != null) properties = c.cloneEditableProperties();
        else properties = new Object[0];
    }

    public PropertyTableModel(Object[] o)
    { 
          properties = o;
    }

    public String getColumnName(int col) 
    {
       	if (col == 0) return "property";
       	else return "value";
    }

    public int getColumnCount() { return 2;	}

    public int getRowCount() { return properties.length; }

    public Object getValueAt(int row, int col) {return properties[row];	}

    public Object[] getProperties() {return properties;	}

    public Class getColumnClass(int colnumber) 
	{
		Class cl = getValueAt(0,colnumber).getClass();
		if (cl == null) try {cl = Class.forName("String"); } catch (ClassNotFoundException e){}
		return cl;
	}

    public boolean isCellEditable(int row, int col)
    { 
	// Rows are cast to CGObjectProperty here, so arrays passed to the Object[] constructor need
	// that type.
	if ((col==1)  && ((CGObjectProperty)properties[row]).isEditable()) return (true);
 	else return (false);
    }
    
    public void setValueAt(Object value, int row, int col) {fireTableCellUpdated(row,col);}
}
