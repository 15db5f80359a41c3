/*
 * Compact toggle button bound to an EdgeSelectorAction, showing its icon without text. Its tooltip
 * is the action's short description, and its initial pressed state comes from the constructor
 * argument.
 */
package tallatec.appli;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class SmallToggleButton extends JToggleButton 
{
	protected Border m_raised, m_lowered, m_inactive ;

	/**
	 * selected sets the initial toggle state; the border starts empty whatever that state is.
	 */
	public SmallToggleButton(EdgeSelectorAction esa, MouseListener listener, boolean selected) {
		super(esa) ;
		setSelected(selected) ;
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
		m_raised = new BevelBorder(BevelBorder.RAISED) ;
		m_lowered = new BevelBorder(BevelBorder.LOWERED) ;
		m_inactive = new EmptyBorder(2, 2, 2, 2);
		setBorder(m_inactive) ;
		setMargin(new Insets(1,1,1,1)) ;
		setRequestFocusEnabled(false) ;
		if(listener != null) addMouseListener(listener) ;
	}	

  public float getAlignmentY() {
    return 0.5f;
  }
	
	public void itemStateChanged(ItemEvent e) {
		// Lowered bevel when selected, raised bevel otherwise.
		setBorder(isSelected()? m_lowered : m_raised);
	}
	
	/**
	 * A no-op, so the action's NAME is never shown as a label.
	 */
	public void setText(String text) {}
	
	public String getToolTipText(MouseEvent e) { 
		// No tooltip unless the action is a CogAbstractAction.
		if (e!=null && getAction() instanceof CogAbstractAction) {
			return ((CogAbstractAction)getAction()).getShortDescription(); 
		} else { 
			return null; 
		}
	}		
}
