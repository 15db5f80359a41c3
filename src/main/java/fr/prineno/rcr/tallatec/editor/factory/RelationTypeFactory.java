/*
 * Builds, copies and renames CGObjects of nature 4 whose IDs run "_rt1", "_rt2" and so on from a
 * per-factory counter. createCGObject and drop bump the counter before minting an ID, while
 * updateCGObject raises it to the highest number found in an existing object's ID, so later IDs do
 * not repeat it. New types take their signature from a dialog seeded with the first root of the
 * concept type hierarchy, and the chosen arity is kept for the next creation. editInPlace checks a
 * new label against the vocabulary and the relation type editor before renaming, or stores it as a
 * translation when an "xx:" prefix names another language.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.RelationSignatureDialog;
import tallatec.editor.TallatecEditor;
import tallatec.util.TallatecUtils;
import tallatec.util.LabelUtils;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Factory class for relation types.
 * 
 */
public class RelationTypeFactory extends DefaultCGObjectFactory {

	/**
	 * Last number used in a "_rt" ID; it is incremented before each use, so the first ID minted is
	 * "_rt1".
	 */
	private int compteur = 0;
	/**
	 * Static, so shared by every instance; new signatures start with two arguments, then follow
	 * the size of the last signature read back from the dialog.
	 */
	private static int current_arity = 2;

	private static final ImageIcon insertRelationTypeIcon = IconFactory.getImageIcon("relation_type.png");

	private ProjectEnvironment pEnv;

	public RelationTypeFactory(ProjectEnvironment pm) {
		pEnv = pm;
	}

