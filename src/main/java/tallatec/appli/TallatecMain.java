/*
 * Builds and runs the main application window: a single JFrame whose constructor takes the editor,
 * graph, hierarchy and execution panes from EditorManager and arranges them in two nested split
 * panes, with a toolbar above and a status label below. The action objects are created once in
 * initActions, and the same instances feed both the menu bar and the toolbar. One MouseHandler is
 * attached to the menu items and passed to every toolbar button, so hovering shows an action's
 * long description in the status label. main reads comma- or semicolon-separated options,
 * configures the Cogitant client, installs the Metal look and feel and only then creates and shows
 * the frame. Closing the window is routed to the exit action instead of disposing the frame
 * directly.
 */
package tallatec.appli;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public  class TallatecMain extends JFrame {

	/** an flag to check whether there is anything on the clipboard */
	protected boolean nothing_to_paste = true;

	/* actions on edges */
	protected SelectNormalEdgeAction selectNormalEdgeAction;
	protected SelectCorefEdgeAction selectCorefEdgeAction;

	/* actions in the edit menu */
	protected UndoAction undoAction;
	protected RedoAction redoAction;
	protected CopyAction copyAction;
	protected PasteAction pasteAction;
	protected CutAction cutAction;

	/* actions in the view menu */
	protected ZoomResetAction zoomResetAction;
	protected ZoomInAction zoomInAction;
	protected ZoomOutAction zoomOutAction;
	/* actions in the graph and view menus */
	protected GroupAction groupAction;
	protected UngroupAction ungroupAction;
	protected SugiyamaVerticalAction sugiverticAction;
	protected SugiyamaHorizontalAction sugihorizAction;

	/* About action */
	protected AboutAction aboutAction;

	/* Edit properties action */
	protected EditPropertiesAction editPropertiesAction;

	/* actions on the file, tools and help menus */
	protected SaveAction saveAction;
	/**
	 * Same class as saveAction; initActions builds it with true, and saveAction with false.
	 */
	protected SaveAction saveAsAction;
	protected OpenAction openAction;
	protected CogitantConnectionAction cogitantConnectionAction;
	protected CloseAllAction closeAllAction;
	protected ControlGraphAction controlGraphAction;
	protected ExportImageAction exportImageAction;
	protected NewAction newAction;
	protected ExitAction exitAction;
	protected HomeWebAction homeWebAction;
	
	protected ViewMessagePanelAction viewMessagePanelAction;
	
	/* Preference Action */
	protected PreferencesAction preferencesAction;

	/**
	 * Shared with MouseHandler, which rewrites its text on hover, and placed at the south edge of
	 * the content pane.
	 */
	protected JLabel status;

	protected JSplitPane jSplitPane;
	protected JSplitPane jSplitPane2;
	protected ResourceTabbedPane resourceTPane;

	private MouseHandler mouseHandler = null;

	/**
	 * Created lazily by getInstance; the private constructor means this is the only way to obtain
	 * the frame.
	 */
	private static TallatecMain instance = null;

	/**
	 * The first call builds the whole window, so it should come after the look and feel is set, as
	 * main does; later calls return the same frame.
	 */
	public static TallatecMain getInstance() {
		if (instance == null) {
			instance = new TallatecMain ();
		}
		return instance;
	}
	
	private TallatecMain() {
		super("TallaTec");

		// A class preset in editorClass skips the lookup. Otherwise the class is found by name
		// once and cached in the static field, and a failed lookup is rethrown as
		// NoClassDefFoundError, aborting construction.
		Class cls = editorClass;
		if (cls == null) {
			try {
				cls = Class.forName("tallatec.TallaTecEditor");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			editorClass = cls;
		}

		// The icon path is resolved relative to the tallatec package of the editor class, not
		// relative to this class.
		ImageIcon icon = new ImageIcon(cls.getResource("resources/trace.gif"));
		this.setIconImage(icon.getImage());

		/** THE STATUS BAR **/
		status = createStatusBar();

		/** MOUSE LABEL HANDLER **/
		mouseHandler = new MouseHandler(this, status);

		// Has to run before the getEditorPane, getGraphPane, getHierarchyPane and getExecPane
		// calls below, which read the components it creates.
		EditorManager.instance().initComponents(mouseHandler); // Init the editor components
		Component editorsTPane = EditorManager.instance().getEditorPane();
		Component graphTPane = EditorManager.instance().getGraphPane();

		resourceTPane = new ResourceTabbedPane(JTabbedPane.TOP);

		Component hierarchyTPane = EditorManager.instance()
										.getHierarchyPane();
		resourceTPane.addTab("Vocabulary", hierarchyTPane, "contains types hierarchies");
		resourceTPane.addTab("Graphs", graphTPane, "contains graphs");
		// Lays the tabs out from right to left, so their order on screen is reversed relative to
		// the order they were added.
		resourceTPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Weight 0 gives all extra width from resizing to the editors pane, so the resource tabs
		// keep the 250 pixel width set below.
		jSplitPane.setResizeWeight(0.0);
		jSplitPane.setOneTouchExpandable(true);
		jSplitPane.add(resourceTPane, JSplitPane.TOP);
		jSplitPane.add(editorsTPane, JSplitPane.BOTTOM);

		jSplitPane.setDividerLocation(250);

		jSplitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Weight 1 gives extra height to the upper area, so the execution pane at the bottom keeps
		// its size when the frame grows.
		jSplitPane2.setResizeWeight(1.0);
		jSplitPane2.setOneTouchExpandable(true);
		jSplitPane2.add(jSplitPane, JSplitPane.TOP);

		JTabbedPane execTabbedPane = EditorManager.instance().getExecPane(); 

		jSplitPane2.add(execTabbedPane, JSplitPane.BOTTOM);
		jSplitPane2.setDividerLocation(500);


		getContentPane().add(jSplitPane2, BorderLayout.CENTER);

		// Must run before createMenu and createToolBar, which add these action fields and would
		// otherwise add nulls; the close listener below also relies on exitAction.
		initActions();
		/* Setup the menu bar */

		setJMenuBar(createMenu());

		/* Setup the tool bar */

		getContentPane().add(createToolBar(), BorderLayout.NORTH);

		/* Add a status bar at the bottom */

		getContentPane().add(status, BorderLayout.SOUTH);

		// The frame stays open unless ExitAction closes it; the listener calls that action with a
		// null event, so it must not depend on the event object.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitAction.actionPerformed(null);
			}
		});
	}


	/**
	 * Divider locations are measured from the top, so a last location larger than the current one
	 * means the divider was moved up, opening the bottom pane. Example: last 700, current 500
	 * gives true; last 500, current 700 gives false. A last location of -1, meaning the divider
	 * has not been moved yet, also counts as expanded.
	 */
	public boolean isMessagePanelExpanded () {
		if ((jSplitPane2.getLastDividerLocation() == -1) || 
			(jSplitPane2.getLastDividerLocation() > jSplitPane2.getDividerLocation())){
			   return true;
		}
		return false;
    }
	
	
	/**
	 * Toggles the bottom pane. If the previous divider position is positive and above the current
	 * one, the divider goes back to it: current 680, last 500 sets 500. Otherwise the divider is
	 * pushed to proportion 1.0, the bottom edge, collapsing the pane: current 500, last 680
	 * collapses it.
	 */
	public void expandCollapseMessagePanel () {
		
		if (
			(jSplitPane2.getLastDividerLocation() > 0) && 
			(jSplitPane2.getLastDividerLocation() < jSplitPane2.getDividerLocation())) {
		 	jSplitPane2.setDividerLocation(jSplitPane2.getLastDividerLocation());
		} else {
			jSplitPane2.setDividerLocation(1.0);
	 	}
		
	}
	
	/**
	 * Creates each action once; every menu and toolbar entry refers to these instances rather than
	 * to copies.
	 */
	private void initActions() {

		/* Setup the actions */
		undoAction = new UndoAction();
		redoAction = new RedoAction();
		cutAction = new CutAction();
		copyAction = new CopyAction();
		pasteAction = new PasteAction();
		zoomResetAction = new ZoomResetAction();
		zoomInAction = new ZoomInAction();
		zoomOutAction = new ZoomOutAction();
		groupAction = new GroupAction();
		ungroupAction = new UngroupAction();
		sugiverticAction = new SugiyamaVerticalAction();
		sugihorizAction = new SugiyamaHorizontalAction();
		aboutAction = new AboutAction();
		editPropertiesAction = new EditPropertiesAction();
		saveAction = new SaveAction(false);
		saveAsAction = new SaveAction(true);
		openAction = new OpenAction();
		cogitantConnectionAction = new CogitantConnectionAction();
		closeAllAction = new CloseAllAction();
		controlGraphAction = new ControlGraphAction();
		exportImageAction = new ExportImageAction();
		newAction = new NewAction();
		exitAction = new ExitAction();
		homeWebAction = new HomeWebAction();
		viewMessagePanelAction = new ViewMessagePanelAction();
		
		preferencesAction = new PreferencesAction();	
	}

	/**
	 * Asks both undo and redo actions to refresh their own state together.
	 */
	public void updateUndoRedo() {
		undoAction.updateState();
		redoAction.updateState();
	}
	

	
	/**
	 * Builds a standalone menu with only cut, copy and paste, refreshing each action's state first
	 * so the menu reflects it at build time. JMenu.add returns the created item, whose font is
	 * then set to the small menu font.
	 */
	public JMenu createMenuEdition () 
	{
		final Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
		JMenu m_edition = new JMenu("Edition");
		m_edition.setFont(menuFont);
		m_edition.setMnemonic('E');

		cutAction.updateState();
		copyAction.updateState();
		pasteAction.updateState();

		m_edition.add(cutAction).setFont(menuFont);
		m_edition.add(copyAction).setFont(menuFont);
		m_edition.add(pasteAction).setFont(menuFont);
		
		return m_edition;
	}
	


	/* Create the Menu bar */

	private JMenuBar createMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		JMenuItem menuItem;

		menuItem = fileMenu.add(newAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = fileMenu.add(openAction);
		menuItem.addMouseListener(mouseHandler);

		fileMenu.addSeparator();
		menuItem = fileMenu.add(saveAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = fileMenu.add(saveAsAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = fileMenu.add(closeAllAction);   
		menuItem.addMouseListener(mouseHandler);
		
		fileMenu.addSeparator();
		menuItem = fileMenu.add(cogitantConnectionAction);
		menuItem.addMouseListener(mouseHandler);

		fileMenu.addSeparator();
		menuItem = fileMenu.add(exitAction);
		menuItem.addMouseListener(mouseHandler);

		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic('E');
		menuItem = editMenu.add(undoAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = editMenu.add(redoAction);
		menuItem.addMouseListener(mouseHandler);

		editMenu.addSeparator();
		menuItem = editMenu.add(copyAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = editMenu.add(cutAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = editMenu.add(pasteAction);
		menuItem.addMouseListener(mouseHandler);
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic('V');
		menuItem = viewMenu.add(viewMessagePanelAction);
		menuItem.addMouseListener(mouseHandler);
		viewMenu.addSeparator();
		
		menuItem = viewMenu.add(zoomResetAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = viewMenu.add(zoomInAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = viewMenu.add(zoomOutAction);
		menuItem.addMouseListener(mouseHandler);

		
		viewMenu.addSeparator();
		menuItem = viewMenu.add(sugihorizAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = viewMenu.add(sugiverticAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem.addMouseListener(mouseHandler);

		JMenu graphMenu = new JMenu("Graph");
		graphMenu.setMnemonic('G');
		// The vertex insertion submenu is built by EditorMenuFactory and added as a nested menu of
		// the Graph menu.
		JMenu insertVertexMenu = EditorMenuFactory.instance().createFactoryMenu();

		
		menuItem = graphMenu.add(insertVertexMenu);
		menuItem.addMouseListener(mouseHandler);

		// Added as an empty submenu and disabled, so it is visible but cannot be opened.
		menuItem = graphMenu.add(new JMenu("Change edge priority"));
		menuItem.setEnabled(false);
		menuItem.addMouseListener(mouseHandler);
		
		graphMenu.addSeparator();
		menuItem = graphMenu.add(groupAction);
		menuItem.addMouseListener(mouseHandler);
		menuItem = graphMenu.add(ungroupAction);
		menuItem.addMouseListener(mouseHandler);
		
		graphMenu.addSeparator();
		menuItem = graphMenu.add(editPropertiesAction);
		menuItem.addMouseListener(mouseHandler);

		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic('T');		
		menuItem = toolsMenu.add(exportImageAction);
		menuItem.addMouseListener(mouseHandler);
		
		menuItem = toolsMenu.add(controlGraphAction);
		menuItem.addMouseListener(mouseHandler);

		toolsMenu.addSeparator();
		menuItem = toolsMenu.add(preferencesAction);
		menuItem.addMouseListener(mouseHandler);
		
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');
		menuItem = helpMenu.add(homeWebAction);
		menuItem.addMouseListener(mouseHandler);

		helpMenu.addSeparator();
		menuItem = helpMenu.add(aboutAction);
		menuItem.addMouseListener(mouseHandler);

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(viewMenu);
		menuBar.add(graphMenu);
		menuBar.add(toolsMenu);
		menuBar.add(helpMenu);

		return menuBar;
	}

	/* Create the toolbar */

	private JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();

		toolbar.add(new SmallButton(newAction, mouseHandler));
		toolbar.add(new SmallButton(openAction, mouseHandler));
		toolbar.add(new SmallButton(saveAction, mouseHandler));		
		toolbar.addSeparator();
		toolbar.addSeparator();
		toolbar.add(new SmallButton(undoAction, mouseHandler));
		toolbar.add(new SmallButton(redoAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(copyAction, mouseHandler));
		toolbar.add(new SmallButton(pasteAction, mouseHandler));
		toolbar.add(new SmallButton(cutAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(viewMessagePanelAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(zoomResetAction, mouseHandler));
		toolbar.add(new SmallButton(zoomInAction, mouseHandler));
		toolbar.add(new SmallButton(zoomOutAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(sugihorizAction, mouseHandler));
		toolbar.add(new SmallButton(sugiverticAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.addSeparator();
		toolbar.add(new SmallButton(groupAction, mouseHandler));
		toolbar.add(new SmallButton(ungroupAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(editPropertiesAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(controlGraphAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(cogitantConnectionAction, mouseHandler));
		toolbar.addSeparator();
		toolbar.add(new SmallButton(aboutAction, mouseHandler));

		return toolbar;
	}

   /**
    * Assigns the status field itself as well as returning the label, so the caller's assignment
    * stores the same object.
    */
   private JLabel createStatusBar() {
		// Create the status label.
        status = new JLabel("Ready...");
		status.setBorder(BorderFactory.createEtchedBorder());
		status.setFont(new Font("Dialog", Font.BOLD, 10));
		return status;
   }

	/**
	 * Shows a button's long description in the status label while the mouse is over the button,
	 * and resets the label to "TallaTec" when the mouse leaves.
	 */
	private static class MouseHandler extends MouseAdapter {

		private JLabel label;
		final TallatecMain main;

		public MouseHandler(TallatecMain main, JLabel label) {
			this.main = main;
			setLabel(label);
		}

		public void setLabel(JLabel label) {
			this.label = label;
		}

		public void mouseExited(MouseEvent evt) {
			if (evt.getSource() instanceof AbstractButton) {
				label.setText("TallaTec");
			}
		}

		public void mouseEntered(MouseEvent evt) {
			if (evt.getSource() instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) evt.getSource();
				Action action = button.getAction();

				// Default text, also restored by mouseExited, so the label never shows a stale
				// description.
				String message = "TallaTec";
				// Only CogAbstractAction provides a long description. Buttons with any other
				// action, or with none, show "TallaTec".
				if (action != null && action instanceof CogAbstractAction) {
					message = ((CogAbstractAction) action).getLongDescription();
				}
				

				label.setText(message);
			}
		}

	}

	public Map parseArg (String options) {
		Map hashValues = new HashMap ();
		return hashValues;
	}
	
	/**
	 * Each argument is split on commas and semicolons, and each token is lowercased and trimmed,
	 * values included. A token without '=' is stored with value "true". Example:
	 * "-cogitant_port=4300;-h" yields key "-cogitant_port" with "4300" and key "-h" with "true". A
	 * repeated key keeps its last value.
	 */
	public static void main(String[] args) {
		
		Hashtable options = new Hashtable ();
		StringTokenizer st;
		for (int i=0; i<args.length; i++) {
			st = new StringTokenizer (args[i], ",;");
			while (st.hasMoreTokens()) {
				String token = st.nextToken().toLowerCase().trim();
				int pos = token.indexOf('=');
				if (pos < 0) {
					options.put(token, "true");	
				} else {
					options.put(token.substring(0, pos).trim(), token.substring(pos+1).trim());
				}
			}
		}
		
		// Help text is only printed; startup continues afterwards.
		if (
			(options.get("-help") != null) ||
			(options.get("-h") != null)
		){
			System.out.println("Options:");
			System.out.println(
					"        -help                  display this page\n" +
					"        -cogitant_ip=<value>   cogitant server ip (default is localhost)\n" +
					"        -cogitant_port=<value> cogitant server port (default is 4246)\n"
			);
		}
		
		if (options.get("-cogitant_ip") != null) {
			tallatec.xml.CogitantClient.getInstance().setIp((String)options.get("-cogitant_ip"));
		}
		// A value that fails to parse as an integer is silently ignored, and the client keeps its
		// current port.
		if (options.get("-cogitant_port") != null) {
			try {
				int port = Integer.parseInt((String)options.get("-cogitant_port"));
				tallatec.xml.CogitantClient.getInstance().setPort(port);
			} catch (Exception e) {}
		}


		// Installed before getInstance so every component is built with Metal; if this fails, main
		// returns without creating any window.
		try {
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (Throwable t) {
			System.out.println("Problem occurs when loading Metal Look & Feel");
			return;
		}
		
		TallatecMain appli = TallatecMain.getInstance ();
		appli.setSize(1000, 720);
		appli.setVisible(true);
	}
    
	/**
	 * Static cache read and filled by the constructor; may be set beforehand to skip the name
	 * lookup.
	 */
	static Class editorClass;
	  
	public void setStatusLabelEnd (String s)
	{  
	  
	}
	
	/**
	 * Places the dialog so its center matches the frame's, in screen coordinates. Example: frame
	 * 1000x720 at (100,50) and dialog 400x300 gives ((1000-400)/2+100, (720-300)/2+50) =
	 * (400,260). The dialog must already have its size, since a zero size would put its corner at
	 * the frame's center.
	 */
	public void centerDialog (JDialog dlg)
	{
		java.awt.Dimension dlgSize = dlg.getSize();
		java.awt.Dimension frmSize = getSize();
		java.awt.Point loc = getLocation();
 
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);	
	}	
 }
