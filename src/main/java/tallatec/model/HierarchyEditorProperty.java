/*
 * Holds the options of three hierarchy editors (concepts, relations and nestings, indexed 0 to 2)
 * plus one global vocabulary-update flag. The constructor parses string entries from the inherited
 * values table, using keys built from a per-editor prefix and an option name.
 * createEditorComponent builds one tab of check boxes per editor under the global check box.
 * verify copies the check box states back into the fields and into values as Boolean objects, so
 * it needs createEditorComponent to have run first; the accessors then expose the fields by editor
 * index.
 */
package tallatec.model;

import tallatec.appli.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class HierarchyEditorProperty extends CGOptionProperty {

  protected String key;

  // the following arrays hold one entry per editor (concepts, relations
  // and nestings)
  protected boolean[] editable = { true, true, true };

  /**
   * Selecting or clearing a box here enables or disables the show grid, arrange and store boxes of
   * the same tab.
   */
  protected JCheckBox[] checkBoxEditable = new JCheckBox[3];

  protected JCheckBox[] checkBoxShowGrid = new JCheckBox[3];

  protected JCheckBox[] checkBoxArrange = new JCheckBox[3];

  protected JCheckBox[] checkBoxStore = new JCheckBox[3];

  protected JCheckBox checkBoxUpdateVocAuto;

  protected JCheckBox[] checkBoxVFactory = new JCheckBox[3];

  protected JCheckBox[] checkBoxEFactory = new JCheckBox[3];

  /**
   * A single flag shared by all editors, stored under the unprefixed key "updateVocAuto".
   */
  protected boolean updateVocAuto = true;

  protected boolean[] showGrid = new boolean[3];

  protected boolean[] arrangeAutomatically = { true, true, true };

  protected boolean[] keepVertexPosition = new boolean[3];

  protected boolean[] useDefaultVFactories = { true, true, true };

  protected boolean[] useDefaultEFactories = { true, true, true };

  /**
   * Tab titles, in the same index order as voc_code_prefix and the option arrays.
   */
  private String[] voc_label = { "Concept type editor", "Relation type editor",
      "Nesting type editor" };

  /**
   * Key prefixes per editor index; for example index 1 and option "showGrid" give the key
   * "rt_editor_showGrid".
   */
  private String[] voc_code_prefix = { "ct_editor_", "rt_editor_", "nt_editor_" };

  public HierarchyEditorProperty(String name, Hashtable values,
      String edit_string) {
    super(name, values, edit_string);

    for (int i = 0; i < 3; i++) {
      String seditable = (String) this.values
          .get(new StringBuffer(String.valueOf(voc_code_prefix[i]))
              .append("editable").toString());
      // A missing key falls back to a default: editable and arrangeAutomatically default to true,
      // showGrid and keepVertexPosition to false. Any stored text other than "true" (case ignored)
      // yields false.
      if (seditable == null)
        seditable = "true";
      editable[i] = seditable.equalsIgnoreCase("true");

      String sshowGrid = (String) this.values
          .get(new StringBuffer(String.valueOf(voc_code_prefix[i]))
              .append("showGrid").toString());
      if (sshowGrid == null)
        sshowGrid = "false";
      showGrid[i] = sshowGrid.equalsIgnoreCase("true");

      String sarrangeAutomatically = (String) this.values
          .get(new StringBuffer(String.valueOf(voc_code_prefix[i]))
              .append("arrangeAutomatically").toString());
      if (sarrangeAutomatically == null)
        sarrangeAutomatically = "true";
      arrangeAutomatically[i] = sarrangeAutomatically.equalsIgnoreCase("true");

      String skeepVertexPosition = (String) this.values
          .get(new StringBuffer(String.valueOf(voc_code_prefix[i]))
              .append("keepVertexPosition").toString());
      if (skeepVertexPosition == null)
        skeepVertexPosition = "false";
      keepVertexPosition[i] = skeepVertexPosition.equalsIgnoreCase("true");

      // The global key has no prefix, so every pass of the loop reads the same entry and sets the
      // same value.
      String sUpdateVocAuto = (String) this.values.get("updateVocAuto");
      if (sUpdateVocAuto == null)
        sUpdateVocAuto = "true";
      updateVocAuto = sUpdateVocAuto.equalsIgnoreCase("true");
    }
  }

  // update values from GUI
  protected boolean verify() {
    System.out.println("verify hep");
    for (int i = 0; i < 3; i++) {
      // The check box arrays are filled only by createEditorComponent; before that they hold nulls
      // and this line throws NullPointerException.
      editable[i] = checkBoxEditable[i].isSelected();
      showGrid[i] = checkBoxShowGrid[i].isSelected();
      arrangeAutomatically[i] = checkBoxArrange[i].isSelected();
      keepVertexPosition[i] = checkBoxStore[i].isSelected();

      // update values
      values.put(new StringBuffer(String.valueOf(voc_code_prefix[i]))
          .append("editable").toString(), new Boolean(editable[i]));
      values.put(new StringBuffer(String.valueOf(voc_code_prefix[i]))
          .append("showGrid").toString(), new Boolean(showGrid[i]));
      values.put(new StringBuffer(String.valueOf(voc_code_prefix[i]))
          .append("arrangeAutomatically").toString(), new Boolean(
          arrangeAutomatically[i]));
      values.put(new StringBuffer(String.valueOf(voc_code_prefix[i]))
          .append("keepVertexPosition").toString(), new Boolean(
          keepVertexPosition[i]));
    }
    // The global flag is read once, after all three editors have been stored.
    updateVocAuto = checkBoxUpdateVocAuto.isSelected();
    values.put("updateVocAuto", new Boolean(updateVocAuto));
    return true;
  }

  public boolean validComponent(JComponent component) {
    return true;
  }

  public JComponent createEditorComponent() {
    Font font = new Font("SansSerif", Font.PLAIN, 11);
    Font bfont = new Font("SansSerif", Font.BOLD, 11);

    JTabbedPane tabbedPane = new JTabbedPane();

    for (int i = 0; i < 3; i++) {
      // A final copy of the index lets the anonymous listener know which tab's boxes to toggle.
      final int ii = i;
      JPanel panel = new JPanel();
      panel.setLayout(new VerticalFlowLayout());

      checkBoxEditable[i] = new JCheckBox("editable", editable[i]);
      checkBoxEditable[i].setFont(bfont);

      // Disabling only greys the option boxes out; their selection is kept, and verify still reads
      // and stores it.
      checkBoxEditable[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkBoxShowGrid[ii]
              .setEnabled(checkBoxEditable[ii].isSelected() ? true : false);
          checkBoxArrange[ii]
              .setEnabled(checkBoxEditable[ii].isSelected() ? true : false);
          checkBoxStore[ii]
              .setEnabled(checkBoxEditable[ii].isSelected() ? true : false);
        }
      });

      panel.add(checkBoxEditable[i]);

      TitledBorder titledBorder = new TitledBorder(BorderFactory
          .createEtchedBorder(Color.white, new Color(148, 145, 140)),
          "editor options");
      titledBorder.setTitleFont(font);

      JPanel oPanel = new JPanel();
      oPanel.setBorder(titledBorder);
      VerticalFlowLayout vlayout = new VerticalFlowLayout();
      vlayout.setVgap(1);
      oPanel.setLayout(vlayout);

      checkBoxShowGrid[i] = new JCheckBox("show grid", showGrid[i]);
      checkBoxArrange[i] = new JCheckBox(
          "arrange vertices when coordinates are not stored",
          arrangeAutomatically[i]);
      checkBoxStore[i] = new JCheckBox("store vertices coordinates",
          keepVertexPosition[i]);
      checkBoxVFactory[i] = new JCheckBox("use default vertex factories",
          useDefaultVFactories[i]);
      checkBoxEFactory[i] = new JCheckBox("use default edge factories",
          useDefaultEFactories[i]);

      checkBoxShowGrid[i].setFont(font);
      checkBoxArrange[i].setFont(font);
      checkBoxStore[i].setFont(font);

      // The initial enabled state matches what the listener would set, so a tab whose editor is
      // not editable opens with its options greyed out.
      checkBoxShowGrid[i].setEnabled(editable[i] ? true : false);
      checkBoxArrange[i].setEnabled(editable[i] ? true : false);
      checkBoxStore[i].setEnabled(editable[i] ? true : false);

      checkBoxEFactory[i].setFont(bfont);
      checkBoxVFactory[i].setFont(bfont);
      // The factory boxes show the default-factory flags but cannot be changed, and verify does
      // not read them.
      checkBoxVFactory[i].setEnabled(false);
      checkBoxEFactory[i].setEnabled(false);

      oPanel.add(checkBoxShowGrid[i]);
      oPanel.add(checkBoxArrange[i]);
      oPanel.add(checkBoxStore[i]);

      panel.add(oPanel);
      panel.add(checkBoxVFactory[i]);
      panel.add(checkBoxEFactory[i]);

      tabbedPane.addTab(voc_label[i], panel);
    }

    // The outer panel places the global check box above the tabs.
    JPanel panel = new JPanel(new VerticalFlowLayout());

    checkBoxUpdateVocAuto = new JCheckBox("update vocabulary during edition",
        updateVocAuto);
    checkBoxUpdateVocAuto.setFont(font);

    panel.add(checkBoxUpdateVocAuto);
    panel.add(tabbedPane);

    return panel;
  }

  /**
   * These accessors take the editor index 0 to 2, in the order concepts, relations, nestings; any
   * other index throws ArrayIndexOutOfBoundsException.
   */
  public boolean showGrid(int i) {
    return showGrid[i];
  }

  public boolean arrange(int i) {
    return arrangeAutomatically[i];
  }

  public boolean savePosition(int i) {
    return keepVertexPosition[i];
  }

  /**
   * Returns the editable flag of the given editor.
   */
  public boolean selectable(int i) {
    return editable[i];
  }

  public boolean updateVocAuto() {
    return updateVocAuto;
  }

}
