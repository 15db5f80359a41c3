/*
 * Undo manager tied to one TallatecJGraph: each undo and redo call goes through that graph's
 * current layout cache, and pause() and restart() switch recording of incoming edits off and on.
 */
package tallatec.editor;

import javax.swing.event.UndoableEditEvent;

import org.jgraph.graph.GraphUndoManager;

public class TallatecUndoManager
    extends GraphUndoManager {

  private boolean pauseUndo;

  TallatecJGraph jgraph;

  TallatecUndoManager(TallatecJGraph jg) {
    super();
    jgraph = jg;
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

  /**
   * Edits that arrive while paused are dropped rather than queued, so they can never be undone
   * later.
   */
  public void undoableEditHappened(UndoableEditEvent e) {
    if (!pauseUndo) {
      addEdit(e.getEdit());
    };
  }

}
