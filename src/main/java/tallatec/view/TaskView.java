/*
 * Drives a docked task panel through a small state machine. With no open project it offers new and
 * open actions. Otherwise it lets the user draw a query graph, pick fact graphs from the project
 * and search projections through the native Cogitant environment. updateView stores the
 * environment and asks createComponent for the panel that matches state, and each button handler
 * sets state and calls updateView again, so every transition rebuilds through that one path.
 * Panels are built lazily and cached in fields until the project closes, when they are dropped and
 * the native connection is closed. The query graph lives in toolGraphSet, which the query editor
 * and the search handler share.
 */
package tallatec.view;

import tallatec.action.NewAction;
import tallatec.action.cogitant.NativeCogitantConnectionAction;
import tallatec.action.cogitant.NativeCogitantEnvironment;
import tallatec.action.project.OpenProjectAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.GraphSelectorPanel;
import tallatec.edition.CGraphEdition;
import tallatec.editor.TallatecEditor;
import tallatec.io.TallatecReader;
import tallatec.util.TallatecUtils;
import tallatec.util.VerticalFlowLayout;

import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideButton;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.Projection;
import fr.prineno.rcr.tallatec.model.properties.CorefProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.infonode.docking.View;

/**
 * Complete view managing several tasks : creating new project, opening existing
 * one, being working on graph edition, searching for projections,...
 *
 */
public class TaskView extends View implements TallatecView {
	/**
	 * State codes held in state; createComponent maps each to a panel, and any other value yields
	 * an "invalid state" label.
	 */
	protected static final int NO_PROJECT = 0;
	protected static final int QUERY = 2;
	protected static final int VIEW = 3;
	protected static final int SELECT_GRAPH = 4;
	protected static final int WAITING = 5;

	/**
	 * Starts at NO_PROJECT (0), so the first updateView with an open project moves to QUERY.
	 */
	protected int state = 0;
	private ProjectEnvironment pEnv = null;
	private TallatecEditor ed_view = null;

	private JPanel panel_no_project = null;
	private JPanel panel_query = null;
	private JPanel panel_view = null;
	private JPanel panel_select = null;

	// graph set holding the query graph
	protected CGObject toolGraphSet = TallatecReader.createNewGraphSet(true);

	/**
	 * Edition of the query graph, set by createPanelQuery; until that panel exists,
	 * getEditedObject and getEditor return null. view_edition belongs to the results panel.
	 */
	protected CGraphEdition edition = null;
	protected CGraphEdition view_edition = null;

	/**
	 * Shows a "Please wait..." placeholder until updateView installs real content; docking,
	 * undocking, minimize, maximize and dragging are all switched off.
	 */
	public TaskView() {
		super("Tasks", IconFactory.getViewIcon(), new JLabel("Please wait..."));
		getWindowProperties().setDockEnabled(false);
		getWindowProperties().setMinimizeEnabled(false);
		getWindowProperties().setMaximizeEnabled(false);
		getWindowProperties().setUndockEnabled(false);
		getWindowProperties().setUndockOnDropEnabled(false);
		getWindowProperties().setDragEnabled(false);
	}

	public CGObject getEditedObject() {
		if (edition == null)
			return null;
		return edition.getEditedObject();
	}

	public TallatecEditor getEditor() {
		if (edition == null)
			return null;
		return edition.getEditor();
	}

	@Override
	public void updateView(ProjectEnvironment pEnv) {
		// Handlers call this right after setting state, so replacing the environment and
		// rebuilding the content is the single way to switch panels.
		this.pEnv = pEnv;

		setComponent(createComponent());
		repaint();
	}

