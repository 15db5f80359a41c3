package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.TallatecEditorListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * List of open editors, in tabbed pane.
 */
public class EditorTabbedPane extends JTabbedPane implements TallatecEditorListener
{
  /**
   * An icon
   */
  protected static final  ImageIcon graphIcon;
  /**
   * the list of open editors
   */
  protected Hashtable componentByIdProperty;

  static Class editorClass;

  static{
	Class c=editorClass;
	if(c==null){
		  try { c=Class.forName("tallatec.TallaTecEditor"); }
		  catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		  editorClass=c;
	}
    // The relative name resolves against the tallatec package of TallaTecEditor.
    graphIcon = new ImageIcon(c.getResource("resources/arrange.gif"));
  }

  public EditorTabbedPane()
  {
    super();
	componentByIdProperty=new Hashtable();
    // This UI is set only once here. An updateUI call, such as a look-and-feel switch, would
    // install the default UI and drop the badge, cross and close handling.
    setUI(new MyTabbedPaneCloseButtonUI(this, this));
    setFont(new Font("SansSerif", Font.PLAIN, 11));
  }

  /**
   * Add a new EditorTabPanel with scrollbars into a new tab at the end.
   * @see EditorTabPanel
   * @see EditorTabbedPane#insertEditor(TallaTecEditor editor, String id_property, JToolBar toolBar, int i)
   */
  public void addEditor(TallaTecEditor editor, String id_property, JToolBar toolBar)
  {
	insertEditor(editor,id_property,toolBar,-1);
  }

  /**
   * Add a new EditorTabPanel with scrollbars into a new tab.
   * @param editor : an tallatec editor
   * @param id_property : the property identificator representing this editor
   * @param toolBar : the tool bar used with this editor
   * @param i : the position of the new editor in the tabbed pane
   */
  public void insertEditor(TallaTecEditor editor, String id_property, JToolBar toolBar, int i)
  {
    if (editor == null) return;
	EditorTabPanel tabPane = null;
	String title="";
	// The first tab always gets an empty title. Tab 0 is fixed at 20 px wide and has no close
	// cross, so it shows only its badge and cannot be closed by mouse.
	if(getTabCount()>0) title=editor.getTitle();
  	tabPane= new EditorTabPanel(this,editor,id_property,toolBar);

    // Any index outside 0..getTabCount()-1 appends the tab at the end. This includes the -1 passed
    // by addEditor.
    if((i >= 0) && (i < getTabCount())) insertTab(title,null,tabPane,"",i);
	else addTab(title,null,tabPane);

	// Hashtable rejects a null id with NullPointerException, and the tab has already been added by
	// then. A repeated id replaces the map entry, so the earlier tab stays reachable only by
	// index.
	componentByIdProperty.put(id_property,tabPane);
    setSelectedComponent(tabPane);
	editor.addListener(this);
	// fireStateChanged notifies ChangeListeners even when the selection has not changed. That lets
	// them refresh after a new tab, a retitle or a tree change.
	fireStateChanged();//same as stateChanged(ChangeEvent e)
  }

  /**
   * replace an editor by another
   */
  public void replaceEditor(TallaTecEditor new_ed, String parent_id){
  }

  /**
   * select an editor
   * @param id : the editor id property
   * @return true if editor is present in the tabbed pane
   */
  public boolean selectEditor(String id) {
	Component c=(Component)componentByIdProperty.get(id);
	if(c!=null){
	   setSelectedComponent(c);
	   return true;
	}
	return false;
  }

  /**
   * remove the editor from this tabbed pane list of editor
   * @param id : the editor id property
   */
  protected void removeEditor(String id) {
           Component c=(Component)componentByIdProperty.get(id);
           if(c!=null){
		// JTabbedPane.remove(Component) goes through removeTabAt, not the overridden remove(int).
		// So EditorManager is not told about this close.
		remove(c);
		componentByIdProperty.remove(id);
           }
  }

  /**
   * @return the currently selected editor
   */
  public TallaTecEditor getCurrentEditor()
  {
	int index= getSelectedIndex();
	if(index==-1) return null;
	// Every tab component must be an EditorTabPanel, or these casts throw ClassCastException.
	EditorTabPanel c=(EditorTabPanel)getComponentAt(index);
    if(c==null) return null;
	return c.editor;
  }

  /**
   * @return the editor at position index
   */
  public TallaTecEditor getEditorAt(int index)
  {
       if(index<0 || index >= getTabCount()) return null;
       EditorTabPanel c=(EditorTabPanel)getComponentAt(index);
       if(c==null) return null;
       return c.editor;
  }

  /**
   * @return  the position of the editor corresponding to the id property
   */
  public int getEditorIndex(String id)
  {
       EditorTabPanel c=(EditorTabPanel)componentByIdProperty.get(id);
       if(c==null) return -1;
       // Returns -1 also when the id is still mapped but its panel is no longer in the pane.
       return indexOfComponent(c);
  }

