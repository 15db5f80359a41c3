/*
 * Shows, for each position of a signature, a list of candidate objects taken from the matching
 * inner Vector of suggestions, and builds the chosen signature from one pick per position. The
 * restrictions, obligations and banning Vectors use the same position index and only affect the
 * header text and how candidates are drawn. Choices are kept in selected_signature: each list
 * listener updates it, and redrawSelectedSignature turns it into the label text and the OK
 * button's enabled state. The dialog is modal, so after it closes the caller reads isOk and then
 * getSelectedSignature, which yields null while any position is unchosen.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SignatureChooseDialog extends javax.swing.JDialog {

	/**
	 * Each element is cast to a Vector of candidates for one signature position; the other three
	 * Vectors are read with the same position index.
	 */
	protected Vector suggestions = new Vector();
	protected Vector restrictions = new Vector();
	protected Vector obligations = new Vector();
	protected Vector banning = new Vector();
	protected Vector state = new Vector();
 
	private JPanel jContentPane = null;
	private JScrollPane panelList = null;
	private JPanel panelNorth = null;
	private JPanel panelSouth = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;

	private JLabel label_signature = new JLabel();
	private CGObject[] selected_signature = null;
	private CGObject rel;
	
	/**
	 * Set only by the OK button; closing with Cancel or the window frame leaves it false.
	 */
	private boolean ok = false;

	
	public SignatureChooseDialog(ProjectEnvironment pEnv,CGObject rel, Vector suggestions, Vector restrictions, Vector obligations, Vector banning) {
		// Modal with the project frame as owner, so showing the dialog blocks the caller until OK
		// or Cancel disposes it.
		super(pEnv.getFrame(),true);

		this.suggestions = suggestions;
		this.restrictions = restrictions;
		this.obligations = obligations;
		this.banning = banning;

		this.rel = rel;
		// Must run before initialize, because building the lists pre-fills slots of this array and
		// the header reads its length.
		selected_signature = new CGObject[suggestions.size()];
	
		setTitle("Signature suggestions");
		initialize();
	}
	

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(350, 270);
		this.setContentPane(getJContentPane());
	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new java.awt.BorderLayout());
			// The list panel is built before the north panel, so single-candidate positions are
			// already filled when getJPanelNorth first calls redrawSelectedSignature; that call
			// also creates the OK button through getJButtonOK before the south panel adds it.
			jContentPane.add(getJPanelList(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), java.awt.BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	/**
	 * This method initializes jPanelSouth	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			panelSouth.add(getJButtonOK(), null);
			panelSouth.add(getJButtonCancel(), null);

		}
		return panelSouth;
	}
	/**
	 * This method initializes jButtonOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Reachable only while the button is enabled, that is when every position has
					// a choice.
					ok = true;
					dispose();
				}
			});
		}
		return jButtonOK;
	}
	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jPanelList	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJPanelList() {
		if (panelList == null) {
			
			panelList = new JScrollPane();

			JPanel panel = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			
			panel.setLayout(flowLayout);
			for (int i=0; i< suggestions.size();i++) {

				// Copied into a final local so the renderer and the listener below keep this
				// list's position.
				final int num_order = i;

				JScrollPane scrollPane = new JScrollPane();

				JList jList = new JList();
				jList.setCellRenderer(new MyCellRenderer(num_order));
				
				scrollPane.getViewport().add(jList);
				
				Vector suggest = (Vector)suggestions.elementAt(i);

				jList.setListData(suggest);
				
				// A position with a single candidate is chosen in advance. Its selection is set
				// before the listener is attached, so no event fires and the slot is written
				// directly. Example: suggestions [[A],[B,C]] leaves selected_signature as
				// [A,null].
				if(suggest.size()==1) {
					selected_signature[i]=(CGObject)suggest.elementAt(0);
					jList.setSelectedIndex(0);
				}

				jList.getSelectionModel().addListSelectionListener(
						new ListSelectionListener() {
							public void valueChanged(ListSelectionEvent e) {
                                // Skips intermediate events while the selection is still being
                                // dragged and handles only the final state.
                                if (e.getValueIsAdjusting()) {
                                    return;
                                    }
                                    ListSelectionModel lsm =
                                        (ListSelectionModel)e.getSource();
                                    // Replaced straight after by redrawSelectedSignature, which
                                    // enables OK only when every position is filled.
                                    jButtonOK.setEnabled(!lsm.isSelectionEmpty());                                    
                                    int i = lsm.getMinSelectionIndex();
                                    // an emptied selection leaves this position of the signature unchosen
                                    selected_signature[num_order] = i < 0 ? null : (CGObject)((Vector)suggestions.elementAt(num_order)).elementAt(i);
                                    redrawSelectedSignature();
								
							}
						});
				
			
				JPanel p = new JPanel(new BorderLayout());
				p.add(scrollPane,BorderLayout.CENTER);
				// The header shows the one-based position, so the first list is labelled 1.
				p.add(new JLabel((num_order+1)+""),BorderLayout.NORTH);
				
				panel.add(p);
			}
			panelList.getViewport().add(panel, null);
			
		}
		return panelList;
	}

	/**
	 * This method initializes jPanelNorth	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();
			
			panelNorth.setLayout(new java.awt.BorderLayout());

			String msg = "Signature proposed below can be used 'as is' or specialized.";

			// Becomes true if any position has a non-empty entry in restrictions, obligations or
			// banning; the later Vectors are scanned only while nothing has been found.
			boolean restrict = false;
			for (int i=0; i< restrictions.size();i++) {
				if(((Vector)restrictions.elementAt(i)).size()>0) restrict=true;
			}

			if(!restrict) {
				for (int i=0; i< obligations.size();i++) {
				if(((Vector)obligations.elementAt(i)).size()>0) restrict=true;
				}
			}	
				
			if(!restrict) {
				for (int i=0; i< banning.size();i++) {
					if(((Vector)banning.elementAt(i)).size()>0) restrict=true;
				}
			}

			if(restrict) msg += " but some choice are restricted by existing specialization of "+rel ;

			JTextArea text = new JTextArea(msg);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
	
			panelNorth.add(text, java.awt.BorderLayout.CENTER);

			label_signature = new JLabel();
			panelNorth.add(label_signature, java.awt.BorderLayout.SOUTH);
			// Fills the new label at once, showing pre-chosen candidates and a ? for each other
			// position.
			redrawSelectedSignature();
		}

	
		return panelNorth;
	}

	/**
	 * Joins one entry per position with commas, writing " ? " for an empty slot, and enables OK
	 * only when no slot is empty; for [A, null, C] the label reads "signature: A, ? ,C" and OK is
	 * disabled. With zero positions the text is just the prefix and OK stays enabled.
	 */
	private void redrawSelectedSignature() {
		
		String s="signature: ";

		boolean signature_avail = true;
		
		for(int i=0; i< selected_signature.length;i++) {
		
			if(i>0) s+=",";
			if(selected_signature[i]==null) {
				s+=" ? ";
				signature_avail = false;
			} else
				s+=selected_signature[i];
		}	
		
		label_signature.setText(s);
		getJButtonOK().setEnabled(signature_avail);
	}

	
	/**
	 * Draws each candidate by its LABEL property with its string form as tooltip, striping
	 * unselected rows and marking positions that carry constraints; num_order picks which entries
	 * of restrictions, obligations and banning apply.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer {
						protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
						protected Font boldFont = new Font("SansSerif", Font.BOLD, 11);

						protected int num_order = 0;
		
						MyCellRenderer(int i_num_order) {
							super();

							num_order = i_num_order;
							
						}
		
						/* (non-Javadoc)
						 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
						 */
						public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
							// Values that are not CGObject leave the label as it was last drawn.
							if (value instanceof CGObject) {
								
								CGObject cog = (CGObject) value;
								String txt = (String) cog.getPropertyValue("LABEL");
								setText(txt);
								setToolTipText(cog.toString());
								
								Color bg_color = null;
								Color fg_color = null;
								
								if (isSelected) {
									bg_color = new Color(0.29f, 0.349f, 0.643f);
									fg_color = Color.white;
								} else {
									// Even indexes get white and odd ones a light grey, so index 2
									// is white and index 3 grey.
									if ((index % 2) == 0) {
										bg_color = java.awt.Color.white;
									} else {
										bg_color = new Color(0.933f, 0.933f, 0.933f);
									}
									fg_color = Color.black;
								}
								setForeground(fg_color);
								setBackground(bg_color);
								setOpaque(true);
								setFont(defaultFont);
								setPreferredSize(new Dimension(120, 12));
								
								
								Vector restrict = (Vector)restrictions.elementAt(num_order);
								Vector oblig = (Vector)obligations.elementAt(num_order);
								Vector ban = (Vector)banning.elementAt(num_order);
								
								
								// A warning icon when this position has restrictions or
								// obligations; the error icon set just below replaces it when the
								// position also has banned entries.
								if((restrict.size()>0 || oblig.size()>0)) {
									setIcon(IconFactory.getImageIcon("warn.gif"));
								}
								for (int i=0; i< oblig.size();i++) {
									// Compared by identity, so only the very object held in the
									// obligations Vector is drawn bold, not an equal copy.
									if(cog==oblig.elementAt(i)) { 
										setFont(boldFont);
									}
								}
											
								if(ban.size()>0) {
									setIcon(IconFactory.getImageIcon("error.gif"));
								} 

							}
								
							return this;
						}
					}
		

	/**
	 * Returns the choices in position order, or null as soon as one slot is empty; with no
	 * positions it returns an empty Vector.
	 */
	public Vector getSelectedSignature() {

		Vector v = new Vector();
		
		for(int i=0; i< selected_signature.length;i++) {			
			if(selected_signature[i]==null) {
				return null;
			} else
				v.addElement(selected_signature[i]);
		}	

		return v;
	}


	public boolean isOk() {
		return ok;
	}
}
