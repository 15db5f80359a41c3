/*
 * Modal dialog that lets the user pick either a local file (first tab) or a typed URL (second tab)
 * and then closes. Chooser property changes, tab switches and text edits all go through
 * selectionChanged, which enables the Open button only when the current tab holds an existing file
 * or text that parses as a URL. endDialog records which tab was used in isok and isURL, stores the
 * chosen directory or URL in static fields, and disposes the dialog. After show() returns, the
 * caller reads isOK, isFile or isUrl, getSelectedFile or getURL, and isCOGXml to decide what to
 * load.
 */
package tallatec.appli;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * modal component to open either an XML COGXML file or an OWL resource
 * TODO this mechanism should be extended to allow other types of resource (graph, vocabularies, Knowledge base)
 */
public class OpenDialog extends JDialog implements DocumentListener {
	
	// by storing the previously given un/file path string, this dialogue can warp the user back to the previosuly imported resource
  private static String mem_lastpath = null;
  /**
   * Static, so every new dialog starts from the last accepted URL. The text field shows it fully
   * selected, so typing replaces it.
   */
  private static String mem_lasturl = "http://";
  
  //variable indiquant si l'utilisateur a appuy sur OK
protected boolean isok = false;
  
/**
 * Set only by endDialog. Before that it is false, so isFile() reports true.
 */
protected boolean isURL = false;
  
  // utilisabilit
protected String comment = null;
  