	/**
	 * Return the component for the associated state
	 */
	protected JComponent createComponent() {
		// A missing or closed environment forces NO_PROJECT whatever the stored state, skipping
		// the switch and reaching the reset code below.
		if ((pEnv == null) || (pEnv.isClosed())) {
			state = NO_PROJECT;
		} else
			switch (state) {

				// No break: an open project in state NO_PROJECT becomes QUERY and falls through to
				// return the query panel, as happens right after a project is opened.
				case NO_PROJECT:
					state = QUERY;

				case QUERY:
					// Cached panels keep their editors and selections across state switches; only
					// the no-project reset below clears them.
					if (panel_query == null)
						panel_query = createPanelQuery();
					getViewProperties().setTitle("Define query graph");
					return panel_query;

				case SELECT_GRAPH:
					if (panel_select == null)
						panel_select = createPanelSelect();
					getViewProperties().setTitle("Select facts for querying");
					return panel_select;

				case VIEW:
					getViewProperties().setTitle("View results");
					if (panel_view == null)
						panel_view = createPanelView();
					return panel_view;

				default:
					return new JLabel("invalid state");
			}
		//create "no project"
		state = NO_PROJECT;
		// Reached only without a usable project; the start panel itself stays cached, so its
		// buttons reflect whether pEnv was set when it was first built.
		if (panel_no_project == null)
			panel_no_project = createPanelNoProject();
		getViewProperties().setTitle("Tasks");
		// Dropping the work panels makes the next open project get fresh query, selection and
		// results panels bound to its own environment.
		panel_query = null;
		panel_select = null;
		panel_view = null;

		// Ties the native connection to the open project by closing it whenever the view falls
		// back to the start panel.
		if (NativeCogitantEnvironment.instance().isConnected())
			NativeCogitantEnvironment.instance().disconnect();
		return panel_no_project;
	}

