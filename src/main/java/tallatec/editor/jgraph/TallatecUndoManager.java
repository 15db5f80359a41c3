package tallatec.editor.jgraph;

import javax.swing.event.UndoableEditEvent;

import org.jgraph.graph.GraphUndoManager;

/**
 * Undo manager tied to one graph's layout cache. Edits that arrive while paused are dropped, not
 * queued.
 */
public class TallatecUndoManager extends GraphUndoManager {

    /** Controls when the UndoManager is hot */
    private boolean pauseUndo;

    TallatecJGraph jgraph;

    TallatecUndoManager(TallatecJGraph jgraph) {
	this.jgraph = jgraph;
    }

    public synchronized boolean canUndo() {
	return canUndo(jgraph.getGraphLayoutCache());
    }

    public synchronized boolean canRedo() {
	return canRedo(jgraph.getGraphLayoutCache());
    }

    public synchronized void redo() {
	redo(jgraph.getGraphLayoutCache());
    }

    public synchronized void undo() {
	undo(jgraph.getGraphLayoutCache());
    }

    public void pause() {
	pauseUndo = true;
    }

    public void restart() {
	pauseUndo = false;
    }

    /*
     * @see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
     */
    public void undoableEditHappened(UndoableEditEvent e) {
	// Edits reported during a pause are lost for good; restart does not replay them.
	// The actions are refreshed once the edit is taken: the graph's change event comes before it.
	if (!pauseUndo) {
	    addEdit(e.getEdit());
	    jgraph.getProjectEnvironment().updateActions();
	}
    }

}
