/*
 * Modal dialog that lets the user pick one language code from a given list, showing each code by
 * its language name from LanguageProperty. The combo box starts on the code held in the static
 * last_choice. A non-null def_lang replaces that code, and OK overwrites it, so the choice carries
 * over to later dialogs. After the dialog closes, callers check isOk and then read getLanguage.
 */
package tallatec.dialog;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectLanguageDialog extends JDialog {
	private JPanel jPanelButton;
	private JButton jButtonCancel;
	private JPanel jPanelCombo;
	private JComboBox jComboBox1;
	private JButton jButtonOK;
	protected Object[] lang_codes, lang_names;
	private boolean ok = false;
	/**
	 * Static, so shared by every instance; starts empty and holds the code last confirmed with OK
	 * or passed as def_lang.
	 */
	private static String last_choice = ""; // code
	/**
	 * Stays -1 when no code equals last_choice, which leaves the combo box with no selection.
	 */
	private int default_selected_index = -1;

	public SelectLanguageDialog(Frame frame, String frameTitle, Object[] lang_codes) {
		this(frame, frameTitle, lang_codes, null);
	}

	public SelectLanguageDialog(Frame frame, String frameTitle, Object[] lang_codes, String def_lang) {
		super(frame, frameTitle, true);
		if (def_lang != null) last_choice = def_lang;
		this.lang_codes = lang_codes;
		this.lang_names = new Object[lang_codes.length];
		for (int i = 0; i < lang_codes.length; i++) {
			// lang_names keeps the order of lang_codes, so a combo index maps straight back to its
			// code.
			if (last_choice.equals(lang_codes[i])) default_selected_index = i;
			lang_names[i] = LanguageProperty.getLanguageName((String) lang_codes[i]);
		}
		init();
	}

	private void init() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			jPanelButton = new JPanel();
			getContentPane().add(jPanelButton, BorderLayout.SOUTH);
			jButtonOK = new JButton();
			jPanelButton.add(jButtonOK);
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jButtonOKActionPerformed(evt);
				}
			});
			jButtonCancel = new JButton();
			jPanelButton.add(jButtonCancel);
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dispose();
				}
			});
			jPanelCombo = new JPanel();
			getContentPane().add(jPanelCombo, BorderLayout.CENTER);
			ComboBoxModel jComboBox1Model =
				new DefaultComboBoxModel(lang_names);
			jComboBox1 = new JComboBox();
			jPanelCombo.add(jComboBox1);
			jComboBox1.setModel(jComboBox1Model);
			jComboBox1.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jComboBox1.setSelectedIndex(default_selected_index);
			this.setSize(300, 180);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {
		// OK with nothing selected closes the dialog but leaves ok false and last_choice
		// unchanged.
		if (jComboBox1.getSelectedIndex() >= 0) {
			last_choice = (String) lang_codes[jComboBox1.getSelectedIndex()];
			ok = true;
		}
		dispose();
	}

	public boolean isOk() {
		return ok;
	}

	public String getLanguage() {
		return (String) lang_codes[jComboBox1.getSelectedIndex()];
	}
}