  /**
   *@return the current id editor property
   */
  public String getCurrentId()
  {
        int index= getSelectedIndex();
	if(index==-1) return null;
	EditorTabPanel c=(EditorTabPanel)getComponentAt(index);
	if(c==null) return null;
	return c.id_prop;
  }

  /**
   * @return the editor or null if editor doesnot exist
   */
  public TallaTecEditor getEditor(String id) {
	EditorTabPanel c=(EditorTabPanel)componentByIdProperty.get(id);
	if(c==null) return null;
	return c.editor;
  }

  /**
   * Remove all editors and the empty tabbed pane list of editors
   */
  public void removeAll() {
	// super.removeAll removes tab by tab through removeTabAt, so editorClosed is never called
	// here.
	componentByIdProperty.clear();
	super.removeAll();
  }

  /**
   * Update all tab titles
   */
  public void update(){
	int i=getTabCount()-1;
	for(;i>=0;i--){
		EditorTabPanel c=(EditorTabPanel)getComponentAt(i);
		if(c!=null) setTitleAt(i,c.editor.getTitle());
	}
	fireStateChanged();//same as stateChanged(ChangeEvent e)
  }

  /**
   * Removes the tab and component corresponding to the specified index & remove the editor managed by this manager.
   */
  public void remove(int index)
  {
	EditorTabPanel c=(EditorTabPanel)getComponentAt(index);
        // EditorManager is told first, so the id is still mapped while it reacts. An index outside
        // the tab range throws from getComponentAt.
        EditorManager.instance().editorClosed(c.id_prop);//what if exception occurs ?
	componentByIdProperty.remove(c.id_prop);
	removeTabAt(index);
   }



  /**
   * paintComponent : override the parent method
   */
  protected void paintComponent(Graphics g)
  {
    if (getTabCount() == 0)
    {
      Font messageFont;
      Dimension size;
      int centerX;
      int centerY;
      String message = "TallaTec 0.3.2";
      int msgWidth;
      FontMetrics fm;

      messageFont = new Font("dialog", Font.BOLD, 14);
      fm = g.getFontMetrics(messageFont);
      msgWidth = fm.stringWidth(message);

      size = getSize();
      g.clearRect(0, 0, size.width, size.height);

      centerX = (size.width - msgWidth) / 2;
      // centerY is the text baseline, so the message sits just above the vertical middle.
      centerY = size.height / 2;

      g.setColor(getForeground());
      g.setFont(messageFont);
      g.drawString(message, centerX, centerY);
    }
    else
    {
      super.paintComponent(g);
    }
  }


    /**
	  during the repaint of one of the editor, on the case where the tree have been modified, this method is called.
	 */
	  public void editorChanged(boolean selection){
	   fireStateChanged();//same as stateChanged(ChangeEvent e)
	  }


  /**

    * An editor in a tab of a tabbed pane list of editors
    *
    */
  private static class EditorTabPanel extends JPanel
  {
    final EditorTabbedPane owner;  //enclosing instance
    /**the editor*/
    TallaTecEditor editor,parent;
    /**graphical components: main (contains the tree), toolbar, status line ....*/
    Component main_component,toolbar_component,status_component;
    /**id property of the editor */
    String id_prop;

    /**
     * Constructor
     */
     EditorTabPanel(EditorTabbedPane pane, TallaTecEditor editor, String id_prop, Component toolBar)
     {
	 this(pane, editor,id_prop, toolBar, null);
     }

    /**
     * Constructor
     */
	EditorTabPanel(EditorTabbedPane pane, TallaTecEditor editor, String id_prop, Component toolBar, Component statusComponent)
	{
		owner=pane;
		this.editor=null;
		parent=null;
		main_component=null;
		toolbar_component=null;
		status_component=null;

		setLayout(new BorderLayout());

		this.editor=editor;
		this.id_prop=id_prop;
		toolbar_component=toolBar;
		status_component=statusComponent;

		// editor must not be null. insertEditor returns early on null, so it never passes one
		// here.
		main_component=new JScrollPane(editor.getComponent());
		add(main_component,BorderLayout.CENTER);

		if(toolBar!=null) add(toolBar,BorderLayout.NORTH);
	}

	/**
	    * TODO: enter the selected cell in the current editor
	    */
	void zoom(TallaTecEditor ed){
	// Only one level is kept, because a second zoom overwrites parent. id_prop is unchanged, so
	// the id map still finds this panel.
	parent=editor;
	editor=ed;
	remove(main_component);

	main_component=new JScrollPane(editor.getComponent());
	add(main_component, BorderLayout.CENTER);

		System.out.println("coucou");

	repaint();

	}

  }

  /**
   * Personnalisation of the tabbed panel UI
   */
  private static class MyTabbedPaneCloseButtonUI extends BasicTabbedPaneUI
  {
         final EditorTabbedPane owner;  //enclosing instance
         protected EditorTabbedPane editorTabbedPane ;
         protected boolean drawCross;
         protected Font font ;

         public MyTabbedPaneCloseButtonUI(EditorTabbedPane pane,EditorTabbedPane editorTabbedPane){
		super();
                owner=pane;
		drawCross=false;
                font=new Font("Dialog", Font.BOLD, 12) ;//BOLD
		this.editorTabbedPane = editorTabbedPane ;
      }

