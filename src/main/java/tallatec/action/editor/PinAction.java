package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * PinAction.java
 * Editor action to pin selected concepts
 
 */
public class PinAction extends EditorAction
{

  // ****************** Constantes statiques **************************

  /* Icones associees a l'action. */
  protected static final ImageIcon pinIcon;

  // Constantes pour l'action...

  private static final String ACTION_COMMAND_KEY_PIN="pin-command";
  private static final String NAME_PIN="Pin";
  private static final String SHORT_DESCRIPTION_PIN=
    "Pin/Unpin selected vertices";
  private static final String LONG_DESCRIPTION_PIN=
    "Pinned vertices don't move during spring arrangements";
  private static final int MNEMONIC_KEY_PIN='P';
    
  static
   { 
    pinIcon=IconFactory.getImageIcon("pin.png");
   }

  // ****************** METHODES **************************
   
  /** Constructeur.
    * @param ed editeur a la creation duquel participe cette action.
    */
  public PinAction (ProjectEnvironment pEnv, TallatecEditor ed)
   {  super(pEnv,ed);
      putValue(Action.NAME,NAME_PIN);
      putValue(Action.SMALL_ICON,pinIcon);
      putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_PIN);
      putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_PIN);
      putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_PIN));
      putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_PIN);
   } //new ()

   /** Met a jour l'etat (enabled/disabled) de l'action.
    */
   public void updateState ()
   {  TallatecEditor editor=getEditor();
      boolean avail=((editor!=null)?true:false);
      // The short-circuit keeps getSelectionCount from being called when no editor is present.
      setEnabled(avail && editor.getSelectionCount()>0);
   } //updateState ()
  
   /** Effectue l'action.
    */
   public void actionPerformed (ActionEvent event)
   {
     TallatecEditor editor=getEditor();
     if(editor==null)
      return;
     Vector v=new Vector();
     Enumeration e=editor.getSelectedObjects().elements();
     for (;e.hasMoreElements();)
     {
      CGObject c=(CGObject)e.nextElement();
      if (c.getNature()==1) // Pin only concepts... 
       v.addElement(c);
     }
     // Figure out whether or not we should be pinning or unpinning...
     boolean pinned=false;
     // If any selected concept is unpinned or has no PINNED value, all are pinned; only when every
     // one is already pinned are they all unpinned. With no concepts selected, nothing changes.
     for (Enumeration pinCheck=v.elements();pinCheck.hasMoreElements();) {
       CGObject cog=(CGObject)pinCheck.nextElement();
       Boolean pinnedValue=(Boolean)cog.getPropertyValue("PINNED");
       if ((pinnedValue==null)||(pinnedValue.booleanValue()==false)) {
         pinned=true;
         break;
       }
     }
     // Now pin or unpin the vertices...
     for (Enumeration pinApply=v.elements();pinApply.hasMoreElements();) {
       CGObject cog=(CGObject)pinApply.nextElement();
       BooleanProperty pin_prop=
         (BooleanProperty)cog.getProperty("PINNED");
       // An existing PINNED property is switched in place; a missing one is created only when
       // pinning, since its absence already reads as unpinned.
       if (pin_prop!=null)
         if (pinned)
           pin_prop.setTrue();
         else
           pin_prop.setFalse();
       else if (pinned)
         cog.addProperty(new BooleanProperty("PINNED",true,""));
     }
     // Only the concepts are refreshed; relations in the selection were left untouched.
     editor.refresh(v);
   } //actionPerformed ()
  
} //class PinAction
