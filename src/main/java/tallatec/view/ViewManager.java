/*
 * Builds the application's docking layout on an InfoNode RootWindow. Static views are registered
 * in a ViewMap, a shared editor tab window takes edition views, and a root-window listener keeps a
 * map of edition views by id in step with what is docked. The constructor tries to restore a
 * layout saved as XML in a user-home preferences file and otherwise builds a fixed default
 * arrangement; menu actions save the current layout to that file or reset it. Title-bar style,
 * theme and a custom title provider are stacked on one properties object chained under the root
 * window's own properties.
 */
package tallatec.view;

import tallatec.editor.TallatecEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;
import net.infonode.docking.WindowBar;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.title.DockingWindowTitleProvider;
import net.infonode.docking.title.SimpleDockingWindowTitleProvider;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.MixedViewHandler;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

/**
 * This class creates and manages the main window in TallaTec.
 * It is the base window in which all relevant informations are displayed.
 * <ul>
 * <li>The vocabulary panel displays informations of the full vocabulary(concepts, relations, graphs).</li>
 * <li>The main panel contains the edition views and the task view.</li>
 * <li>The bottom panel contains the results, errors, debug and property views.</li>
 * <li>A window bar at the bottom gives access to the console.</li>
 * </ul>
 */
public class ViewManager implements ViewHandler {
  
  /**
   * Only the status label is put into this frame here, at SOUTH; the root window is handed out
   * through getRootWindow and getMainComponent instead.
   */
  protected final JFrame frame = new JFrame("TallaTec");
    
  
  private JLabel descriptionLabel = null;

  /**
   * Title-bar style layer, added to properties in the constructor and then added or removed by the
   * checkbox from getTitleBarStyleMenuItem.
   */
  final RootWindowProperties titleBarStyleProperties =
    PropertiesUtil.createTitleBarStyleRootWindowProperties();
  private RootWindow rootWindow;
  
  /**
   * Tab window that receives edition views in insertView and holds the task view; loadLayout
   * replaces it with whatever tab window holds the task view after a restore.
   */
  TabWindow editorTabWindow; 


  /**
   * Holds every static view under its STATIC_VIEW id; the layout handler resolves views by these
   * ids when a layout is written or read.
   */
  private ViewMap viewMap = new ViewMap();
  /**
   * Edition views currently in the root window, keyed by their id and maintained by updateViews.
   */
  private HashMap<String, DockingWindow> dynamicViews = new HashMap<String, DockingWindow>();

  /**
   * Application property layer, chained as the least significant super object of the root window's
   * properties, so toggling layers here restyles every window.
   */
  private RootWindowProperties properties = new RootWindowProperties();
  /**
   * Kept so setTheme can name the theme layer it replaces.
   */
  private DockingWindowsTheme currentTheme = new ShapedGradientDockingTheme();



  /**
   * createRootWindow must run before the layout step below, because both loadLayout and
   * setDefaultLayout use rootWindow, viewMap and editorTabWindow.
   */
  public ViewManager() {
    ImageIcon icon = IconFactory.getImageIcon("trace.gif");
    
    frame.setIconImage(icon.getImage());
    descriptionLabel = new JLabel("Ready...");
	    descriptionLabel.setBorder(BorderFactory.createEtchedBorder());
	    descriptionLabel.setFont(new Font("Dialog", Font.BOLD, 10));
    frame.getContentPane().add(descriptionLabel, BorderLayout.SOUTH);
		
    properties.addSuperObject(titleBarStyleProperties);
      
 
    createRootWindow();
    
    try {
    	// The preferences path is the home directory, the separator and tallatec.prefs, so a home
    	// of /home/u gives /home/u/tallatec.prefs; the Save action writes the same path.
    	String homeDirectory = System.getProperty("user.home", ".");
        String fsep = System.getProperty("file.separator");
        if (fsep == null) fsep = "/";
     	 File file = new File(homeDirectory + fsep + "tallatec.prefs");
     	 XMLDecoder decode = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
     	 // The file holds the byte[] that the Save action encodes; a stored null means the layout
     	 // could not be captured.
     	 byte[] layout = (byte[])decode.readObject();
     	 if (layout == null) setDefaultLayout();
     	 else loadLayout(layout);
    	} catch (Exception e) {
    		// Any failure here, such as a missing file or a non-byte[] object, falls back to the
    		// default layout; errors inside loadLayout come later on the event thread and are not
    		// caught here.
    		setDefaultLayout();
    		System.out.println("can't load layout");
    	}
    
  }
  


