/*
 * Icon-only button whose border follows the mouse: empty when idle, raised on hover, lowered while
 * pressed. It registers itself as its own mouse listener and takes its tooltip from a
 * TallatecAction's short description.
 */
package tallatec.util;

import tallatec.action.TallatecAction;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SmallButton extends JButton implements MouseListener
{
    protected Border m_raised = new BevelBorder(BevelBorder.RAISED);
    protected Border m_lowered = new BevelBorder(BevelBorder.LOWERED);
    /**
     * Two-pixel empty insets match the bevel borders' insets, so swapping borders leaves the
     * button size unchanged.
     */
    protected Border m_inactive = new EmptyBorder(2, 2, 2, 2);

    public SmallButton(Action act)
    {
    	this(act,null);
    }

    public SmallButton()
    {
    	setBorder(m_inactive);
    	setMargin(new Insets(1, 1, 1, 1));
    	addMouseListener(this);
    	setRequestFocusEnabled(false);
    }

    public SmallButton(Action act, MouseListener listener)
    {
    	super(act);
    	setBorder(m_inactive);
    	setMargin(new Insets(1, 1, 1, 1));
    	addMouseListener(this);
    	if (listener != null) addMouseListener(listener);
    	// Disabling request-focus stops a mouse click from moving keyboard focus onto the button.
    	setRequestFocusEnabled(false);
    }

    public float getAlignmentY() { return 0.5f; }

    /**
     * Ignoring setText also drops the name an Action would set, keeping the button icon-only.
     */
    public void setText(String s) {/* Do nothing */}

    // MouseListener interface
    public void mousePressed(MouseEvent e) { setBorder(m_lowered); }

    /**
     * Release restores the flat border even while the pointer is still over the button.
     */
    public void mouseReleased(MouseEvent e) { setBorder(m_inactive);}

    public void mouseClicked(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) { setBorder(m_raised); }

    public void mouseExited(MouseEvent e) { setBorder(m_inactive);}

	public String getToolTipText(MouseEvent e) 
	{
		// The tooltip comes from the TallatecAction short description; any other action gives none.
		if ((e != null) && (getAction() instanceof TallatecAction)) 
		{ return ((TallatecAction)getAction()).getShortDescription();}
		else return null;
	}
}
