/*
 * Edits how a graph vertex looks: three colours, a shape, and gradient and container flags. Each
 * is held as its own sub-property, built in the constructor from string entries of the values
 * table, with defaults. The editor shows five of these in a table, with this class as cell
 * renderer and a CellPropertyEditor as cell editor, above a preview graph. When a cell edit stops,
 * or the preview is clicked, the preview is rebuilt with a vertex carrying the sub-properties.
 * verify commits any open cell edit and writes each sub-property's value back to the table, and it
 * uses jTable1, so createEditorComponent must run first.
 */
package tallatec.model;

import tallatec.TallaTecEditor;
import tallatec.appli.CellPropertyEditor;
import tallatec.appli.PropertyTableModel;
import tallatec.editor.TallatecJGraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class VertexAppearanceProperty  extends CGOptionProperty
       implements TableCellRenderer, CellEditorListener
{protected String key;

    /**
     * The table rows are these objects, and addPropertiesToVertex passes the same objects to each
     * preview vertex, so a table edit reaches the next preview.
     */
    protected ColorProperty borderColorProp=null;
    protected ColorProperty backgroundColorProp=null;
    protected ColorProperty foregroundColorProp=null;
    protected VertexShapeProperty shapeVertexProp=null;
    protected BooleanProperty gradientProp=null;
    protected BooleanProperty containerProp=null;
    protected JTable jTable1 = null;

    /**
     * createEditorComponent replaces this instance, so this one only matters if refreshPreview
     * runs before the editor is built.
     */
    protected TallaTecEditor preview_editor=new TallaTecEditor("preview");


  public VertexAppearanceProperty (String name, Hashtable values,String edit_string)
        {super(name, values,edit_string);
         // Defaults for missing entries: black border, blue background, white foreground,
         // rectangle shape, gradient and container off. For the two flags, anything but "true", in
         // any case, means false.
         String sc=(String) values.get("border_color");
         if (sc==null)
            borderColorProp= new ColorProperty("border_color", Color.black,"Border color");
        else
            borderColorProp= new ColorProperty("border_color", sc,"Border color");

        sc=(String) values.get("background_color");
         if (sc==null)
            backgroundColorProp= new ColorProperty("background_color", Color.blue,"Background color");
        else
            backgroundColorProp= new ColorProperty("background_color", sc,"Background color");

         sc=(String) values.get("foreground_color");
         if (sc==null)
            foregroundColorProp= new ColorProperty("foreground_color", Color.white,"Foreground color");
        else
            foregroundColorProp= new ColorProperty("foreground_color", sc,"Foreground color");

        String shape=(String)values.get("vertex_shape");
          if (shape==null)
             shape="rectangle";
        shapeVertexProp= new VertexShapeProperty("vertex_shape",shape);

         
          String gradient=(String)values.get("gradient");
          if (gradient==null)
                gradient="false";
          gradientProp= new BooleanProperty("gradient",gradient.equalsIgnoreCase("true"),"Gradient");

	  String container=(String)values.get("container");
          if (container==null)
                container="false";
          containerProp= new BooleanProperty("container",container.equalsIgnoreCase("true"),"Container");

}

   protected boolean verify()
    {if(jTable1.getCellEditor()!=null)
         jTable1.getCellEditor().stopCellEditing();
     // Stores whatever each sub-property's getValue returns, and always returns true.
     values.put("border_color",borderColorProp.getValue());
     values.put("background_color",backgroundColorProp.getValue());
     values.put("foreground_color",foregroundColorProp.getValue());
     values.put("vertex_shape",shapeVertexProp.getValue());
     values.put("gradient",gradientProp.getValue());
     values.put("container",containerProp.getValue());
     return true;
    }

  public boolean validComponent(JComponent c)
   {System.out.println("valid vertex appearence edit");
    return true;
    }

     private void setUpPropertyTable()
      {
         jTable1 = new JTable();
         // containerProp is left out of the rows, so it can't be edited here. Its loaded value
         // still reaches the preview and verify.
         PropertyTableModel model = new PropertyTableModel(new Object[]
	 {backgroundColorProp,foregroundColorProp,borderColorProp,shapeVertexProp,gradientProp});
	 jTable1.setModel(model);
	 jTable1.setAutoCreateColumnsFromModel(true);
	 jTable1.setRowHeight(20);
	 jTable1.setShowHorizontalLines(false);
	 jTable1.setShowVerticalLines(true);
	 jTable1.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 11));

	 // Turn off auto resizing so the column widths below are kept.
	 jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	 // Set the column width.
	 TableColumn cH1 = jTable1.getColumnModel().getColumn(0);
	cH1.setPreferredWidth(120);
         TableColumn cH2 = jTable1.getColumnModel().getColumn(1);
	cH2.setPreferredWidth(100);

	 // Change the default renderer and editor...
	 jTable1.setDefaultRenderer(CGObjectProperty.class, this);
	 CellPropertyEditor editor = new CellPropertyEditor();
	 jTable1.setDefaultEditor(CGObjectProperty.class, editor);
	 // Registering this class means every finished cell edit calls editingStopped, which redraws
	 // the preview.
	 editor.addCellEditorListener(this);

	 jTable1.setRowSelectionAllowed(true);
	 jTable1.setCellSelectionEnabled(true);
	 jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      }

 
  public JComponent createEditorComponent ()
   {  JPanel panel = new JPanel();
         setUpPropertyTable();
         // Gives the table the panel's background so it blends into the panel.
         jTable1.setBackground(panel.getBackground());
      JScrollPane jScrollPane1 = new JScrollPane();
      panel.add(jTable1);

      TitledBorder PreviewGroup=new TitledBorder(
                                                        BorderFactory.createEtchedBorder(Color.white,
                                                        new Color(148, 145, 140)),"Click here to preview");

       JPanel previewPanel= new JPanel();

        // A new preview editor for each editor component, replacing the field; refreshPreview
        // always draws into the latest one.
        preview_editor=new TallaTecEditor("preview");
        preview_editor.setSelectable(false);
        TallatecJGraph jgraph=new TallatecJGraph(preview_editor);
        jgraph.addMouseListener(
        new MouseAdapter(){
                       // Commits a pending cell edit before redrawing, so a click shows the value
                       // being typed without leaving the cell first.
                       public void mouseClicked(MouseEvent e){
         	        	    if(jTable1.getCellEditor()!=null)
         					jTable1.getCellEditor().stopCellEditing();
                            		refreshPreview();
	                }

                       public void mouseReleased(MouseEvent e){
                		}

           	});
	       jgraph.setPreferredSize(new Dimension(200,100));
		jScrollPane1.getViewport().add(jgraph, null);
       previewPanel.add(jScrollPane1);
       panel.add(previewPanel);
       // Draws the first preview before the panel is returned.
       refreshPreview();
       return panel;

  }

