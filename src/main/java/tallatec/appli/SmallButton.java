/*
 * Compact toolbar button driven by an Action. It shows an empty border at rest, a raised bevel on
 * hover and a lowered bevel while pressed. It shows no text, and its tooltip comes from the
 * action's short description.
 */
package tallatec.appli;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class SmallButton extends JButton 
                  implements MouseListener 
{
	protected Border m_raised, m_lowered, m_inactive ;

	public SmallButton(Action act, MouseListener listener) {
		super(act) ;
		m_raised = new BevelBorder(BevelBorder.RAISED) ;
		m_lowered = new BevelBorder(BevelBorder.LOWERED) ;
		m_inactive = new EmptyBorder(2, 2, 2, 2);			
		setBorder(m_inactive) ;
	  setMargin(new Insets(1,1,1,1)) ;
		addMouseListener(this) ;
		// The extra listener receives the same mouse events after this button's own border
		// handling.
		if(listener != null) addMouseListener(listener) ;
		// Clicking the button does not pull keyboard focus away from the editor.
		setRequestFocusEnabled(false) ;		
	}

  public float getAlignmentY() {
    return 0.5f;
  }

  public void mousePressed(MouseEvent e) { setBorder(m_lowered); }

  /**
   * After release the border returns to empty even while the pointer is still over the button; it
   * turns raised again only on the next mouse entry.
   */
  public void mouseReleased(MouseEvent e) { setBorder(m_inactive); }

  public void mouseClicked(MouseEvent e) { } 

  public void mouseEntered(MouseEvent e) { setBorder(m_raised); }

  public void mouseExited(MouseEvent e) { setBorder(m_inactive); }	
	
	/**
	 * A no-op, so the action's NAME never appears as a label and the button stays icon-only.
	 */
	public void setText(String text) {}
	
	public String getToolTipText(MouseEvent e) { 
		// Falls back to null, meaning no tooltip, when the action is not a CogAbstractAction.
		if (e!=null && getAction() instanceof CogAbstractAction) {
			return ((CogAbstractAction)getAction()).getShortDescription(); 
		} else { 
			return null; 
		}
	}	
	
}
