/*
 * Keeps six vertex appearance settings (three colours, a shape, and gradient and container flags)
 * as property objects built from the values table, with defaults for missing keys.
 * createEditorComponent shows them in a JTable whose cells this class renders and whose editor
 * reports back through the CellEditorListener methods. Beside the table sits a small graph
 * preview. When an edit stops or the preview is clicked, refreshPreview builds a new vertex that
 * carries the same property objects and redraws it, so the preview follows the table. verify
 * finishes any open edit and writes each property's value back into values.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.appli.TallatecApplication;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.util.CellPropertyEditor;
import tallatec.util.PropertyTableModel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.VertexShapeProperty;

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

/**
 * preference panel where vertices appearance can be modified
 * 
 */
public class VertexAppearanceProperty extends CGOptionProperty implements
		TableCellRenderer, CellEditorListener {

	protected String key;

	// color of the contours of the vertices
	protected ColorProperty borderColorProp = null;

	// color of the interior of the vertices
	protected ColorProperty backgroundColorProp = null;

	// color of text
	protected ColorProperty foregroundColorProp = null;

	// shape of the vertices
	protected VertexShapeProperty shapeVertexProp = null;

	// vertex gradient
	protected BooleanProperty gradientProp = null;

	// vertex container
	protected BooleanProperty containerProp = null;

	// JTable allowing to modify preferences
	protected JTable jTable1 = null;

	// editor displaying the preview vertex
	protected TallatecEditor preview_editor = new TallatecEditor("preview");

	/**
	 * constructor
	 */
	public VertexAppearanceProperty(String name, Hashtable values,
			String edit_string) {
		super(name, values, edit_string);

		// Here values is the constructor parameter; a missing colour key falls back to a Color
		// constant, otherwise the stored text is passed on as is.
		String sc = (String) values.get("border_color");
		if (sc == null) {
			borderColorProp = new ColorProperty("border_color", Color.black,
					"Border color");
		} else {
			borderColorProp = new ColorProperty("border_color", sc,
					"Border color");
		}

		sc = (String) values.get("background_color");
		if (sc == null) {
			backgroundColorProp = new ColorProperty("background_color",
					Color.blue, "Background color");
		} else {
			backgroundColorProp = new ColorProperty("background_color", sc,
					"Background color");
		}

		sc = (String) values.get("foreground_color");
		if (sc == null) {
			foregroundColorProp = new ColorProperty("foreground_color",
					Color.white, "Foreground color");
		} else {
			foregroundColorProp = new ColorProperty("foreground_color", sc,
					"Foreground color");
		}

		// A missing shape becomes "rectangle"; no other text is checked here before it reaches
		// VertexShapeProperty.
		String shape = (String) values.get("vertex_shape");
		if (shape == null) {
			shape = "rectangle";
		}
		shapeVertexProp = new VertexShapeProperty("vertex_shape", shape);

		// Gradient, and container below, are on only for "true" in any case; a missing key or any
		// other text gives false.
		String gradient = (String) values.get("gradient");
		if (gradient == null) {
			gradient = "false";
		}
		gradientProp = new BooleanProperty("gradient", gradient
				.equalsIgnoreCase("true"), "Gradient");

		String container = (String) values.get("container");
		if (container == null) {
			container = "false";
		}
		containerProp = new BooleanProperty("container", container
				.equalsIgnoreCase("true"), "Container");
	}

	/******************* implementation of CGOptionProperty methods **********/

	/**
	 * verifies values corectness and updates class fields. No verifications are
	 * done
	 * 
	 * @return true (always)
	 */
	protected boolean verify() {
		// Stopping the cell editor first finishes an edit still open in the table before the
		// property values are read.
		if (jTable1 != null && jTable1.getCellEditor() != null) {
			jTable1.getCellEditor().stopCellEditing();
		}
		// Keys match the ones the constructor reads, so a later construction from this table picks
		// up these values.
		values.put("border_color", borderColorProp.getValue());
		values.put("background_color", backgroundColorProp.getValue());
		values.put("foreground_color", foregroundColorProp.getValue());
		values.put("vertex_shape", shapeVertexProp.getValue());
		values.put("gradient", gradientProp.getValue());
		values.put("container", containerProp.getValue());
		return true;
	}

	/**
	 * test if an graphical object is in a valid state before leaving edition section
	 * 
	 * @param c
	 *            component to validate
	 * @return true (always)
	 */
	public boolean validComponent(JComponent c) {
		System.out.println("valid vertex appearence edit");
		return true;
	}

	/**
	 * prepare panel which contains the table
	 */
	private void setUpPropertyTable() {
		jTable1 = new JTable();
		// Rows follow this array's order, and they are the same property objects that
		// addPropertiesToVertex attaches to the preview vertex.
		jTable1.setModel(new PropertyTableModel(new Object[] {
				backgroundColorProp, foregroundColorProp, borderColorProp,
				shapeVertexProp, gradientProp, containerProp }));

		jTable1.setAutoCreateColumnsFromModel(true);
		jTable1.setRowHeight(20);
		jTable1.setShowHorizontalLines(false);
		jTable1.setShowVerticalLines(true);
		jTable1.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 11));

		// With auto resize off, the two columns keep their preferred widths of 120 and 100 pixels
		// whatever the panel width.
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn cH1 = jTable1.getColumnModel().getColumn(0);
		cH1.setPreferredWidth(120);
		TableColumn cH2 = jTable1.getColumnModel().getColumn(1);
		cH2.setPreferredWidth(100);

		// set custom cell renderer
		jTable1.setDefaultRenderer(CGObjectProperty.class, this);
		// set cell editor
		CellPropertyEditor editor = new CellPropertyEditor();
		jTable1.setDefaultEditor(CGObjectProperty.class, editor);
		// This listener link is what lets editingStopped refresh the preview after an edit is
		// committed.
		editor.addCellEditorListener(this);
		jTable1.setRowSelectionAllowed(true);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * create an component allowing to modify the property
	 * 
	 * @return the component
	 */
	public JComponent createEditorComponent() {
		JPanel panel = new JPanel();
		// Each call builds a new table, so jTable1, and therefore verify and the renderer, refer
		// to the most recently built editor.
		setUpPropertyTable();
		jTable1.setBackground(panel.getBackground());
		JScrollPane jScrollPane1 = new JScrollPane();

		panel.add(jTable1);
		TitledBorder preview_border = new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white,
						new Color(148, 145, 140)), "Click here to preview");
		JPanel previewPanel = new JPanel();
		// The field is replaced here, so refreshPreview draws into the editor bound to this graph,
		// not the one made at field initialisation.
		preview_editor = new TallatecEditor("preview");
		preview_editor.setSelectable(false);
		TallatecJGraph jgraph = new TallatecJGraph(TallatecApplication
				.getCurrentProjectEnvironment(), preview_editor, true);
		jgraph.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {

			}

			// Stopping an open edit may already lead to editingStopped and a refresh; the explicit
			// call still redraws when no edit was open.
			public void mouseClicked(MouseEvent e) {
				if (jTable1.getCellEditor() != null) {
					jTable1.getCellEditor().stopCellEditing();
				}
				refreshPreview();
			}
		});
		jgraph.setPreferredSize(new Dimension(200, 100));
		jScrollPane1.getViewport().add(jgraph, null);
		previewPanel.add(jScrollPane1);
		panel.add(previewPanel);

		// Draws the first preview so it appears before any click or edit.
		refreshPreview();
		return panel;
	}

	/**
	 * update preview display
	 */
	protected void refreshPreview() {
		// Clearing before inserting keeps exactly one preview vertex on screen.
		CGObject cog = createPreviewVertex();
		preview_editor.clear();
		preview_editor.insertVertex(cog);
	}

	/**
	 * create a CGObject to be displayed in the preview
	 * 
	 * @return the created CGObject
	 */
	protected CGObject createPreviewVertex() {
		// The vertex gets the shared property objects plus its own display text, which is the only
		// property not taken from the table.
		CGObject cog = new CGObject();
		addPropertiesToVertex(cog);
		cog.addProperty(new StringProperty("DISPLAY_TEXT",
				"click here to preview", "displayed text"));
		return cog;
	}

	/*** renderer method ***/

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent component = null;
		// Column 0 shows the property key in a label with a 2-pixel border in the selection colour
		// when selected; column 1 uses the property's own renderer.
		if (column == 0) {
			JLabel label = new JLabel(((CGObjectProperty) value).getKey());
			label.setFont(new Font("SansSerif", Font.PLAIN, 11));
			label.setOpaque(true);
			label.setBackground(jTable1.getBackground());
			label.setForeground(Color.darkGray);
			if (isSelected) {
				Border selectedBorder = BorderFactory.createMatteBorder(2, 2,
						2, 2, jTable1.getSelectionBackground());
				label.setBorder(selectedBorder);
			}
			component = label;
		}
		if (column == 1) {
			component = ((CGObjectProperty) value)
					.createRendererComponent();
		}
		// Appending "" makes a null edit string show as the text "null".
		component.setToolTipText(((CGObjectProperty) value)
				.getEditString()
				+ "");
		return component;
	}

	/**
	 * Each committed edit rebuilds the preview from the current property objects.
	 */
	public void editingStopped(ChangeEvent e) {
		System.out.println("source=" + e.getSource());
		refreshPreview();
	}

	/**
	 * A cancelled edit only logs, and the preview is not redrawn.
	 */
	public void editingCanceled(ChangeEvent e) {
		System.out.println("editing is canceled");
	}

	/**
	 * Adds the same instances rather than new ones, so any CGObject passed here shares them with
	 * the table.
	 */
	public void addPropertiesToVertex(CGObject cog) {
		cog.addProperty(backgroundColorProp);
		cog.addProperty(foregroundColorProp);
		cog.addProperty(borderColorProp);
		cog.addProperty(shapeVertexProp);
		cog.addProperty(gradientProp);
		cog.addProperty(containerProp);
	}
}
