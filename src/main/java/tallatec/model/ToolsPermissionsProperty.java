/*
 * Holds three permission switches (console forbidden, preferences forbidden, preferences
 * restricted) as an option property. The constructor reads them as strings from the inherited
 * values table. createEditorComponent builds a panel of check boxes seeded from the current flags,
 * and verify copies the box states back into the flags and into the table. verify reads the check
 * box fields, so createEditorComponent must have run before it. The three query methods report the
 * flags to callers.
 */
package tallatec.model;

import tallatec.appli.VerticalFlowLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ToolsPermissionsProperty extends CGOptionProperty {

  protected String key;

  /**
   * All flags start false, so a key absent from the table means the tool is permitted.
   */
  protected boolean console_forbidden=false;
  protected boolean profile_forbidden=false;
  protected boolean profile_restricted=false;

  protected JCheckBox checkBoxForbidConsole=null;
  protected JCheckBox checkBoxForbidProfile=null;
  protected JCheckBox checkBoxRestrictProfile=null;

  public ToolsPermissionsProperty (String name, Hashtable values, String edit_string)
  {
      super(name, values,edit_string);

      // A missing entry counts as "false", and any text other than "true", in any letter case,
      // also gives false.
      String sconsole_forbidden= (String)this.values.get("console_forbidden");
      if(sconsole_forbidden==null) sconsole_forbidden= "false";
      console_forbidden= sconsole_forbidden.equalsIgnoreCase("true");

      String sprofile_forbidden= (String)this.values.get("profile_forbidden");
      if(sprofile_forbidden==null) sprofile_forbidden= "false";
      profile_forbidden= sprofile_forbidden.equalsIgnoreCase("true");

      String sprofile_restricted= (String)this.values.get("profile_restricted");
      if(sprofile_restricted==null) sprofile_restricted= "false";
      profile_restricted= sprofile_restricted.equalsIgnoreCase("true");
  }

    protected boolean verify() {
        console_forbidden= checkBoxForbidConsole.isSelected();
        profile_forbidden= checkBoxForbidProfile.isSelected();
        profile_restricted= checkBoxRestrictProfile.isSelected();

        // The table gets Boolean objects here, not strings. verify always returns true, so this
        // editor never rejects input.
        values.put("console_forbidden",new Boolean(console_forbidden));
        values.put("profile_forbidden",new Boolean(profile_forbidden));
        values.put("profile_restricted",new Boolean(profile_restricted));
        return true;
    }



public JComponent createEditorComponent ()

   {  Font font =  new Font("SansSerif", Font.PLAIN, 11); 
       JPanel panel = new JPanel();
       VerticalFlowLayout vlayout= new VerticalFlowLayout();
        vlayout.setVgap(1);
      panel.setLayout(vlayout);
         // Each call builds new check boxes and replaces the fields, so verify reads the panel
         // built most recently.
         checkBoxForbidConsole= new JCheckBox("forbid use of console", console_forbidden);
        checkBoxForbidConsole.setFont(font);
       checkBoxForbidProfile= new JCheckBox("forbid preferences edition", profile_forbidden);
        checkBoxForbidProfile.setFont(font);
        // The listener is added before checkBoxRestrictProfile is assigned, but it only reads that
        // field when clicked, by which time the field is set. Disabling the restrict box keeps its
        // selection, so verify can store profile_restricted true together with profile_forbidden
        // true.
        checkBoxForbidProfile.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    checkBoxRestrictProfile.setEnabled(!checkBoxForbidProfile.isSelected());
                };
            });
        checkBoxRestrictProfile= new JCheckBox("restrict preferences edition (only appearance section available)", profile_restricted);
        checkBoxRestrictProfile.setFont(font);
        // Matches the listener rule from the start: the restrict box is greyed out while
        // preferences edition is forbidden.
        checkBoxRestrictProfile.setEnabled(!profile_forbidden);

       panel.add(checkBoxForbidConsole); 

       panel.add(checkBoxForbidProfile);
       panel.add(checkBoxRestrictProfile);

       return panel;
   }

   public boolean allowConsole()
   {  return !console_forbidden;
   }


     public boolean allowPreferencesEdition()
   {  return !profile_forbidden;
   }

     /**
      * Returns the restricted flag as is, not negated, and without looking at profile_forbidden.
      */
     public boolean allowRestrictedPrefEdition()
   {  return profile_restricted;
   }
}
