/*
 * Lists error, warning and info messages about graphs or vocabulary hierarchies, and links each
 * one back to the editor it concerns. Callers add entries through the addMessage overloads, which
 * wrap them in ErrorMessage rows of listModel; an entry refers either to a graph or to a hierarchy
 * index. Selecting a row asks EditorManager to switch to that editor and, when it does, highlights
 * the entry's concerned objects in hcolor. A right click offers a popup that opens the editor and
 * highlights the objects, plus the entry's own action if it has one. Losing focus clears the
 * highlight in the current editor, and ErrorMessageRenderer picks icon and colours by message
 * type.
 */
package tallatec.appli;

import tallatec.TallaTecEditor;
import tallatec.model.CGObject;
import tallatec.model.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MessageListPanel extends JPanel {

  /**
   * Colour passed to editor.highlight for concerned objects; the no-argument constructor uses red.
   */
  protected Color hcolor;
  protected Font menuFont = new Font("SansSerif",Font.PLAIN,11);

  
  /**
   * Values of message_type. The renderer switches on them; any other value leaves icon and font as
   * the previous row set them and takes the list's foreground colour.
   */
  public static final int ERROR   = 0;
  public static final int WARNING = 1;
  public static final int INFO    = 2;
  
  
  Vector messages = new Vector();
  protected DefaultListModel listModel = new DefaultListModel();
  protected JList jList = new JList(listModel);

  public MessageListPanel() {
    this(Color.red);
  }

  public MessageListPanel(Color highlight_color) {

    hcolor = highlight_color;
    setLayout(new BorderLayout());
    
    add(new JScrollPane(jList),BorderLayout.CENTER);

    addFocusListener(new FocusAdapter() {
	public void focusLost(FocusEvent e) {
	  TallaTecEditor editor = EditorManager.instance().getCurrentEditor();
	  if (editor != null) editor.unHighlight();
	}
      });

    jList.setCellRenderer(new ErrorMessageRenderer(this));
    // Single selection, so getSelectedValue gives the one entry the user picked.
    jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jList.addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	  ErrorMessage errmsg = (ErrorMessage) jList.getSelectedValue();
     	  // Null when the selection is cleared, for example after clearMessages.
     	  if (errmsg == null) return;
	  
	  EditorManager man = EditorManager.instance();
	  TallaTecEditor editor = null;
	  boolean edited = false;
	  if (errmsg.num_hierarchy >= 0)	      // node/edge with labels in hierarchy
	    edited = man.selectHierarchyEditor(errmsg.num_hierarchy);
	  else
	    edited = man.selectGraphEditor(errmsg.graph);
	  // The select calls report whether an editor was switched; highlighting happens only then,
	  // and only when the entry names objects.
	  if (edited && errmsg.concerned_objs != null) {
	    editor = man.getCurrentEditor();
	    editor.highlight(errmsg.concerned_objs,hcolor);
	  }
	}
      });

    jList.addMouseListener(new MouseAdapter() {
	public void mouseClicked(MouseEvent e) {
	  if (jList.getSelectedIndex() >= 0 && !SwingUtilities.isRightMouseButton(e))
	    if (e.isPopupTrigger());
	}
	public void mouseReleased(MouseEvent e) {
	  // The popup opens only while a row is selected, on a single click with the right button or
	  // the platform popup trigger; both its items act on the selected entry.
	  if (jList.getSelectedIndex() >= 0 && e.getClickCount() == 1 &&
	      (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
	    JPopupMenu menu = new JPopupMenu();
	    menu.add(new AbstractAction("Show it on graph",null) {
		public void actionPerformed(ActionEvent evt) {
		  ErrorMessage errmsg = (ErrorMessage) jList.getSelectedValue();
		  TallaTecEditor editor = null;
		  // Unlike the selection listener, this opens the editor through editHierarchy or
		  // editGraph with true and highlights whenever an editor comes back.
		  if (errmsg.num_hierarchy >= 0)	      // node/edge with labels in hierarchy
		    editor = EditorManager.instance().editHierarchy(errmsg.num_hierarchy,true);
		  else
		    editor = EditorManager.instance().editGraph(errmsg.graph,true);
		  if (editor != null) editor.highlight(errmsg.concerned_objs,hcolor);
		}
	      }).setFont(menuFont);
	    // The separator is always added; the entry's own action follows it only when present.
	    menu.addSeparator();
	    ErrorMessage errmsg = (ErrorMessage) jList.getSelectedValue();
	    Action a = errmsg.getAction();
	    if (a != null)
	      menu.add(a).setFont(menuFont);
	    menu.show(jList,e.getX(),e.getY());
	  }
	}
      });
  }

  public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Action action) {
    listModel.addElement(new ErrorMessage(graph,concerned_objs,message_type,message,action));
  }

  /**
   * Adds one row per message held by property, and a non-null concerned_objs replaces each
   * message's own objects. Text is prefixed with the graph ID: a graph with ID g1 and message m
   * give "graph g1: m", and a null graph gives "graph m". Rows are added with a null action.
   */
  public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Action action) {
    Vector v = null;
    for (int i = 0; i < property.getMessageCount(); i++) {
      CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
      v = concerned_objs;
      if (v == null) v = m.concerned_objs;
      String s = "";
      if (graph != null) s = graph.getPropertyValue("ID") + ": ";
      listModel.addElement(new ErrorMessage(graph,v,m.err_type,"graph " + s + m.str,null));
    }
  }

  /**
   * Same expansion for a vocabulary hierarchy: each text becomes "vocabulary: " plus the message,
   * and each row carries num_hierarchy and the given action.
   */
  public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Action action) {
    Vector v = null;
    for (int i = 0; i < property.getMessageCount(); i++) {
      CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
      v = concerned_objs;
      if (v == null) v = m.concerned_objs;
      listModel.addElement(new ErrorMessage(num_hierarchy,v,m.err_type,"vocabulary: " + m.str,action));
    }
  }

  public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Action action) {
    listModel.addElement(new ErrorMessage(num_hierarchy,concerned_objs,message_type,message,action));
  }

  /**
   * Clearing the model fires a selection change whose null value the listener ignores.
   */
  public void clearMessages() {
    listModel.removeAllElements();
  }

  /**
   * One row of the list. num_hierarchy stays -1 for graph messages and graph stays null for
   * hierarchy messages; the selection and popup handlers use num_hierarchy >= 0 to tell the two
   * apart.
   */
  public final class ErrorMessage {
    
    int       num_hierarchy;
    Vector    concerned_objs;
    CGObject  graph;
    
    private String message;
    private int message_type;
    private Action action;

    /**
     * Each constructor first resets every field, so any field it does not assign ends as -1, 0 or
     * null.
     */
    public ErrorMessage(CGObject theGraph,           Vector concerned_objs,int message_type, String s, Action action) {
      this.num_hierarchy  = -1;
      this.concerned_objs = null;
      this.graph          = null;
      this.message        = null;
      this.message_type   = 0;
      this.action         = null;

      message = s;
      this.message_type = message_type;
      this.concerned_objs = concerned_objs;
      graph = theGraph;
      this.action = action;
    }

    /**
     * A negative num_hierarchy here makes the entry be treated as a graph message with a null
     * graph.
     */
    public ErrorMessage(int num_hierarchy,Vector concerned_objs,int message_type,String s,Action action) {
      this.num_hierarchy  = -1;
      this.concerned_objs = null;
      this.graph          = null;
      this.message        = null;
      this.message_type   = 0;
      this.action         = null;

      message = s;
      this.message_type = message_type;
      this.concerned_objs = concerned_objs;
      this.num_hierarchy = num_hierarchy;
      this.action = action;
    }

    public int getMessageType() {
      return message_type;
    }

    public String getMessage() {
      return message;
    }

    public Action getAction() {
      return action;
    }
  }

  protected static class ErrorMessageRenderer extends JLabel implements ListCellRenderer {

    /**
     * Icons are loaded once per renderer, and each panel creates its own renderer.
     */
    final ImageIcon error_icon, warning_icon, info_icon;
    
    final MessageListPanel owner;
    protected boolean selected;

    protected ErrorMessageRenderer(MessageListPanel panel) {
      owner = panel;
      error_icon   = new ImageIcon(getResourceClass().getResource("resources/error.gif"));
      warning_icon = new ImageIcon(getResourceClass().getResource("resources/warn.gif"));
      info_icon    = new ImageIcon(getResourceClass().getResource("resources/info.gif"));
    }

    static Class cachedEditorClass;

    /**
     * Lazily loads and caches tallatec.TallaTecEditor as the anchor for the icon resources; a
     * missing class becomes NoClassDefFoundError.
     */
    static Class getResourceClass() {
      if (cachedEditorClass != null) return cachedEditorClass;
      try {
        cachedEditorClass = Class.forName(String.valueOf("tallatec.TallaTecEditor"));
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      return cachedEditorClass;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // The value is cast directly, so listModel must hold only ErrorMessage rows, which is what
      // the addMessage methods add.
      ErrorMessage error_message = (ErrorMessage) value;
      
      setText(error_message.getMessage());

      switch (error_message.getMessageType()) {          
        case ERROR:
          setIcon(error_icon);
          setFont(new Font("Dialog", Font.PLAIN, 12));
          break;
        case WARNING:
          setIcon(warning_icon);
          setFont(new Font("Dialog", Font.PLAIN, 12));
          break;
        case INFO:
          setIcon(info_icon);
          setFont(new Font("Dialog", Font.PLAIN, 12));
          break;
      }

      // Selected rows get white text to stand out on the dark grey fill drawn in paint.
      if (isSelected)
        setForeground(Color.white);
      else {
        switch (error_message.getMessageType()) {
          case ERROR:
            setForeground(Color.red);
            break;
          case WARNING:
            setForeground(Color.orange);
            break;
          case INFO:
            setForeground(Color.black);
            break;
          default:
            setForeground(list.getForeground());
        }
      }

      // Stored because paint runs after this method returns and needs the selection state.
      selected = isSelected;

      return this;
    }

    /**
     * Fills the background by hand, since the label is not made opaque. With an icon and text the
     * fill starts after the icon: a 16-pixel icon and a 4-pixel gap start it at x = 20, leaving
     * the icon area unfilled.
     */
    public void paint(Graphics g) {
      Icon currentI = getIcon();
      Color bColor;
      if (selected)
        bColor = Color.darkGray;
      else
        bColor = Color.white;

      g.setColor(bColor);

      if (currentI != null && getText() != null) {
        int offset = currentI.getIconWidth() + getIconTextGap();
        g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      } else
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);

      super.paint(g);
    }
  }

  /**
   * Counts the rows shown, which go into listModel.
   */
  public int getMessageCount() {
    return(listModel.size());
  }
}
