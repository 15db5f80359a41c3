package tallatec.appli;

import tallatec.TallaTecEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** **
    Dialog showing the progress of a background task; it pops up only
    if the task is still running after decideMillisToPopup
**/
public abstract class WaitingDialog extends JDialog {
  /**
   * Created anew on each show; notify and the Stop button use whichever worker is current.
   */
  protected SwingWorker worker;
  // time to wait for the task before deciding to pop up the dialog
  int decideMillisToPopup = 2000;
  /**
   * Read on the event thread by updateProgress but written by the worker thread through notify,
   * with no synchronization.
   */
  int n_read_k = 0;
  int percent = 0;
  /**
   * Total expected byte count; while it stays 0, notify returns at once, so neither progress nor
   * interruption is reported.
   */
  int data_size = 0;
  String message = null;
  boolean can_popup = true;
  protected JPanel panel1 = new JPanel();
  protected JPanel jPanel1 = new JPanel();
  protected BorderLayout borderLayout1 = new BorderLayout();
  protected JButton interruptButton = new JButton();
  protected JPanel jPanel2 = new JPanel();
  protected JLabel jLabel1 = new JLabel();
  protected JPanel jPanel3 = new JPanel();
  protected ImageIcon image_doc = new ImageIcon(TallaTecEditor.class.getResource("resources/clockT.gif"));
  protected JLabel jLabel2 = new JLabel();
  protected BorderLayout borderLayout2 = new BorderLayout();
  protected JPanel jPanel4 = new JPanel();
  protected GridLayout gridLayout1 = new GridLayout();
  protected JProgressBar jProgressBar1 = new JProgressBar();
  protected JLabel statusField = new JLabel();
public WaitingDialog(String title, boolean modal) {
    super(TallatecMain.getInstance(), title, modal);

    try  {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
}
// by defaut, will be modal when will be displayed
public WaitingDialog() { this("wait please...", true); }
/** **
    Build the dialog components
** */
void jbInit() throws Exception {
   panel1.setLayout(borderLayout1);
   interruptButton.setText("Stop");
   interruptButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        interruptButton_actionPerformed(e);
      }
   });
   jLabel1.setPreferredSize(new Dimension(200, 0));
   jLabel1.setText(message);
   jPanel3.setLayout(borderLayout2);
   jLabel2.setOpaque(true);
   jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
   jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
   jLabel2.setIcon(image_doc);
   jPanel4.setLayout(gridLayout1);
   statusField.setHorizontalAlignment(SwingConstants.CENTER);
   // Placeholder text; show replaces it with "Running..." before the task starts.
   statusField.setText("jLabel1");
   gridLayout1.setRows(2);
   gridLayout1.setColumns(1);
