/*
 * Shows a modal save dialog whose single tab holds a file chooser limited to the CoGXML filter,
 * with the chooser's own buttons hidden in favour of Save and Cancel below it. Save calls
 * approveSelection, whose chooser event reaches endDialog; Cancel and a chooser cancel both clear
 * isok and dispose the dialog. Callers read isOK and getSelectedFile once the dialog closes. The
 * last directory used is kept in a static field, so a new dialog opens where the previous accepted
 * one left off.
 */
package tallatec.appli;

import tallatec.xml.CoGXMLReader;
import tallatec.xml.OWLFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class SaveDialog extends JDialog implements DocumentListener
{
	/**
	 * Shared by all instances: it is read when each chooser is created and overwritten by
	 * endDialog on accept.
	 */
	private  static String mem_lastpath="c:\\cg\\CoGui\\examples\\";

  protected boolean isok = false;
  protected String comment = null;
  protected JPanel panel1 = new JPanel();
  protected BorderLayout borderLayout1 = new BorderLayout();
  protected JPanel jPanel2 = new JPanel();
  protected JButton jButton1 = new JButton();
  protected JButton jButton2 = new JButton();
  protected VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  protected Border border1;
  protected FileFilter mff_cogxml = CoGXMLReader.instance().getFileFilter();
  protected FileFilter mff_owl = new OWLFileFilter();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  /**
   * Created during field initialization, so it starts in whatever directory mem_lastpath held when
   * this dialog was constructed.
   */
  JFileChooser jFileChooser1 = new JFileChooser(mem_lastpath);

/**
 *
 * @param title :title
 * @param comment :label tfield
 * @param frame :mentionner la fenetre qui est appelé
 */
  public SaveDialog(String title, String comment, Frame frame)
  {
    // The true argument makes the dialog modal, so showing it blocks the caller until dispose.
    super(frame, title, true);
	this.comment = comment;
    try
    {
      // If jbInit throws, the trace is printed and pack is skipped, which leaves a partly built
      // dialog.
      jbInit();
      pack();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  public SaveDialog()
  {
     // Passes a null owner frame with placeholder title and comment.
     this( "title", "comment", null);
  }

  void jbInit() throws Exception
  {

    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    panel1.setLayout(borderLayout1);

    // Style 1 is bold and 0 is plain, so Save stands out from Cancel.
    jButton1.setFont(new java.awt.Font("Dialog", 1, 11));
    jButton1.setText("Save");
    jButton1.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton1_actionPerformed(e);
      }
    });
    jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
    jButton2.setText("Cancel");
    jButton2.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton2_actionPerformed(e);
      }
    });
	 jFileChooser1.addPropertyChangeListener(new java.beans.PropertyChangeListener()
	 {
		 public void propertyChange(PropertyChangeEvent e) {
			 jFileChooser1_propertyChange(e);
		 }
	 });
	 jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {

	public void stateChanged(ChangeEvent e) {
		jTabbedPane1_stateChanged(e);
	}
});

    jFileChooser1.addActionListener(new java.awt.event.ActionListener()
	{
	  public void actionPerformed(ActionEvent e) {
		jFileChooser1_actionPerformed(e);
	  }
	});

	jFileChooser1.setMultiSelectionEnabled(false);
    getContentPane().add(panel1);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jButton1, null);
    jPanel2.add(jButton2, null);
	panel1.add(jTabbedPane1, BorderLayout.CENTER);

	// With the chooser's buttons hidden, the Save and Cancel buttons are the only way to confirm
	// or cancel, and removing the all-files filter leaves CoGXML as the only filter.
	jFileChooser1.setControlButtonsAreShown(false);
	jFileChooser1.setAcceptAllFileFilterUsed(false);
	jFileChooser1.setFileFilter(mff_cogxml);
	jFileChooser1.setDialogType(JFileChooser.SAVE_DIALOG);

	// Applied after the chooser is configured, so the font reaches each sub-component it has
	// built.
	recursivelySetFonts(jFileChooser1, new java.awt.Font("SansSerif", 1, 11));
	jTabbedPane1.add(jFileChooser1,"Local file");


  }

  void jButton1_actionPerformed(ActionEvent e)
  {
	  // approveSelection makes the chooser fire its approve action event, which leads through
	  // jFileChooser1_actionPerformed to endDialog.
	  jFileChooser1.approveSelection();

  }

  void jButton2_actionPerformed(ActionEvent e)
  {
    isok = false;
    dispose();
  }

  boolean isOK()
  {
	return isok;
  }

	void jFileChooser1_propertyChange(PropertyChangeEvent e) {
		selectionChanged();
	}

	protected void selectionChanged()
	{
		// Every branch leaves canSave true, so Save stays enabled for any tab.
		boolean canSave = true;
		switch (this.jTabbedPane1.getSelectedIndex())
		{
			case 0: // FileSystem View
			  canSave = true;
				break;
			case 1:
				break;
		}
		jButton1.setEnabled( canSave);
	}

  public void changedUpdate(DocumentEvent de)
  {
    selectionChanged();
  }

  public void insertUpdate(DocumentEvent de)
  {
    selectionChanged();
  }

  public void removeUpdate(DocumentEvent de)
  {
    selectionChanged();
  }

  void jTabbedPane1_stateChanged(ChangeEvent e) {
	  this.selectionChanged();
  }

  void jFileChooser1_actionPerformed(ActionEvent e) {
	  // A cancel from the chooser is routed to the Cancel handler, so isok stays false.
	  if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
		  jButton2_actionPerformed(e);
		  return;
	  }
	  this.endDialog();
  }

  void jTextField1_actionPerformed(ActionEvent e) {
	  endDialog();
  }

  protected void endDialog()
  {
	  isok= true;
	  // The directory is remembered even when no file is selected.
	  mem_lastpath = jFileChooser1.getCurrentDirectory().getAbsolutePath();
	  System.out.println("file is null ?"+(this.getSelectedFile()==null)+" other="+jFileChooser1.getName()+"-");
	  dispose();
  }

	public File getSelectedFile()
	{
		return jFileChooser1.getSelectedFile();
	}

	public static void recursivelySetFonts(Component comp, Font font)
	{
		// Depth-first: each component gets the font before its children, recursing through every
		// nested Container.
		comp.setFont(font);
		if (comp instanceof Container)
		{
			Container cont = (Container) comp;
			int ub = cont.getComponentCount();
			for (int j=0; j<ub; j++)
			{
				recursivelySetFonts(cont.getComponent(j), font);
			}
		}
	}
}
