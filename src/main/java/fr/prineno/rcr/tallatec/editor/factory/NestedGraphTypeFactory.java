/*
 * Creates and renames nesting-type objects (nature 6). Each new type gets an ID and a default
 * label numbered from an instance counter, an empty translation set, a dimension and the profile's
 * nesting-type appearance. updateCGObject raises that counter past the IDs of pasted or loaded
 * types so that numbers are not reused. Renaming in place checks the new label against existing
 * types and accepts an optional two-letter language prefix. It then pushes the new label to the
 * nesting-type editor, to displayed texts and to the vocabulary.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.util.LabelUtils;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.DimensionProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * CGO factory for nesting types.
 */

public class NestedGraphTypeFactory extends DefaultCGObjectFactory {
	/**
	 * Last number handed out for "_nt" IDs and default labels; it is per instance and starts at 0,
	 * so the first type created is "_nt1".
	 */
	private int compteur;

	private static final ImageIcon insertNestingTypeIcon = new ImageIcon(IconFactory.getResource("nesting_type.png"));

	private ProjectEnvironment pEnv;

	/** Constructor. */
	public NestedGraphTypeFactory(ProjectEnvironment pm) {
		compteur = 0;
		pEnv = pm;
	}

	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		// create Nature Property (6: nesting type)
		cog.addProperty(new NatureProperty(6));
		// create ID, DISPLAY_TEXT, LABEL and TRANSLATION properties

		compteur++;
		cog.addProperty(new StringProperty("ID", "_nt" + compteur, null));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "New_nesting_type" + compteur, null));
		cog.addProperty(new StringProperty("LABEL", "New_nesting_type" + compteur, null));
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);

		cog.addProperty(new DimensionProperty(null));
		Vocabulary voc = pEnv.getVocabulary();
		// The initial label is recorded as a translation only when the vocabulary is multilingual
		// and a current language is set.
		if (voc != null && voc.isMultiLingual()) {
			String lang = pEnv.getLanguage();
			if (lang != null) {
				t.addTranslation(lang, "New_nesting_type" + compteur, "");
			}
		}

		// add display properties
		addDisplayProperties(cog);

		return cog;
	}

	/** Add the display properties to the CGObject. */
	protected void addDisplayProperties(CGObject cog) {
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display",
				"display_nesting_type");
		vprop.addPropertiesToVertex(cog);
	}

	public CGObject updateCGObject(CGObject cog) {
		// update numbers if necessary (copy/paste)

		String id = cog.getId();
		// A pasted type with ID "_nt7" while the counter is 3 moves the counter to 7, so the next
		// create gives "_nt8"; a non-numeric suffix such as "_ntA" throws and is ignored.
		if (id != null && id.startsWith("_nt") && id.length() > 3) {
			try {
				int new_num = Integer.parseInt(id.substring(3));
				if (new_num > this.compteur)
					this.compteur = new_num;
			} catch (Exception e) {
				// do nothing
			}
		}
		// add display properties
		addDisplayProperties(cog);
		return cog;
	}

	/** Returns true. */
	public boolean acceptDropAction() {
		return true;
	}

	/** Returns false. */
	public boolean canDrop(CGObject cog) {
		return false;
	}

	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 6 && newValue.trim().length() > 0)
			return true;
		return false;
	}

	public String editInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 6 && newValue.trim().length() > 0) {
			Vocabulary voc = pEnv.getVocabulary();
			String checkedLabel = newValue.trim();
			// A leading "xx:" prefix is stripped for the lookup only when it names the current
			// language, ignoring case; other prefixes stay in the searched label. The prefix is
			// detected on the untrimmed text, so leading spaces hide it.
			if (newValue.indexOf(':') == 2 && newValue.substring(0, 2).equalsIgnoreCase(pEnv.getLanguage()))
				checkedLabel = newValue.substring(3).trim();
			CGObject found_nt = voc.searchNestingTypeByLabel(checkedLabel);
			if (found_nt == null && pEnv.getNestingTypeEditor() != null) {
				found_nt = LabelUtils.findInEditor(pEnv, 6, checkedLabel);
			}
			// Finding the object itself means the label is unchanged, while finding another type
			// aborts with a dialog; either way the old label is returned.
			if (found_nt != null) {
				if (found_nt != cog) {
					JOptionPane.showMessageDialog(pEnv.getFrame(),
							"Type " + found_nt
									+ " already exists. Homonymous nesting types are not allowed.\nUse existing type or define new label.",
							"Edition abort", JOptionPane.ERROR_MESSAGE);
				}
				return (String) cog.getPropertyValue("LABEL");
			} else {
				String oldLabel = (String) cog.getPropertyValue("LABEL");
				// "xx:" prefix gives the label language
				if (newValue.indexOf(':') == 2) {
					// E.g. with current language "fr", "en:Part" only records an English
					// translation, keeps its description and returns the old label, while
					// "fr:Partie" renames the type to "Partie".
					String lang2 = newValue.substring(0, 2).toLowerCase();
					if (LanguageProperty.getLanguageName(lang2) == null) {
						JOptionPane.showMessageDialog(pEnv.getFrame(), "Language " + lang2 + " not recognized",
								"Unknown language", JOptionPane.ERROR_MESSAGE);
						return oldLabel;
					}
					newValue = newValue.substring(3).trim();
					if (!lang2.equalsIgnoreCase(pEnv.getLanguage())) {
						TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
						t.addTranslation(lang2, newValue, t.getDescription(lang2));
						return oldLabel;
					}
				}
				// Both LABEL and DISPLAY_TEXT take the stripped text, and in a multilingual
				// vocabulary the current-language translation follows it.
				cog.addProperty(new StringProperty("LABEL", newValue, "Label"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", newValue, "displayed text"));
				if (voc.isMultiLingual()) {
					TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
					String lang = pEnv.getLanguage();
					t.addTranslation(lang, newValue, t.getDescription(lang));
				}
				TallatecEditor ed = pEnv.getNestingTypeEditor();
				if (ed != null) {
					ed.refresh(cog);
				}
				pEnv.updateDisplayedTextForType(cog);
				// The vocabulary update receives the label from before the rename together with
				// the renamed object.
				pEnv.updateInVocabulary(oldLabel, cog);
			}
		}
		return newValue;
	}

	/** Returns true if it can update the given CGObject. */
	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 6)
			return true;
		return false;
	}

	public String getInsertString() {
		return "Insert nesting type";
	}

	public Image getInsertIcon() {
		return insertNestingTypeIcon.getImage();
	}

	/** Returns true. */
	public boolean acceptInsertAction() {
		return true;
	}

}
