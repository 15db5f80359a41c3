/*
 * Runs a query: after checking the vocabulary, the query graph and the graph set, it asks the
 * CoGITant client for projections of the current graph into each root of the graph hierarchy and
 * lists every projection in the result pane. Each listed projection carries an action that opens
 * the target graph reduced to the matched vertices and highlights them. The checks run in order,
 * and a failure shows an error dialog, brings the error list forward and stops. updateState, also
 * called by undoableEditHappened, gates the action on the server connection and the vocabulary.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.model.CGObject;
import tallatec.model.CorefProperty;
import tallatec.model.DefaultProjection;
import tallatec.model.HierarchyProperty;
import tallatec.model.SGGraphProperty;
import tallatec.model.StringProperty;
import tallatec.xml.CogitantClient;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class QueryAction extends EditorAction {

	// class data

	/** Icon for this action */
	protected static final ImageIcon redoIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/start_request.gif"));
	/** Action command key for query action */
	private static final String ACTION_COMMAND_KEY_REQUEST = "query-command";
	/** Name for query action */
	private static final String NAME_REQUEST = "Run query...";
	/** Short description for query action */
	private static final String SHORT_DESCRIPTION_REQUEST = "Run query...";
	/** Long description for query action */
	private static final String LONG_DESCRIPTION_REQUEST = "Submits queries to CoGITant server.";
	/** Key mnemonic for query action */
	private static final int MNEMONIC_KEY_REQUEST = 113;

	private boolean running = false;
	
	/**
	 * Construct a QueryAction object.
	 */
	public QueryAction(TallaTecEditor attached_ed) {
		super(attached_ed);
		putValue(Action.NAME, NAME_REQUEST);
		putValue(Action.SMALL_ICON, redoIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_REQUEST);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_REQUEST);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REQUEST));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REQUEST);
	}

	public void updateState() {
		// Enabled only if the client is connected, the running flag is clear and a vocabulary is
		// loaded; all three are read again on each call, so the enabled state is only as fresh as
		// the last updateState call.
		setEnabled(CogitantClient.getInstance().isConnected()&& !running && EditorManager.instance().getVocabulary() != null);
	}

	public void actionPerformed(ActionEvent event) {
		// Messages from a previous run are cleared first, so the pane shows only this run's
		// projections.
		EditorManager.instance().getResultListPane().clearMessages();

		// Each of the three checks follows the same pattern: a dialog, the error list tab
		// selected, the message panel expanded if collapsed, then a return before any later step
		// runs.
		if (!EditorManager.instance().controlVocabulary()) { // bad vocabulary
			JOptionPane.showMessageDialog(
			TallatecMain.getInstance(),
				"vocabulary must be well formed before quering:\nsee error list for détails",
				"query abort",
				JOptionPane.ERROR_MESSAGE);
			EditorManager.instance().getExecPane().setSelectedComponent(EditorManager.instance().getErrorListPane());
			if (!TallatecMain.getInstance().isMessagePanelExpanded())
				TallatecMain.getInstance().expandCollapseMessagePanel();
			return;
		}

		// update query graph
		CGObject current_graph = EditorManager.instance().getCurrentGraph();
		// Without a current graph the action stops silently, before the query graph is updated.
		if (current_graph == null)
			return;
		// The query graph is refreshed before controlQueryGraph so that the check sees the
		// editor's latest content.
		EditorManager.instance().updateQueryGraph();
		if (!EditorManager.instance().controlQueryGraph()) {
			JOptionPane.showMessageDialog(
			TallatecMain.getInstance(),
				"bad request: see error list for détails",
				"request abort",
				JOptionPane.ERROR_MESSAGE);
			EditorManager.instance().getExecPane().setSelectedComponent(EditorManager.instance().getErrorListPane());
			if (!TallatecMain.getInstance().isMessagePanelExpanded())
				TallatecMain.getInstance().expandCollapseMessagePanel();
			return;
		}
		
		
		// update queried graph on server
		CogitantClient.getInstance().graphChanged(current_graph);
		// The server is told about the current graph before the graph set is rebuilt and checked,
		// so the projections below use the edited version.
		EditorManager.instance().updateGraphSet2();
		if (!EditorManager.instance().control()) {
			JOptionPane.showMessageDialog(
			TallatecMain.getInstance(),
				"graph must be well formed before quering:\nsee error list for détails",
				"query abort",
				JOptionPane.ERROR_MESSAGE);
			EditorManager.instance().getExecPane().setSelectedComponent(EditorManager.instance().getErrorListPane());
			if (!TallatecMain.getInstance().isMessagePanelExpanded())
				TallatecMain.getInstance().expandCollapseMessagePanel();
			return;
		}

		// Projections are sought only into the roots of the GRAPH_HIERARCHY property; the cast
		// assumes that this property is present and of that type.
		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty("GRAPH_HIERARCHY");
		Vector roots = hp.getRoots();
		int nb_proj = 0;
		
		for (int i = 0; i < roots.size(); i++) {
			CGObject graph = (CGObject) roots.elementAt(i);
			Vector results=null;
			try {
				// An exception for any root aborts the whole run, but messages already added for
				// earlier roots stay in the result pane.
				results = CogitantClient.getInstance().getProjections(current_graph, graph, false);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(
				TallatecMain.getInstance(),
				"error occurs during projection:\n" + e,
				"query abort",
				JOptionPane.ERROR_MESSAGE);
				return;
			}

			// nb_proj sums the counts over all roots; for example, 2 projections into one root and
			// 3 into another give 5.
			nb_proj = nb_proj + results.size();
			for (int j=0; j<results.size(); j++)
			{
				final DefaultProjection proj = (DefaultProjection)results.elementAt(j);
				// Each message is numbered within its root, as in "projection 2/3 into G1
				// (14:05:09)", and carries the target vertices and a button action; proj is final
				// so that the anonymous action can capture it.
				EditorManager.instance().getResultListPane().addMessage(graph, proj.getTargetVertices(), 2,
						   "projection " + (j+1) + "/" + results.size() + " into " + graph.getPropertyValue("ID") + " (" + formatHeure() + ")",						   
						   new AbstractAction("Show projection alone",null)	{
							   public void actionPerformed(ActionEvent evt) {
								    // Opening may rebuild a reduced tab, so highlighting is
								    // applied to the editor returned here.
								    TallaTecEditor ed = editProjInReducedGraph(proj);
								    ed.highlight(proj.getTargetVertices(),Color.black);
							   }
					   });

			}
		}

		// The result pane is brought forward only when at least one projection was found;
		// otherwise a dialog reports that none was found.
		if (nb_proj == 0)
			JOptionPane.showMessageDialog(TallatecMain.getInstance(),
										  "no projection found",
										  "query",
										  JOptionPane.ERROR_MESSAGE);
		else {
			EditorManager.instance().getExecPane().setSelectedComponent(EditorManager.instance().getResultListPane());
			if (!TallatecMain.getInstance().isMessagePanelExpanded())
				TallatecMain.getInstance().expandCollapseMessagePanel();
		}
		
	}


	/** displays a copy of the query graph, projected, in the query editor */
	protected void editProjInQGraph(DefaultProjection proj)
	{
		// The view is built in a new CGObject from the source graph's cloned properties and tagged
		// with its own ID before it is shown in the query editor.
		CGObject g = new CGObject();
		g.setProperties(proj.getSourceGraph().cloneProperties());
		g.addProperty(new StringProperty("ID","_proj_viewer",null));

		SGGraphProperty graph_prop = (SGGraphProperty)g.getProperty("GRAPH_PROPERTY");;
		// The vector returned by project is wrapped in a new COREF property, which is merged with
		// fusion when the graph already has one and added as is otherwise.
		Vector corefs = graph_prop.project(proj);
		CorefProperty corefProp = (CorefProperty)g.getProperty("COREF");
		CorefProperty addedCorefProp = new CorefProperty("COREF");
		addedCorefProp.update(new Hashtable(), corefs);
		if (corefProp != null)
			g.addProperty(corefProp.fusion(addedCorefProp));
		else
			g.addProperty(addedCorefProp);
		// The query editor is cleared before the graph is displayed in it, then selected by its
		// fixed name.
		TallaTecEditor qeditor = EditorManager.instance().getQueryEditor();
		qeditor.clear();
		EditorManager.instance().displayGraph(g,qeditor);
		EditorManager.instance().selectEditor("$TALLATEC_REQUEST$");
	}

	/** opens a projection graph in a new tab */
	protected TallaTecEditor editProjInReducedGraph(DefaultProjection proj)
	{
		// is our graph already displayed?
		TallaTecEditor ed = null;
		// The current editor is taken as the target graph's editor only when selectGraphEditor
		// reports success.
		if (EditorManager.instance().selectGraphEditor(proj.getTargetGraph()))
			ed = EditorManager.instance().getCurrentEditor();

		if (ed != null) {
			String id = (String)EditorManager.instance().getCurrentGraph().getPropertyValue("ID");
			// A reduced view (ID ending in "(r)") that is already shown is removed from the editor
			// pane and built again below for this projection.
			if (id.endsWith("(r)")) {
				int index = EditorManager.instance().getEditorPane().getEditorIndex(id);
				EditorManager.instance().getEditorPane().remove(index);
				ed = null;
			}
		}

		if (ed == null) {
			// Reached when no editor was found or the reduced one was removed; target vertices are
			// keyed by their ID property, so a duplicate ID keeps the last vertex and a null ID
			// would make Hashtable.put throw.
			Hashtable h = new Hashtable();
			Enumeration e = proj.getTargetVertices().elements();
			while (e.hasMoreElements()) {
					CGObject cog = (CGObject)e.nextElement();
					h.put(cog.getPropertyValue("ID"),cog);
			}
			ed = EditorManager.instance().editReducedGraph(proj.getTargetGraph(),true,h);
		}
		return ed;

	}

	/** Spread update to other interface components when undoable tools
	 * change, so that the engine's state, reflected in enable/disable, is
	 * consistent over the whole interface.
	 */
	public void undoableEditHappened() {
		// Enablement is evaluated again on each reported edit, because updateState reads
		// editor-wide state.
		updateState();
	}

	/**
	 * Formats the current local time as HH:mm:ss with every field zero-padded to two digits; for
	 * example, 9 h 5 min 7 s gives "09:05:07" and 14 h 30 min 45 s gives "14:30:45".
	 */
	public static String formatHeure() {
					Calendar cal = Calendar.getInstance();
					String str;
					int heure = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);
					if (heure<10)
						str="0"+heure;
					else
						str=""+heure;;
					if (minute<10)
						str+=":0"+minute;
					else
						str+=":"+minute;
					int seconds = cal.get(Calendar.SECOND);
					if (seconds<10)
						str+=":0"+seconds;
					else
						str+=":"+seconds;
					return str;
	}


}
