/*
 * Builds a modal preferences dialog with four sections. Each section holds one tab per profile,
 * and each tab lists that profile's option properties for the section. A vertical toolbar switches
 * between sections. Building the content pane creates the inner card container, and initialize
 * then fills it with one card per section label. The sectionLabels, sectionTitles and
 * sectionButtons arrays are parallel by index, so a button click shows the card and title at the
 * same index and marks that button selected for painting. OK calls run on every property of every
 * profile and section before closing, while Cancel only closes.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.ProfileHandler;
import tallatec.model.CGOptionProperty;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Preference dialog. Contains several section (general, display, permission, Cogitant)
 * allowing to access each options related to the TallaTec profiles ad customization.
 * Allows to access and edit properties.
 *
 */
public class PreferencesDialog extends JDialog implements ActionListener{

  
  private JPanel jContentPane = null;
  private JPanel jPanelCenter = null;
  private JPanel jPanelSouth = null;
  private JButton jButtonOK = null;
  private JButton jButtonCancel = null;
  private JLabel jLabelOptionTitle = null;
  private JToolBar jToolBar = null;

  /**
   * cardLayout and jPanel are created together in getCardPanel, and jPanel holds one card per
   * section, named by its section label.
   */
  private CardLayout cardLayout = null;
  private JPanel cardPanel = null;
  private JPanel jPanel = null;
  /**
   * Points to the button whose section is showing. It is null until the first click, so no button
   * is highlighted at first even though the first card is shown.
   */
  private SectionButton selectedButton = null;
  
  /**
   * One highlight colour is shared by the section title bar and the selected toolbar button.
   */
  protected Color selectedColor = new Color(150,200,250);

  /**
   * Maps each section label to the BorderLayout panel that initialize adds as that section's card.
   */
  protected Hashtable optionsPanels = new Hashtable();
  
  /**
   * These keys serve both as card names and as the keys passed to Profile.getProperties. Index i
   * matches sectionTitles[i] and sectionButtons[i], and all three arrays hold four entries.
   */
  private String[] sectionLabels = {"general","display","permission","cogitant"};
  private String[] sectionTitles = {
      "General options",
      "Appearence: fonts and colors",
      "Permissions",
      "Cogitant connectivity options",
  };

  /**
   * These buttons are created during field initialization, before the constructor body runs. Each
   * receives this so it can read the selection and the title array back from its dialog. Lookups
   * go by array index, not by the section name passed in, and each icon is loaded as a resource
   * relative to TallaTecEditor.
   */
  private SectionButton[] sectionButtons = new SectionButton[] {
      new SectionButton(
          this,"general",
          new ImageIcon(TallaTecEditor.class.getResource("resources/option_general.png")),"General"),
      new SectionButton(
          this,"display",      
          new ImageIcon(TallaTecEditor.class.getResource("resources/option_appearance.png")),"Appearance"),
      new SectionButton(
          this,"permission",
          new ImageIcon(TallaTecEditor.class.getResource("resources/option_permission.png")),"Permissions"),
      new SectionButton(
          this,"cogitant",
          new ImageIcon(TallaTecEditor.class.getResource("resources/option_cogitant.png")),"Cogitant"),
  };
  
  /**
   * Holds ProfileHandler.Profile elements, which are cast to that type wherever they are read.
   */
  protected Vector profiles;
  
  /**
   * @param profiles
   */
  public PreferencesDialog(Vector profiles) {
    // The dialog is modal and owned by the main application window.
    super(TallatecMain.getInstance(),true);
    this.profiles = profiles;
    initialize();
  }
  