         //override the paintTab method
         protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect){
		super.paintTab(g,tabPlacement, rects, tabIndex,  iconRect,	textRect);
		Rectangle rect = rects[tabIndex];
		TallaTecEditor editor=editorTabbedPane.getEditorAt(tabIndex);
		if(tabIndex == editorTabbedPane.getSelectedIndex()){
		  // The selected tab gets a 3 px bar along its top, inset 2 px on each side.
		  g.setColor(Color.orange);//@todo: put in a color variable
		  g.fillRect(rect.x+2, rect.y, rect.width-4, 3);
		}
		//draw the mnemonic
		if(editor.getMnemonicColor()==Color.white) g.setColor(Color.black);//@todo: put in a color variable
		else g.setColor(Color.white);
		g.fillRoundRect(rect.x+3, rect.y+3, 14, 14, 6, 6);//@todo: put 14,14 in variables, and darken bg when editor has inner selection
		g.setColor(editor.getMnemonicColor());
		g.drawRoundRect(rect.x+3, rect.y+3, 14, 14, 6, 6);//@todo: put 14,14 in variables
		g.setFont(font);
		// Partial editors show a small circle with a short tail instead of the mnemonic character.
		if(editor.isPartial()){
			g.drawOval(rect.x+5, rect.y+5, 6, 6);
			g.drawLine(rect.x+11, rect.y+11, rect.x+14, rect.y+14);
			g.drawLine(rect.x+11, rect.y+12, rect.x+14, rect.y+15);
		}
		else g.drawString(""+editor.getMnemonicChar(),rect.x+7, rect.y+15);
		//draw the close cross
		if(drawCross && tabIndex>0) {
			g.setColor(Color.black);
			g.drawLine(rect.x+rect.width-16, rect.y+7, rect.x+ rect.width-10, rect.y+13);
			g.drawLine(rect.x+ rect.width-10, rect.y+7, rect.x+rect.width-16, rect.y+13);
			g.drawLine(rect.x+rect.width-15, rect.y+7, rect.x+ rect.width-9, rect.y+13);
			g.drawLine(rect.x+ rect.width-9, rect.y+7, rect.x+rect.width-15, rect.y+13);
		}
	}

	//override the parent method
	protected int calculateTabWidth(int tabPlacement,
                                 int tabIndex,
                                 FontMetrics metrics) {
		int w=super.calculateTabWidth(tabPlacement, tabIndex, metrics);
		// The extra 30 px make room for the 14 px badge and the cross. Tab 0 is 20 px whatever its
		// title.
		if(tabIndex>0) w+=30;
		else w=20;//for the model manager (0) shows only 1 icon
		return w;
	}

	protected MouseListener createMouseListener() {
		return new MyMouseHandler(this);
	}

	/**
	 * variation of BasicTabbedpane MouseHandler
	 */
	static class MyMouseHandler extends BasicTabbedPaneUI.MouseHandler
	{
		final MyTabbedPaneCloseButtonUI ui;  //enclosing instance

		public MyMouseHandler(MyTabbedPaneCloseButtonUI ui)
		{
          		// MouseHandler is an inner class of BasicTabbedPaneUI, so it needs an enclosing UI
          		// instance. The qualified ui.super() supplies it.
          		ui.super(); this.ui= ui;
		}

		public void mouseEntered(MouseEvent e)
		{
		    	ui.drawCross= true ;e.getComponent().repaint();
	        }

		public void mouseExited(MouseEvent e)
		{
			ui.drawCross= false ;e.getComponent().repaint();
		}

		/**
		 * mouseReleased : remove the cliked tab and its components
		 * if cursor is on the cross.
		 */
		public void mouseReleased( MouseEvent e)
		{
			int x= e.getX() ;
			int y= e.getY() ;
			int tabIndex= - 1 ;
			int tabCount= ui.tabPane.getTabCount() ;
			for (int i= 0; i	< tabCount; i++)
			{
			    	if (ui.rects[i].contains(x , y) )
				{
           				tabIndex= i ; break ;
				}
		        }

				// -1 means no tab is under the pointer. Tab 0 is never closed this way.
				if(tabIndex <=0) return;
				// Right clicks and popup triggers never close a tab.
				if(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) return;

				Rectangle tabRect= ui.rects[tabIndex] ;
		                y -= tabRect.y ;
				// The hit area is slightly larger than the drawn cross: x from width-17 to
				// width-8, y from 5 to 15. Only y is made relative to the tab, while x stays in
				// pane coordinates like rect.x.
				if ( (x >= tabRect.x + tabRect.width - 17) && (x	<= tabRect.x + tabRect.width - 8) && (y >= 5) && (y	<= 15) && (tabIndex > 0) )
				{
		                    	// remove(int) is overridden here, so a close by mouse also
		                    	// notifies EditorManager and drops the id from the map.
		                    	ui.tabPane.remove(tabIndex) ;
				}
		  }
	}

  }

}
