/*
 * Docking view that wraps a graph editor's component in a scroll pane, with an optional toolbar
 * above and a status bar below showing selection count, total object count, edition mode and mouse
 * coordinates. It registers itself as the editor's listener, as a mouse motion listener on the
 * editor component and as its own focus listener, and updates the status labels from those events.
 * Each view built through the editor constructors takes its id from a shared static counter that
 * starts past the static view ids. changeEditor detaches the view from the old editor and rebuilds
 * the component for the new one.
 */
package tallatec.view;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.TallatecEditorListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GraphEditionView extends EditionTallatecView implements 
							TallatecEditorListener, 
							MouseMotionListener, 
							FocusListener {

	// prevent from having two views with same id
	private static int editionViewId = ViewHandler.STATIC_VIEW.values().length + 1;
	/**
	 * Set only by the four-argument constructor, so a view made through the title and icon
	 * constructor keeps 0.
	 */
	private int viewId;
	protected TallatecEditor ed;
	
	/**
	 * Scaled position of the last mouse move, used as the origin when a drag is reported.
	 */
	private double x = 0;
	private double y = 0;
	Component main_component = null;
	Component toolbar_component = null;
	Component status_component = null;
	/**
	 * One status panel reused by every createComponent call, so changeEditor re-adds the same
	 * labels to it rather than building a new bar.
	 */
	JPanel panel = new JPanel();
	JLabel label_selected = new JLabel("selected:  ");
	JLabel label_total = new JLabel();
	JLabel label_coordinates = new JLabel();
	JLabel label_mode = new JLabel();
	/**
	 * Set when the editor reports a non-selection change; cleared only through setDirty.
	 */
	private boolean dirty = false;

	public GraphEditionView(String title, Icon icon, Component component, String id) {
		super(title, icon, component, id);
	}

	public GraphEditionView(String id, TallatecEditor editor) {
		this(id, editor, null, null);
	}

	public GraphEditionView(String id, TallatecEditor editor, Component toolBar) {
		this(id, editor, toolBar, null);
	}

	GraphEditionView(String id, TallatecEditor editor, Component toolBar, Component statusComponent) {
		// The placeholder label is replaced right away below; ed must be stored first because
		// createComponent reads it.
		super(editor.getName(), IconFactory.getViewIcon(), new JLabel("No graph loaded"), id);
		this.ed = editor;
		this.toolbar_component = toolBar;
		this.status_component = statusComponent;

		this.setComponent(createComponent());
		// Example: with three static views the counter starts at 4, so the first two editor views
		// get ids 4 and 5.
		viewId = editionViewId++;
	}

	public void changeEditor(TallatecEditor new_editor) {
		// Only the old editor's listener is removed here; createComponent then registers this view
		// with the new editor.
		if (ed != null)
			ed.removeTallatecEditorListener(this);
		ed = new_editor;
		setComponent(createComponent());
	}

	protected JComponent createComponent() {
		JPanel ed_panel = new JPanel();
		ed_panel.setLayout(new BorderLayout());
		// Requires a non-null editor; its component fills the center of the returned panel.
		main_component = new JScrollPane(ed.getComponent());
		ed_panel.add(main_component, BorderLayout.CENTER);
		System.out.println("toolbar_component=" + toolbar_component);
		if (toolbar_component != null)
			ed_panel.add(toolbar_component, BorderLayout.NORTH);

		BorderLayout borderLayout = new BorderLayout();
		borderLayout.setVgap(0);

		panel.setLayout(borderLayout);

		Font font = new Font("SansSerif", Font.PLAIN, 10);
		label_selected.setFont(font);
		label_selected.setToolTipText("selected objects counter");
		label_coordinates.setFont(font);
		label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");
		label_total.setFont(font);
		label_total.setToolTipText("selected objects counter");
		// Example: an editor whose getAll() holds 12 objects shows "/ 12".
		label_total.setText("/ " + ed.getAll().size());
		label_mode.setToolTipText("<html>edition mode<li><b>normal</b>: whole graph is displayed</li><li><b>reduced</b>: a partition of the graph is displayed</li><li><b>nested</b>: only nested graph contents is displayed</li></html>");
		label_mode.setFont(font);

		// Partial editors are shown as "nested" and all others as "normal".
		if (ed.isPartial())
			label_mode.setText("nested");
		else
			label_mode.setText("normal");

		panel.add(label_total, BorderLayout.WEST);

		JPanel panel2 = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(0);
		panel2.setLayout(flowLayout);
		panel2.add(label_selected);
		// A component has only one parent, so adding label_total here takes it out of the status
		// panel; panel2 then takes the WEST slot.
		panel2.add(label_total);
		panel2.add(Box.createHorizontalStrut(20));
		panel2.add(label_mode);
		panel.add(panel2, BorderLayout.WEST);
		panel.add(label_coordinates, BorderLayout.EAST);

		ed.addListener(this);
		// The status bar goes on the view itself, not on the returned editor panel.
		add(panel, BorderLayout.SOUTH);

		ed.getComponent().addMouseMotionListener(this);
		addFocusListener(this);
		return ed_panel;
	}

	public void mouseMoved(MouseEvent e) {
		// Dividing by the editor scale gives graph coordinates; at scale 2, a mouse position of
		// 100:50 shows as 50:25.
		x = (e.getX() / ed.getScale());
		y = (e.getY() / ed.getScale());
		label_coordinates.setText((int) x + ":" + (int) y);
	}

	public void mouseDragged(MouseEvent e) {
		double x2 = (e.getX() / ed.getScale());
		double y2 = (e.getY() / ed.getScale());
		// During a drag the label shows the scaled distance from the last move position; dragging
		// from 50:25 to 80:40 shows 30:15.
		label_coordinates.setText((int) (x2 - x) + ":" + (int) (y2 - y));
	}

	public void updateView(ProjectEnvironment pEnv) {
		// does nothing here for the moment
	}

	// /// EDITOR LISTENER METHODS ///////

	public TallatecEditor getEditor() {
		return ed;
	}

	/**
	 * The editor argument is ignored; the counts are read from the field ed.
	 */
	public void editorChanged(TallatecEditor editor, boolean selection) {
		if (selection)
			label_selected.setText("selected: " + ed.getSelectionCount());
		else {
			label_total.setText("/ " + ed.getAll().size());
			dirty = true;
		}
	}

	public void setDirty(boolean b) {
		dirty = b;
	}

	public int getViewId() {
		return viewId;
	}

	public void focusGained(FocusEvent e) {
		System.out.println("focusGained by " + ed.getTitle());

	}

	public void focusLost(FocusEvent e) {

	}
}
