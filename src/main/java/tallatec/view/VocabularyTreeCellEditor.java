/*
 * Tree cell editor for vocabulary hierarchies that turns the typed text into a rename of the
 * edited type. getTreeCellEditorComponent records the node when editing starts. getCellEditorValue
 * later reads that node to rename its object, refuses any label already used by another type of
 * the same kind, and returns the object instead of the text. determineOffset places a fixed edit
 * icon before the text field.
 */
package tallatec.view;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.util.LabelUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

public class VocabularyTreeCellEditor extends DefaultTreeCellEditor {

    protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");
    /**
     * Set when a cell starts editing: the edited HNode, or null when the cell is not an HNode.
     */
    private Object item;
    /**
     * Supplies the vocabulary, the open type editors, the frame for dialogs and the current
     * language used while renaming.
     */
    private ProjectEnvironment pEnv;

    public VocabularyTreeCellEditor(ProjectEnvironment pEnv, JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer
        );
        this.pEnv = pEnv;
    }

    @Override
    public Object getCellEditorValue() {
        // The typed text, returned as is when the edited cell is not a hierarchy node.
        Object value = super.getCellEditorValue();
        if (item != null && (item instanceof HierarchyProperty.HNode)) {
            CGObject cog = ((HierarchyProperty.HNode) item).cog;
            String new_value = (String) value;
            // The label before editing. Blank or whitespace-only input skips every branch below,
            // so the label stays and the unchanged object is returned; the search uses the trimmed
            // text while the stored label keeps the text as typed.
            String oldLabel = (String) cog.getPropertyValue("LABEL");
            // nature 2: concept type
            if (cog.getNature() == 2 && new_value.trim().length() > 0) {
                Vocabulary voc = pEnv.getVocabulary();
                // A match is looked for first in the vocabulary and then, when that finds nothing
                // and a concept type editor is open, among that editor's types.
                CGObject found_ct = voc.searchConceptTypeByLabel(new_value.trim());
                // also search in concept editor
                if (found_ct == null) {
                    if (pEnv.getConceptTypeEditor() != null) {
                        found_ct = LabelUtils.findInEditor(pEnv, 2, new_value.trim());
                    }
                }
                // Either case leaves the label unchanged: a clash with another type shows an
                // error, while finding the edited type itself, as when the same label is retyped,
                // returns silently. Both return before the rename bookkeeping at the end.
                if (found_ct != null) {
                    if (found_ct != cog) {
                        JOptionPane.showMessageDialog(pEnv.getFrame(),
                                "Type " + found_ct + " already exists. Homonymous concepts are not allowed.\nUse existing type or define new label.",
                                "Edition abort",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    return cog;
                }
                // The label and the displayed text are set together so they stay equal after a
                // rename.
                cog.addProperty(new StringProperty("LABEL", new_value, null));
                cog.addProperty(new StringProperty("DISPLAY_TEXT", new_value, null));
                // If the vocabulary is multilingual, also update the translation for the current language
                if (voc.isMultiLingual()) {
                    // Only the entry for the current language changes; its existing description is
                    // read back and kept.
                    TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
                    String lang = pEnv.getLanguage();
                    t.addTranslation(lang, new_value, t.getDescription(lang));
                }
                // The editor is refreshed and displayed texts are updated only after the
                // properties are set, so they pick up the new label.
                TallatecEditor ed = pEnv.getConceptTypeEditor();
                if (ed != null) {
                    ed.refresh(cog);
                }
                pEnv.updateDisplayedTextForType(cog);
            }

            // nature 4: relation type
            if (cog.getNature() == 4
                    && new_value.trim().length() > 0) {

                // Same steps as for concept types, without the translation update, using the
                // relation type search and editor.
                Vocabulary voc = pEnv.getVocabulary();
                CGObject found_rt = voc.searchRelationTypeByLabel(new_value.trim());
                // also search in relation editor
                if (found_rt == null) {
                    if (pEnv.getRelationTypeEditor() != null) {
                        found_rt = LabelUtils.findInEditor(pEnv, 4, new_value.trim());
                    }
                }
                if (found_rt != null) {
                    if (found_rt != cog) {
                        JOptionPane.showMessageDialog(pEnv.getFrame(),
                                "Type " + found_rt + " already exists. Homonymous relations are not allowed.\nUse existing type or define new label.",
                                "Edition abort",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    return cog;
                }
                cog.addProperty(new StringProperty("LABEL", new_value, null));
                cog.addProperty(new StringProperty("DISPLAY_TEXT", new_value, null));

                TallatecEditor ed = pEnv.getRelationTypeEditor();
                if (ed != null) {
                    ed.refresh(cog);
                }
                pEnv.updateDisplayedTextForType(cog);

            }

            // nature 6: nesting type
            if (cog.getNature() == 6
                    && new_value.trim().length() > 0) {

                // Same steps again, using the nesting type search and editor.
                Vocabulary voc = pEnv.getVocabulary();

                CGObject found_nt = voc.searchNestingTypeByLabel(new_value.trim());
                // also search in nesting editor
                if (found_nt == null) {
                    if (pEnv.getNestingTypeEditor() != null) {
                        found_nt = LabelUtils.findInEditor(pEnv, 6, new_value.trim());
                    }
                }

                if (found_nt != null) {
                    if (found_nt != cog) {
                        JOptionPane.showMessageDialog(pEnv.getFrame(),
                                "Type " + found_nt + " already exists. Homonymous nesting types are not allowed.\nUse existing type or define new label.",
                                "Edition abort",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    return cog;
                }
                cog.addProperty(new StringProperty("LABEL", new_value, null));
                cog.addProperty(new StringProperty("DISPLAY_TEXT", new_value, null));
                TallatecEditor ed = pEnv.getNestingTypeEditor();
                if (ed != null) {
                    ed.refresh(cog);
                }
                pEnv.updateDisplayedTextForType(cog);
            }

            // a renamed type is found by its new label, and the project is to be saved
            if (!oldLabel.equals(cog.getPropertyValue("LABEL"))) {
                // Reached only after an accepted rename, since the early returns above skip it;
                // the old label read at the start is passed along with the object, and the project
                // is marked changed.
                pEnv.updateInVocabulary(oldLabel, cog);
                pEnv.dirtyGraphSet();
            }
            // return the associated CGObject
            return cog;

        }
        return value;
    }

    @Override
    protected void determineOffset(JTree tree, Object value,
            boolean isSelected, boolean expanded,
            boolean leaf, int row) {

        // Every cell gets the same icon and offset, whatever node is edited: for example, an icon
        // 16 wide with a gap of 4 starts the text 20 pixels in.
        this.editingIcon = editing_icon;
        this.offset = this.renderer.getIconTextGap() + editing_icon.getIconWidth();

    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value,
            boolean isSelected, boolean expanded,
            boolean leaf, int row) {

        if (value instanceof HierarchyProperty.HNode) {
            HierarchyProperty.HNode node = (HierarchyProperty.HNode) value;
            // Recorded here because getCellEditorValue has no access to the edited value; a
            // non-node cell clears it so that a previously edited node is not renamed.
            item = node;
        } else {
            item = null;
        }
        return super.getTreeCellEditorComponent(tree, value,
                isSelected, expanded, leaf,
                row);
    }
}