/**
 * Rebuilds the preview in order: build a new vertex, clear the editor, insert the vertex.
 */
protected void refreshPreview()
 {
    CGObject cog= createPreviewVertex();
    preview_editor.clear();
    preview_editor.insertVertex(cog);
 }

protected CGObject createPreviewVertex()
 {
    CGObject cog= new CGObject();
    addPropertiesToVertex(cog);
    // The label text is added after the appearance properties, so it is what the preview vertex
    // displays.
    cog.addProperty(new StringProperty("DISPLAY_TEXT","click here to preview","displayed text"));
    return cog;
 }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
	  	JComponent component= null;

		// Column 0 shows the property key in dark grey, and selection is marked by a 2-pixel
		// border in the table's selection colour.
		if (column == 0){ // The value returned is the key - column
            JLabel label = new JLabel( ((CGObjectProperty)value).getKey() );
            label.setFont(new Font("SansSerif", Font.PLAIN, 11));
            label.setOpaque(true);
	    label.setBackground(jTable1.getBackground());
	        label.setForeground(Color.darkGray);
	    if (isSelected) {
                Border selectedBorder= BorderFactory.createMatteBorder(2,2,2,2,jTable1.getSelectionBackground());
                label.setBorder(selectedBorder);
           }
           component= label;
        }

		// Column 1 uses the property's own renderer, for example a combo box for the shape.
		if (column == 1) { // The value returned is the type the value part.
			component = ((CGObjectProperty)value).createRendererComponent();
	     }
		// The tooltip is the edit string; a null one shows as "null".
		component.setToolTipText(new StringBuffer().append(((CGObjectProperty)value).getEditString()).toString());



		return component;
  }

  /**
   * Every finished cell edit redraws the preview; the event source is only printed.
   */
  public void editingStopped(ChangeEvent e)
  {System.out.println(new StringBuffer("source=").append(e.getSource()).toString());
	refreshPreview();

  }

  /**
   * A cancelled edit only logs and leaves the preview as it was.
   */
  public void editingCanceled(ChangeEvent e)
  {
      System.out.println("editing is canceled");
  }

  /**
   * Adds containerProp too, though it has no table row.
   */
  public void addPropertiesToVertex(CGObject cog)
    {
       cog.addProperty(backgroundColorProp);
       cog.addProperty(foregroundColorProp);
       cog.addProperty(borderColorProp);
       cog.addProperty(shapeVertexProp);
       cog.addProperty(gradientProp);
       cog.addProperty(containerProp);
    }

}
