/*
 * A modal dialog that lets the user pick one type from a HierarchyProperty in three ways: by
 * typing a label prefix and choosing from the matching nodes, by browsing down from an initial
 * type, or by browsing the whole hierarchy. Every Swing part is built lazily by its getter and
 * cached in a field, so repeated getter calls return the same component. OK reads the selection of
 * the active tab into found_obj and sets type_avail, closing the dialog only when a type was
 * found; Cancel clears the flag and closes. Callers show the dialog, then read isOK and getType_2
 * once it has closed.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.util.HierarchyJTree;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ChooseTypeDialog extends JDialog {
	
	/**
	 * These values are also the tab indexes, so they must stay in the same order as the addTab
	 * calls in getJTabbedPane.
	 */
	public static final int MODE_SEARCH_BY_NAME=0;
	public static final int MODE_SPECIALIZE=1;
	public static final int MODE_GENERALIZE=2;
	
	private JPanel jContentPane = null;
	
	/**
	 * The hierarchy searched by the name tab and shown in both trees; it is never null after
	 * construction.
	 */
	protected HierarchyProperty hprop=null;
	private CGObject initialType=null;
	/**
	 * True only after OK found a node with a non-null object; Cancel and each new OK press reset
	 * it first.
	 */
	protected boolean type_avail=false;
	protected CGObject found_obj=null;
	/**
	 * Filled by the text field's document with the hierarchy nodes whose labels start with the
	 * typed text, then handed to the list as its data.
	 */
	protected Vector labels = new Vector();
	private javax.swing.JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private javax.swing.JTabbedPane jTabbedPane = null;
	private javax.swing.JScrollPane jScrollPane = null;
	private JTree jTree = null;
	private javax.swing.JScrollPane jScrollPane1 = null;
	private JTree jTree1 = null;
	private javax.swing.JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JList jList = null;
	private javax.swing.JScrollPane jScrollPane2 = null;
	private ProjectEnvironment pEnv;
	
	/**
	 * Creates the dialog; the specialization tree starts at the given initial type.
	 * 
	 */
	public ChooseTypeDialog(ProjectEnvironment pEnv, HierarchyProperty hprop, CGObject initial_type) {
		// The dialog is modal and owned by the project's frame, so showing it blocks the caller
		// until dispose is called.
		super(pEnv.getFrame() , "Type definition", true);
		this.pEnv=pEnv;
		this.initialType = initial_type;
		this.hprop = hprop;
		
		initialize();
	}
	
	public ChooseTypeDialog(ProjectEnvironment pEnv, HierarchyProperty hprop) {
		super( pEnv.getFrame() , "Type definition", true);
		this.pEnv=pEnv;
		// initialType stays null here, so the Specialize tab shows the whole hierarchy from its
		// root.
		this.hprop = hprop;
		
		initialize();
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(341, 330);
		this.setContentPane(getJContentPane());
		getJContentPane().add(getJPanel(), BorderLayout.SOUTH);
		getJContentPane().add(getJTabbedPane(), BorderLayout.CENTER);
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new javax.swing.JPanel();
			jPanel.add(getJButton(), null);
			jPanel.add(getJButton1(), null);
		}
		return jPanel;
	}
	
	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("OK");
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Clear the flag before each attempt so a failed selection never reuses an
					// earlier result.
					type_avail=false;
					
					switch(jTabbedPane.getSelectedIndex()) {
					case MODE_SPECIALIZE:
						TreePath selPath = jTree1.getSelectionPath();
						if (selPath != null) {
							HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath.getLastPathComponent();
							found_obj = node.cog;
							type_avail = found_obj != null;
						}
						break;
					case MODE_SEARCH_BY_NAME:
						// In the name tab a single match is accepted even when the user has not
						// selected it; with several matches an explicit selection is needed.
						int index=-1;
						if (jList.getModel().getSize() == 1)
							index=0;
						else
							index=jList.getSelectedIndex();
						if (index >=0) {
							HierarchyProperty.HNode listNode = (HierarchyProperty.HNode) jList.getModel().getElementAt(index);
							found_obj=listNode.cog;
							type_avail = found_obj != null;
						}
						break;
					case MODE_GENERALIZE:
						TreePath generalizePath = jTree.getSelectionPath();
						if (generalizePath != null) {
							HierarchyProperty.HNode generalizeNode = (HierarchyProperty.HNode) generalizePath.getLastPathComponent();
							found_obj = generalizeNode.cog;
							type_avail = found_obj != null;
						}
						
						break;
					}
					
					// With nothing usable selected the dialog stays open, so the user can choose
					// again or cancel.
					if (type_avail)
						dispose();
				}
			});
		}
		return jButton;
	}
	
	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new javax.swing.JButton();
			jButton1.setText("Cancel");
			jButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					type_avail=false;
					dispose();
				}
			});
		}
		return jButton1;
	}
	
	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private javax.swing.JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new javax.swing.JTabbedPane();
			// Tabs are laid out right to left, which changes only their placement, not their
			// indexes.
			jTabbedPane.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			jTabbedPane.addTab("Search by name", null, getJPanel1(), "Retrieve type by name");
			jTabbedPane.addTab("Specialize", null, getJScrollPane1(), "Choose more specialized type");
			jTabbedPane.addTab("Generalize", null, getJScrollPane(), "Choose more general type");
		}
		return jTabbedPane;
	}
	
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private javax.swing.JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new javax.swing.JScrollPane();
			jScrollPane.setViewportView(getJTree());
		}
		return jScrollPane;
	}
	
	/**
	 * This method initializes jTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getJTree() {
		if (jTree == null) {
			// The Generalize tree always starts at the hierarchy root, whatever the initial type
			// is.
			jTree = new HierarchyJTree(pEnv, hprop.getRoot());
		}
		return jTree;
	}
	
	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private javax.swing.JScrollPane getJScrollPane1() {
		
		if (jScrollPane1 == null) {
			jScrollPane1 = new javax.swing.JScrollPane();
			jScrollPane1.setName("Specialize");
			jScrollPane1.setViewportView(getJTree1());
		}
		return jScrollPane1;
	}
	
	/**
	 * This method initializes jScrollPane2	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private javax.swing.JScrollPane getJScrollPane2() {
		
		if (jScrollPane2 == null) {
			jScrollPane2 = new javax.swing.JScrollPane(getJList());
		}
		return jScrollPane2;
	}
	
	/**
	 * This method initializes jTree1	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getJTree1() {
		if (jTree1 == null) {
			TreeNode node;
			// With an initial type, the tree is rooted at that type's node so only it and its
			// subtypes can be picked.
			if (this.initialType == null) // if no initial type, then load whole hierarchy
				node = hprop.getRoot();
			else
				node = hprop.searchNodeById(this.initialType.getId());
			jTree1 = new HierarchyJTree(pEnv,node,true);
		}
		return jTree1;
	}
	
	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new javax.swing.JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.setName("");
			jPanel1.add(getJPanel2(), BorderLayout.NORTH);
			jPanel1.add(getJScrollPane2(), BorderLayout.CENTER);
		}
		return jPanel1;
	}
	
	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jLabel = new JLabel();
			jLabel.setText("type name: ");
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BorderLayout());
			jPanel2.add(jLabel, BorderLayout.WEST);
			jPanel2.add(getJTextField(), BorderLayout.CENTER);
		}
		return jPanel2;
	}
	
	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField() {
				protected Document createDefaultModel() {
					return new TextDocument();
				}
				
				class TextDocument extends PlainDocument {
					/**
					 * The list is refreshed before the text is actually inserted, so the new
					 * content is rebuilt by hand: with "ani" in the field and "m" inserted at
					 * offset 3, the search prefix is "anim". Only insertions pass through here;
					 * removing characters does not refresh the list.
					 */
					public void insertString(int iOffset, String text, AttributeSet attrSet)
					throws BadLocationException {
						// A null insertion changes nothing, so it is dropped before any search.
						if (text == null) return;
						String oldString = getText(0, getLength());
						String newString = oldString.substring(0, iOffset) + text + oldString.substring(iOffset);
						if (newString.length() > 0) {
                                                    // The shared vector is emptied so matches from the
                                                    // previous prefix do not pile up with the new ones.
                                                    labels.clear();
                                                    hprop.getLabelsBeginingWith(newString ,labels);
                                                    jList.removeAll();
                                                    // The list gets the same vector instance each time,
                                                    // so the vector's contents decide what the list
                                                    // shows.
                                                    jList.setListData(labels);
                                                }
						super.insertString(iOffset, text, attrSet);
					}
				}
				
			};
			jTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent e) {
				}
			});
		}
		return jTextField;
	}
	
	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			jList.setCellRenderer(new MyCellRenderer());
		}
		return jList;
	}
	
	public boolean isOK(){
		return type_avail;
	}
	
	/**
	 * Returns the chosen type only after a successful OK, and null after Cancel or when the dialog
	 * was closed without a choice.
	 */
	public CGObject getType_2() {
		if (type_avail)
			return found_obj;
		
		return null;
	}
	
	
	/**
	 * Draws each hierarchy node in the list by its LABEL, with striped rows and a blue highlight
	 * for the selection.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer {
		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
		public Component getListCellRendererComponent(
				JList list, 
				Object value, 
				int index,
				boolean isSelected, 
				boolean cellHasFocus)
		{
			// Values that are not hierarchy nodes leave the label as it was drawn for the previous
			// cell.
			if (value instanceof HierarchyProperty.HNode) {
				CGObject cog = ((HierarchyProperty.HNode) value).cog;
				String txt = (String) cog.getPropertyValue("LABEL");
				// Nature 4 objects also show their signature, joined by commas inside parentheses
				// after the label.
				if (cog.getNature() == 4) {
					SignatureProperty signProp = (SignatureProperty) cog.getProperty("signature");   
					txt += " (" + signProp.getSignatureString(",") + ")"; 
				}
				setText(txt);
				setToolTipText(cog.toString());
				Color bg_color=null;
				Color fg_color=null;
				if (isSelected) {
					bg_color = new Color(0.29f, 0.349f, 0.643f);
					fg_color = Color.white;
				}
				else {
					// Rows alternate by index: even rows are white and odd rows light grey, which
					// keeps long match lists readable.
					if (index % 2 == 0)
						bg_color = Color.white;
					else
						bg_color = new Color(0.933f, 0.933f, 0.933f);
					fg_color = Color.black;
				}
				setForeground(fg_color);
				setBackground(bg_color);
				setOpaque(true);
				setFont(defaultFont);
			}
			
			return this;
		}
	}


	/**
	 * @param i the mode (tab index) to select
	 */
	public void setCurrentMode(int i) {
		// The tabbed pane is created during construction, so this works on any built dialog; i
		// should be one of the MODE constants.
		this.jTabbedPane.setSelectedIndex(i);		
	}
	
}