  /**
   * This method initializes this
   */
  private void initialize() {
    this.setSize(600, 400);
    // This must run before the loop below, because getCardPanel creates jPanel, which receives one
    // card per section.
    this.setContentPane(getJContentPane());
    
    // For example, i = 2 produces the card "permission", holding one tab per profile with that
    // profile's "permission" properties.
    for(int i=0; i<sectionLabels.length; i++){
      JPanel sectionpanel=new JPanel();
      optionsPanels.put(sectionLabels[i],sectionpanel);
      jPanel.add(sectionpanel,sectionLabels[i]);
      sectionpanel.setLayout(new BorderLayout());
      // With tabbed set, each profile's panel sits in a scroll pane as its own tab. Otherwise the
      // properties would be stacked directly on the section panel.
      boolean tabbed=true;
      JTabbedPane jTabbedPane=null;
      if(tabbed){
        jTabbedPane = new JTabbedPane();
        sectionpanel.add(jTabbedPane,BorderLayout.CENTER);
      }
      for(int j=0;j<profiles.size();j++){
        ProfileHandler.Profile profile=(ProfileHandler.Profile)profiles.elementAt(j);
        JPanel panel;
        if(tabbed){
          panel=new JPanel();
          JScrollPane scrollPane=new JScrollPane(panel);
          jTabbedPane.addTab(profile.getName(), scrollPane);
        }else{
          panel=sectionpanel;
        }
        VerticalFlowLayout layout=new VerticalFlowLayout();
        layout.setAlignment(0);
        panel.setLayout(layout);
        // When a profile has no properties for this section, the call gives null and the profile's
        // tab is left empty.
        Vector props=profile.getProperties(sectionLabels[i]);
        if(props!=null){
          for(int k=0;k<props.size();k++){
            CGOptionProperty prop=(CGOptionProperty)props.elementAt(k);
            // A property starts expanded when it is the only one in its list or when it asks to
            // be. For example, a list of three with none flagged shows all three collapsed.
            panel.add(new PropertyOptionPanel(prop,props.size()==1 || prop.expanded()));
          }
        }
        
      }
    }
    // Centering comes last, so it uses the final 600x400 size with all content in place.
    TallatecMain.getInstance().centerDialog(this);
    
  }
  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // Each getJ... method builds its component on the first call and returns the same instance
    // afterwards.
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);     
      jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanelCenter	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanelCenter() {
    if (jPanelCenter == null) {
      jPanelCenter = new JPanel();
      jPanelCenter.setLayout(new BorderLayout());
      jPanelCenter.add(getJToolBar(), BorderLayout.WEST);
      jPanelCenter.add(getCardPanel(), BorderLayout.CENTER);
    }
    return jPanelCenter;
  }

  /**
   * This method initializes jPanelSouth	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanelSouth() {
    if (jPanelSouth == null) {
      jPanelSouth = new JPanel();
      jPanelSouth.add(getJButtonOK(), null);
      jPanelSouth.add(getJButtonCancel(), null);
    }
    return jPanelSouth;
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
      jButtonOK.addActionListener(new java.awt.event.ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Walks profiles, then sections, in the same order as initialize, calling run on each
          // property and skipping null section lists. The dialog is disposed only after every run
          // call returns, so an exception from run leaves it open.
          for(int i=0;i<profiles.size();i++){
            ProfileHandler.Profile profile=(ProfileHandler.Profile)profiles.elementAt(i);
            for(int j=0; j<sectionLabels.length; j++){
              Vector props=profile.getProperties(sectionLabels[j]);
              if(props!=null){
                for(int k=0;k<props.size();k++){
                  CGOptionProperty prop=(CGOptionProperty)props.elementAt(k);
                  prop.run();
                }
              }
            }
          }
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
      jButtonCancel.addActionListener(new java.awt.event.ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Closes without calling run on any property.
          dispose();
        }
      });
    }
    return jButtonCancel;
  }
  /**
   * This method initializes jToolBar	
   * 	
   * @return javax.swing.JToolBar	
   */
  private JToolBar getJToolBar() {
    if (jToolBar == null) {
      jToolBar = new JToolBar();
      jToolBar.setOrientation(javax.swing.SwingConstants.VERTICAL);
      jToolBar.setFloatable(false);
      // This dialog is the action listener of every section button, so actionPerformed below
      // receives each section click.
      for(int i=0;i<sectionButtons.length;i++){
        jToolBar.add(sectionButtons[i]);
        sectionButtons[i].addActionListener(this);
      }
    }
    return jToolBar;
  }
  
  /**
   * Toolbar button for one section, with its icon above its description text and hover and press
   * borders. It has a fixed 75x50 size and a background that follows the dialog's current
   * selection.
   */
  protected static class SectionButton extends JButton 
  implements MouseListener
  {
    protected Dimension buttonDimention;
    
    protected Border m_raised;
    protected Border m_lowered;
    protected Border m_inactive;
    
    protected String descr;
    
    protected boolean selected;
    
    final PreferencesDialog owner;
    
    public SectionButton(PreferencesDialog dialog, String section_name,Icon icon,String text) {
      // The JButton constructor passes its text through the overridden, empty setText, so
      // section_name is not kept as text. getText returns descr instead.
      super(section_name);
      owner=dialog;

      buttonDimention=new Dimension(75,50);
      
      // Hovering shows a 2-pixel blue matte border and pressing shows a lowered bevel. The idle
      // empty border has the same 2-pixel insets as the matte, so hovering does not shift the icon
      // and text.
      m_raised = BorderFactory.createMatteBorder(2,2,2,2,Color.blue);
      m_lowered = new BevelBorder(BevelBorder.LOWERED);
      m_inactive = new EmptyBorder(2,2,2,2);
      

      selected=false;

      Font font = new Font("SansSerif",Font.PLAIN,11);
      setFont(font);
      setBackground(Color.white);
      setForeground(Color.blue);
      setFocusPainted(false);
      
      descr=text;
      setIcon(icon);
      setVerticalTextPosition(BOTTOM);
      setHorizontalTextPosition(CENTER);

      setBorder(m_inactive); 
      addMouseListener(this);
      
      setRequestFocusEnabled(false);
    }

    public void mousePressed(MouseEvent e) {
      setBorder(m_lowered); 
    }

    /**
     * Both release and exit return to the idle border, so after a press the hover border comes
     * back only when the mouse re-enters.
     */
    public void mouseReleased(MouseEvent e) { 
      setBorder(m_inactive);
    }
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) { 
      setBorder(m_raised); 
    }
    
    public void mouseExited(MouseEvent e) { 
      setBorder(m_inactive); 
    }
    
    /**
     * Because setText ignores its argument, the label is always the text given at construction.
     */
    public String getText() { return descr; }
    public void setText(String str) {} 
    
    /**
     * Returns the title at the index of the button that sourced the event; for example, the
     * Cogitant button gives "Cogitant connectivity options". A null event or an unmatched source
     * gives null.
     */
    public String getToolTipText(MouseEvent e){
      if (e != null) {
        Object obj=e.getSource(); 
        for (int i=0; i<owner.sectionButtons.length; i++) {
          if (obj == owner.sectionButtons[i]) {
            return owner.sectionTitles[i];
          }
        }
        return null;
      }  
      return null;
    } 

    /**
     * All three size queries return the same 75x50 dimension, so every button in the vertical
     * toolbar stays the same size.
     */
    public Dimension getPreferredSize() { return buttonDimention; }
    public Dimension getMaximumSize() { return buttonDimention; }
    public Dimension getMinimumSize() { return buttonDimention; }
    
    public void paint(Graphics g) { 
      // The background is chosen at each paint from owner.selectedButton, which is why
      // actionPerformed repaints the whole toolbar after the selection changes.
      if(this==owner.selectedButton)setBackground(owner.selectedColor);
      else setBackground(Color.white);
      super.paint(g); 
    }
  }
  
  /**
   * This method initializes cardPanel	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getCardPanel() {
    // The title starts at the first section's title, matching the first card, which CardLayout
    // shows by default.
    if (cardPanel == null) {
      jLabelOptionTitle = new JLabel();
      jLabelOptionTitle.setOpaque(true);
      jLabelOptionTitle.setBackground(selectedColor);
      jLabelOptionTitle.setForeground(Color.blue);
      Font titleFont = new Font("SansSerif",Font.BOLD ,16);
      jLabelOptionTitle.setFont(titleFont);
      jLabelOptionTitle.setText(sectionTitles[0]);
      
      cardPanel = new JPanel();
      cardPanel.setLayout(new BorderLayout());
      
      cardPanel.add(jLabelOptionTitle, BorderLayout.NORTH);
      
      jPanel = new JPanel();
      cardPanel.add(jPanel,BorderLayout.CENTER);
      cardLayout = new java.awt.CardLayout();

      jPanel.setLayout(cardLayout);
      }
    return cardPanel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    // Matches the source against sectionButtons by identity and switches the card and title at
    // that index. For example, index 1 shows the card "display" titled "Appearence: fonts and
    // colors".
    Object obj = e.getSource();
    for (int i=0; i<sectionButtons.length; i++) {
      if (obj == sectionButtons[i]) {
        cardLayout.show(jPanel, sectionLabels[i]);
        jLabelOptionTitle.setText(sectionTitles[i]);
        break;
      }
    }
    // This dialog is registered only on section buttons, so the source can be cast to
    // SectionButton.
    selectedButton=(SectionButton)obj;
    // Repainting the toolbar repaints each button, so the old and new selections swap backgrounds.
    jToolBar.repaint();
  }
}
