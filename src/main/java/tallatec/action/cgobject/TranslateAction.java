/*
 * Lets the user edit the labels and descriptions of one tallatec object in every language,
 * reopening a modal dialog until no edited label clashes with an existing one. actionPerformed
 * reads the object's TRANSLATION property and sends it to editTranslations for one dialog round.
 * It then checks each language's label for duplicates and, when none is found, writes the edited
 * entries back into that same property. The label in the project's current language also becomes
 * the object's LABEL and DISPLAY_TEXT. The type editor, displayed texts and graph set are then
 * told of the change.
 */
package tallatec.action.cgobject;

import tallatec.action.TallatecAction;
import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.TranslationDialog;
import tallatec.editor.TallatecEditor;
import tallatec.util.LabelUtils;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Edit labels and description for every supported language
 */
public class TranslateAction extends TallatecAction {
	static public final ImageIcon translateIcon = IconFactory.getImageIcon("task.gif");
	private static final String ACTION_COMMAND_KEY_TRANSLATE = "translation";
	private static final String NAME_TRANSLATE = "Label & description...";
	private static final String SHORT_DESCRIPTION_TRANSLATE = "Edit labels and description.";
	private static final String LONG_DESCRIPTION_TRANSLATE = "Edit labels and description for every translation language";
	private static final int MNEMONIC_KEY_TRANSLATE = 116;

	/**
	 * When null, editTranslations always returns null, so actionPerformed does nothing.
	 */
	private CGObject cog = null;
	private ProjectEnvironment pEnv;

	/**
	 * Create TranslateAction
	 * 
	 * @param pEnv project environment
	 * @param cog  tallatec object (concept or relation type)
	 */
	public TranslateAction(ProjectEnvironment pEnv, CGObject cog) {
		this.pEnv = pEnv;
		this.putValue(Action.NAME, NAME_TRANSLATE);
		this.putValue(Action.SMALL_ICON, translateIcon);
		this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_TRANSLATE);
		this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_TRANSLATE);
		this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_TRANSLATE));
		this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_TRANSLATE);
		this.cog = cog;
	}

	/*
	 * @see tallatec.action.TallatecAction#updateState()
	 */
	public void updateState() {

		// enabled only for a multilingual vocabulary
		Vocabulary voc = this.pEnv.getVocabulary();
		this.setEnabled(voc != null && voc.isMultiLingual());
	}

	/**
	 * Ask for translations until they are valid, then store them
	 */
	public void actionPerformed(ActionEvent e) {
		// The edits are stored into this same property object; if the object has none,
		// editTranslations returns null and the loop never runs.
		TranslationProperty prop_t = (TranslationProperty) cog.getProperty("TRANSLATION");
		TranslationProperty t = editTranslations(prop_t);
		boolean err = false;
		while (t != null) {
			err = false;
			// we ask for translation
			// check now that every translations labels are unique
			Iterator<String> i = t.getLanguageIterator();
			while (i.hasNext()) {
				String lang = i.next();
				// A non-null result means another object already uses this label in this language;
				// the first clash stops the scan and sets err, so nothing is stored.
				CGObject found_type = LabelUtils.findDuplicatedLabel(this.pEnv, cog, t.getLabel(lang), lang);
				if (found_type != null) {
					JOptionPane.showMessageDialog(pEnv.getFrame(),
							"Label '" + t.getLabel(lang) + "' already exist in "
									+ LanguageProperty.getLanguageName(lang) + "\n",
							"Duplicated labels are forbidden", JOptionPane.ERROR_MESSAGE);
					err = true;
					break;
				}
			}
			if (!err) {
				Iterator<String> j = t.getLanguageIterator();
				while (j.hasNext()) {
					String lang = j.next();
					prop_t.addTranslation(lang, t.getLabel(lang), t.getDescription(lang));
					// update the real label and the displayed text
					if (lang.equals(this.pEnv.getLanguage())) {
						// Read before LABEL is replaced so updateInVocabulary receives the label
						// the object was known by; renaming Cat to Feline passes Cat.
						String oldLabel = (String) cog.getPropertyValue("LABEL");
						cog.addProperty(new StringProperty("LABEL", t.getLabel(lang), null));
						cog.addProperty(new StringProperty("DISPLAY_TEXT", t.getLabel(lang), null));
						pEnv.updateInVocabulary(oldLabel, cog);
					}
				}

				// update translation for type in type editors
				TallatecEditor ed = null;
				// Natures other than these three leave ed null, so no editor is refreshed, but the
				// displayed text and dirty flag are still updated.
				switch (cog.getNature()) {
				case CGObject.CONCEPT_TYPE: {
					ed = this.pEnv.getConceptTypeEditor();
					break;
				}
				case CGObject.RELATION_TYPE: {
					ed = this.pEnv.getRelationTypeEditor();
					break;
				}
				case CGObject.NESTEDGRAPH_TYPE: {
					ed = this.pEnv.getNestingTypeEditor();
					break;
				}
				}
				if (ed != null) {
					ed.refresh(cog);
				}
				pEnv.updateDisplayedTextForType(cog);
				pEnv.dirtyGraphSet();
				// Leaves the outer loop once the translations are stored.
				break;
			}
			// Reached only after a duplicate; passing t rather than prop_t reopens the dialog with
			// the rejected edits, and cancelling ends the loop with nothing stored.
			t = editTranslations(t);
		}
	}

	/**
	 * Returns the dialog's property, or null when cog or t is null or the dialog is not confirmed
	 * with OK; that null is what ends actionPerformed's loop.
	 */
	protected TranslationProperty editTranslations(TranslationProperty t) {
		TranslationProperty result = null;
		if (cog != null) {
			if (t == null) {
				return null;
			}
			TranslationDialog dialog = new TranslationDialog(pEnv, t, null, "Translate label and description", true);
			dialog.setVisible(true);
			if (dialog.isOk()) {
				result = dialog.getTranslationProperty();
			}
		}
		return result;
	}
}
