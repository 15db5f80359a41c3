/*
 * A modal dialog that lets the user choose a resource either as an existing local file in a file
 * chooser tab or as a URL typed into a second tab. Every text edit, tab switch and chooser
 * property change goes to selectionChanged, which enables the Open button only when the current
 * tab holds an openable choice. Open, Enter in the URL field, or the chooser's approve action call
 * endDialog, which sets isok and isURL and disposes the dialog. Callers then read getSelectedFile,
 * getURL or isCOGXml. Static fields carry the last folder and the last accepted URL to later
 * dialogs.
 */
package tallatec.dialog;

import tallatec.io.CoGXMLFileFilter;
import tallatec.util.VerticalFlowLayout;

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
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class OpenDialog extends JDialog
	implements DocumentListener
{
	/**
	 * Shared by every instance and read by the chooser's field initializer, so a new dialog opens
	 * in the parent folder of the last accepted file; null gives the chooser's default directory.
	 */
	private static String mem_lastpath =null;
	/**
	 * Prefills the URL field and is replaced only when endDialog accepts a URL; it stores the
	 * untrimmed text.
	 */
	private static String mem_lasturl =  "http://";

	/**
	 * Stays false until endDialog accepts a choice, and Cancel sets it back to false, so the
	 * getters return null after a cancel.
	 */
	protected boolean isok=false;
	protected boolean isURL=false;

	protected String comment=null;
	protected JPanel panel1 = new JPanel();
	protected BorderLayout borderLayout1 = new BorderLayout();
	protected JPanel jPanel2 = new JPanel();
	protected JButton jButton1 = new JButton();
	protected JButton jButton2 = new JButton();
	protected VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	protected Border border1;
	protected FileFilter mff_cogxml = new CoGXMLFileFilter();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	/**
	 * Built during field initialization, before the constructor body runs, so it uses mem_lastpath
	 * as it stood when this dialog was created.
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
	 * The dialog is modal; an exception from jbInit is only printed, and the partly built dialog
	 * is still returned.
	 */
	public OpenDialog(String title,String comment,Frame frame){
		super(frame,title,true);

		this.comment=comment;

		try{
			jbInit();
			pack();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public OpenDialog(){
		this("title","comment",null);
	}

	void jbInit() throws Exception{
		border1 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
		panel1.setLayout(borderLayout1);
		jButton1.setFont(new Font("Dialog", 1, 11));
		jButton1.setText("Open");
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		});
		jButton2.setFont(new Font("Dialog", 0, 11));
		jButton2.setText("Cancel");
		jButton2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton2_actionPerformed(e);
			}
		});
		jPanel1.setLayout(borderLayout2);
		jPanel3.setLayout(verticalFlowLayout2);
		jLabel1.setFont(new java.awt.Font("SansSerif", 1, 11));
		jLabel1.setText("cogxml or owl resource: (press control-V to paste)");
		jTextField1.setText(mem_lasturl);
		jTextField1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jTextField1_actionPerformed(e);
			}
		});
		// Selecting the whole prefilled text lets the first keystroke or paste replace it.
		jTextField1.setSelectionStart(0);
		jTextField1.setSelectionEnd(mem_lasturl.length());
		jFileChooser1.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent e) {
				jFileChooser1_propertyChange(e);
			}
		});
		jTabbedPane1.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				jTabbedPane1_stateChanged(e);
			}
		});
		jFileChooser1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jFileChooser1_actionPerformed(e);
			}
		});
		jFileChooser1.setMultiSelectionEnabled(false);
			this.getContentPane().add(panel1);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jButton1, null);
		jPanel2.add(jButton2, null);
		panel1.add(jTabbedPane1, BorderLayout.CENTER);
		// The chooser's own buttons are hidden so the dialog's Open and Cancel drive it, and
		// mff_cogxml is left as its filter, which isCOGXml later compares by identity.
		jFileChooser1.setControlButtonsAreShown(false);
		jFileChooser1.setAcceptAllFileFilterUsed(false);
		jFileChooser1.setFileFilter(mff_cogxml);
		// Applied after the chooser is configured so that all its child components get the smaller
		// font.
		recursivelySetFonts(jFileChooser1, new Font("SansSerif", 0, 11));
		jTabbedPane1.add(jFileChooser1, "Local file");
		jTabbedPane1.add(jPanel1, "URL");
		jPanel1.add(jPanel3, BorderLayout.CENTER);
		jPanel3.add(jLabel1, null);
		jPanel3.add(jTextField1, null);
		jPanel1.add(jPanel4, BorderLayout.SOUTH);
		jTextField1.getDocument().addDocumentListener(this);

	}

	void jButton1_actionPerformed(ActionEvent e) {
		this.endDialog();
	}

	void jButton2_actionPerformed(ActionEvent e) {

		isok=false;

		dispose();
	}

	public boolean isOK(){

		return isok;
	}

	void jFileChooser1_propertyChange(PropertyChangeEvent e) {
		this.selectionChanged();
	}

	protected void selectionChanged(){

		boolean canOpen=false;

		switch(jTabbedPane1.getSelectedIndex()){

		case 0:
			// The file must be selected and must also exist, so a typed name that is not on disk
			// keeps Open disabled.
			canOpen=(jFileChooser1.getSelectedFile()!=null)&&jFileChooser1.getSelectedFile().exists();
			break;
		case 1:
			try{

				canOpen=true;
				// The URL is built only to check its syntax; a MalformedURLException leaves
				// canOpen false.
				URL url=new URL(jTextField1.getText());
			}catch(Exception ex){
				canOpen=false;
			}
			break;
		}
		jButton1.setEnabled(canOpen);
	}

	public void changedUpdate(DocumentEvent de){
		this.selectionChanged();
	}

	public void insertUpdate(DocumentEvent de){
		this.selectionChanged();
	}

	public void removeUpdate(DocumentEvent de){
		this.selectionChanged();
	}

	void jTabbedPane1_stateChanged(ChangeEvent e) {
		this.selectionChanged();
	}

	void jFileChooser1_actionPerformed(ActionEvent e) {
		// A cancel command from the chooser is handled like the Cancel button.
		if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
			jButton2_actionPerformed(e);
			return;
		}
		this.endDialog();
	}

	void jTextField1_actionPerformed(ActionEvent e) {
		this.endDialog();
	}

	/**
	 * The dialog is disposed even when the choice fails its check, so a caller must test isOK
	 * rather than assume success.
	 */
	protected void endDialog(){

		if(jTabbedPane1.getSelectedIndex()==0){
			isok=(jFileChooser1.getSelectedFile()!=null)&&jFileChooser1.getSelectedFile().exists();
			if(isok){
				mem_lastpath=jFileChooser1.getSelectedFile().getParent();
			}
			isURL=false;
		}

		if(jTabbedPane1.getSelectedIndex()==1){
			String s = jTextField1.getText().trim();

			try{
				isok=true;
				URL url=new URL(s);

			}catch(Exception ex){
				isok=false;
			}

			if(isok){

				mem_lasturl=jTextField1.getText();
			}
			isURL=true;
		}

		dispose();
	}

	public File getSelectedFile(){
		if(isok&&!isURL){
			return jFileChooser1.getSelectedFile();
		}
		return null;
	}

	/**
	 * The URL is rebuilt from the field's current text, trimmed, and is not cached from endDialog.
	 */
	public URL getURL(){

		if(isok&&isURL){

			try{
				URL construct = new URL(jTextField1.getText().trim());
				return construct;
			}catch(MalformedURLException me){

			}
		}
		return null;
	}


	/**
	 * Recursion is depth-first, so a font set on the chooser reaches its panels and then their
	 * buttons and lists; a component that is not a Container ends that branch.
	 */
	public static void recursivelySetFonts(Component comp,Font font){
		comp.setFont(font);
		if(comp instanceof Container){
			Container cont = (Container)comp;
			int ub = cont.getComponentCount();
			for(int j=0; j<ub; j++){
				recursivelySetFonts(cont.getComponent(j),font);
			}
		}else {
			return;
		}
	}
public boolean isUrl() {
	return isURL;
}

/**
 * Only negates isURL, so it is also true before endDialog runs and after a cancel, when no file
 * was chosen.
 */
public boolean isFile() {
	return !isURL;
}

public boolean isCOGXml() {
		if (jTabbedPane1.getSelectedIndex() == 0) {
			if (isok && (jFileChooser1.getFileFilter() == mff_cogxml)) {
				return true;
			}else {
				return false;
			}
	    }else{
			if (jTextField1.getText().trim().toLowerCase().endsWith("cgxml")
				|| jTextField1.getText().trim().toLowerCase().endsWith("cogxml")) {
					return true;
		    }else{
				return false;
			}
		}
}
}
