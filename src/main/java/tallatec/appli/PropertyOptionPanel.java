/*
 * Shows one property as a collapsible block. A title row holds a plus/minus toggle button and the
 * property's edit string, and below it sits the property's renderer component, visible only while
 * the panel is expanded. The toggle action flips the expanded flag, swaps the icon and shows or
 * hides the renderer.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.model.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel to show beans properties (description and value).
 *
 */
public class PropertyOptionPanel extends JPanel {
  
  /**
   * Renderer component obtained from the property and shown or hidden by the toggle.
   */
  Component c=null;
  /**
   * The icons are loaded once and shared by every panel.
   */
  protected static final ImageIcon plusIcon;
  protected static final ImageIcon minusIcon;
  static {
    plusIcon=new ImageIcon(TallaTecEditor.class.getResource("resources/plus.gif"));
    minusIcon=new ImageIcon(TallaTecEditor.class.getResource("resources/minus.gif"));
  }

  protected boolean expanded;

  /**
   * With no expansion flag given, the panel starts collapsed.
   */
  public PropertyOptionPanel(CGObjectProperty prop) {
    this(prop,false);
  }
  
  protected CGObjectProperty prop=null;

  public PropertyOptionPanel(CGObjectProperty p,boolean exp) {
    expanded=exp;
    setLayout(new BorderLayout());
    JPanel title=new JPanel();
    // toggles the visibility of the renderer component
    AbstractAction a=new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        changeExpansion();
        putValue(AbstractAction.SMALL_ICON,isExpanded()?minusIcon:plusIcon);
        c.setVisible(expanded);
      }
    };
    // The initial icon matches the starting state: minus when expanded, plus when collapsed.
    a.putValue(AbstractAction.SMALL_ICON,expanded?minusIcon:plusIcon);
    
    SmallButton smB=new SmallButton(a,null);
    title.add(smB);
       
    
    FlowLayout layout=new FlowLayout();
    layout.setAlignment(FlowLayout.LEFT);
    JLabel section_label=new JLabel(p.getEditString());
    title.setLayout(layout);
    title.add(section_label);
    
    
    
    
    add(title,BorderLayout.NORTH);
    c=p.createRendererComponent();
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
