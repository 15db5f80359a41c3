package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.model.BooleanProperty;
import tallatec.model.CGObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Toggles the PINNED flag of the selected objects whose nature is 1.
 */
public class PinAction extends EditorAction {

  //-------- Constants ---------------------------------------------------------------
  
  // Graphic representation
 protected final static ImageIcon pinIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/pin.png"));
//------ name constants
 private final static String ACTION_COMMAND_KEY_PIN  = "pin-command";
 private final static String NAME_PIN= "Pin";
 private final static String SHORT_DESCRIPTION_PIN = "Pin/Unpin selected vertices";
 private final static String LONG_DESCRIPTION_PIN = "Pinned vertices don't move during spring arrangements";
 private final static int MNEMONIC_KEY_PIN   = KeyEvent.VK_P;
  
  
  //-------- Constructor ---------------------------------------------------------------
  
  /**
   * Constructeur
   * @param ed l'éditeur auquel on attache cette action
   */
  public PinAction(TallaTecEditor ed) {
  	super(ed);
    putValue(Action.NAME, NAME_PIN);
    putValue(Action.SMALL_ICON, pinIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_PIN);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_PIN);
    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PIN));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_PIN);

  } // constructor
  
  
  
  //-------- Getters and Setters---------------------------------------------------------------
  
  public void updateState() {
  	// cette action est active si un graphe exist et contient des vertex slectionns
    TallaTecEditor editor = (TallaTecEditor)getEditor();
    boolean avail = (editor != null);
    // The null check short-circuits before getSelectionCount is called.
    setEnabled(avail && editor.getSelectionCount() > 0);
  } // updateState
  
  
  //-------- Main method ---------------------------------------------------------------

  public void actionPerformed(ActionEvent event) {
  	TallaTecEditor editor = (TallaTecEditor)getEditor();
  	if (editor == null) return;
  	
  	// recuperation de la slection
    java.util.Vector v = new java.util.Vector();
    for (java.util.Enumeration e = editor.getSelectedObjects().elements(); e.hasMoreElements(); ) {
      CGObject c = (CGObject) e.nextElement();
      // Selected objects of any other nature are neither pinned nor refreshed.
      if (c.getNature() == 1) v.addElement(c);
    } // for

    // bascule : on regarde si on pinne ou dépinne la slection
    boolean pinned = false; // deviendra vrai si un objet au moins est dflt de "PINNED"...
    java.util.Enumeration e = v.elements();
    while(e.hasMoreElements()) {
      CGObject cog = (CGObject)e.nextElement();
      Boolean _pinned = (Boolean)cog.getPropertyValue("PINNED");
      // One unpinned or unflagged object is enough to pin the whole selection. E.g. 2 pinned plus
      // 1 unpinned gives all 3 pinned. The selection is unpinned only when every object is already
      // pinned.
      if(_pinned == null || _pinned == false) {pinned = true; break;}
    } // while

    // pin/unpin
    e = v.elements();
    while(e.hasMoreElements()) {
      CGObject cog = (CGObject)e.nextElement();
      BooleanProperty pin_prop = (BooleanProperty)cog.getProperty("PINNED");
      if(pin_prop != null) {
        if(pinned) pin_prop.setTrue(); else pin_prop.setFalse();
      } // if
      else  {//addition d'une proprit  PINNED
        // When unpinning, objects without the property are left without it, since a missing PINNED
        // already reads as unpinned above.
        if(pinned) cog.addProperty(new BooleanProperty("PINNED", true, ""));
      } // else
    } // while

    // update
    editor.refresh(v);
  }
  
}
