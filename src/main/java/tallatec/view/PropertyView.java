package tallatec.view;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;
import tallatec.util.CellPropertyEditor;
import tallatec.util.PropertyTableModel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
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

import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;

/**
 * Dockable "Properties" view listing the properties of the single selected object in a two-column
 * table, where the first column names the property and the second renders and edits its value.
 */
public class PropertyView extends View implements TallatecView,TableCellRenderer,
                                                  CellEditorListener, TallatecEditorListener {
  
  private ProjectEnvironment pEnv = null;
  private CGObject currentCGObject = null;
  private JTable jTable1 = new JTable();
  
  public PropertyView() {
    super("Properties", IconFactory.getViewIcon(), new JLabel("TallaTec 0.6.0"));
    // The view is pinned in place: it cannot be docked, minimized, maximized, undocked or dragged.
    getWindowProperties().setDockEnabled(false);
    getWindowProperties().setMinimizeEnabled(false);
    getWindowProperties().setMaximizeEnabled(false);
    getWindowProperties().setUndockEnabled(false);
    getWindowProperties().setUndockOnDropEnabled(false);
    getWindowProperties().setDragEnabled(false);
    
    // if focus moves from another view, signal the active editor has (possibly) changed
    addListener(new DockingWindowAdapter() {
      public void viewFocusChanged(View previouslyFocusedView, View focusedView) {
        // Leaving this view commits any pending cell edit so typed values are not lost.
        if (previouslyFocusedView == PropertyView.this) {
          if (jTable1 != null && jTable1.getCellEditor() != null)
            jTable1.getCellEditor().stopCellEditing();
        }
        if (focusedView instanceof GraphEditionView)
          editorChanged(((GraphEditionView)focusedView).getEditor(),true);
      }
    });
  }
  
  // called by an editor to signal the active editor has changed
  // or that the selection has changed in the same editor
  public void editorChanged(TallatecEditor ed, boolean selection) {
    // Calls with selection false are ignored.
    if (selection) {
      CGObject cog;
      switch (ed.getSelectionCount()) {
        // if selection is empty, assume the object is the graph of the active editor
        case 0:
          cog = pEnv.getCurrentEditedObject(); break;
        case 1:
          cog = ed.getSelectedObject(); break;
        // Several selected objects show nothing, since the table holds one object's properties.
        default:
          cog = null; break;
      }
      // Rebuild the table only when the shown object changes, keeping the current edit state
      // otherwise.
      if (cog != currentCGObject) {
        // Commit an edit in progress before the shown object changes, so the value goes to the old
        // object.
        if (currentCGObject != null && jTable1 != null && jTable1.getCellEditor() != null)
          jTable1.getCellEditor().stopCellEditing();
        currentCGObject = cog;
        setUpPropertyTable();
      }
    }
  }
  
  public void updateView(ProjectEnvironment pEnv) {
    if (this.pEnv != pEnv) {
      this.pEnv = pEnv;
      setComponent(createComponent());
    }
  }
  
  /*
   * Component initialization.
   */
  protected JComponent createComponent() {
    JPanel jPanel1 = new JPanel();
    jPanel1.setLayout(new BorderLayout());
    JLabel jLabel1 = new JLabel("click on value to edit property");
    jLabel1.setFont( new Font("SansSerif", Font.PLAIN, 11));
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    FlowLayout flowLayout1 = new FlowLayout();
    JPanel jPanel2 = new JPanel();
    jPanel2.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    JPanel jPanel3 = new JPanel();
    jPanel3.setLayout(new BorderLayout());
    jPanel1.add(jPanel2,BorderLayout.NORTH);
    jPanel2.add(jLabel1, null);
    jPanel1.add(jPanel3,BorderLayout.CENTER);
    JScrollPane jScrollPane1 = new JScrollPane();
    jPanel3.add(jScrollPane1,BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTable1, null);
    return jPanel1;
  }
  
  /*
   * Create the table model from the properties of the current object
   */
  private void setUpPropertyTable() {
    // The model is replaced on every change of object; the renderer and editor are registered for
    // CGObjectProperty cells.
    jTable1.setModel(new PropertyTableModel(currentCGObject));
    jTable1.setAutoCreateColumnsFromModel(true);
    jTable1.setRowHeight(20);
    jTable1.setShowHorizontalLines(false);
    jTable1.setBackground(this.getBackground());
    jTable1.getTableHeader().setFont( new Font("SansSerif",Font.BOLD, 11));
    jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    jTable1.getColumnModel().getColumn(0);
    jTable1.setDefaultRenderer(CGObjectProperty.class,this);
    
    // create a table cell editor for the property values
    CellPropertyEditor editor = new CellPropertyEditor();
    jTable1.setDefaultEditor(CGObjectProperty.class, editor);
    editor.addCellEditorListener(this);
    
    jTable1.setRowSelectionAllowed(true);
    jTable1.setCellSelectionEnabled(true);
    jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
  
  /*
   * Property rendering for column 0 (editable properties are shown in bold)
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)
  {
    JComponent component = null;
    // column 0
    if (column == 0) {
      CGObjectProperty prop = (CGObjectProperty) value;
      // A null property is shown as "TRANSLATION" in italics; editable properties are bold, others
      // italic.
      JLabel label = new JLabel(prop == null ? "TRANSLATION" : prop.getKey());
      label.setFont(new Font("SansSerif",(prop != null && prop.isEditable()) ?
                             Font.BOLD : Font.ITALIC, 11));
      label.setOpaque(true);
      label.setBackground(jTable1.getBackground());
      label.setForeground(Color.darkGray);
      if (isSelected) {
        Border selectedBorder = null;
        selectedBorder = BorderFactory.createMatteBorder(2,2,2,2,
                                                         jTable1.getSelectionBackground());
        label.setBorder(selectedBorder);
      }
      component = label;
    }
    // column 1 (the cell renderer varies according to the property)
    if (column == 1) {
      // Value cells delegate rendering to the property itself.
      component = ((CGObjectProperty) value).createRendererComponent();
    }
    return component;
  }
  
  // receive notification of a change in editing from the cell editor
  public void editingStopped(ChangeEvent e) {
    
    // nothing to update if no object is shown
    if (currentCGObject != null) {
      // Write all edited values back to the object, then update its displayed text and the active
      // editor.
      currentCGObject.setProperties(((PropertyTableModel)jTable1.getModel()).getProperties());
      pEnv.updateDisplayedText(currentCGObject);
      
      // refresh the active editor with the modified object
      Vector v = new Vector();
      v.addElement(currentCGObject);
      // The editor refresh takes a list of changed objects, here only the one shown.
      pEnv.getCurrentEditor().refresh(v);
    }
  }
  
  // receive notification of a change in editing from the cell editor
  // nothing has changed, so nothing is done
  public void editingCanceled(ChangeEvent e) {}
  
}
