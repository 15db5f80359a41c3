/*
 * Base class for a progress dialog that runs a subclass's doWork on a SwingWorker and only appears
 * if the work is still running after a delay. show starts the worker, joins its thread for up to
 * decideMillisToPopup, and shows the dialog only if canPopup is still true. doWork reports
 * progress through notify, which also turns a Stop click into an IOException. The can_popup flag
 * is shared between the worker and the calling thread through the synchronized dontPopup and
 * canPopup.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.util.TallatecUtils;
import tallatec.view.IconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class WaitingDialog extends JDialog
{
  /**
   * Milliseconds show waits for the worker thread before deciding whether to display the dialog.
   */
  int decideMillisToPopup = 2000;

  int n_read_k = 0;
  int percent = 0;
  /**
   * Total expected size used as the divisor in notify; while it is zero, notify returns at once
   * and the progress bar stays at 0.
   */
  int data_size = 0;
  String message = null;
  /**
   * Cleared by dontPopup when the work ends, so a task that finishes within the wait never shows
   * the dialog.
   */
  boolean can_popup = true;

  protected SwingWorker worker;

  protected javax.swing.JPanel panel1 = new JPanel();

  protected javax.swing.JPanel jPanel1 = new JPanel();
  protected BorderLayout borderLayout1 = new BorderLayout();
  protected javax.swing.JButton interruptButton = new JButton();
  protected javax.swing.JPanel jPanel2 = new JPanel();
  protected javax.swing.JLabel jLabel1 = new JLabel();
  protected javax.swing.JPanel jPanel3 = new JPanel();
  protected javax.swing.ImageIcon image_doc =
                          tallatec.view.IconFactory.getImageIcon("clockT.gif") ;
  protected javax.swing.JLabel jLabel2 = new JLabel();
  protected BorderLayout borderLayout2 = new BorderLayout();
  protected javax.swing.JPanel jPanel4 = new JPanel();
  protected java.awt.GridLayout gridLayout1 = new GridLayout();
  protected javax.swing.JProgressBar jProgressBar1 = new JProgressBar();
  protected javax.swing.JLabel statusField= new JLabel();
  protected ProjectEnvironment pEnv;

  public WaitingDialog(ProjectEnvironment pEnv, String title, boolean modal)
  {
    super(pEnv.getFrame(),title,modal);
    try
    {
      this.pEnv = pEnv;
      jbInit();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public WaitingDialog(ProjectEnvironment pEnv)
  {
    this(pEnv,"wait please...",true);
  }

  void jbInit() throws Exception
  {
    panel1.setLayout( borderLayout1 );
    interruptButton.setText( "Stop" );
    interruptButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        interruptButton_actionPerformed(e);
      }
    });

    // A fixed preferred width of 200 keeps the message label from resizing the dialog as the text
    // changes.
    jLabel1.setPreferredSize( new Dimension( 200, 0 ) );
    jLabel1.setText( message );
    jPanel3.setLayout( borderLayout2 );
    jLabel2.setOpaque( true );
    jLabel2.setHorizontalAlignment( SwingConstants.CENTER );
    jLabel2.setHorizontalTextPosition( SwingConstants.CENTER );
    jLabel2.setIcon( image_doc );
    jPanel4.setLayout( gridLayout1 );
    statusField.setHorizontalAlignment( SwingConstants.CENTER );
    statusField.setText( "jLabel1" );
    gridLayout1.setRows( 2 );
    gridLayout1.setColumns( 1 );
    // Closing the window does nothing, so only the end of the work or the Stop button ends the
    // wait.
    setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
    getContentPane().add( panel1 );

    panel1.add( jPanel1, BorderLayout.SOUTH );
    jPanel1.add( interruptButton, null );
    panel1.add( jPanel2, BorderLayout.NORTH );
    jPanel2.add( jLabel1, null );
    panel1.add( jPanel3, BorderLayout.CENTER );
    jPanel3.add( jLabel2, BorderLayout.CENTER );
    jPanel3.add( jPanel4, BorderLayout.SOUTH );
    jPanel4.add( jProgressBar1, null );
    jPanel4.add( statusField, null );
  }

  //
  // Progress management
  //

  void updateProgress()
  {
    // notify runs on the worker thread, so the Swing updates are queued to the event thread.
    Runnable doSetProgressBarValue = new Runnable() {
      public void run() {
        statusField.setText(percent+" % done ("+n_read_k+" ko)");
        jProgressBar1.setValue(percent);
      }
    };
    SwingUtilities.invokeLater(doSetProgressBarValue);
  }

  void updateMessage()
  {
    Runnable doSetMessage = new Runnable() {
      public void run() {
        jLabel1.setText(message);
      }
    };
    SwingUtilities.invokeLater(doSetMessage);
  }

  void updateStatusBar( final String status )
  {
    Runnable doSetStatusBar = new Runnable() {
      public void run() {
      }
    };
    SwingUtilities.invokeLater(doSetStatusBar);
  }

  /**
   * Example: data_size 200000 and nb_octets_lus 50000 give 50000*100/200000 = 25 %, and n_read_k =
   * 48. The long cast keeps the product from overflowing int once more than about 21 MB is read.
   * The UI is refreshed only when the whole percent changes.
   */
  public void notify( int nb_octets_lus ) throws IOException
  {
    // évite la division par zéro
  if(data_size==0) return;

    // show recognises the "interrupted" message and returns null instead of the exception.
    if( worker.isInterrupted() )
      throw	new IOException( "interrupted" );
    try
    {
      Thread.sleep(1);  // donne les 1/1000 de retard
    }
    catch( InterruptedException e )
    {}

    int new_percent = (int)(((long)nb_octets_lus*100)/data_size);
      if( new_percent != percent )
      {
        percent = new_percent;
        n_read_k = (int)(nb_octets_lus/1024);
        updateProgress();
      }
  }

  //
  // Main execution
  //
  public Object show( String message )
  {
    Component comp = pEnv.getMainComponent();
    if( comp == null ) comp = pEnv.getFrame();
    TallatecUtils.startWaitCursor(comp);
    // Counters are reset so that a reused dialog starts again from zero.
    n_read_k = 0;
    percent = 0;
    this.message = message;
    interruptButton.setEnabled(true);
    updateMessage();
    statusField.setText( "Running..." );
    worker = new SwingWorker()
    {
      public Object construct()
      {
        try
        {
          Object o;
    	  // Exceptions are returned as the result instead of thrown, so show tells failure from
    	  // success with instanceof.
    	  o = doWork();
    	  dontPopup();
    	  return o;
        }
        catch( Exception e )
        {
          return e;
        }
      }

      public void finished()
      {
        interruptButton.setEnabled(false);
        dontPopup();
      }
    };
    // Set before start so that a worker finishing very fast cannot have its cleared flag
    // overwritten back to true.
    can_popup = true;
    worker.start();
    try
    {
      Thread t = worker.getThread();
      if( t != null )
        t.join(decideMillisToPopup);
      // For a modal dialog, setVisible blocks here until dontPopup hides it.
      if( canPopup() )
      {
        pack();
        setLocationRelativeTo(null);
        super.setVisible(true);
      }
      TallatecUtils.stopWaitCursor(comp);
    }
    catch( InterruptedException ie )
    {
      TallatecUtils.stopWaitCursor(comp);
      return null;
    }
    // Any other exception is returned as the result, so callers must check for an Exception
    // themselves.
    Object obj = worker.get();
    if( obj instanceof Exception )
    {
      Exception e = (Exception)obj;
	  e.printStackTrace();

      if( e.getMessage() != null &&
          e.getMessage().equals( "interrupted" ))
      {
        updateStatusBar( "task is interrupted" );
        return null;
      }
      return e;
    }
    return obj;
  }

  /**
   * Can be redefined
   */
  synchronized protected void dontPopup()
  {
    // Synchronized with canPopup so that the flag read after the join sees the worker's write.
    setVisible(false);
    can_popup = false;
  }
  private synchronized boolean canPopup()
  { return can_popup; }

  /**
   * Must be defined
   * @return the object to be returned at the termination of the execution
   */
  protected abstract Object doWork() throws Exception;

  //
  // Interrupt management
  //

  void interruptButton_actionPerformed(ActionEvent e)
  {
    // The interrupt only takes effect the next time doWork calls notify; a doWork that never calls
    // notify is not stopped this way.
    interruptButton.setEnabled(false);
    worker.interrupt();
  }

  /**
   * A value of 0 makes join wait until the worker thread ends, following Thread.join.
   */
  void setDecideMillisToPopup( int millis )
  { decideMillisToPopup = millis; }
}
