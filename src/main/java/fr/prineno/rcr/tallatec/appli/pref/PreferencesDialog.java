/*
 * Modal preferences dialog: a vertical toolbar of section buttons on the left and, on the right, a
 * title label above a card-layout panel with one card per section. initialize builds each card
 * with one tab per profile, and each tab lists that profile's properties for the section as
 * collapsible PropertyOptionPanels. The "permission" section gets no button and no card when
 * edit_permissions is false. OK calls run() on every property of every profile in every section,
 * then closes the dialog; Cancel only closes it. sectionLabels, sectionTitles and sectionButtons
 * are parallel arrays: index i in each describes the same section.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.appli.ProfileHandler;
import tallatec.util.VerticalFlowLayout;
import tallatec.view.IconFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

	public class PreferencesDialog
		extends JDialog implements ActionListener{
	private JPanel jContentPane = null;
	private JPanel jPanelCenter = null;
	private JPanel jPanelSouth = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JLabel jLabelOptionTitle = null;
	private JToolBar jToolBar = null;
	private CardLayout cardLayout=null;
	private JPanel cardPanel =null;
	private JPanel jPanel = null;
	/**
	 * Stays null until the first section button is clicked, so no button is highlighted at first,
	 * although the first card is shown.
	 */
	private  SectionButton selectedButton=null;
	/**
	 * Used both for the title label background and for the background of the selected section
	 * button.
	 */
	protected Color selectedColor=new Color(150,200,250);
	/**
	 * Filled by initialize with one card panel per shown section, keyed by the section label.
	 */
	protected Hashtable optionsPanels=new Hashtable();
		/**
		 * Each label serves both as a CardLayout card name and as the key passed to
		 * Profile.getProperties.
		 */
		private String[] sectionLabels={"general","display","permission","cogitant"};
		private String[] sectionTitles={"General options","Appearence: fonts and colors","Permissions","Cogitant connectivity options"};
		private SectionButton[] sectionButtons={new SectionButton("general",IconFactory.getImageIcon("option_general.png"),"General"),
												new SectionButton( "display",IconFactory.getImageIcon("option_appearance.png"), "Appearance"),
												new SectionButton("permission",IconFactory.getImageIcon("option_permission.png"), "Permissions"),
												new SectionButton("cogitant",IconFactory.getImageIcon("option_cogitant.png"),"Cogitant")
};
		
		/**
		 * Elements are cast to ProfileHandler.Profile wherever they are read.
		 */
		protected Vector profiles;
		protected boolean edit_permissions=true;
		
		
		
		
		/**
		 * The fields must be set before initialize, which reads both of them while it builds the
		 * cards.
		 */
		public PreferencesDialog(JFrame frame,Vector profiles,boolean edit_permissions) {
				super(frame, true);
				this.profiles=profiles;
				this.edit_permissions=edit_permissions;
				initialize();
			}

		private void initialize() {
				this.setSize(600, 500);
				// Must come before the loop: building the content pane creates jPanel, the card
				// container the loop adds to.
				this.setContentPane(getJContentPane());

				JPanel sectionpanel;
				// Skipping "permission" here matches the skip in getJToolBar, so no button exists
				// for a missing card.
				for (int i=0;i<sectionLabels.length;i++){
						if(sectionLabels[i].equals("permission") && !edit_permissions){
								continue;
							}
						sectionpanel=new JPanel();
							optionsPanels.put(sectionLabels[i],sectionpanel);
							jPanel.add(sectionpanel,sectionLabels[i]);
							sectionpanel.setLayout(new BorderLayout());
							boolean tabbed=true;
							JTabbedPane jTabbedPane=null;
							if(tabbed){
								jTabbedPane=new JTabbedPane();
								sectionpanel.add(jTabbedPane,BorderLayout.CENTER);
							}
							// A profile that returns null for a section still gets an empty tab.
							for (int j=0;j < profiles.size();j++){
									ProfileHandler.Profile profile=(ProfileHandler.Profile) profiles.elementAt(j);
										JPanel panel;
										if(tabbed){
											panel=new JPanel();
											JScrollPane scrollPane=new JScrollPane(panel);
											jTabbedPane.addTab(profile.getName(),scrollPane);
										}
										else{
												panel=sectionpanel;
											}
										VerticalFlowLayout layout =new VerticalFlowLayout();
										layout.setAlignment(0);
										panel.setLayout(layout);
							
										Vector props=profile.getProperties(sectionLabels[i]);
										if(props!=null){
												for (int k=0;k < props.size();k++){
														CGOptionProperty prop=(CGOptionProperty)props.elementAt(k);
														// A property opens expanded when it is the only one
														// of its profile in this section, or when the
														// property asks to be expanded.
														panel.add(new PropertyOptionPanel(prop,(props.size()==1 ||prop.expanded())));
												}
										}
							}
					}
				// Centres the dialog on its parent: for an 800x600 parent at (100,50) and this
				// 600x500 dialog, the location is (200,100).
				Dimension    dlgSize = this.getSize ();
				Dimension    frmSize = this.getParent ().getSize ();
				Point    loc     = this.getParent ().getLocation ();
			
				this.setLocation (
						(frmSize.width - dlgSize.width)  / 2 + loc.x
				, (frmSize.height - dlgSize.height) / 2 + loc.y
				);
			}

		/**
		 * Lazily built; the first call also builds the toolbar and the card panel through
		 * getJPanelCenter.
		 */
		private JPanel getJContentPane() {
				if(jContentPane == null) {
						jContentPane = new JPanel();
						jContentPane.setLayout(new BorderLayout());
						jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
						jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
					}
				return jContentPane;
			}

		private JPanel getJPanelCenter() {
				if(jPanelCenter == null) {
						jPanelCenter = new JPanel();
						jPanelCenter.setLayout(new BorderLayout());
						jPanelCenter.add(getJToolBar(), BorderLayout.WEST);
						jPanelCenter.add(getCardPanel(), BorderLayout.CENTER);
					}
				return jPanelCenter;
			}

		private JPanel getJPanelSouth() {
				if(jPanelSouth == null) {
						jPanelSouth = new JPanel();
						jPanelSouth.add(getJButtonOK(), null);
						jPanelSouth.add(getJButtonCancel(), null);
					}
				return jPanelSouth;
			}

		private JButton getJButtonOK() {
				if(jButtonOK == null) {
						jButtonOK = new JButton();
						jButtonOK.setText("OK");
						jButtonOK.addActionListener(
								new java.awt.event.ActionListener() {
										public void actionPerformed(java.awt.event.ActionEvent e) {
												// Walks every section label, including "permission"
												// when it is hidden, so properties without a visible
												// editor are run as well.
												for(int i=0;i < profiles.size();i++){
														ProfileHandler.Profile profile=(ProfileHandler.Profile) profiles.elementAt(i);
														for (int j=0;j < sectionLabels.length;j++){
																Vector props=profile.getProperties(sectionLabels[j]);
																if(props!=null){
																		for (int k=0;k < props.size();k++){
																				CGOptionProperty prop=(CGOptionProperty)props.elementAt(k);
																				prop.run();
																			}
																	}
															}
												}
												// Closes the dialog only after every property's
												// run() has returned.
												PreferencesDialog.this.dispose();
											}
									});
					}
				return jButtonOK;
			}

		private JButton getJButtonCancel() {
				if(jButtonCancel == null) {
						jButtonCancel = new JButton();
						jButtonCancel.setText("Cancel");
						jButtonCancel.addActionListener(
								new java.awt.event.ActionListener() {
										public void actionPerformed(java.awt.event.ActionEvent e) {
												PreferencesDialog.this.dispose();
											}
								});
					}
				return jButtonCancel;
			}

		private JToolBar getJToolBar() {
				if(jToolBar == null) {
						jToolBar = new JToolBar();
						jToolBar.setOrientation(JToolBar.VERTICAL);
						jToolBar.setFloatable(false);
						// Relies on sectionButtons sharing the order of sectionLabels, because the
						// skip test uses the label at the same index.
						for(int i=0;i < sectionButtons.length;i++){
								if(sectionLabels[i].equals("permission") && !edit_permissions){
										continue;
									}
								jToolBar.add(sectionButtons[i]);
								// The dialog itself handles the clicks, in its actionPerformed
								// below.
								sectionButtons[i].addActionListener(this);
							}
					}
				return jToolBar;
			}
		
		/**
		 * Fixed-size toolbar button whose border follows the mouse and whose background shows
		 * whether it is the selected section.
		 */
		protected class SectionButton extends JButton implements MouseListener
		{
				protected Dimension buttonDimention=new Dimension(75,50);
				protected Border m_raised = BorderFactory.createMatteBorder(2,2,2,2,Color.blue);
				protected Border m_lowered = new BevelBorder(BevelBorder.LOWERED);
				protected Border m_inactive = new EmptyBorder(2,2,2,2);
				protected String descr;	
				protected boolean selected=false;
								
				public SectionButton(String section_name,Icon icon,String text){
						// setText is overridden as a no-op, so section_name is never stored; the
						// caption drawn comes from getText, which returns descr.
						super(section_name);
						Font font = new Font("SansSerif", Font.PLAIN, 11);
						setFont(font);
						setBackground(Color.white);
						setForeground(Color.blue);
						setFocusPainted(false);
						descr=text;
						setIcon(icon);
			
			
						setVerticalTextPosition(BOTTOM);
						setHorizontalTextPosition(CENTER);
						// The empty and hover borders are both 2 pixels wide, so moving the mouse
						// on and off a button does not resize it.
						setBorder(m_inactive);
						addMouseListener(this);
						setRequestFocusEnabled(false);
					}
	
				public void mousePressed(MouseEvent e) { setBorder(m_lowered); }
				public void mouseReleased(MouseEvent e) { setBorder(m_inactive); }
				public void mouseClicked(MouseEvent e) { }
				public void mouseEntered(MouseEvent e) { setBorder(m_raised); }
				public void mouseExited(MouseEvent e) { setBorder(m_inactive); }
			
				public String getText() { return descr; }
			
				public void setText(String text) { }
	
	
				/**
				 * Returns the title of the section whose button is the event source, or null for a
				 * null event or an unknown source.
				 */
				public String getToolTipText(MouseEvent e)
					{
						if(e!=null){
								Object obj=e.getSource();
								for(int i=0;i < sectionButtons.length;i++){
										if(obj==sectionButtons[i]){
												return sectionTitles[i];
											}
									}
								return null;
							}
						return null;
					}
		
				/**
				 * The preferred, minimum and maximum sizes are all 75x50, so every toolbar button
				 * has the same size.
				 */
				public Dimension getPreferredSize() { return buttonDimention; }
				public Dimension getMaximumSize() { return buttonDimention; }
				public Dimension getMinimumSize() { return buttonDimention; }
		
				/**
				 * The background is chosen again on each paint from selectedButton, which is why a
				 * toolbar repaint is enough to move the highlight.
				 */
				public void paint(Graphics g){ 
						if(this==selectedButton){
								setBackground(PreferencesDialog.this.selectedColor);
							}
						else{
								setBackground(Color.white);
							}
						super.paint(g); 
					}
			}
	
		private JPanel getCardPanel() {
				if(cardPanel == null) {
						// The title label and the card container are created here, not in
						// initialize, and the title first shows the first section's title.
						jLabelOptionTitle = new JLabel();
						jLabelOptionTitle.setOpaque(true);
						jLabelOptionTitle.setBackground(selectedColor);
						jLabelOptionTitle.setForeground(Color.blue);
						jLabelOptionTitle.setFont(new Font("SansSerif", Font.BOLD, 16));
						jLabelOptionTitle.setText(sectionTitles[0]);
						cardPanel = new JPanel();
						cardPanel.setLayout(new BorderLayout());
						cardPanel.add(jLabelOptionTitle, BorderLayout.NORTH);
						jPanel = new JPanel();
						cardPanel.add(jPanel, BorderLayout.CENTER);
						// The cards are added later by initialize under their section labels; the
						// first card added is shown first.
						cardLayout = new CardLayout();
						jPanel.setLayout(cardLayout);
					}
				return cardPanel;
			}

		/**
		 * Looks up the clicked button's index to show the card and title at that index in the
		 * parallel arrays.
		 */
		public void actionPerformed(ActionEvent e) {
				Object obj=e.getSource();
				for(int i=0;i < sectionButtons.length;i++){
						if(obj==sectionButtons[i]){
								cardLayout.show(jPanel,sectionLabels[i]);
								jLabelOptionTitle.setText(sectionTitles[i]);
								break;
							}
						
				}
				// The cast holds because this listener is only added to section buttons.
				selectedButton=(SectionButton)obj;
				// Repainting the whole toolbar clears the highlight from the previously selected
				// button, not only the new one.
				jToolBar.repaint();				
			}
	
			
	}
