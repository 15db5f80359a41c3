/*
 * Shows a CGObject's properties in a two-column table and lets the user edit them. Values live in
 * a PropertyTableModel built from the object. The dialog itself renders both columns, and a
 * CellPropertyEditor edits them. OK and Apply first commit any open cell edit, then copy the
 * model's properties back onto the object and update its displayed text. OK also closes the
 * dialog; Apply keeps it open and refreshes the editor. Cancel closes without copying anything
 * back.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.util.CellPropertyEditor;
import tallatec.util.PropertyTableModel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
import javax.swing.table.TableCellRenderer;

public class EditPropertiesDialog
    extends JDialog
    implements TableCellRenderer, CellEditorListener {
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
   * This object is read once when the table model is created and written again only by valid and
   * apply.
   */
  protected CGObject cg_object;
  private BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  JButton jButton3 = new JButton();
  /**
   * Apply refreshes this editor after copying properties back. When it is null, jbInit disables
   * the Apply button.
   */
  protected TallatecEditor editor = null ;
  
  protected ProjectEnvironment pEnv;

  /**
   * Any exception from building or positioning the dialog is printed and not rethrown.
   */
  public EditPropertiesDialog(ProjectEnvironment pEnv, CGObject cg_object, TallatecEditor editor, String title, boolean modal) {
    super(pEnv.getFrame(), title, modal);
    try {
	  this.pEnv = pEnv;
      this.cg_object = cg_object;
      this.editor = editor ;
      jbInit();
      pack();
      Dimension dlgSize = getSize();
      Dimension frmSize = pEnv.getFrame().getSize();
      Point loc = pEnv.getFrame().getLocation();
      // Centres the dialog on the frame. For example, an 800x600 frame at (100,50) and a 300x200
      // dialog give (800-300)/2+100 = 350 and (600-200)/2+50 = 250.
      setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                  (frmSize.height - dlgSize.height) / 2 + loc.y);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Builds a non-modal dialog with an empty title, no object and no editor, so Apply starts
   * disabled.
   */
  public EditPropertiesDialog(ProjectEnvironment pEnv) {
	  this(pEnv, null, null, "", false) ;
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
    jButton3.setToolTipText("apply changes to current object");
    jButton3.setText("Apply");
    jButton3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply(e);
      }
    });
    jButton3.setEnabled(editor != null) ;
    getContentPane().add(panel1);
    panel1.add(jPanel1, java.awt.BorderLayout.CENTER);
    jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);
    jPanel2.add(jLabel1, null);
    jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);
    jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);
    panel1.add(jPanel4, java.awt.BorderLayout.SOUTH);
    jPanel4.add(jButton1, null);
    jPanel4.add(jButton3, null);
    jPanel4.add(jButton2, null);
    // The table must be set up before being placed in the viewport so that it already has its
    // model, renderer and editor.
    setUpPropertyTable();
    jScrollPane1.getViewport().add(jTable1, null);
  }

  private void setUpPropertyTable() {
    // Edits change only this model. The object itself changes only when OK or Apply copies the
    // properties back.
    jTable1.setModel(new PropertyTableModel(cg_object));
    jTable1.setAutoCreateColumnsFromModel(true);
    jTable1.setRowHeight(20);
    jTable1.setShowHorizontalLines(false);
    jTable1.setBackground(getBackground());
    jTable1.getTableHeader().setFont(new Font("SansSerif", 1, 11));
    jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN) ;
    jTable1.getColumnModel().getColumn(0);
    // Cells whose column class is CGObjectProperty use this dialog as renderer. They share one
    // CellPropertyEditor, whose stop and cancel events come back to editingStopped and
    // editingCanceled.
    jTable1.setDefaultRenderer(CGObjectProperty.class, this);
    CellPropertyEditor editor = new CellPropertyEditor();
    jTable1.setDefaultEditor(CGObjectProperty.class, editor);
    editor.addCellEditorListener(this);
    jTable1.setRowSelectionAllowed(true);
    jTable1.setCellSelectionEnabled(true);
    jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row, int column) {
    JComponent component = null;
    // Column 0 shows the property key, or "TRANSLATION" when the value is null. Editable
    // properties are bold and others italic, and the selected cell gets a 2-pixel border in the
    // table's selection colour.
    if (column == 0) {
      CGObjectProperty prop = (CGObjectProperty) value;
      JLabel label = new JLabel( (prop == null) ? "TRANSLATION" : prop.getKey());
      label.setFont(new Font("SansSerif", (prop != null && prop.isEditable()) ? Font.BOLD : Font.ITALIC, 11));
      label.setOpaque(true);
      label.setBackground(jTable1.getBackground());
      label.setForeground(Color.darkGray);
      if (isSelected) {
        Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, jTable1.getSelectionBackground());
        label.setBorder(selectedBorder);
      }
      component = label;
    }
    // Column 1 delegates drawing to the property's own renderer component. Any other column
    // returns null.
    if (column == 1) {
      component = ( ( (CGObjectProperty) value).createRendererComponent());
    }
    return component;
  }

  public void editingStopped(ChangeEvent e) {
    System.out.println("editing is stopped");
  }

  public void editingCanceled(ChangeEvent e) {
    System.out.println("editing is canceled");
  }

  void cancel(ActionEvent e) {
    dispose();
  }

  void valid(ActionEvent e) {
	// Stopping the editor first commits the value still being edited into the model, so the copy
	// below includes it.
	if (jTable1.getCellEditor() != null) {
		jTable1.getCellEditor().stopCellEditing() ;
	}
	// When there is a cg_object, the properties from the table replace the object's own.
	if (cg_object != null) {
		cg_object.setProperties(((PropertyTableModel) jTable1.getModel()).getProperties());
		pEnv.updateDisplayedText(cg_object);
	}
    dispose();
  }

  
  /**
   * Works like valid but keeps the dialog open and also asks the editor, when there is one, to
   * redraw the object.
   */
  void apply(ActionEvent e) {
	if (jTable1.getCellEditor() != null) {
		jTable1.getCellEditor().stopCellEditing() ;
	}
	cg_object.setProperties(((PropertyTableModel) jTable1.getModel()).getProperties());
	pEnv.updateDisplayedText(cg_object);
	if (editor != null) {
		editor.refresh(cg_object) ;
	}
  }
}
