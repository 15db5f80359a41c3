/*
 * Edits an object's label and description in several languages, working on a private copy of the
 * given TranslationProperty. The table has one row per language, and both columns carry the
 * language code as their value; the dialog itself renders cells and CellLangEditor edits the
 * second column, both reading and writing translationProp by that code. Edits reach
 * translationProp when a cell editor stops, the New translation button adds a language row, and OK
 * commits any open edit, drops languages whose label is blank and sets ok. Callers check isOk and
 * then read getTranslationProperty.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TranslationDialog extends JDialog implements TableCellRenderer,CellEditorListener {

	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private JPanel jPanel2 = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel jPanel3 = new JPanel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTable jTable1 = new JTable();
	private JPanel jPanel4 = new JPanel();
	private JButton jButton1 = new JButton();
	private JButton jButton2 = new JButton();
	/**
	 * The working copy that every cell view and edit reads and writes; the constructor fills it
	 * from the source property.
	 */
	protected TranslationProperty translationProp = new TranslationProperty("cache");
	protected HashMap<String,TranslationProperty.Translation> translations = new HashMap<String,TranslationProperty.Translation>();
	private BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	JButton jButton3 = new JButton();

	protected TallatecEditor editor = null;
	
	/**
	 * Becomes true only in valid, after blank translations have been pruned.
	 */
	protected boolean ok = false;
	protected ProjectEnvironment pEnv;
	
	public TranslationDialog(ProjectEnvironment pEnv, TranslationProperty sourceTranslationProp, TallatecEditor editor, String title,boolean modal) {
		super(pEnv.getFrame(), title, modal);
		this.pEnv = pEnv;
		try {
			// Each language's label and description is copied into translationProp, so edits here
			// apply to the copy and this class never writes to sourceTranslationProp.
			Iterator<String> i = sourceTranslationProp.getLanguageIterator();
			while(i.hasNext()) {
				String lang = i.next();
				
				translationProp.addTranslation(
					lang,
					sourceTranslationProp.getLabel(lang),
					sourceTranslationProp.getDescription(lang)
				);
			}
			
			this.editor = editor;
			jbInit();
			this.setSize(new Dimension(520, 450));
			

			Dimension dlgSize = getSize();
	 
			Dimension frmSize = pEnv.getFrame().getSize();
			Point loc = pEnv.getFrame().getLocation();
			// Centres the dialog over the project frame, which is why setSize comes first: a
			// 1000x800 frame at (100,50) with the 520x450 size puts the dialog at (340,225).
			setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		}
		catch(Exception ex) {
			// Any failure during setup is only printed, and the constructor still returns.
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jLabel1.setFont(new java.awt.Font("SansSerif", 0, 11));
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText("click on value to edit property");
		jPanel2.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jPanel3.setLayout(borderLayout3);
		jButton1.setFont(new java.awt.Font("Dialog", 1, 11));
		jButton1.setToolTipText("valid changes");
		jButton1.setText("OK");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valid(e);
			}
		});
		jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
		jButton2.setToolTipText("cancel changes");
		jButton2.setText("Cancel");
		jButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel(e);
			}
		});
		jButton3.setFont(new java.awt.Font("Dialog", 0, 11));
		jButton3.setToolTipText("add new translation to table");
		jButton3.setText("New translation");
		jButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewTranslation(e);
			}
		});
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, BorderLayout.NORTH);
		jPanel2.add(jLabel1, null);
		jPanel1.add(jPanel3, BorderLayout.CENTER);
		jPanel3.add(jScrollPane1, BorderLayout.CENTER);
		panel1.add(jPanel4, BorderLayout.SOUTH);
		jPanel4.add(jButton1, null);
		jPanel4.add(jButton3, null);
		jPanel4.add(jButton2, null);
		// The table model is built here, after the constructor has stored pEnv, because
		// TranslationTableModel reads the user and privileged languages from it.
		setUpPropertyTable();
		jScrollPane1.getViewport().add(jTable1, null);
	}
	
	private void setUpPropertyTable() {
		jTable1.setModel(new TranslationTableModel(translationProp));
		jTable1.setAutoCreateColumnsFromModel(true);
		jTable1.setRowHeight(78);
		jTable1.setShowHorizontalLines(true);
		jTable1.setBackground(getBackground());
		jTable1.getTableHeader().setFont(new java.awt.Font("SansSerif", 1, 11));
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		TableColumn cH = jTable1.getColumnModel().getColumn(0);
		TableColumn cH2 = jTable1.getColumnModel().getColumn(1);
		cH.setPreferredWidth(100);
		cH2.setPreferredWidth(400);
		
		// Registered for String because getColumnClass reports String for both columns, so this
		// renderer and CellLangEditor serve every cell; isCellEditable limits editing to the
		// second column.
		jTable1.setDefaultRenderer(String.class, this);
		CellLangEditor editor = new CellLangEditor();
		jTable1.setDefaultEditor(String.class, editor);
		editor.addCellEditorListener(this);
		jTable1.setRowSelectionAllowed(true);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Builds a fresh component per call from the language code: column 0 gets the language name
	 * followed by the code in parentheses, with a border in the selection colour when selected,
	 * and column 1 a LabelDescriptionPanel filled from translationProp.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent component = null;

		String lang = (String) value;
		if ( column == 0 ) {
			JLabel label = new JLabel(LanguageProperty.getLanguageName(lang) + " (" + lang + ")");
			label.setFont(new java.awt.Font("SansSerif", 0, 11));
			label.setOpaque(true);
			label.setBackground(jTable1.getBackground());
			label.setForeground(Color.darkGray);
			if ( isSelected ) {
				Border selectedBorder = BorderFactory.createMatteBorder(2,2,2,2, jTable1.getSelectionBackground() );
				label.setBorder( selectedBorder );
			}
			JPanel panel = new JPanel();
			panel.add(label);
			component = panel;
		}
		if ( column == 1 ) {
			LabelDescriptionPanel panel = new LabelDescriptionPanel(translationProp.getLabel(lang),translationProp.getDescription(lang));
			component = panel;
		}
		component.setToolTipText("Translation of label and description in " + LanguageProperty.getLanguageName(lang));
		return component;
	}
	
	public class TranslationTableModel extends AbstractTableModel {
		protected Vector<String> languages = new Vector<String>();
		protected String appli_default_lang=null;
		protected String user_lang =null;
		
		/**
		 * Orders rows with the user's language first, then the privileged language if different,
		 * then the property's other languages in iterator order. Example: user fr, privileged en
		 * and a property holding en, de and fr give rows fr, en, de. The first rows appear even
		 * when the property has no entry for them.
		 */
		public TranslationTableModel(TranslationProperty translationProp) {
			super();
			user_lang = pEnv.getLanguage();
			languages.add(user_lang);
			appli_default_lang=pEnv.getPrivilegedLanguage();
			if(!user_lang.equals(appli_default_lang)) languages.add(appli_default_lang);
			Iterator<String> i = translationProp.getLanguageIterator();
			while (i.hasNext()) {
				String s = i.next();
				if(!s.equals(appli_default_lang) && !s.equals(user_lang)) 
					languages.add(s);
			}
		}
		@Override
		public String getColumnName(int col) {
			switch(col) {
				case 0 : return "language";
				case 1 : return "label & description";
			}
			return "?";
		}
		public int getColumnCount() {
			return 2;
		}
		public int getRowCount() {
			return languages.size();
		}

		/**
		 * Both columns return the row's language code; the renderer and the editor look up the
		 * text themselves.
		 */
		public Object getValueAt(int row,int col) {
			if ( row == languages.size() ) {
				return "new";
			}
			String lang = languages.elementAt(row);
			return lang;
		}
		/**
		 * Appends a row at the end and refreshes the whole table; called after the language has
		 * been added to the property.
		 */
		public void addLanguage(String lang) {
			languages.addElement(lang);
			fireTableDataChanged();
		}
		@Override
		/** Returns the class of the value in the first row of the column. */
		public Class getColumnClass(int c) {
			// Row 0 always exists because the user language is added first, so this yields String
			// for both columns.
			Class cl = getValueAt(0, c).getClass();
			if (cl == null) {
				try {
					cl = Class.forName("String");
				}
				catch (ClassNotFoundException e) { }
			}
			return cl;
		}
		@Override
		/** Returns true for every cell in the second column. */
		public boolean isCellEditable(int row, int col) {
			if(col==1) return true;
			return false;
		}
	
		@Override
		/** Only notifies listeners; edited values are stored by the cell editor. */
		public void setValueAt(Object value, int row, int col) {
		 	fireTableCellUpdated(row, col);
		}
	}




	/**
	 * Edits a language's label and description in a LabelDescriptionPanel built from
	 * translationProp each time editing starts, and writes the panel back when editing stops.
	 */
	public class CellLangEditor extends DefaultCellEditor {
		Object currentValue = null;
		public CellLangEditor() {
			// The JCheckBox only satisfies the DefaultCellEditor constructor; editorComponent is
			// cleared and replaced by a new panel on each edit, and a single click starts editing.
			super( new JCheckBox() );
			editorComponent = null;
			setClickCountToStart(1);
		}
		/**
		 * Stores the panel's text into translationProp before listeners are notified, so the
		 * property already holds the edit when they run; this also happens when valid or
		 * addNewTranslation call stopCellEditing.
		 */
		protected void fireEditingStopped() {
			String lang = (String)currentValue;
			validEditorComponent(lang,editorComponent);
			super.fireEditingStopped();
		}
		/** Returns the value of this cell. */
		public Object getCellEditorValue() {
			// Returns the language code, not the edited text, so the model's setValueAt receives
			// the code and only repaints.
			return currentValue;
		}
		/** Returns the component used for editing the cell. */
		public JComponent getEditorComponent() {
			return editorComponent;
		}
		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) {
			// Kept so fireEditingStopped knows which language the open panel belongs to.
			currentValue = value;	

			String label = translationProp.getLabel((String)value);
			String descr = translationProp.getDescription((String)value);
			editorComponent = new LabelDescriptionPanel(label,descr);
			
			return editorComponent;
		}
	}
	
	/**
	 * Ignores anything but a LabelDescriptionPanel; otherwise removes the language's entry and
	 * adds it back with the panel's label and description.
	 */
	private void validEditorComponent(String lang,JComponent panel) {
		if ( ! ( panel instanceof LabelDescriptionPanel ) ) return;
		LabelDescriptionPanel panel2 = (LabelDescriptionPanel)panel;
		translationProp.removeTranslation(lang);
		translationProp.addTranslation(lang,panel2.getLabel(),panel2.getDescription());
	}
	
	/**
	 * Left empty: the edit is already stored by CellLangEditor.fireEditingStopped before listeners
	 * run.
	 */
	public void editingStopped(ChangeEvent e) {
	}
	public void editingCanceled(ChangeEvent e) {
	}

	void cancel(ActionEvent e) {
		this.dispose();
	}
	void valid(ActionEvent e) {
		// Commits an open cell edit first, so text still being typed is stored and counted in the
		// blank check below.
		if (jTable1.getCellEditor() != null) {			
			jTable1.getCellEditor().stopCellEditing();
		}
		
		// Languages whose label is empty or only whitespace are removed even if they have a
		// description; they are gathered first and removed after the iteration ends. Example: a
		// label of "  " trims to length 0, so that language is dropped.
		Vector<String> to_remove = new Vector<String>();
		Iterator<String> i = translationProp.getLanguageIterator();
		while (i.hasNext()) {
			String lang = i.next();
			String label = translationProp.getLabel(lang);
			if(label.trim().length()==0) to_remove.add(lang);
		}
		
		for(String lang : to_remove) {
			translationProp.removeTranslation(lang);
		}
		
		ok = true;
		this.dispose();
	}
	public boolean isOk() {
		return ok;
	}
	public TranslationProperty getTranslationProperty() {
		return translationProp;
	}





/**
 * Offers only languages known to LanguageProperty that translationProp lacks; choosing one adds an
 * empty translation and a table row, which valid drops again unless a label is typed.
 */
protected void addNewTranslation(ActionEvent e) {

	// Commits any open edit before the table model changes underneath it.
	if (jTable1.getCellEditor() != null)
	jTable1.getCellEditor().stopCellEditing();

	// languages not yet defined in current translation table
	Vector<String> other_lang = new Vector<String>();
	Iterator<String> i = LanguageProperty.getLanguageIterator();
	while (i.hasNext()) {
		String language = (String) i.next();
		if(!translationProp.contains(language)) 
			other_lang.addElement(language);
	}
	
	SelectLanguageDialog dlg = new SelectLanguageDialog(pEnv.getFrame(), "Choose a language for the new translation", other_lang.toArray());
	dlg.setLocationRelativeTo(this.jButton3);
	dlg.setVisible(true);	
	if (dlg.isOk()) {
		String lang = dlg.getLanguage();
		translationProp.addTranslation(lang,"","");
		((TranslationTableModel)jTable1.getModel()).addLanguage(lang);
	}	
}
}
