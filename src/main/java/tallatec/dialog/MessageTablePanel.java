/*
 * A Swing panel that lists error, warning and info messages in a sortable three-column table
 * (icon, origin, text) and links each message back to the editor it came from. Every message is an
 * ErrorMessage kept in the shared messages vector in insertion order; MessageTableModel reads rows
 * straight from that vector, and the TableSorter wrapper maps view rows back to vector indices
 * through modelIndex. Selecting a row selects the matching hierarchy or graph editor and
 * highlights the message's concerned objects. A double click opens an editor, and a right click
 * offers "Show it on graph" plus the message's own actions. The addMessage overloads append rows
 * and clearMessages removes them, each firing the matching row event on the inner model so the
 * sorter and table stay in step.
 */
package tallatec.dialog;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.util.TableSorter;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class MessageTablePanel extends JPanel 
{
	/**
	 * Colour passed to every highlight call made from the selection listener, the double click and
	 * the popup action.
	 */
	protected Color hcolor; /* Highlighting color */
	protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11 );
	
	/**
	 * Message type codes: column 0 shows an error, warning or info icon for 0, 1 or 2, and the
	 * info icon for any other value.
	 */
	public static final int ERROR = 0;
	public static final int WARNING = 1;
	public static final int INFO = 2;
	
	/**
	 * Holds ErrorMessage objects in model order; because the table may be sorted, listeners must
	 * convert a view row with tabModel.modelIndex before indexing into this vector.
	 */
	Vector messages = new Vector();

	/**
	 * Sorting wrapper around MessageTableModel; row events are fired on the wrapped model obtained
	 * through getTableModel(), not on the sorter itself.
	 */
	protected TableSorter tabModel = null;
	protected JTable jTable = null;
	protected ProjectEnvironment pEnv;

	/**
	 * Creates the panel with red as highlighting color.
	 */
	public MessageTablePanel(ProjectEnvironment pEnv){
		this(pEnv, Color.red);
	}
	
	public MessageTablePanel(ProjectEnvironment pEnv, Color highlight_color){
		super();
		this.pEnv = pEnv; 
		hcolor = highlight_color;

		setLayout(new BorderLayout());
		
		// The model's three column names make columns 0 to 2 exist, so the width settings below
		// can look them up by index.
		tabModel = new TableSorter(new MessageTableModel());
		jTable = new JTable (tabModel);
		jTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		TableColumn column = null;
		// Column 0 only holds the type icon, so it is pinned at 20 pixels and cannot be resized.
		column = jTable.getColumnModel().getColumn(0);
		column.setMaxWidth(20);
		column.setMinWidth(20);
		column.setResizable(false);
		
		column = jTable.getColumnModel().getColumn(1);
		column.setMinWidth(50);
		column.setPreferredWidth(100);
		
		column = jTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(400);
		
		tabModel.setTableHeader(jTable.getTableHeader());
		jTable.getTableHeader().setToolTipText("Click to specify sorting");
		jTable.setRowHeight(20);
		
	    JScrollPane scrollPane = new JScrollPane();
	    this.add(scrollPane, BorderLayout.CENTER);
	    scrollPane.setViewportView(jTable);
	    
	    // When the panel loses focus, any highlight left in the focused editor is cleared.
	    addFocusListener( 
	    		new FocusAdapter()
	    		{
	    			public void focusLost(FocusEvent e) 
	    			{
	    				TallatecEditor editor = pEnv.getViewHandler().getFocusedEditor();
	    				if (editor != null)
	    				{
	    					editor.unHighlight();
	    				}
	    			}
	    		}
	    	);

		// The row selection listener
	    ListSelectionModel rowSM = jTable.getSelectionModel(); 
	    rowSM.addListSelectionListener(new ListSelectionListener() {
	        public void valueChanged(ListSelectionEvent e) {
	            //Ignore extra messages.
	            if (e.getValueIsAdjusting()) return;

	            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	            if (lsm.isSelectionEmpty()) 
	            {
	        		TallatecEditor editor = pEnv.getViewHandler().getFocusedEditor();
	        		if (editor != null)
	        		{
	        			editor.unHighlight();
	        		}
	            } 
	            else 
	            {
	                // Selected row.
	                int selectedRow = lsm.getMinSelectionIndex();
	                // View row to model index: with the table sorted by description, view row 0
	                // may be message 3 in the vector.
	                int selectedMessage = tabModel.modelIndex(selectedRow);
	                ErrorMessage errmsg = (ErrorMessage)messages.elementAt(selectedMessage);
	                if (errmsg == null) return;

					boolean edited = false;
	                // Only the hierarchy constructor sets type, to the hierarchy number; graph and
	                // plain messages keep -1 and fall through to the graph test.
	                if (errmsg.type >= 0) // It comes from the hierarchy
	                {
	                	edited = pEnv.getEditionManager().selectEditor(errmsg.type) != null;
	                }
	                else
	                if (errmsg.getGraph() != null) // It comes from a graph
	                {
	                	TallatecEditor ed = pEnv.getEditionManager().selectEditor(errmsg.getGraph().getId());
	                	edited = ed != null;
						// For a partial editor the reduced graph is rebuilt around the message's
						// vertices, keyed by id; connections are skipped so only vertices form the
						// selection.
						if (edited && ed.isPartial())
						{
							Hashtable selection = new Hashtable();
							// Messages added without objects carry a null vector, which leaves
							// the selection empty here.
							for (int i=0; errmsg.concerned_objs != null && i<errmsg.concerned_objs.size(); i++)
							{
								CGObject vertex = (CGObject)(errmsg.concerned_objs.elementAt(i));
								if (!(vertex instanceof CGObjectConnection))
								{
									selection.put(vertex.getId(), vertex);
								}
							}

	                		pEnv.getEditionManager().replaceReducedGraph(pEnv.getGraphSet(), errmsg.getGraph(), false, selection); 	
						}
	                }
	                // The highlight goes to whichever editor is focused after selectEditor, not to
	                // the editor object it returned.
	                if (edited)
	                {
	                	if (errmsg.concerned_objs != null)
	                	{
	                		pEnv.getViewHandler().getFocusedEditor().highlight(errmsg.concerned_objs, hcolor);
	                	}
	                }
	                else
	                {
	        			// When no editor matched, the highlight is cleared in the current editor
	        			// rather than the focused one.
	        			TallatecEditor editor = pEnv.getCurrentEditor();
	        			if (editor != null)
	        			{
	        				editor.unHighlight();
	        			}
	                }
	            }
	        }
	    });
	    
		// The mouse listener
	    jTable.addMouseListener(new MouseAdapter() 
	    {
			public void mouseClicked(MouseEvent e)
			{
				ListSelectionModel lsm = jTable.getSelectionModel(); 
	            // The first click of a double click has already selected the row, so the selection
	            // identifies the clicked message.
	            if (!lsm.isSelectionEmpty() && e.getClickCount() == 2) 
	            {
	                int selectedRow = lsm.getMinSelectionIndex();
	                int selectedMessage = tabModel.modelIndex(selectedRow);
	                ErrorMessage errmsg = (ErrorMessage)messages.elementAt(selectedMessage);
	                TallatecEditor editor = null;
	                if (errmsg.type >= 0) // It comes from the hierarchy
	                {
	                	editor = pEnv.editHierarchy(errmsg.type);
	                }
	                else
	                if (errmsg.getGraph() != null) // It comes from a graph
	                {
	                	editor = pEnv.editGraph(errmsg.getGraph(), true);
	                }
	                if (editor != null)
	                {
	                	editor.highlight(errmsg.concerned_objs, hcolor);
	                }
	            }
			}
			
			public void mouseReleased(MouseEvent e)
			{
				ListSelectionModel lsm = jTable.getSelectionModel(); 
	            // Opens the menu only on a single right click or platform popup trigger, and acts
	            // on the selected row rather than the row under the pointer.
	            if (!lsm.isSelectionEmpty() && e.getClickCount() == 1 && 
	            		(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) 
	            {
	                int selectedRow = lsm.getMinSelectionIndex();
	                // Declared final so the anonymous action below can capture them.
	                final int selectedMessage = tabModel.modelIndex(selectedRow);
	                final ErrorMessage errmsg = (ErrorMessage)messages.elementAt(selectedMessage);
	                JPopupMenu menu = new JPopupMenu();
					menu.add
						(
							new AbstractAction("Show it on graph", null)
							{
								public void actionPerformed(ActionEvent evt)
								{
									TallatecEditor editor = null;
									if (errmsg.type >= 0) // It comes from the hierarchy
									{
										editor = pEnv.editHierarchy(errmsg.type);
									}
									else
									if (errmsg.getGraph() != null) // It comes from a graph
									{
										// Graphs above the preferred size limit are shown as a reduced graph
										SGGraphProperty gprop = (SGGraphProperty)((errmsg.getGraph()).getProperty("GRAPH_PROPERTY"));
										FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general", "fact_graph_editor");
										if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit())
										{
											Hashtable selection = new Hashtable();
											for (int i=0; errmsg.concerned_objs != null && i<errmsg.concerned_objs.size(); i++)
											{
												CGObject vertex = (CGObject)(errmsg.concerned_objs.elementAt(i));
												if (!(vertex instanceof CGObjectConnection))
												{
													selection.put(vertex.getId(), vertex);
												}
											}
											editor = pEnv.getEditionManager().replaceReducedGraph(pEnv.getGraphSet(), errmsg.getGraph(), false, selection); 	
										}
										else
										{
											editor = pEnv.editGraph(errmsg.getGraph(), true);
											if (editor != null)
											{
												pEnv.getEditionManager().selectEditor(errmsg.getGraph().getId());
											}
										}
									}
									if (editor != null)
									{
										editor.highlight(errmsg.concerned_objs, hcolor);
									}
								}
							}
						).setFont(menuFont);
						
					// Message-specific actions follow the separator; with a null or empty list the
					// menu ends with the separator.
					menu.addSeparator();
					final Vector actions = errmsg.getActions();
					if (actions != null && actions.size()>0)
					{
						for (int i=0; i<actions.size(); i++)
						{
							menu.add((Action)actions.elementAt(i)).setFont(menuFont);
						}
					}
					
					// Show menu
					menu.show(jTable, e.getX(), e.getY());
	            }
			}
		});
	}

	
	/**
	 * Appends one graph message and fires an insert for just the new last row.
	 */
	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions){
		messages.addElement(new ErrorMessage(graph, concerned_objs, message_type , message, actions));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1,messages.size()-1);
	}
	
	/**
	 * Adds one row per message held by the property; a non-null concerned_objs overrides each
	 * message's own objects, and the text is prefixed "graph <id>: " when a graph is given.
	 */
	public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions){
		int begin_index = messages.size();
		for (int i=0;i<property.getMessageCount();i++){
			CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
			Vector v = concerned_objs; 
			if(v == null)
				v = m.concerned_objs;
			String s = "";
			if (graph != null)
				s = graph.getId()+": ";
			messages.addElement(new ErrorMessage(graph, v, m.err_type, "graph "+s+m.str, actions));
		}
		// Example: 5 existing rows plus a property with 2 messages fires inserts for rows 5 to 6;
		// a property with no messages fires nothing.
		if (messages.size() > begin_index)
			tabModel.getTableModel().fireTableRowsInserted(begin_index,messages.size()-1);
	}
	
	/**
	 * Same as the graph variant, but rows are tied to a hierarchy number and the text is prefixed
	 * "vocabulary: ".
	 */
	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions){
		int begin_index = messages.size();
		for (int i=0;i<property.getMessageCount();i++){
			CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
			Vector v = concerned_objs; 
			if(v == null)
				v = m.concerned_objs;
			messages.addElement(new ErrorMessage(num_hierarchy, v, m.err_type, "vocabulary: "+m.str, actions));
		}
		if (messages.size() > begin_index)
			tabModel.getTableModel().fireTableRowsInserted(begin_index,messages.size()-1);
	}
	
	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions){
		messages.addElement(new ErrorMessage(num_hierarchy, concerned_objs, message_type , message, actions));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1,messages.size()-1);
	}
	
	/**
	 * A message tied to neither a graph nor a hierarchy; its origin column falls back to the fixed
	 * text.
	 */
	public void addMessage(int message_type, String message, Vector actions){	
		messages.addElement(new ErrorMessage(message_type , message, actions));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1,messages.size()-1);
	}
	
	public void clearMessages(){
		// The size is taken before clearing because the delete event needs the old last index; an
		// empty list fires no event.
		int nb_messages = messages.size();
		if (nb_messages > 0)
		{
			messages.clear();
			tabModel.getTableModel().fireTableRowsDeleted(0,nb_messages-1);
		}
	}

	/**
	 * One table row; which constructor built it decides its origin: hierarchy messages have type
	 * set, graph messages have _graph set, plain messages have neither.
	 */
	public final class ErrorMessage
	{
		private int type = -1;
		private Vector concerned_objs = null;
		private CGObject _graph = null;
		private String message = null;
		private int message_type = 0;
		/**
		 * All three constructors overwrite this with their argument, so getActions returns
		 * whatever the caller passed, null included.
		 */
		private Vector actions = new Vector(); // vector of Action object used to solve the current error 
		
		
		
		public ErrorMessage(CGObject graph, Vector concerned_objs, int message_type, String s, Vector actions)
		{ 
			message = s;
			this.message_type = message_type;
			this.concerned_objs = concerned_objs;
			_graph = graph;
			this.actions = actions;
		}
		
		
		public ErrorMessage(int message_type, String s, Vector actions){ 
			message = s;
			this.message_type = message_type;
			this.actions = actions;
		}
		
		public ErrorMessage(int type, Vector concerned_objs, int message_type, String s, Vector actions)
		{ 
			message = s;
			this.message_type = message_type;
			this.concerned_objs = concerned_objs;
			this.type = type;
			this.actions = actions;
		}

		private CGObject getGraph(){ return _graph; }
		public int getMessageType(){ return message_type; }
		public String getMessage(){ return message; }
		public Vector getActions(){ return actions; }
		/**
		 * Text for the "In graph" column: known hierarchy types get a fixed name, other types
		 * "Vocabulary", graph messages the graph label, and the rest "Control TallaTec".
		 */
		public String getOrigin()
		{
			if (this.type != -1)
			{
				switch (this.type)
				{
					case 2:
					{
						return "Concept types hierarchy";
					}
					case 4:
					{
						return "Relation types hierarchy";
					}
					case 6:
					{
						return "Nesting types hierarchy";
					}
					default:
					{
						return "Vocabulary";
					}
				}
			}
			else
			{
				if (_graph != null)
				{
					// The graph's LABEL property is cast to String; a null label is later shown as
					// "?" by getValueAt.
					return (String)_graph.getPropertyValue("LABEL");
				}
			}
			return "Control TallaTec";
		}
	}
	
	public int getMessageCount()
	{
		return messages.size();
	}
	
	/**
	 * TableModel of the message list
	 */
	protected class MessageTableModel extends AbstractTableModel
	{
		/**
		 * Icons are loaded once per model and reused for every row.
		 */
		final ImageIcon error_icon = IconFactory.getImageIcon("error.gif");
		final ImageIcon warning_icon = IconFactory.getImageIcon("warn.gif");
		final ImageIcon info_icon = IconFactory.getImageIcon("info.gif");
		
		private String[] column_names = 
		{ 
			"" , "In graph" ,  "Description", 
		};

		/**
		 * Constructor.
		 */
		public MessageTableModel(){
		}

		/**
		 * Get the name of a specified column.
		 * @param col column number
		 * @return name of the specified column
		 */
		public String getColumnName(int col){
			return column_names[col];
		}
		
		/**
		 * Get the number of columns in the model.
		 * @return number of columns
		 */
		public int getColumnCount(){ 
			return column_names.length; 
		}
		
		/**
		 * Get the number of rows in the model.
		 * @return number of rows
		 */
		public int getRowCount() { 
			return messages.size(); 
		}
		
		/**
		 * Get the value for a specified cell.
		 * @param row row number
		 * @param col column number
		 * @return the value for the specified cell
		 */
		public Object getValueAt(int row, int col){
			// Null cell values are replaced for display: the error icon in column 0 and "?" in the
			// other columns.
			Object o = getValueAt2(row, col);
			if (o == null)
			{
				if (col == 0)
				{
					return error_icon;
				}
				else
					return "?";
			}
			else
				return o;
		}

		public Object getValueAt2(int row, int col){
			ErrorMessage msg = (ErrorMessage) messages.elementAt(row);
			switch (col)
			{
				case 0:
					switch (msg.getMessageType())
					{
						case MessageTablePanel.ERROR:
							return error_icon;
						case MessageTablePanel.WARNING:
							return warning_icon;
						case MessageTablePanel.INFO:
							return info_icon;
						default:
							return info_icon;
					}
				case 1:
					return msg.getOrigin();
				case 2:
					return msg.getMessage();
			}
			// Only reached for a column index above 2, where the ErrorMessage itself is returned.
			return messages.elementAt(row);
		}
		
		
		/**
		 * Determines the class of a column from the value in its first row.
		 * @param c the column
		 * @return type of column
		 */
		public Class getColumnClass(int c)
		{
			// The class comes from row 0, so column 0 reports ImageIcon and the table draws icons
			// instead of text.
			Object o = getValueAt(0, c);
			Class cl = null;
			if (o != null) 
				cl = o.getClass();
			if (cl == null) try
			{
				cl = Class.forName("String");
			}
			catch (ClassNotFoundException e){ /* okay */ }
			return cl;
		}
	}
}
