/*
 * Collapsible panel for one property: a title row with a small plus/minus toggle button and the
 * property's edit string sits above the component from createRendererComponent, which is visible
 * only while expanded. Each click flips the expanded flag, swaps the icon and shows or hides that
 * component. The one-argument constructor starts collapsed; PreferencesDialog passes
 * CGOptionProperty instances, which it uses as CGObjectProperty here.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.util.SmallButton;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;


public	class PropertyOptionPanel extends JPanel
{
	private Component c=null;
	protected static final ImageIcon plusIcon = IconFactory.getImageIcon("plus.gif");
	protected static final ImageIcon minusIcon = IconFactory.getImageIcon("minus.gif");
	protected boolean expanded;
	protected CGObjectProperty prop=null;
		public PropertyOptionPanel(CGObjectProperty prop){
				this(prop,false);
			}
		/**
		 * exp sets the initial state, and the icon and the component's visibility are both set to
		 * match it.
		 */
		public PropertyOptionPanel(final CGObjectProperty prop,boolean exp){
				super();
				expanded=exp;
				setLayout(new BorderLayout());
				JPanel title=new JPanel();
				AbstractAction action=new AbstractAction(){
						public void actionPerformed(ActionEvent e) {
							// The flag is flipped before the icon is chosen, so the icon shows the
							// new state: minus when open, plus when closed.
							changeExpansion();
							putValue(Action.SMALL_ICON, isExpanded()?minusIcon:plusIcon);
							// c is assigned later in the constructor, but the action can only fire
							// after construction, so c is set by then.
							c.setVisible(expanded);
						}
					};
				action.putValue(Action.SMALL_ICON, expanded?minusIcon:plusIcon);
				SmallButton smB=	new SmallButton(action,null);

				title.add(smB);
				FlowLayout layout=new FlowLayout();
				layout.setAlignment(FlowLayout.LEFT);
				JLabel section_label=new JLabel(prop.getEditString());
				title.setLayout(layout);
				title.add(section_label);		
				add(title,BorderLayout.NORTH);
				c=prop.createRendererComponent();
				c.setVisible(expanded);
				add(c,BorderLayout.CENTER);
		
			}
		protected void changeExpansion(){
				expanded=!expanded;
			}
		public boolean isExpanded(){
				return expanded;
			}
}
