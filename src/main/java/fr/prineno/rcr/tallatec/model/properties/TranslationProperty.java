package fr.prineno.rcr.tallatec.model.properties;

import tallatec.appli.TallatecApplication;
import tallatec.dialog.TranslationDialog;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * This class represents the translations (label and description) of an
 * object, one per language.
 */
public class TranslationProperty extends CGObjectProperty {
  /* A table to store the different languages */
  protected HashMap<String, Translation> translations = new HashMap<String, Translation>();
  protected String key;

  /**
   * Constructor
   *
   */
  public TranslationProperty(String key) {
    this.key = key;
  }

  public boolean isEditable() {
    return false;
  }

  protected boolean verify() {
    // the privileged language should have a translation.
    String lang = TallatecApplication
        .getCurrentProjectEnvironment().getPrivilegedLanguage();
    // getLabel returns "" both when there is no translation and when the label is empty, so either
    // case gives the message. The method still returns true, so this is only a message, not a
    // failure.
    if (getLabel(lang).length() == 0)
      setMessage(1, "This object should have a translation in "
          + LanguageProperty.getLanguageName(lang));
    return true;
  }

  public Object getValue() {
    return translations;
  }

  public String getKey() {
    return key;
  }

  public Iterator<String> getLanguageIterator() {
    return translations.keySet().iterator();
  }

  public String getEditString() {
    return "open translation table";
  }

  /**
   * Add a label and a description
   * @param language
   * @param label
   * @param description
   */
  public void addTranslation(String language, String label, String description) {
    // Only one translation is kept per language. Adding another one for the same language replaces
    // the previous one.
    translations.put(language, new Translation(language, label, description));
  }

  /**
   * Removes a label.
   * @param language
   */
  public void removeTranslation(String language) {
    translations.remove(language);
  }

  /**
   * Removes all labels.
   */
  public void removeAll() {
    translations.clear();
  }

  public int getSize() {
    return translations.size();
  }

  public void clear() {
    translations.clear();
  }

  /**
   *
   * @param key
   * @return
   */
  public boolean contains(String key) {
    return translations.containsKey(key);
  }
  
  /**
   * Searches and returns the label of the translation in the given language,
   * an empty string if there is no such translation.
   * @param language
   * @return
   */
  public String getLabel(String language) {
    Translation translation = (Translation) translations.get(language);
    if (translation != null)
      return translation.label;
    return "";
  }
  /**
   * Searches and returns the description of the translation in the given
   * language, an empty string if there is no such translation.
   * @param language
   * @return
   */
  public String getDescription(String language) {
    Translation translation = (Translation) translations.get(language);
    if (translation != null)
      return translation.description;
    return "";
 }
  
  public JComponent createRendererComponent() {
    JButton button = new JButton("translate label and description");
    button.setBorderPainted(true);
    Border border = BorderFactory
        .createMatteBorder(3, 3, 3, 3, Color.white);
    button.setBorder(border);
    return button;
  }

  public JComponent createEditorComponent() {
    JButton button = new JButton("translate label and description");
    button.setBorderPainted(true);
    Border border = BorderFactory
        .createMatteBorder(3, 3, 3, 3, Color.white);
    button.setBorder(border);

    /* Open the translation dialog on click */
    final TranslationProperty t = this;
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TranslationDialog dialog = new TranslationDialog(
            TallatecApplication.getCurrentProjectEnvironment(), t, 
            null, "Translate label and description", true);
        dialog.setLocationRelativeTo(button); 
        dialog.setVisible(true);
        // If the dialog is cancelled, the translations stay as they were.
        if(dialog.isOk()) {
          TranslationProperty t1 = dialog.getTranslationProperty();
          // The whole map of the dialog's property is adopted, not merged, so languages removed in
          // the dialog are dropped here. Both properties then share one map.
          translations=t1.translations;
        }
      }
    });

    return button;
  }
  
  /**
   * Dummy method to checks the validity of the component
   * 
   * @param jTextField
   * @return
   */
  public boolean validComponent(JComponent jTextField) {
    return true;
  }

  /**
   * This is an inner class, so each Translation holds a reference to its enclosing property. Its
   * fields are package-visible and are read directly by getLabel and getDescription.
   */
  public final class Translation implements Serializable {
    String language;
    String label;
    String description;
    public Translation(String language, String label, String description) {
      this.language=language;
      this.label=label;
      this.description=description;
    }
  }
}