	/**
	 * Creates a new relation type object. Dialog window asks for the signature.
	 * 
	 * @return new relation type.
	 */
	@Override
	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		cog.addProperty(new NatureProperty(4));
		compteur++;
		cog.addProperty(new StringProperty("ID", "_rt" + compteur, null));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "New_relation_type" + compteur, null));
		cog.addProperty(new StringProperty("LABEL", "New_relation_type" + compteur, null));
		HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
		// With no concept type roots the signature stays empty and no dialog is shown.
		Vector sign = new Vector<>();
		Vector roots = hprop.getRoots();
		SignatureProperty signature_prop;
		if (roots.size() >= 1) {
			// Example: with arity 3 and first root T, the dialog opens on (T, T, T).
			for (int i = 0; i < current_arity; i++) {
				sign.addElement(roots.elementAt(0));
			}
			signature_prop = new SignatureProperty(sign);
			RelationSignatureDialog dialog = new RelationSignatureDialog(pEnv, signature_prop);
			TallatecUtils.centerDialog(dialog);
			dialog.show();
			current_arity = dialog.getSignature().size();
		} else {
			signature_prop = new SignatureProperty(sign);
		}
		cog.addProperty(signature_prop);
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);
		Vocabulary voc = pEnv.getVocabulary();
		// The TRANSLATION property is always added, but it only gets an entry when the vocabulary
		// is multilingual and a language is set.
		if (voc != null && voc.isMultiLingual()) {
			String lang = pEnv.getLanguage();
			if (lang != null) {
				t.addTranslation(lang, "New_relation_type" + compteur, "");
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	protected void addDisplayProperties(CGObject cog) {
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display",
				"display_relation_type");
		vprop.addPropertiesToVertex(cog);
	}

	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();
		// Example: with compteur 5, loading "_rt12" sets it to 12, so the next creation yields
		// "_rt13"; a suffix that does not parse as an integer leaves the counter unchanged.
		if (id != null && id.startsWith("_rt") && id.length() > 3) {
			try {
				int new_num = Integer.parseInt(id.substring(3));
				if (new_num > compteur) {
					compteur = new_num;
				}
			} catch (Exception e) {
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	/**
	 * can drop relation types
	 */
	@Override
	public boolean canDrop(CGObject cog) {
		if (cog.getNature() == 4)
			return true;
		return false;
	}

	/**
	 * copies the type and updates id, label and translations
	 */
	@Override
	public CGObject drop(CGObject cog) {
		if (cog.getNature() == 4) {
			CGObject new_rel = new CGObject();
			// Copies all properties, then replaces ID, LABEL and DISPLAY_TEXT, since addProperty
			// overwrites by key; a label "owns" becomes "Copy_of_owns".
			new_rel.setProperties(cog.cloneProperties());
			compteur++;
			new_rel.addProperty(new StringProperty("ID", "_rt" + compteur, null));
			new_rel.addProperty(new StringProperty("LABEL",
					"Copy_of_" + cog.getPropertyValue("LABEL"), null));
			new_rel.addProperty(new StringProperty("DISPLAY_TEXT",
					"Copy_of_" + cog.getPropertyValue("LABEL"), null));
			// In multilingual mode the cloned TRANSLATION is replaced by a fresh one holding only
			// the copied label in the current language.
			if (pEnv.getVocabulary().isMultiLingual()) {
				TranslationProperty t = new TranslationProperty("TRANSLATION");
				new_rel.addProperty(t);
				String lang = pEnv.getLanguage();
				if (lang != null) {
					t.addTranslation(lang, "Copy_of_" + cog.getPropertyValue("LABEL"), "");
				}
			}
			return new_rel;
		}
		return null;
	}

	/**
	 * accepts edition if newValue length upper than 0 and does nothing otherwise
	 */
	@Override
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 4) {
			if (newValue.trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Renames the relation type in place. A "xx:" prefix sets the label for
	 * language xx.
	 */
	@Override
	public String editInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 4) {
			if (newValue.trim().length() > 0) {
				Vocabulary voc = pEnv.getVocabulary();
				// Lookup uses the trimmed text, without a prefix of the current language.
				String checkedLabel = newValue.trim();
				// The prefix is stripped only when the colon sits at index 2 and the two letters
				// match the current language ignoring case; "en:owns" with language "en" looks up
				// "owns".
				if (newValue.indexOf(':') == 2 && newValue.substring(0, 2).equalsIgnoreCase(pEnv.getLanguage()))
					checkedLabel = newValue.substring(3).trim();
				CGObject found_rt = voc.searchRelationTypeByLabel(checkedLabel);
				if (found_rt == null) {
					if (pEnv.getRelationTypeEditor() != null) {
						found_rt = LabelUtils.findInEditor(pEnv, 4, checkedLabel);
					}
				}
				// A match with another object shows an error, a match with this same object
				// changes nothing; both return the current LABEL.
				if (found_rt != null) {
					if (found_rt != cog) {
						JOptionPane.showMessageDialog(pEnv.getFrame(),
								"Type " + found_rt
										+ " already exists. Homonymous relations are not allowed.\nUse existing type or define new label.",
								"Edition abort", JOptionPane.ERROR_MESSAGE);
					}
					return (String) cog.getPropertyValue("LABEL");
				} else {
					String oldLabel = (String) cog.getPropertyValue("LABEL");
					// A prefix naming another recognized language only updates that language's
					// translation, keeping its description, and leaves the label as is. An
					// unrecognized prefix aborts with a message. A current-language prefix falls
					// through to a normal rename with the stripped text.
					if (newValue.indexOf(':') == 2) {
						String lang2 = newValue.substring(0, 2).toLowerCase();
						if (LanguageProperty.getLanguageName(lang2) != null) {
							newValue = newValue.substring(3).trim();
							if (!lang2.equalsIgnoreCase(pEnv.getLanguage())) {
								TranslationProperty t = (TranslationProperty) cog
										.getProperty("TRANSLATION");
								t.addTranslation(lang2, newValue, t.getDescription(lang2));
								return oldLabel;
							}
						} else {
							JOptionPane.showMessageDialog(pEnv.getFrame(), "Language " + lang2 + " not recognized",
									"Unknown language", JOptionPane.ERROR_MESSAGE);
							return oldLabel;
						}
					}
					cog.addProperty(new StringProperty("LABEL", newValue, null));
					cog.addProperty(new StringProperty("DISPLAY_TEXT", newValue, null));
					if (voc.isMultiLingual()) {
						TranslationProperty t = (TranslationProperty) cog
								.getProperty("TRANSLATION");
						String lang = pEnv.getLanguage();
						t.addTranslation(lang, newValue, t.getDescription(lang));
					}
					TallatecEditor ed = pEnv.getRelationTypeEditor();
					if (ed != null) {
						ed.refresh(cog);
					}
					// After the rename, the editor, the displayed texts and the vocabulary entry
					// keyed by the old label are brought in line with the new one.
					pEnv.updateDisplayedTextForType(cog);
					pEnv.updateInVocabulary(oldLabel, cog);
				}
			}
		}
		// Returns the new label after a rename; for another nature or blank input, newValue comes
		// back unchanged.
		return newValue;
	}

	@Override
	public String getInsertString() {
		return "Insert relation type";
	}

	@Override
	public Image getInsertIcon() {
		return insertRelationTypeIcon.getImage();
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 4) {
			return true;
		}
		return false;
	}
}
