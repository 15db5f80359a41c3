package tallatec.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * A table model showing the rows of another model sorted by one column. A click on a column
 * header sorts by that column, a second click on the same column reverses the order.
 */
public class TableSorter extends AbstractTableModel {

	private AbstractTableModel tableModel;
	/** view row -> model row; null while the rows must be sorted again */
	private Integer[] viewToModel = null;
	/** sorted column, -1 for the model order */
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(AbstractTableModel tableModel) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Any model change drops the sorted order. It is rebuilt lazily at the next
				// access.
				viewToModel = null;
				// Unsorted rows keep the model indexes, so the event can be passed on as it is.
				if (sortColumn < 0)
					fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
				else
					fireTableDataChanged();
			}
		});
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * Listens to the clicks on the header to sort the rows.
	 */
	public void setTableHeader(final JTableHeader tableHeader) {
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = tableHeader.columnAtPoint(e.getPoint());
				if (viewColumn < 0)
					return;
				// The view column is turned into a model column, so columns the user has moved
				// still sort by their own data.
				sortByColumn(tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex());
			}
		});
	}

	/**
	 * Sorts by a column of the model, ascending, or descending when it is already sorted by it.
	 */
	private void sortByColumn(int column) {
		// A click on a new column sorts ascending. Further clicks on that column flip the order:
		// ascending, descending, ascending.
		ascending = (column != sortColumn) || !ascending;
		sortColumn = column;
		viewToModel = null;
		fireTableDataChanged();
	}

	/**
	 * Returns the row of the model shown at a row of the view.
	 */
	public int modelIndex(int viewRow) {
		return getViewToModel()[viewRow].intValue();
	}

	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			Integer[] rows = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < rows.length; i++)
				rows[i] = Integer.valueOf(i);
			if (sortColumn >= 0)
				Arrays.sort(rows, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						int c = compareValues(tableModel.getValueAt(r1.intValue(), sortColumn),
								tableModel.getValueAt(r2.intValue(), sortColumn));
						return ascending ? c : -c;
					}
				});
			viewToModel = rows;
		}
		return viewToModel;
	}

	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null)
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		// Only same-class Comparables are compared natively, so Integers 9 and 10 order as 9 < 10.
		// Mixed classes compare as text, where "10" comes before "9".
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
			return ((Comparable) o1).compareTo(o2);
		return o1.toString().compareTo(o2.toString());
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}
}
