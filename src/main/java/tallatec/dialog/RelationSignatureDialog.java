/*
 * Lets the user edit, in a modal dialog over the project frame, the ordered list of concept types
 * that forms a relation signature. The constructor copies the property's vector into signVector,
 * and every edit works on that copy: typed cell text, the type chooser and arity changes. OK
 * writes the copy back into the property's own vector, and Cancel just disposes. A two-column
 * table over signVector shows the row number and, for each row, a cached text field plus a chooser
 * button; typed labels are resolved against the concept type hierarchy when editing stops. The
 * north panel's arity field grows or shrinks signVector and tells the table model which rows
 * changed.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class RelationSignatureDialog extends JDialog 
implements CellEditorListener {
	protected String signature;
	private JPanel jContentPane = null;
	private JScrollPane panelList = null;
	private JPanel panelNorth = null;
	private JPanel panelSouth = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JTextField arityTextField = null;
	/**
	 * Working copy of the signature; the table model, cell editor and arity logic all read and
	 * change this vector, and the property's vector is only touched on OK.
	 */
	protected Vector signVector;
	protected JTable jTable1;
	/**
	 * One text field per row, keyed by the row index as a string ("0", "1", ...), plus the arity
	 * field under "-1". Entries are never removed, so a row dropped by a smaller arity keeps its
	 * field and label.
	 */
	protected Hashtable textFields = new Hashtable();
	protected JButton applyButton = null;
	protected SignatureProperty signProp = null;
	protected ProjectEnvironment pEnv;

	/**
	 * signVector must be set before initialize(), because building the table model and the arity
	 * field both read its size.
	 */
	public RelationSignatureDialog(ProjectEnvironment pEnv, SignatureProperty signProp) {
		super(pEnv.getFrame(), true);
		this.pEnv = pEnv;
		Vector co = (Vector) signProp.getValue();
		signVector = (Vector) co.clone();
		this.signProp = signProp;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(330, 200);
		this.setContentPane(getJContentPane());
	}

	/**
	 * Both columns get the same CellTypeEditor as renderer and editor. It is picked because
	 * getColumnClass reports the class of row 0's value, and JTable looks up defaults along that
	 * class's superclasses up to CGObject.
	 */
	private void setUpTable() {
		jTable1.setAutoCreateColumnsFromModel(true);
		jTable1.setRowHeight(20);
		jTable1.setShowHorizontalLines(false);
		jTable1.setBackground(this.getBackground());
		jTable1.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 11));
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// The first column only shows the 1-based row number, so it is capped at 45 pixels.
		TableColumn num_line_col = jTable1.getColumnModel().getColumn(0);
		num_line_col.setMaxWidth(45);

		CellTypeEditor listEditor = new CellTypeEditor();
		jTable1.setDefaultEditor(CGObject.class, listEditor);
		jTable1.setDefaultRenderer(CGObject.class, listEditor);
		listEditor.addCellEditorListener(this);

		jTable1.setRowSelectionAllowed(true);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Serves column 1 as both renderer and editor, so the text field and chooser button show in
	 * every row, not only the edited one; the same cached JTextField per row backs both roles.
	 */
	public class CellTypeEditor extends DefaultCellEditor implements
	TableCellRenderer {
		Object currentValue = null;

		public CellTypeEditor() {
			// The JCheckBox passed to super is discarded by clearing editorComponent; a fresh
			// panel is built on each call to getTableCellEditorComponent instead.
			super(new JCheckBox());
			editorComponent = null;
			this.setClickCountToStart(1);
		}

		/**
		 * JTable passes this value to the model's setValueAt, which AbstractTableModel leaves
		 * empty, so the real update is made in signVector directly.
		 */
		public Object getCellEditorValue() {
			return currentValue; 
		}

		public JComponent getEditorComponent() {
			return (JComponent) editorComponent;
		}

		public Component getTableCellRendererComponent(JTable jtable,
				Object obj, boolean selected, boolean focused, int row,
				int column) {
			// Column 0 ignores the value and draws row + 1, e.g. row 0 shows "1"; a selected cell
			// gets a 2-pixel border in the table's selection colour.
			if (column == 0) {
				JLabel uneJLabel = new JLabel(row + 1 + "", JLabel.CENTER);
				uneJLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
				uneJLabel.setOpaque(true);
				uneJLabel.setBackground(jTable1.getBackground());
				uneJLabel.setForeground(Color.darkGray);
				uneJLabel.setMinimumSize(new Dimension(10, 0));
				if (selected) {
					Border border = BorderFactory.createMatteBorder(2, 2, 2, 2, 
							jTable1.getSelectionBackground());
					uneJLabel.setBorder(border);
				}
				return uneJLabel;
			} else  
				return getTableCellEditorComponent(jtable, obj, selected, row, column);
		}

		/**
		 * Creates the field lazily from the row's type text and caches it. Later calls return the
		 * same field even after signVector changes, so its text is only refreshed by the chooser
		 * or by fireEditingStopped.
		 */
		private JTextField getFieldAtRow(int row) {
			JTextField textField = (JTextField) textFields.get(row + "");
			if (textField == null) {
				textField = new JTextField(signVector.elementAt(row) + "");
				textFields.put(row + "", textField);
			}
			return textField;
		}

		public Component getTableCellEditorComponent(JTable jtable,
				Object obj, boolean selected, final int row, int column) {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			final JTextField textField = getFieldAtRow(row);
			// Returned by getCellEditorValue.
			currentValue = (CGObject) obj;
			panel.add(textField, BorderLayout.CENTER);
			panel.setBorder(UIManager.getBorder("ComboBox.border"));

			// The action is rebuilt on each call and captures row. A chosen type replaces the
			// element at that index, updates the cached field and stops editing so
			// fireEditingStopped runs; a null result from the chooser changes nothing.
			final AssistantButton button = new AssistantButton(row);
			Action act = new AbstractAction() {
				public void actionPerformed(ActionEvent evt) {
					HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
					ChooseTypeDialog2 ctd = new ChooseTypeDialog2(pEnv, hprop, 
							(CGObject) signVector.elementAt(row));
					ctd.setCurrentMode(1);
					ctd.setLocationRelativeTo(button);
					ctd.show();
					CGObject type = ctd.getType_2();
					if (type != null) {
						signVector.remove(row);
						signVector.insertElementAt(type, row);
						JTextField textfield = (JTextField) textFields.get(row + "");
						currentValue = type;
						textfield.setText(type + "");
						if (jTable1.getCellEditor() != null) jTable1.getCellEditor().stopCellEditing();
					}
				}
			};
			button.setAction(act);
			button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
			button.setToolTipText("Choose a concept type");
			// Ctrl+Space in the text field triggers the same chooser as the button.
			textField.registerKeyboardAction(act, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), 
					JComponent.WHEN_FOCUSED);
			panel.add(button, BorderLayout.EAST);
			editorComponent = panel;
			return editorComponent;
		}

		/**
		 * Runs over all rows, not just the edited one. A label found in the concept type hierarchy
		 * replaces that row's type; otherwise the field text is reset to that row's current type.
		 */
		protected void fireEditingStopped() {
			for (int row =0 ; row < signVector.size(); row++) {
				JTextField textField = getFieldAtRow(row);
				String text = textField.getText();
				HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
				CGObject type = hprop.searchByLabel(text);
				if (type != null) {
					// Removing then inserting at the same index keeps the vector's size and every
					// other row's index unchanged.
					signVector.remove(row);
					signVector.insertElementAt(type, row);
					currentValue = type;
					textField.setText(type + "");
				}
				else
					textField.setText(signVector.elementAt(row) + "");
			}
			// The vector is updated before listeners are told, so the table and the dialog see the
			// resolved types.
			super.fireEditingStopped();
		}
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The list goes first because it creates jTable1, which applyNewArity later notifies of
		// row changes.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanelList(), BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();
			panelNorth.add(new JLabel("Arity: "));
			arityTextField = getArityTextField();
			arityTextField.setText(signVector.size() + "");
			// Registering the arity field under "-1" lets the AssistantButton built with row -1
			// find it as its event source.
			textFields.put("-1", arityTextField);
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(arityTextField, BorderLayout.CENTER);
			final AssistantButton button = new AssistantButton(-1);
			Action act = new AbstractAction() {
				public void actionPerformed(ActionEvent evt) {
					JPopupMenu popup = new JPopupMenu();
					// Choosing the i-th entry sets the arity to i + 1 ("ternary" gives 3) and
					// applies it at once, without the Apply button.
					String[] drs = {"unary", "binary", "ternary", "quaternary", 
							"quinary", "senary", "septenary", "octal",
							"nonary", "decimal"};
					for (int i = 0; i < drs.length; i++) {
						final int n = i + 1;
						String dr = drs[i];
						Action act = new AbstractAction(dr) {
							public void actionPerformed(ActionEvent evt) {
								arityTextField.setText(n + "");
								applyNewArity();
							}
						};
						popup.add(act);
					}
					popup.show(button, 0, button.getHeight());
				}
			};
			button.setAction(act);
			button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
			arityTextField.registerKeyboardAction(act, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 
					InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
			panel.add(button, BorderLayout.EAST);
			panelNorth.add(panel);
			panelNorth.add(getApplyButton());
		}
		return panelNorth;
	}

	/**
	 * Integer.decode accepts decimal, hex ("0x", "#") and leading-zero octal, so "010" means 8;
	 * text that can't be decoded only beeps.
	 */
	private void applyNewArity() {
		int new_arity;
		try {
			new_arity = Integer.decode(arityTextField.getText()).intValue();
		}
		catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		int old_arity = signVector.size();
		// Same arity: nothing changes and the Apply button keeps its state.
		if (new_arity == old_arity) return;
		// Shrinking from 3 to 1 removes index 2, then index 1. Working from the end keeps the
		// lower indices valid, and rows 1..2 are then reported as deleted.
		if (new_arity < old_arity) {
			for (int i = signVector.size() - 1; i >= new_arity; i--)
				signVector.remove(i);
			((SignatureTableModel) jTable1.getModel()).fireTableRowsDeleted(new_arity, old_arity -1);
		}
		// Growing from 1 to 3 fills rows 1 and 2. Each row first tries the label in its cached
		// field from an earlier, longer signature and otherwise takes the hierarchy's first root.
		// So shrinking and then growing back restores earlier types whose labels still resolve.
		if (new_arity > old_arity) {
			HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
			for (int i = old_arity; i < new_arity; i++) {
				JTextField textField = (JTextField) textFields.get(i + "");
				CGObject type = null;
				if (textField != null)
					type = hprop.searchByLabel(textField.getText());
				if (type == null)
					type = (CGObject) hprop.getRoots().elementAt(0);
				signVector.add(i, type);
			}
			((SignatureTableModel) jTable1.getModel()).fireTableRowsInserted(old_arity, new_arity - 1);
		}
		// Disabled again until the typed arity differs from the new size.
		applyButton.setEnabled(false);
	}

	private JButton getApplyButton() {
		if (applyButton != null) return applyButton;
		applyButton = new JButton();
		applyButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
		applyButton.setMargin(new Insets(1, 1, 1, 1));
		applyButton.setToolTipText("Apply new arity");
		Action act = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				applyNewArity();
			}
		};
		applyButton.setAction(act);
		// Starts disabled; the arity field's document enables it once a typed number differs from
		// the row count.
		applyButton.setEnabled(false);
		applyButton.setText("Apply");
		return applyButton;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJPanelList() {
		if (panelList == null) {
			panelList = new JScrollPane();
			jTable1 = new JTable(new SignatureTableModel());
			setUpTable();
			panelList.getViewport().add(jTable1, null);
		}
		return panelList;
	}

	/**
	 * Returns the working copy itself, whether or not OK was pressed.
	 */
	public Vector getSignature() {
		return signVector;
	}
	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			panelSouth.add(getJButtonOK(), null);
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Stopping the editor first folds any typed but unresolved labels into
					// signVector through fireEditingStopped.
					if (jTable1.getCellEditor() != null)
						jTable1.getCellEditor().stopCellEditing();
					// The property's vector is filled in place, so anything holding it sees the
					// new types. An empty signature, e.g. after arity 0, leaves the property
					// untouched.
					if (signVector.size() > 0) {
						Vector co = (Vector) signProp.getValue();
						co.clear();
						for (int i = 0; i < signVector.size(); i++)
							co.addElement (signVector.elementAt(i));
					}
					dispose();
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel drops the working copy; the property's vector was never modified.
					dispose();
				}
			});
		}
		return jButtonCancel;

	}

	/**
	 * Both columns return the same element: column 0's renderer ignores it and draws the row
	 * number, and only column 1 is editable.
	 */
	protected class SignatureTableModel extends AbstractTableModel {
		private String[] column_names = {"Order", "Concept type"};

		public SignatureTableModel() {
		};

		public String getColumnName(int col) {
			return column_names[col];
		}

		public int getColumnCount() {
			return column_names.length;
		}

		public int getRowCount() {
			return signVector.size();
		}

		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0:return signVector.elementAt(row);
			case 1:return signVector.elementAt(row);
			default:return "?";
			}
		}

		/**
		 * The class of row 0's value decides which default renderer and editor JTable uses for the
		 * column.
		 */
		public Class getColumnClass(int c) {
			Object value;
			value = getValueAt(0, c);
			Class mycls = null;
			if (value != null)
				mycls = value.getClass();
			if (mycls == null)
				try {
					mycls = Class.forName("String");
				} catch (ClassNotFoundException e) {
				}
			return mycls;
		}

		public boolean isCellEditable(int row, int col) {
			if (col == 1) return true;
			return false;
		}
	}
	
	/**
	 * Chooser button placed east of a text field. It is not focusable, so clicking it doesn't pull
	 * focus from the field.
	 */
	protected class AssistantButton extends JButton {
		private int row;

		private AssistantButton (int row) {
			this.row = row;
			this.setMargin(new Insets(0,0,0,0));
			this.setDefaultCapable(false);
			this.setFocusPainted(false);
			this.setFocusable(false);
			this.setToolTipText("Assistant for signature");
			this.setText(null);
		}

		/**
		 * A preferred height of 0 leaves the height to BorderLayout, which stretches east
		 * components to the panel's height, so the button matches the field.
		 */
		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			dim.height = 0;
			return dim;
		}

		// Re-fires the action with the text field of this row as the event source
		protected void fireActionPerformed(ActionEvent event) { 
			// The listener list stores class/listener pairs, so it is walked backwards two at a
			// time; one event is built lazily and shared by all ActionListeners.
			Object[] listeners = listenerList.getListenerList();
			ActionEvent e = null;
			for (int i = listeners.length-2; i>=0; i-=2) { 
				if (listeners[i]== ActionListener.class) { 
					if (e == null) { 
						String actionCommand = event.getActionCommand();
						if(actionCommand == null) {
							actionCommand = getActionCommand(); 
						} 
						e = new ActionEvent(textFields.get(row + ""), 
								ActionEvent.ACTION_PERFORMED, actionCommand, event.getWhen(), 
								event.getModifiers()); 
					} 
					((ActionListener)listeners[i+1]).actionPerformed(e); 
				} 
			} 
		} 
	}

	/**
	 * The dialog is registered on the cell editor but only logs; the signature update itself
	 * happens in CellTypeEditor.fireEditingStopped.
	 */
	public void editingStopped(ChangeEvent e) {
		 System.out.println("editing is stopped");	 
	}

	public void editingCanceled(ChangeEvent e) {
		System.out.println("editing is canceled");	 
	}
	
	/**
	 * Two-column field whose document enables the Apply button when inserted text forms a number
	 * that differs from the current row count.
	 */
	private JTextField getArityTextField() {
		if (arityTextField == null) {
			arityTextField = new JTextField(2) {

				protected Document createDefaultModel() {
					return new TextDocument();
				}

				class TextDocument extends PlainDocument {
					public void insertString(int offs, String str, AttributeSet a)
					throws BadLocationException {

						if (str == null) {
							return;
						}
						// Checks the text as it will be after the insertion, e.g. "3" with "4"
						// typed at the end gives "34". Only insertions pass through this method;
						// removals don't re-check the button.
						String oldString = getText(0, getLength());
						String newString = oldString.substring(0, offs) + str + 
						oldString.substring(offs);
						if (newString.length() > 0) {
							try {
								int new_arity = Integer.decode(newString).intValue();
								applyButton.setEnabled(new_arity != signVector.size());
							}
							catch (Exception ex) {
								// not a number: leave the apply button unchanged
							}
						}
						super.insertString(offs, str, a);
					}
				}
			};
			// Enter applies the typed arity directly.
			arityTextField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_ENTER) applyNewArity();
				}
			} );
		}
		return arityTextField;
	}
}
