package tallatec.dialog;

import javax.swing.SwingUtilities;

/**
 * Runs a task in its own thread: construct() does the work off the event thread, then finished()
 * runs on the event thread. get() waits for the result.
 */
public abstract class SwingWorker {

	private Object value;
	private Thread thread;
	private volatile boolean interrupted = false;

	/**
	 * The work to do; its result is returned by get().
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatching thread once construct() has returned.
	 */
	public void finished() {
	}

	public SwingWorker() {
		// The thread is only created here. Until start() is called, get() returns null at once,
		// since joining a thread that has not started does not wait.
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}

	private synchronized Object getValue() {
		return value;
	}

	public void start() {
		thread.start();
	}

	/**
	 * The thread running the work, or null once it is over.
	 */
	public synchronized Thread getThread() {
		// Null both before start() and after the work ends, as isAlive() is false in both cases.
		return thread.isAlive() ? thread : null;
	}

	/**
	 * Asks the work to stop; the work sees it through isInterrupted().
	 */
	public void interrupt() {
		// The flag is set before the thread is interrupted, so the work still sees the request if
		// it clears the thread's interrupt status.
		interrupted = true;
		thread.interrupt();
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Waits for the work to end and returns its result, or null if the waiting thread is
	 * interrupted.
	 */
	public Object get() {
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Restores the waiting thread's interrupt status for its caller.
			Thread.currentThread().interrupt();
			return null;
		}
		return getValue();
	}
}