	/**
	 * Builds the query editor over a fresh "#REQUEST#" graph in toolGraphSet; the search handler
	 * later saves this edition and finds the graph again by that same label.
	 */
	protected JPanel createPanelQuery() {
		JPanel panel = new JPanel(new BorderLayout(2, 2));
		edition = new CGraphEdition(pEnv, toolGraphSet, createGraph("#REQUEST#"));
		TallatecEditor ed = edition.createEditor();

		JLabel label = new JLabel("TallaTec 0.6.0");
		panel.add(label, BorderLayout.NORTH);

		JPanel ed_panel = new JPanel();
		ed_panel.setLayout(new BorderLayout());
		Component scrollPane = new JScrollPane(ed.getComponent());
		ed_panel.add(scrollPane, BorderLayout.CENTER);
		ed_panel.add(pEnv.createToolBar(ed), BorderLayout.NORTH);
		panel.add(ed_panel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		final JideButton selectButton = new JideButton("Select facts for querying");

		// The connection action is wrapped so that, after it runs, the select button is enabled
		// only if the native environment reports a connection.
		final JideButton connectButton = new JideButton(new NativeCogitantConnectionAction(pEnv) {
			@Override
			public void actionPerformed(ActionEvent event) {
				super.actionPerformed(event);
				selectButton.setEnabled(NativeCogitantEnvironment.instance().isConnected());
			}
		});
		// Initial enabled state mirrors the connection at build time, so fact selection is
		// reachable only while connected.
		selectButton.setEnabled(NativeCogitantEnvironment.instance().isConnected());

		connectButton.setHorizontalAlignment(SwingConstants.LEFT);
		connectButton.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		buttonPanel.add(connectButton);

		selectButton.setHorizontalAlignment(SwingConstants.LEFT);
		selectButton.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				state = SELECT_GRAPH;
				updateView(pEnv);
			}
		});
		buttonPanel.add(selectButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Uses a separate new graph set holding a "#VIEW#" graph, so this editor works apart from the
	 * query graph set.
	 */
	protected JPanel createPanelView() {
		JPanel panel = new JPanel();

		view_edition = new CGraphEdition(pEnv, TallatecReader.createNewGraphSet(true), createGraph("#VIEW#"));
		TallatecEditor ed = view_edition.createEditor();

		JLabel label = new JLabel("TallaTec 0.6.0");
		panel.add(label, BorderLayout.NORTH);

		JPanel ed_panel = new JPanel();
		ed_panel.setLayout(new BorderLayout());

		Component scrollPane = new JScrollPane(ed.getComponent());
		ed_panel.add(scrollPane, BorderLayout.CENTER);
		ed_panel.add(pEnv.createToolBar(ed), BorderLayout.NORTH);
		panel.add(ed_panel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridLayout(3, 1));
		JideButton button = new JideButton("Search projections...");
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("print");
			}
		});
		buttonPanel.add(button);

		panel.add(buttonPanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Groups the roots of the project's graph hierarchy by their "set" property into a tree for
	 * the selector, with graphs lacking it counted as "default_set". For roots A (set s1), B (no
	 * set) and C (set s1), "All Facts" gets a branch "s1" holding A and C, then "default_set"
	 * holding B, in first-seen order kept by the LinkedHashMap.
	 */
	private TreeNode getGraphRoot() {
		LinkedHashMap<String, Vector<CGObject>> graphsBySet = new LinkedHashMap<>();

		HierarchyProperty gp = pEnv.getGraphHierarchy();
		CGObject cog;
		String setname;

		DefaultMutableTreeNode fact_root = new DefaultMutableTreeNode("All Facts", true);
		Vector factgraphs = gp.getRoots();
		// With no fact graphs the tree still shows one empty "default_set" branch.
		if ((factgraphs == null) || (factgraphs.size() == 0)) {
			fact_root.add(new DefaultMutableTreeNode("default_set", true));
		} else {
			for (int i = 0; i < factgraphs.size(); i++) {
				cog = (CGObject) factgraphs.elementAt(i);
				setname = (String) cog.getPropertyValue("set");
				if (setname == null)
					setname = "default_set";
				Vector<CGObject> v = graphsBySet.get(setname);
				if (v == null) {
					v = new Vector<>();
					graphsBySet.put(setname, v);
				}
				v.addElement(cog);
			}
		}

		Iterator i = graphsBySet.keySet().iterator();
		DefaultMutableTreeNode parent;
		while (i.hasNext()) {
			String key = (String) i.next();
			// Graphs whose set is "?" hang directly under the root instead of under a named
			// branch.
			if (key.equals("?")) {
				parent = fact_root;
			} else {
				parent = new DefaultMutableTreeNode(key, true);
				fact_root.add(parent);
			}
			Vector<CGObject> v = graphsBySet.get(key);
			CGObject cog2;
			for (int x = 0; x < v.size(); x++) {
				cog2 = (CGObject) v.elementAt(x);
				// Leaves hold the CGObject itself but display its LABEL property, or "?" when no
				// object is held.
				parent.add(new DefaultMutableTreeNode(cog2, false) {
					public String toString() {
						if (userObject == null)
							return "?";
						return (String) ((CGObject) userObject).getPropertyValue("LABEL");
					}
				});
			}
		}

		return fact_root;
	}

	protected JPanel createPanelSelect() {
		JPanel panel = new JPanel(new BorderLayout(2, 2));

		TreeNode root = getGraphRoot();

		final GraphSelectorPanel selector = new GraphSelectorPanel(root);
		panel.add(selector, BorderLayout.CENTER);

		final JideButton searchButton = new JideButton("Search projections", IconFactory.getImageIcon("spring_on.png"));
		searchButton.setHorizontalAlignment(SwingConstants.LEFT);
		searchButton.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Steps run in order: require a selection, clear old results, save the query
				// edition, look up "#REQUEST#", reject an empty or invalid query, commit it, then
				// collect projections into each selected fact graph.
				ArrayList<CGObject> graphs = selector.getGraphList();
				if (graphs.size() == 0) {
					JOptionPane.showMessageDialog(pEnv.getFrame(), "select facts before querying !", "query",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				try {
					pEnv.getViewHandler().getResultView().clearMessages();
					edition.save();
					HierarchyProperty hprop = (HierarchyProperty) toolGraphSet.getProperty("GRAPH_HIERARCHY");
					CGObject query_graph = hprop.searchByLabel("#REQUEST#");
					// A query graph with zero vertices counts as no query; both cases stop with an
					// error dialog.
					if ((query_graph == null)
							|| (((SGGraphProperty) query_graph.getProperty("GRAPH_PROPERTY")).getVertexCount() == 0)) {
						JOptionPane.showMessageDialog(pEnv.getFrame(),
								"the query graph is empty.\nQuery must be specified before searching projection.", "query",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// On a failed control the dialog is followed by pEnv.showErrors and the search
					// stops before anything is committed.
					if (!pEnv.control(query_graph, hprop)) {
						JOptionPane.showMessageDialog(pEnv.getFrame(),
								"the query graph contains errors.\nCorrect before querying", "query",
								JOptionPane.ERROR_MESSAGE);
						pEnv.showErrors();
						return;
					}
					System.out.println("control graph is ok");

					// The query is committed once, before the loop over the selected fact graphs.
					NativeCogitantEnvironment.instance().commitGraph(query_graph);
					int nb_proj = 0;
					for (CGObject graph : graphs) {
						Vector<Projection> results = NativeCogitantEnvironment.instance().getProjections(
								query_graph, graph, false);
						// nb_proj sums results over all selected graphs, so "no projection found"
						// appears only when every graph yields none.
						nb_proj += results.size();
						for (int j = 0; j < results.size(); j++) {
							DefaultProjection proj = (DefaultProjection) results.elementAt(j);
							Vector actions = new Vector();
							// Each projection becomes a message pointing at its target vertices;
							// with 3 results into graph "g" the texts run from "projection 1/3
							// into g (...)" to "projection 3/3 into g (...)", with the current
							// time in the brackets.
							pEnv.getViewHandler().getResultView().addMessage(graph, proj.getTargetVertices(),
									2,
									"projection " + (j + 1) + "/" + results.size() + " into "
											+ graph.getPropertyValue("LABEL") + " (" + TallatecUtils.formatActualTime()
											+ ")", actions);
						}
					}
					if (nb_proj == 0) {
						JOptionPane.showMessageDialog(pEnv.getFrame(), "no projection found", "query",
								JOptionPane.ERROR_MESSAGE);
					} else {
						pEnv.getViewHandler().getResultView().restoreFocus();
					}
				} catch (Exception ex) {
					// An exception from any step is printed and the handler returns without a
					// dialog.
					ex.printStackTrace();
				}
			}
		});

		final JideButton refreshButton = new JideButton("Refresh commited facts");
		refreshButton.setHorizontalAlignment(SwingConstants.LEFT);
		refreshButton.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NativeCogitantEnvironment.instance().resetCommitedCache();
			}
		});

		final JideButton returnButton = new JideButton("Return to query graph");
		returnButton.setHorizontalAlignment(SwingConstants.LEFT);
		returnButton.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		returnButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Going back reuses the cached query panel, so the drawn query graph survives the
				// round trip.
				state = QUERY;
				updateView(pEnv);
			}
		});

		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		actionPanel.add(searchButton);
		actionPanel.add(refreshButton);
		actionPanel.add(returnButton);
		panel.add(actionPanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * The new and open buttons are added only when an environment exists; otherwise only the title
	 * is shown.
	 */
	protected JPanel createPanelNoProject() {
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalFlowLayout());

		JLabel title = new JLabel("TallaTec 0.6.0");
		panel.add(title);
		if (pEnv != null) {
			JideButton newButton = new JideButton(new NewAction(pEnv));
			newButton.setHorizontalAlignment(SwingConstants.LEFT);
			newButton.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);

			panel.add(newButton);

			JideButton openButton = new JideButton(new OpenProjectAction(pEnv));
			openButton.setHorizontalAlignment(SwingConstants.LEFT);
			openButton.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);

			panel.add(openButton);
		}
		return panel;
	}

	/**
	 * Creates an empty fact graph in "default_set" with a VMID-based ID, an SG graph property and
	 * a coreference property. The label goes into both DISPLAY_TEXT and LABEL, which lookups such
	 * as searchByLabel("#REQUEST#") rely on.
	 */
	protected CGObject createGraph(String label) {
		CGObject new_graph = new CGObject();

		String new_graph_id = new VMID().toString();
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		// A null or empty label falls back to the graph's own getId() value.
		if ((label == null) || (label.length() < 1)) {
			label = new_graph.getId();
		}
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

		return new_graph;
	}
}