  //les composants
protected JPanel panel1 = new JPanel();
protected BorderLayout borderLayout1 = new BorderLayout();
protected JPanel jPanel2 = new JPanel();
protected JButton jButton1 = new JButton();
protected JButton jButton2 = new JButton();
protected VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
protected Border border1;
  
/**
 * getFileFilter() is compared with these two instances by identity in isCOGXml and isOWL. The
 * chooser must therefore be given these exact objects.
 */
protected javax.swing.filechooser.FileFilter mff_cogxml = tallatec.xml.CoGXMLReader.instance().getFileFilter();
protected javax.swing.filechooser.FileFilter mff_owl = new tallatec.xml.OWLFileFilter();
JTabbedPane jTabbedPane1 = new JTabbedPane();
/**
 * Reads the static last directory when the field is initialised, so each new dialog opens in the
 * folder of the last accepted file. While it is still null, JFileChooser starts in the user's
 * default directory.
 */
JFileChooser jFileChooser1 = new JFileChooser(mem_lastpath);
JPanel jPanel1 = new JPanel();
BorderLayout borderLayout2 = new BorderLayout();
JPanel jPanel3 = new JPanel();
VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
JLabel jLabel1 = new JLabel();
JTextField jTextField1 = new JTextField();
JPanel jPanel4 = new JPanel();
  
  
  /**
   * Contructeur
   * @param title le titre *
   * @param comment une remarque
   */
  public OpenDialog(String title, String comment, Frame frame) {
    // The dialog is modal, so show() blocks the caller until dispose() is called by endDialog or
    // Cancel.
    super(frame, title, true);
    this.comment = comment;
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Constructeur
   */
  public OpenDialog() {
    this("title", "comment", null);
  }
  
  void jbInit() throws Exception {
    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    panel1.setLayout(borderLayout1);
    jButton1.setFont(new java.awt.Font("Dialog", 1, 11));
    jButton1.setText("Open");
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton1_actionPerformed(e);
      }
    });
    jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
    jButton2.setText("Cancel");
    jButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton2_actionPerformed(e);
      }
    });
    jPanel1.setLayout(borderLayout2);
    jPanel3.setLayout(verticalFlowLayout2);
    jLabel1.setFont(new java.awt.Font("SansSerif", 1, 11));
    jLabel1.setText("cogxml or owl resource: (press control-V to paste)");
    jTextField1.setText(mem_lasturl);
    jTextField1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextField1_actionPerformed(e);
      }
    });
    // Selects the whole remembered URL so the user can overwrite it in one go.
    jTextField1.setSelectionStart(0);
    jTextField1.setSelectionEnd(mem_lasturl.length());
    jFileChooser1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        jFileChooser1_propertyChange(e);
      }
    });
    jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        jTabbedPane1_stateChanged(e);
      }
    });
    jFileChooser1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jFileChooser1_actionPerformed(e);
      }
    });
    jFileChooser1.setMultiSelectionEnabled(false);
    this.getContentPane().add(panel1);
    panel1.add(jPanel2, java.awt.BorderLayout.SOUTH);
    jPanel2.add(jButton1, null);
    jPanel2.add(jButton2, null);
    panel1.add(jTabbedPane1, java.awt.BorderLayout.CENTER);
    // The chooser's own approve and cancel buttons are hidden in favour of Open and Cancel.
    // Approve and cancel events from inside the chooser still arrive in
    // jFileChooser1_actionPerformed.
    jFileChooser1.setControlButtonsAreShown(false);
    jFileChooser1.setAcceptAllFileFilterUsed(false);
    // The last filter set becomes the active one, so the dialog opens with the COGXML filter
    // selected. Removing the accept-all filter keeps the active filter away from that one, which
    // isCOGXml and isOWL rely on.
    jFileChooser1.setFileFilter(mff_owl);
    jFileChooser1.setFileFilter(mff_cogxml);
    recursivelySetFonts(jFileChooser1, new java.awt.Font("SansSerif", 0, 11));
    // Tab order fixes the indices tested elsewhere: 0 is the local file and 1 is the URL.
    jTabbedPane1.add(jFileChooser1, "Local file");
    jTabbedPane1.add(jPanel1, "URL");
    jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);
    jPanel3.add(jLabel1, null);
    jPanel3.add(jTextField1, null);
    jPanel1.add(jPanel4, java.awt.BorderLayout.SOUTH);
    // The listener is added after the text is set at construction, so that initial text does not
    // trigger selectionChanged.
    jTextField1.getDocument().addDocumentListener(this);
  }

  void jButton1_actionPerformed(ActionEvent e) {
    endDialog();
    
  }
  
 void jButton2_actionPerformed(ActionEvent e) {
    // Cancelling leaves isURL unchanged and only clears isok, so getSelectedFile and getURL both
    // return null afterwards.
    isok = false;
    dispose();
    
  }
  
  /**
   * Accesseur
   */
  boolean isOK() {
    return isok;
  }
  
 void jFileChooser1_propertyChange(PropertyChangeEvent e) {
    this.selectionChanged();
    
  }
  
 protected void selectionChanged() {
    boolean canOpen = false;
    switch (jTabbedPane1.getSelectedIndex()) {
      // On the file tab, the file must exist on disk. A typed name of a missing file keeps Open
      // disabled.
      case 0 : canOpen =  jFileChooser1.getSelectedFile() != null &&
                          jFileChooser1.getSelectedFile().exists();
               break;
      case 1 : try {
                 canOpen = true;
                 // The URL is built only to test parsing. For example, "example.org/a.owl" has no
                 // protocol and throws, which disables Open.
                 URL test = new URL(jTextField1.getText());
               }
               catch(Exception e) {
                 canOpen = false;
               }
    					 break;
    } // switch
    
    jButton1.setEnabled(canOpen);
  }
  
 public void changedUpdate(DocumentEvent de) {
    this.selectionChanged();
  }
  
 public void insertUpdate(DocumentEvent de) {
    this.selectionChanged();
  }
  
 public void removeUpdate(DocumentEvent de) {
    this.selectionChanged();
  }
  
 void jTabbedPane1_stateChanged(ChangeEvent e) {
    this.selectionChanged();
    
  }
  
 void jFileChooser1_actionPerformed(ActionEvent e) {
    // A cancel from inside the chooser behaves like the Cancel button. Any other chooser action,
    // such as approving a file, ends the dialog as Open does.
    if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
      jButton2_actionPerformed(e);
      return;
    }
    endDialog();
    
  }
  
 void jTextField1_actionPerformed(ActionEvent e) {
    endDialog();
    
  }
  
 protected void endDialog() {
    if (jTabbedPane1.getSelectedIndex() == 0) {
      // The dialog still closes when the file does not exist. The caller then sees isOK() false
      // and does nothing.
      isok = jFileChooser1.getSelectedFile() != null && jFileChooser1.getSelectedFile().exists();
      if (isok) mem_lastpath = jFileChooser1.getSelectedFile().getParent();
      isURL = false;
    } // if
    
    if (jTabbedPane1.getSelectedIndex() == 1) {
      // The trimmed text is validated and getURL re-parses the trimmed text. The untrimmed text is
      // what gets remembered for the next dialog.
      final String s = jTextField1.getText().trim();
      try {
        isok = true;
        URL test = new URL(s);
        }
        catch(Exception e) {
          isok = false;
        }
        if (isok) mem_lasturl = jTextField1.getText();
        isURL = true;
      }
      // on ferme l'interface
      dispose();
    }
    
    /**
     * Accesseur
     */
    
  public File getSelectedFile() {
    // Returns null after a cancel, a failed check or a URL choice, so callers must check isFile
    // first.
    if (isok == false || isURL) return null;
    return jFileChooser1.getSelectedFile();
  }
    
    /**
     * Accesseur
     */
  public URL getURL() {
    if (isok == false || isURL == false) return null;
      try {
        return new URL(jTextField1.getText().trim());
      } catch (MalformedURLException me) {
        return null;
      }
  }
  
  /**
   * Applique la police au composant et à tous ses sous-composants
   * @param comp le composant
   * @param font la police
   */
  
  
  public static void recursivelySetFonts(Component comp, Font font) {
	    // Descends through every nested container so the chooser's inner lists, combos and labels
	    // all get the font, not only the outer component.
	    comp.setFont(font);
	    if(comp instanceof Container){
	      Container cont = (Container) comp;
	      int ub = cont.getComponentCount();
	      for(int j = 0; j < ub; j++){
	        recursivelySetFonts(cont.getComponent(j), font);
	      }
	    }
	  }

  
  public boolean isUrl() {
    return isURL;
  }
  
  public boolean isFile() {
    return !isURL;
  }
  
  /**
   * On the file tab the answer depends on the active filter chosen in the chooser, not on the
   * file's extension. On the URL tab it depends only on the text, and ignores isok.
   */
  public boolean isCOGXml() {
    if(jTabbedPane1.getSelectedIndex() == 0) {
      if (isok == true && jFileChooser1.getFileFilter() == mff_cogxml) return true;
      else return false;
      } // if
    
    if(!jTextField1.getText().trim().toLowerCase().endsWith("cgxml") &&
       !jTextField1.getText().trim().toLowerCase().endsWith("cogxml"))
      return false;
    return true;
  }
  
  public boolean isOWL() {
    if(jTabbedPane1.getSelectedIndex() == 0) {
      if (isok && jFileChooser1.getFileFilter() == mff_owl) return true;
      else return false;
    } // if
    
    // A URL ending in "rdf" is also reported as OWL.
    if(!jTextField1.getText().trim().toLowerCase().endsWith("owl") &&
       !jTextField1.getText().trim().toLowerCase().endsWith("rdf"))
      return false;

    return true;
  }
}
