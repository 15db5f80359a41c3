package tallatec.view;

import tallatec.editor.TallatecEditor;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JMenu;

/**
 * Defines general methods to handle views in the project environment.
 * 
 */
public interface ViewHandler {
	/**
	 * Fixed views with ids 1 to 13. Each id is distinct, and getId is visible only inside this
	 * package.
	 */
	public static enum STATIC_VIEW {
		RESULTS(1), ERRORS(2), CONSOLE(3), MODULES(4), CONCEPTTYPES(5), RELATIONTYPES(
				6), GRAPHTYPES(7), PROJECT(8), TAB_EDITORS(9), TASK(10), PROPERTY(
				11), DEBUG(12),INDIVIDUALS(13);
		private int id;

		STATIC_VIEW(int id) {
			this.id = id;
		}

		int getId() {
			return id;
		}
	};

	/**
	 * Adds specific view menu actions to the given menu.
	 */
	void addViewMenuActions(JMenu menu);

	/**
	 * Close all views
	 */
	void closeAll();

	/**
	 * The view that drives project opening, query definition and projection search.
	 */
	TaskView getTaskView();

	/**
	 * Returns the view where to display concept types
	 */
	TallatecView getConceptTypeView();

	/**
	 * Returns a view to edit the graph with the specified label. If such a view
	 * exists, it is returned; otherwise a new view is created and returned.
	 */
	EditionTallatecView getEditionView(String label);

	/**
	 * Returns the results view.
	 */
	ResultsView getResultView();

	/**
	 * Returns the view where errors are listed.
	 */
	ErrorsView getErrorView();

	/**
	 * Returns the current focused editor or a newly created one if there is no
	 * editor. Create a new editor view with this editor if necessary.
	 */
	TallatecEditor getFocusedEditor();

	TallatecView getFocusedEditorView();

	Frame getFrame();

	/**
	 * Returns the main component of the handler that must be added to the
	 * display
	 */
	Component getMainComponent();

	/**
	 * Returns the view where to display nesting types
	 */
	TallatecView getNestingTypeView();

	ProjectView getProjectView();

	DebugView getDebugView();
	
	IndividualView getIndividualView();
	
	PropertyView getPropertyView();

	/**
	 * Returns the view where to display relation types
	 */
	TallatecView getRelationTypeView();

	/**
	 * Returns the view for the specified type of vocabulary
	 */
	TallatecView getTypeView(int type);

	/**
	 * Adds an edition view to the handler's display.
	 */
	void insertView(EditionTallatecView view);

	/**
	 * Create a graph editor view in the specified tab
	 */
	TallatecEditor selectEditor(String tab);
}