  /**
   * Returns null for an id that is not docked; the cast holds because updateViews only stores
   * EditionTallatecView windows.
   */
  public EditionTallatecView getEditionView(String id){
	  return (EditionTallatecView) dynamicViews.get(id);
  }
  
  private void createStaticViews() {
	TypeView tview;
	View v;

	// Each static view is registered under its STATIC_VIEW id, which the getters below use to
	// fetch it.
	viewMap.addView(STATIC_VIEW.RESULTS.getId(), new ResultsView());
	viewMap.addView(STATIC_VIEW.ERRORS.getId(), new ErrorsView());
    // The numbers 2, 4 and 6 given to the type views are the same codes getTypeView and closeAll
    // use to find them.
    tview = new TypeView(2);
    viewMap.addView(STATIC_VIEW.CONCEPTTYPES.getId(), tview);
    tview = new TypeView(4);
    viewMap.addView(STATIC_VIEW.RELATIONTYPES.getId(), tview);
    tview = new TypeView(6);
    viewMap.addView(STATIC_VIEW.GRAPHTYPES.getId(), tview);
    viewMap.addView(STATIC_VIEW.CONSOLE.getId(), new View("Console", IconFactory.getViewIcon(), new JLabel("Console")));
 
    viewMap.addView(STATIC_VIEW.PROJECT.getId(), new ProjectView());
    viewMap.addView(STATIC_VIEW.TASK.getId(), new TaskView());
    viewMap.addView(STATIC_VIEW.PROPERTY.getId(), new PropertyView());
    viewMap.addView(STATIC_VIEW.DEBUG.getId(), new DebugView());
    viewMap.addView(STATIC_VIEW.INDIVIDUALS.getId(), new IndividualView());

    
	// Close is disabled for every view registered above, so static views can be moved but not
	// closed.
	for(int i = 0; i < viewMap.getViewCount(); i++) {
		v = viewMap.getViewAtIndex(i);
    	v.getWindowProperties().setCloseEnabled(false);
    }
  }
  
  
  private void createRootWindow() {
    createStaticViews();
    
    
    // Close is disabled on the tab window itself, so closing it cannot discard the edition views
    // it holds.
    editorTabWindow = new TabWindow();
    editorTabWindow.getWindowProperties().setCloseEnabled(false);
    
   
	    // Views found in viewMap are written by id; any other view goes to this serializer, which
	    // writes nothing and reads back null, so edition views are not restored from a saved
	    // layout.
	    MixedViewHandler handler = new MixedViewHandler(viewMap, new ViewSerializer() {

		
		public void writeView(View view, ObjectOutputStream out)
				throws IOException {
			
		}
		
		public View readView(ObjectInputStream in) throws IOException {
			return null;
	}});
    
    rootWindow = DockingUtil.createRootWindow(viewMap, handler, true);

    // Adds the theme layer after the title-bar style layer that the constructor put on properties
    // first.
    properties.addSuperObject(new ShapedGradientDockingTheme().getRootWindowProperties());
    properties.getDockingWindowProperties().setTitleProvider(new TallatecTitleProvider());

    //add the properties as the last (least significant) layer in the root window's property object map
    rootWindow.getRootWindowProperties().addSuperObject(properties);

    // The bottom window bar is enabled so setDefaultLayout can place the console there.
    rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

    
    // Add and remove events, including those for whole containers, are passed to updateViews so
    // dynamicViews follows the docked edition views.
    rootWindow.addListener(new DockingWindowAdapter() {
        public void windowAdded(DockingWindow addedToWindow, DockingWindow addedWindow) {
          updateViews(addedWindow, true);
        }
        public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
          updateViews(removedWindow, false);
        }
        public void windowClosing(DockingWindow window) throws OperationAbortedException {
        }
        public void windowDocking(DockingWindow window) throws OperationAbortedException {
        }
        public void windowUndocking(DockingWindow window) throws OperationAbortedException {
        }
      });
  }

  /**
   * Container windows are walked down to their View leaves. Only EditionTallatecView leaves are
   * tracked in dynamicViews, keyed by id, so dynamicViews mirrors the edition views currently in
   * the root window.
   */
  private void updateViews(DockingWindow window, boolean added) {
	    if (!(window instanceof View)) {
	      for (int i = 0; i < window.getChildWindowCount(); i++) updateViews(window.getChildWindow(i), added);
	      return;
	    }
	    
	    // Static views are ignored here; adding a view whose id is already tracked replaces the
	    // previous entry.
	    if (window instanceof EditionTallatecView){
	    	if (added) dynamicViews.put(((EditionTallatecView)window).getId(), window);
	    	else dynamicViews.remove(((EditionTallatecView)window).getId());
	    }
	    
	  }
  
  /**
   * RootWindow is a JPanel, so it can be embedded directly; getMainComponent delegates here.
   */
  public JPanel getRootWindow() {
	return rootWindow;
}



  
  
  /**
   * Builds one item per edition view tracked at call time; an item is enabled only while its view
   * has no root window.
   */
  public JMenu createViewMenu() {
    JMenu menu = new JMenu("Views");
    for (final DockingWindow view : dynamicViews.values()) {
      JMenuItem viewItem = new JMenuItem(view.getTitle());
      viewItem.setEnabled(view.getRootWindow() == null);
      menu.add(viewItem).addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // A docked view only gets focus; an undocked one is added back to the root window
            // first.
            if (view.getRootWindow() != null)
              view.restoreFocus();
            else
              DockingUtil.addWindow(view, rootWindow);
           
          }
        });
    }
    return menu;
  }


  /**
   * Adds a Show view submenu with one item per STATIC_VIEW entry that has a view in viewMap, then
   * the save-layout and restore-default actions.
   */
  public void addViewMenuActions(JMenu menu){
		
		  JMenu viewsMenu = new JMenu("Show view");
		  for (ViewHandler.STATIC_VIEW sview : ViewHandler.STATIC_VIEW.values()) {
		      final View view = viewMap.getView(sview.getId());
		      if (view != null){
		    	  viewsMenu.add(view.getTitle()).addActionListener(new ActionListener() {
		    		  public void actionPerformed(ActionEvent e) {
		    			  // Docking is deferred to the event queue so it runs after the menu has
		    			  // finished handling the click.
		    			  SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								DockingUtil.addWindow(view, rootWindow);
								view.restoreFocus();
								
							}});
		    			  
		    		  }
		    	  });
		      }
		    }
		      menu.add(viewsMenu);

		      menu.add(new AbstractAction("Save current layout") {
		    		  public void actionPerformed(ActionEvent e) {
		    			  // getLayout returns null after an IOException; that null is still
		    			  // encoded, and the next start reads it back and uses the default layout.
		    			  byte[] layout = getLayout();
		    			  try{
		    			    String homeDirectory = System.getProperty("user.home", ".");
		   	                String fsep = System.getProperty("file.separator");
		   	                if (fsep == null) fsep = "/";
		   	              	File file = new File(homeDirectory + fsep + "tallatec.prefs");
		   	              	XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
		   	              	enc.writeObject(layout);
		   	              	enc.close();
		    			  } catch (Exception ex) {
		    				  System.out.println("can't create file for saved layout");
		    			  }
		    			  
		    			  
		    		  }
		    	  });
		      
		      // Rebuilds the default arrangement through setDefaultLayout.
		      menu.add(new AbstractAction("Restore default layout") {
		    		  public void actionPerformed(ActionEvent e) {
		    			  setDefaultLayout();
		    		  }
		      });   
		      
	
  }

  public JMenuItem getTitleBarStyleMenuItem(){
	  final JCheckBoxMenuItem titleBarStyleItem = new JCheckBoxMenuItem("Title Bar Style Theme");
	  // Starts selected because the constructor has already added the title-bar layer.
	  titleBarStyleItem.setSelected(true);
	  titleBarStyleItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              if (titleBarStyleItem.isSelected()) {
                  properties.addSuperObject(titleBarStyleProperties);
              } else {
                  properties.removeSuperObject(titleBarStyleProperties);
              }
          }
      });
	  
	  return titleBarStyleItem;
  }

  
  /**
   * Swaps the layer of currentTheme for the new theme's layer, so only one theme layer is active
   * after the swap.
   */
  private void setTheme(DockingWindowsTheme theme) {
      properties.replaceSuperObject(currentTheme.getRootWindowProperties(), theme.getRootWindowProperties());
      currentTheme = theme;
  }

  /**
   * Clears each static view by passing null, then closes every tracked edition view.
   */
  public void closeAll(){
	  getProjectView().updateView(null);
	  
	  getTypeView(2).updateView(null);
	  getTypeView(4).updateView(null);
	  getTypeView(6).updateView(null);
	  getIndividualView().updateView(null);

	  getErrorView().updateView(null);
	  getTaskView().updateView(null);
	  getResultView().updateView(null);

	   
	  
	  
	  // Keys are copied first because each close fires windowRemoved, and updateViews then removes
	  // that entry from dynamicViews; looping over the live keySet would change it mid-iteration.
	  String keys[] = new String[dynamicViews.size()];
	  int i = 0;
	  for (String key : dynamicViews.keySet()) keys[i++]=key;
	  for (int j = 0; j < i; j++){
		  try{
			  dynamicViews.get(keys[j]).closeWithAbort();
		  } catch (OperationAbortedException oae){
			  oae.printStackTrace();
		  }
	
	 }
  }

  
  /**
   * Only graph edition views are returned: the view is docked if needed and focused. An unknown id
   * or another view type gives null.
   */
  public TallatecEditor selectEditor(String id){
	  DockingWindow w = dynamicViews.get(id);
	  if (w != null && w instanceof GraphEditionView){
		  DockingUtil.addWindow(w,rootWindow);
		  w.restoreFocus();
		  return ((GraphEditionView)w).getEditor();
	  }
	  return null;
  }
  
  /**
   * The selected tab is cast first to GraphEditionView, then to TaskView. A wrong type throws
   * ClassCastException, and no selected tab makes getEditor throw NullPointerException. Example:
   * with the task view selected, the first cast fails and the second returns its editor; with
   * nothing selected, both attempts fail and null is returned.
   */
  public TallatecEditor getFocusedEditor(){
	  try{
	  GraphEditionView edView = (GraphEditionView)editorTabWindow.getSelectedWindow();
	  return edView.getEditor();
	  } catch (Exception e){
		  try{
			  TaskView aboutView = (TaskView)editorTabWindow.getSelectedWindow();
			  return aboutView.getEditor();
		  }catch (Exception e2){
			  return null;
		  }
	  }
  }
  
  /**
   * Same fallback as getFocusedEditor, but the view itself is returned. When no tab is selected,
   * the cast of null succeeds and null is returned from the first try.
   */
  public TallatecView getFocusedEditorView(){
	  try{
	  GraphEditionView edView = (GraphEditionView)editorTabWindow.getSelectedWindow();
	  return edView;
	  } catch (Exception e){
		  try{
			  TaskView aboutView = (TaskView)editorTabWindow.getSelectedWindow();
			  return aboutView;
		  }catch (Exception e2){
			  return null;
		  }
	  }
  }

  
	/**
	 * Registers the view in dynamicViews before docking; the windowAdded event from addTab then
	 * stores the same entry again, which the map tolerates.
	 */
	public void insertView(EditionTallatecView view) {
		updateViews(view, true);
	    if (view.getRootWindow() != null)
	        view.restoreFocus();
	    else {
	    	editorTabWindow.addTab(view);
	    }
	}

	public ProjectView getProjectView(){
		return (ProjectView)viewMap.getView(ViewHandler.STATIC_VIEW.PROJECT.getId());
	}
	
	public PropertyView getPropertyView(){
		return (PropertyView)viewMap.getView(ViewHandler.STATIC_VIEW.PROPERTY.getId());
	}

	public DebugView getDebugView(){
		return (DebugView)viewMap.getView(ViewHandler.STATIC_VIEW.DEBUG.getId());
	}

	public IndividualView getIndividualView(){
		return (IndividualView)viewMap.getView(ViewHandler.STATIC_VIEW.INDIVIDUALS.getId());
	}

	public TaskView getTaskView(){
		return (TaskView)viewMap.getView(ViewHandler.STATIC_VIEW.TASK.getId());
	}

	public ErrorsView getErrorView(){
		return (ErrorsView)viewMap.getView(ViewHandler.STATIC_VIEW.ERRORS.getId());
	}

	public ResultsView getResultView(){
		return (ResultsView)viewMap.getView(ViewHandler.STATIC_VIEW.RESULTS.getId());
	}

	/**
	 * Accepts the same codes 2, 4 and 6 used when the type views were built; any other value gives
	 * null.
	 */
	public TypeView getTypeView(int type){
		switch(type){
			case 2:
				return (TypeView)viewMap.getView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId());
			case 4:
				return (TypeView)viewMap.getView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId());
			case 6:
				return (TypeView)viewMap.getView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId());
			default:
				return null;
		}
	}
	
	public TypeView getConceptTypeView(){
		return (TypeView)viewMap.getView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId());
	}
	
	public TypeView getRelationTypeView(){
		return (TypeView)viewMap.getView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId());
	}
		
	public TypeView getNestingTypeView(){
		return (TypeView)viewMap.getView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId());
	}
	

	/**
	 * Writes the window tree into a byte array with contents disabled, prints the raw bytes to
	 * standard output and returns null if writing fails.
	 */
	public byte[] getLayout(){
		try {
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    ObjectOutputStream out = new ObjectOutputStream(bos);
		    rootWindow.write(out, false);
		    out.close();
		    System.out.println(bos.toString());
		    return bos.toByteArray();
		} catch(IOException e1) {
		    return null;
		}
	}
	
	/**
	 * Reading is deferred to the event thread; a null layout does nothing, and a failure leaves
	 * whatever part of the layout was applied.
	 */
	public void loadLayout(final byte layout[]){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if (layout != null)
				try {
			    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(layout));
			    rootWindow.read(in, true);
			    // The task view's parent becomes the editor tab window, so later insertView calls
			    // place edition views beside the task view in the restored tree.
			    in.close();
			    
			    // restore the settings of the tab window grouping the type views
				
				editorTabWindow = (TabWindow)getTaskView().
					getWindowParent();
				// These casts assume each type view sits directly in a tab window; a different
				// parent throws ClassCastException into the catch below, and no parent gives null.
				TabWindow tabW1 = (TabWindow)getConceptTypeView().
					getWindowParent();
				TabWindow tabW2 = (TabWindow)getRelationTypeView().
					getWindowParent();    
				TabWindow tabW3 = (TabWindow)getNestingTypeView().
					getWindowParent();    
				
				
				// The type views' tab window is any one shared by at least two of them. If concept
				// and graph types share one, tabW1 is chosen; if only relation and graph share,
				// tabW2; if all three are apart, nothing is restyled.
				TabWindow tabW = null;
				if (tabW1 != null && (tabW1 == tabW2 || tabW1 == tabW3))
					tabW = tabW1;
				else if (tabW2!= null && tabW2 == tabW3)
					tabW = tabW2;
				if (tabW != null){
				    // Reapplies the settings setDefaultLayout gives the ontology tab window: tabs
				    // on the left, titles turned upward, no close button and no closing.
				    tabW.getTabWindowProperties().getTabbedPanelProperties().setTabAreaOrientation(Direction.LEFT);
				    tabW.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().setDirection(Direction.UP);
				    tabW.getTabWindowProperties().getCloseButtonProperties().setVisible(false);
				    tabW.getWindowProperties().setCloseEnabled(false);
				     
				}
				
			} catch (Exception e1) {
				System.out.println("dynamic views are not produced in initial layout");
			}
				
			}
		});
	}
	
	public void setDefaultLayout(){
		
		
	    // Groups the concept, relation, graph and individuals views into one tab window that is
	    // nested as a tab inside the left tab window.
	    TabWindow ontologyTabWindow = new TabWindow(new View[] {viewMap.getView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId()), viewMap.getView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId()), viewMap.getView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId()), viewMap.getView(ViewHandler.STATIC_VIEW.INDIVIDUALS.getId())});
	    ontologyTabWindow.getTabWindowProperties().getTabbedPanelProperties().setTabAreaOrientation(Direction.LEFT);
	    ontologyTabWindow.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().setDirection(Direction.UP);
	    ontologyTabWindow.getTabWindowProperties().getCloseButtonProperties().setVisible(false);
	    ontologyTabWindow.getWindowProperties().setCloseEnabled(false);
	    
	    TabWindow bottomTabWindow = new TabWindow(new View[] {viewMap.getView(ViewHandler.STATIC_VIEW.RESULTS.getId()), viewMap.getView(ViewHandler.STATIC_VIEW.ERRORS.getId()), viewMap.getView(ViewHandler.STATIC_VIEW.DEBUG.getId()), viewMap.getView(ViewHandler.STATIC_VIEW.PROPERTY.getId())});
	    bottomTabWindow.getWindowProperties().setCloseEnabled(false);
	    
	    
	    TabWindow leftTabWindow = new TabWindow();
	    leftTabWindow.addTab(viewMap.getView(ViewHandler.STATIC_VIEW.PROJECT.getId()));
	    leftTabWindow.addTab(ontologyTabWindow);
	    leftTabWindow.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().setToolTipText("Vocabulary");
	    leftTabWindow.getTabWindowProperties().getCloseButtonProperties().setVisible(false);
	    leftTabWindow.setSelectedTab(0);
	    // editorTabWindow is reused across calls, so the task view is added to the same editor tab
	    // window each time.
	    editorTabWindow.addTab(viewMap.getView(ViewHandler.STATIC_VIEW.TASK.getId()));
	    // The outer split is horizontal, giving the left tabs 30% of the width; the inner split is
	    // vertical, giving the editor tabs 70% of the height above the bottom tabs.
	    rootWindow.setWindow(
	        new SplitWindow(true, 0.3f, leftTabWindow,
	                        new SplitWindow(false, 0.7f, editorTabWindow, bottomTabWindow)
	        				));
	    
	    WindowBar windowBar = rootWindow.getWindowBar(Direction.DOWN);
	    // The bar is emptied before the console is added, so calling this again does not leave
	    // extra windows in the bar.
	    while (windowBar.getChildWindowCount() > 0) {
	        windowBar.getChildWindow(0).close();
	      }
	      windowBar.addTab(viewMap.getView(ViewHandler.STATIC_VIEW.CONSOLE.getId()));

	      
	      // The listener only prints each event and throws no veto; a further listener is added on
	      // every call.
	      editorTabWindow.addVetoableChangeListener(new VetoableChangeListener() {
	    	  public void vetoableChange(PropertyChangeEvent evt)
	    	  	throws PropertyVetoException {
	    			System.out.println("receive "+evt);
	    			  
	    	  }

         });
	      
	      
	}
	  
	  /**
	   * Title provider for composite windows that merges all titles mentioning types into a single
	   * Types entry.
	   */
	  class TallatecTitleProvider implements DockingWindowTitleProvider {
	      public TallatecTitleProvider() {
	       
	    	  
	      }

	     
	      /**
	       * The default title is split on commas. Example: "Project,Concept types,Relation types"
	       * gives "Project", then "Concept types" becomes "Types", and "Relation types" is
	       * skipped, so the result is "Project,Types". A single-token title is returned unchanged,
	       * and an empty title yields "TallaTec".
	       */
	      public String getTitle(DockingWindow window) {
	              String title = SimpleDockingWindowTitleProvider.INSTANCE.getTitle(window);
	              String new_title = "TallaTec";
	              StringTokenizer st = new StringTokenizer(title,",");
	              boolean done = false;
	              boolean first = true;
	              int nb_mot = 0;
	              while(st.hasMoreTokens()){
	            	String mot = st.nextToken();
	            	nb_mot++;
	            	if (mot.indexOf("types") >= 0){
	            		if (done) continue;
	            		else done = true;
	            		mot = "Types";
	            	}
	            	if (first) {first = false; new_title = mot;}
	            	else new_title+=","+mot;
	                
	              }
	              if (nb_mot == 1) return title;
	              return new_title;
	      }
  }


	/**
	 * The status label that the constructor adds at the bottom of the frame.
	 */
	public JLabel getDescriptionLabel() {
		return descriptionLabel;
	}



	public JFrame getFrame() {
		return frame;
	}



	/**
	 * The main component is the root window, not the frame.
	 */
	public Component getMainComponent() {
		return getRootWindow();
	}
}
