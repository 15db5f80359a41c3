/*
 * Runs a spring layout continuously on a daemon thread and feeds its results into the graph's
 * layout cache. Graph model events update the layout's component structure and wake the thread,
 * which runs bursts of up to 100 steps until the layout settles, then waits on the manager's
 * monitor with tooltips on and the undo manager restarted. Two locks are used: the graph object
 * guards layout state and cache edits, and the manager guards the thread field and the wait/notify
 * handshake. A mouse press or loss of focus makes the thread brake the layout.
 */
package tallatec.editor;

import tallatec.editor.jgraph.TallatecJGraph;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.ToolTipManager;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;

/**
 * A manager for automatically laying out a graph with a spring layout
 * running in a background thread.
 */
public class SpringLayoutManager {

    int i = 0;
    protected TallatecJGraph jgraph;
    protected SpringLayout dynSpringLayout = null;
    protected Thread m_layouterThread;
    /**
     * Set by a mouse press on the graph or by loss of focus, and cleared when focus returns or the
     * thread wakes; while it is set, each loop pass brakes the layout with stopMotion.
     */
    protected boolean motionStop = false;

    
    public SpringLayoutManager(SpringLayout dynLayout) {
        this.dynSpringLayout = dynLayout;
        this.jgraph = dynLayout.getGraph();

        this.jgraph.getModel().addGraphModelListener(new GraphHandler());
        this.jgraph.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e) {
                motionStop = true;
            }
        });

    }

    /**
     * Creates at most one layouter thread; calling again while one runs does nothing.
     */
    public synchronized void start() {
        if (m_layouterThread == null) {
            m_layouterThread = new SpringLayoutThread();
            m_layouterThread.start();
        }
    }

    /**
     * The field is cleared under the lock, but the interrupt and join happen outside it: the
     * thread must reacquire this monitor to leave wait(), so joining while holding the lock would
     * never return. An interrupt during join is swallowed.
     */
    public void stop() {
        Thread layouterThread;
        // Stop the Layouter
        synchronized (this) {
            layouterThread = m_layouterThread;
            m_layouterThread = null;
        }
        if (layouterThread != null) {
            layouterThread.interrupt();
            // Wait for layouter to stop.

            try {
                layouterThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Graph handler.
     */
    protected class GraphHandler implements GraphModelListener {

        /**
         * Insertions and removals are applied under the graph lock, the same lock the thread holds
         * while editing the cache. The final wake-up is skipped for events raised on the layouter
         * thread itself; otherwise any change caused by a step would reset the damper to full and
         * the layout could never settle.
         */
        public void graphChanged(GraphModelEvent e) {
            Object[] inserted = e.getChange().getInserted();
            Object[] removed = e.getChange().getRemoved();
            if ((inserted != null) && (inserted.length > 0)) {
                synchronized (jgraph) {
                    dynSpringLayout.elementsAdded(inserted);
                    notifyGraphChanged();
                }
            }
            if ((removed != null) && (removed.length > 0)) {
                synchronized (jgraph) {
                    dynSpringLayout.elementsRemoved(removed);
                    notifyGraphChanged();
                }
            }
            synchronized (jgraph) {
                synchronized (SpringLayoutManager.this) {
                    if (m_layouterThread != Thread.currentThread()) {
                        // Tell the Layouter that the graph has been updated
                        dynSpringLayout.notifyGraphLayoutUpdated();
                        SpringLayoutManager.this.notifyAll();
                    }
                }
            }
        }

        protected void notifyGraphChanged() {
            synchronized (SpringLayoutManager.this) {
                // Tell the Layouter that it is to start fresh
                dynSpringLayout.notifyGraphLayoutUpdated();
                SpringLayoutManager.this.notifyAll();
            }
        }
    }

    protected void updateGraph() {
    }

    /**
     * Also listens for focus changes on the graph, once run has registered it.
     */
    protected class SpringLayoutThread extends Thread implements FocusListener {

        long startTime = 0;

        public void focusGained(FocusEvent e) {
            motionStop = false;
        }

        public void focusLost(FocusEvent e) {
            motionStop = true;
        }

        public SpringLayoutThread() {
            super("LayoutThreadM");
            setDaemon(true);
        }

        /**
         * Rebuilds the component structure and raises the damper before the first step.
         */
        public void run() {
            synchronized (jgraph) {
                dynSpringLayout.graphContentsChanged();
                dynSpringLayout.notifyGraphLayoutUpdated();
            }
            jgraph.getUndoManager().pause();
            
            jgraph.addFocusListener(this);
            int cpt = 0;
            while (true) {
                try {

                    boolean hasMoreSteps = false;

                    if (motionStop) {
                        dynSpringLayout.stopMotion();
                    }

                    // A burst ends after 100 steps even if the layout has not settled. The first
                    // 30 steps run 5 iterations each and the rest 20, so a full burst is 30 times
                    // 5 plus 70 times 20 = 1550 iterations.
                    hasMoreSteps = (cpt < 100) && dynSpringLayout.shouldExecuteStep();

                    if (!hasMoreSteps) {
                        synchronized (SpringLayoutManager.this) {
                            ToolTipManager.sharedInstance().setEnabled(true);
                            jgraph.getUndoManager().restart();
                            cpt = 0;
                            // Sleeps until a graph change calls notifyAll; on waking, tooltips are
                            // turned off and undo is paused again for the new burst.
                            SpringLayoutManager.this.wait();
                            ToolTipManager.sharedInstance().setEnabled(false);
                            jgraph.getUndoManager().pause();
                            motionStop = false;
                        }
                    } else {
                        // run a step
                        Hashtable updates = dynSpringLayout.executeGraphLayoutStep(cpt < 30);
                        // Holding the graph lock keeps a model event handled on another thread
                        // from changing the layout's structure during the edit.
                        synchronized(jgraph) {
                            jgraph.getGraphLayoutCache().edit(updates, null, null, null);
                        }
                        // Keeps steps about 20 ms apart.
                        Thread.sleep(20);
                        cpt++;
                    }
                } catch (InterruptedException e) {
                    // Interruption from stop() is the only way out of the loop; it turns tooltips
                    // and undo recording back on. Other errors are printed and the loop goes on.
                    ToolTipManager.sharedInstance().setEnabled(true);
                    jgraph.getUndoManager().restart();
                    break;
                } catch (Throwable shouldntHappen) {
                    shouldntHappen.printStackTrace();
                }
            }
        }
    }

}