// Closing via the window frame is disabled so the only way to stop the task is the Stop button.
setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
   getContentPane().add(panel1);
   panel1.add(jPanel1, BorderLayout.SOUTH);
   jPanel1.add(interruptButton, null);
   panel1.add(jPanel2, BorderLayout.NORTH);
   jPanel2.add(jLabel1, null);
   panel1.add(jPanel3,  BorderLayout.CENTER);
   jPanel3.add(jLabel2,  BorderLayout.CENTER);
   jPanel3.add(jPanel4, BorderLayout.SOUTH);
   jPanel4.add(jProgressBar1, null);
   jPanel4.add(statusField, null);
}
/** **
    Progression: only way reachable for thread, progress does not touch widget db
** */
void updateProgress() {
  // Widgets are touched only on the event thread; the worker just sets fields and queues this
  // runnable.
  Runnable doSetProgressBarValue = new Runnable() {
    public void run() {
      statusField.setText(percent +
                          " % done (" + n_read_k + " ko)");
      jProgressBar1.setValue(percent);
    }
  };
  SwingUtilities.invokeLater(doSetProgressBarValue);
}
void updateMessage() {
  Runnable doSetMessage = new Runnable() {
    public void run() { jLabel1.setText(message); }
  };
  SwingUtilities.invokeLater(doSetMessage);
}
void updateStatusBar(final String s) {
  Runnable doSetStatusBar = new Runnable() {
    public void run() { TallatecMain.getInstance().setStatusLabelEnd(s); }
  };
  SwingUtilities.invokeLater(doSetStatusBar);
}
// to be called in loop with the number of bytes read so far
public void notify(int nb_octets_lus) throws IOException {
  // Checked first, which both avoids division by zero and skips the interrupt check.
  if (data_size == 0) return ;
  // Interruption is reported as an IOException with the message "interrupted", which show
  // recognizes and reports in the status bar instead of an error box.
  if (worker.isInterrupted()) throw new IOException("interrupted");
  try {
     // The short sleep gives the event thread a chance to repaint between reads.
     Thread.sleep(1);
  } catch (InterruptedException e) {
  }
  // Example: 512000 of 1024000 bytes gives 50 %; the product overflows int once nb_octets_lus
  // exceeds about 21 million bytes.
  int new_percent = (nb_octets_lus * 100) / data_size;
  // The UI is updated only when the whole percent changes, not on every call.
  if (new_percent != percent) {
    percent = new_percent;
    n_read_k = nb_octets_lus / 1024;    
    updateProgress();
  }
}
/** **
    Must be must modal dialog as the end of the work will be notified just after interrupting button pressed
** */
public Object show(String message) {
  // Counters are reset so a reused dialog does not start from the last run's progress.
  n_read_k = 0; percent = 0;
  this.message = message;
  interruptButton.setEnabled(true);
  // updateMessage queues the change on the event thread; the status text below is set directly
  // before the worker starts.
  updateMessage();  // real time
  statusField.setText("Running...");  // before invoking invokeLater...
  worker =
    new SwingWorker() {
      public Object construct() {
        try {
          return doWork();
        } catch (Exception e) {
          // Failures are returned as the result so show can tell them apart after get().
          return e;
        }
      }
      public void finished() {
interruptButton.setEnabled(false);
TallatecMain.getInstance().setStatusLabelEnd(String.valueOf(get()));
// Runs on the event thread when the task ends; it hides the dialog if shown, which unblocks the
// modal show below, or stops it from appearing.
dontPopup();
      }
    };  // end anonymous
// alterning start & set to popup
can_popup = true;
worker.start();
try {
  Thread t = worker.getThread();
  // Waits at most decideMillisToPopup; short tasks finish here and the dialog never appears.
  if (t != null) t.join(decideMillisToPopup);
  if (canPopup()) {
pack();
TallatecMain.getInstance().centerDialog(this);
    // Must be modal: this call blocks until dontPopup hides the dialog, so worker.get() below only
    // returns after completion.
    super.show();
  }
} catch (InterruptedException ie) { return null; }
// Blocks until the task result is available.
Object obj = worker.get();
if (obj instanceof Exception) {
  Exception e = (Exception) obj;
  e.printStackTrace();
  // Matches the message thrown by notify on user interruption.
  if ((e.getMessage() != null) && e.getMessage().equals("interrupted")) {
    updateStatusBar("task is interrupted");
  } else {
    JOptionPane.showMessageDialog(TallatecMain.getInstance(), "Error: " + e.getClass() +
				  "\nDetails:" + e.getMessage(), "Error occurs during task exec.", JOptionPane.ERROR_MESSAGE);
  }
  // Any failure, interruption included, yields null to the caller.
  return null;
} else return obj;
}
/* hide the dialog and prevent it from popping up */
protected synchronized void dontPopup() {
  setVisible(false);
  can_popup = false;
}
private synchronized boolean canPopup() {
  return can_popup;
}
/** **
    Side thread comming back as result
** */
protected abstract Object doWork() throws Exception;
void interruptButton_actionPerformed(ActionEvent e) {
  // Disabled at once so repeated clicks do not interrupt twice.
  interruptButton.setEnabled(false);
  worker.interrupt();
}
/** **
    amount of time between lauching of task and deciding to pop up or to do not ...
** */
void setDecideMillisToPopup(int millis) {
  decideMillisToPopup = millis;
}
}
