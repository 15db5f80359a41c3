/*
 * Lets the user pick the display language of a project's vocabulary, or switch a single-language
 * vocabulary into multilingual mode. The constructor builds both sub-panels once through lazy
 * getters: a flag-rendered combo box and a button. refresh then shows only the one that fits the
 * vocabulary: the combo if it is multilingual, otherwise the button. Choosing a language in the
 * combo asks the ProjectEnvironment to redraw in that language. The button's action asks for
 * confirmation, asks which language the existing vocabulary is in, translates it, selects that
 * language in the combo, and refreshes.
 */
package tallatec.dialog;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.util.TallatecUtils;
import tallatec.util.LabelUtils;
import tallatec.util.VerticalFlowLayout;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class LanguageSelectorPanel extends JPanel {

	/**
	 * Defines the possible state of the current panel.
	 *	- FILTERED indictes a panel where only one language is selected depending of the project viewed 
	 * on its language.
	 *  - HIGHLIGHTED indicates a panel where all language are selectable.
	 */
	public final static int HIGHLIGHTED=0,FILTERED=1;
	protected int state=HIGHLIGHTED;
	
	private static final long serialVersionUID = 1L;
	private JPanel jPanel1 = null;
	private JPanel jPanelCombo = null;
	private JPanel jPanelButton = null;
	private JLabel jLabel = null;
	private JComboBox jComboBox = null;
	private JButton button = null;
	protected ProjectEnvironment pEnv;
	
	/**
	 * Creates the panel for the given project environment.
	 */
	public LanguageSelectorPanel(ProjectEnvironment env) {
		this.pEnv=env;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(300, 200);		
		this.setLayout(new BorderLayout());
		this.add(getJPanel1(), BorderLayout.CENTER);
	}

	
	/**
	 * This method initializes jPanelButton	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelButton() {
		if (jPanelButton == null) {
			button = new JButton();
			button.setAction(new AbstractAction("Set multilingual mode"){
				public void actionPerformed(ActionEvent evt) {
			      Vocabulary voc=pEnv.getVocabulary();
			      // With no vocabulary, or one that is already multilingual, nothing is converted
			      // and the panel only refreshes its visibility.
			      if(voc!=null && !voc.isMultiLingual()){
			         // Only YES_OPTION has a case, so NO or CANCEL exits the switch without
			         // translating or refreshing.
			         switch(JOptionPane.showConfirmDialog(pEnv.getFrame(),
						    "You will be asked for the langage of the current vocabulary\nCaution: all types will be considered to be writed in this language\nContinue ?",
							"Multilingual mode",
							JOptionPane.YES_NO_CANCEL_OPTION)){
						case JOptionPane.YES_OPTION:{
							java.util.Vector<String> langs=new java.util.Vector<String>();
							for(Iterator<String> i=LanguageProperty.getLanguageIterator();i.hasNext();){
								String lang=(String)i.next();
								langs.add(lang);
							}
							// The project's privileged language is passed as the dialog's
							// preselected choice.
							String appli_default_lang=pEnv.getPrivilegedLanguage();
							SelectLanguageDialog dlg=new SelectLanguageDialog(pEnv.getFrame(),"Select the language of current vocabulary",langs.toArray(),appli_default_lang);
							TallatecUtils.centerDialog(dlg);
							dlg.setVisible(true);
							// If the dialog is dismissed, no translation happens, but refresh
							// still runs.
							if(dlg.isOk()){
							   String lang=dlg.getLanguage();
							   LabelUtils.translateMonoLingual(pEnv,lang);
							   // Selecting a language that differs from the current selection
							   // fires the combo's item listener, which redraws the display in
							   // that language.
							   setCurrentLanguage(lang);
							}
							refresh();
							break;
						  }
					  }
					}else
					  refresh();
				}});
			button.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jPanelButton = new JPanel();
			jPanelButton.add(button);
			
			
		}
		return jPanelButton;
	}

	/**
	 * This method initializes jPanelCombo	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelCombo() {
		if (jPanelCombo == null) {
			// Stays -1 when no profile property exists or its language is not in the list;
			// setSelectedIndex(-1) then leaves the combo with no selection.
			int default_lang=-1;
			LanguageProperty langProp=(LanguageProperty)ProfileHandler.instance().getProperty("general","language");
			Vector<String> langs=new Vector<String>();
			int counter=0;
			// counter advances with each element, so it equals the index of lang in langs; if the
			// iterator yields "en", "fr" and the profile language is "fr", default_lang becomes 1.
			for(Iterator<String> i=LanguageProperty.getLanguageIterator();i.hasNext();counter++){
			  String lang=(String)i.next();
			  langs.add(lang);
			  if(langProp!=null && lang.equals(langProp.getCurrentLanguage()))
			  	default_lang=counter;
			}
			jComboBox = new JComboBox(langs);
			jComboBox.setSelectedIndex(default_lang);
			jComboBox.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jComboBox.addItemListener(new ItemListener(){
				// A JComboBox fires one event for the deselected item and one for the selected
				// item, so a single change can call updateLanguageDisplay twice.
				public void itemStateChanged(ItemEvent e) {
					pEnv.updateLanguageDisplay();					
				}});
			jComboBox.setRenderer(new ComboBoxRenderer());
			VerticalFlowLayout vLayout=new VerticalFlowLayout();
			vLayout.setVgap(1);
			jPanelCombo = new JPanel(vLayout);
			jLabel = new JLabel();
			jLabel.setText("Language:");
			jLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jLabel.setHorizontalAlignment(SwingConstants.LEFT);
			jPanelCombo.add(jLabel);
			jPanelCombo.add(jComboBox);
		}
		
		return jPanelCombo;
	}


	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			VerticalFlowLayout vLayout=new VerticalFlowLayout();
			vLayout.setVgap(1);
			jPanel1 = new JPanel(vLayout);
			jPanel1.add(getPanelCombo());
			jPanel1.add(getPanelButton());
		}
		return jPanel1;
	}

	/**
	 * Refresh graphical status depending on current configuration.
	 *
	 */
	public void refresh(){
		Vocabulary voc=pEnv.getVocabulary();	      
      // A null vocabulary leaves both sub-panels at their previous visibility.
      if(voc==null)
   		return;
		// With a non-null vocabulary, exactly one of the combo panel and the button panel is
		// visible.
		jPanelCombo.setVisible(voc!=null && voc.isMultiLingual());
		jPanelButton.setVisible(voc!=null && !voc.isMultiLingual());
	}
	
	public String getCurrentLanguage(){
		// Returns null while the combo has no selection, for example when default_lang stayed -1.
		return (String)jComboBox.getSelectedItem();
	}

	public void setCurrentLanguage(String lang){
		jComboBox.setSelectedItem(lang);
	}

	/**
	 * Draws each language entry as its flag plus "name (code)", falling back to a generic icon
	 * when no flag is found.
	 */
	class ComboBoxRenderer extends JLabel
                       implements ListCellRenderer {
        /**
         * Loaded once per renderer, and reused for every language that has no flag.
         */
        ImageIcon no_flag_icon=new ImageIcon(IconFactory.getResource("no_flag.gif"));
        
        public ComboBoxRenderer() {
            // A JLabel is transparent by default; it must be opaque for the selection background
            // colours set below to be painted.
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }
        
        /*
         * This method finds the image and text corresponding
         * to the selected value and returns the label, set up
         * to display the text and image.
         */
        public Component getListCellRendererComponent(
                                           JList list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus) {
            if(isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

			String lang=(String)value;
			ImageIcon icon=LanguageProperty.getFlagIcon(lang);
			setIcon(icon==null?no_flag_icon:icon);
			// For the code "fr" the text is the language name returned by LanguageProperty,
			// followed by " (fr)".
			setText(new StringBuilder(String.valueOf(LanguageProperty.getLanguageName(lang))).append(" (").append(lang).append(")").toString());
            
            return this;
        }
    }
  
}
