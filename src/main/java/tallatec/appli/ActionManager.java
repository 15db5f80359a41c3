/*
 * Builds the application's Swing menus, toolbars and context menus for a project environment, and
 * wires each action into them. One shared MouseHandler is attached to buttons and menu items so
 * that hovering shows the action's long description in the status label. createMainMenu and
 * createMainToolBar store the bar and toolbar they build, and updateActionState later walks those
 * two stored components to refresh each action's enabled state, so it does nothing until they have
 * been called. The popup menus are rebuilt on every request from the nature and properties of the
 * clicked object, connection and nested graph, and are not stored. The preferences action is one
 * instance shared by two menus and only learns its frame through notifyFrame.
 */
package tallatec.appli;

import tallatec.action.AboutAction;
import tallatec.action.TallatecAction;
import tallatec.action.ExitAction;
import tallatec.action.FactoryAction;
import tallatec.action.NewAction;
import tallatec.action.PreferencesAction;
import tallatec.action.cgobject.ChangeSignatureAction;
import tallatec.action.cgobject.DeleteGraphAction;
import tallatec.action.cgobject.DeleteRuleAction;
import tallatec.action.cgobject.NewGraphAction;
import tallatec.action.cgobject.NewRuleAction;
import tallatec.action.cgobject.ProposeSignatureAction;
import tallatec.action.cgobject.TranslateAction;
import tallatec.action.cogitant.NativeCogitantConnectionAction;
import tallatec.action.editor.CollapseAction;
import tallatec.action.editor.EditHierarchyAction;
import tallatec.action.editor.EditPropertiesAction;
import tallatec.action.editor.ExpandAction;
import tallatec.action.editor.ExportImageAction;
import tallatec.action.editor.FactoryInsertAction;
import tallatec.action.editor.GroupAction;
import tallatec.action.editor.InsertPatternAction;
import tallatec.action.editor.InsertProtoAction2;
import tallatec.action.editor.OpenEditorAction;
import tallatec.action.editor.OpenEditorWholeGraphAction;
import tallatec.action.editor.PinAction;
import tallatec.action.editor.RedoAction;
import tallatec.action.editor.SaveProjectAction;
import tallatec.action.editor.SelectAllAction;
import tallatec.action.editor.ShowAction;
import tallatec.action.editor.ShowChildrenAction;
import tallatec.action.editor.ShowParentsAction;
import tallatec.action.editor.ShowTypeInTreeAction;
import tallatec.action.editor.SpringLayoutAction;
import tallatec.action.editor.SugiyamaHorizontalAction;
import tallatec.action.editor.SugiyamaVerticalAction;
import tallatec.action.editor.UndoAction;
import tallatec.action.editor.ZoomInAction;
import tallatec.action.editor.ZoomOutAction;
import tallatec.action.editor.ZoomResetAction;
import tallatec.action.project.CloseProjectAction;
import tallatec.action.project.ControlGlobalAction;
import tallatec.action.project.HomeWebAction;
import tallatec.action.project.OpenProjectAction;
import tallatec.action.project.SearchTypeAction;
import tallatec.dialog.ChooseTypeDialog;
import tallatec.editor.TallatecEditor;
import tallatec.util.TallatecUtils;
import tallatec.util.MarkerComparator;
import tallatec.util.SmallButton;
import tallatec.view.IconFactory;
import tallatec.view.ProjectTree;

import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.editor.factory.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BooleanProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.MarkerProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Holds no project state of its own: every builder method takes the ProjectEnvironment it should
 * act on, so one manager can build menus for any environment passed in.
 */
public class ActionManager {
    /**
     * A single handler instance is registered on every item and button this class builds. Being an
     * inner class, it writes to this manager's descriptionLabel.
     */
    private MouseHandler mouseHandler = new MouseHandler();
    /**
     * Status label that receives action descriptions; it may be null, in which case the mouse
     * handler leaves every event alone.
     */
    private JLabel descriptionLabel;
    
    /**
     * Action to edit user's project preferences 
     **/
    protected PreferencesAction preferencesAction = new PreferencesAction(null);
    
    /**
     * enum for menus
     */    
    public static final int MENU_FILE = 1;
    /**
     * getMenu dispatches on these values 1 to 6. The main bar built by createMainMenu uses its own
     * fixed order (File, Edit, View, Graph, Tools, Help), not this numbering.
     */
    public static final int MENU_EDITION = 2;
    public static final int MENU_VIEW = 3;
    public static final int MENU_HELP = 4;
    public static final int MENU_GRAPH = 5;
    public static final int MENU_TOOLS = 6;
    
    /**
     * menu bar instances
     */    
    protected JMenuBar mainMenuBar = null;
    
    /**
     * tool bar bar instances
     */  
    protected JToolBar mainToolBar = null; 

    /**
     * The label is only kept, never read here; a null label is accepted and simply disables
     * status-bar descriptions.
     */
    public ActionManager(JLabel descriptionLabel) {
        this.descriptionLabel = descriptionLabel;
    }

    /**
     * Each call builds a brand-new menu with fresh action instances, so repeated calls do not
     * share items. For example n = 5 returns a Graph menu, and any value outside 1 to 6 falls
     * through the switch and returns null.
     */
    public JMenu getMenu(ProjectEnvironment pEnv, int n) {
        switch ( n ) {
           case MENU_FILE : return createMenuFile(pEnv);
           case MENU_EDITION : return createMenuEdit(pEnv);
           case MENU_VIEW : return createMenuView(pEnv);
           case MENU_HELP : return createMenuHelp(pEnv);
           case MENU_GRAPH : return createMenuGraph(pEnv);
           case MENU_TOOLS : return createMenuTools(pEnv);
           
       }
       return null;
    }
    
    /**
     * notification to each action that there is a main frame
     * that might be use
     */
    public void notifyFrame(JFrame frame) {
    	// Only preferencesAction is given the frame. Because the same instance sits in both the
    	// File and Tools menus, a single call covers both entries; before this call it holds the
    	// null frame it was built with.
    	preferencesAction.setFrame(frame);
    }
    
    /**
     * creates the menu File
     */
    protected JMenu createMenuFile(ProjectEnvironment pEnv) {
        // The mnemonic makes Alt+F open this menu once it is placed on a menu bar.
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');

        // JMenu.add(Action) builds the item from the action, so its text, icon and enabled flag
        // follow the action object.
        JMenuItem menuItem = fileMenu.add(new NewAction(pEnv));
        
        //preferences
         menuItem = fileMenu.add(preferencesAction);

         // Open is placed before the separator together with New and Preferences; the save and
         // close entries follow in their own group.
         menuItem = fileMenu.add(new OpenProjectAction(pEnv));

    	fileMenu.addSeparator();

        // The two save entries differ only in the boolean flag; the toolbar's save button uses the
        // false variant.
        menuItem = fileMenu.add(new SaveProjectAction(pEnv, false));
        menuItem = fileMenu.add(new SaveProjectAction(pEnv, true));
        menuItem = fileMenu.add(new CloseProjectAction(pEnv));

        
        // submenu for edition of hierarchies
        fileMenu.addSeparator();

        // Create submenu for "Edit vocabulary"
        JMenu editHierarchyMenu = new JMenu("Edit vocabulary");

        // get the description of the application (features)
        AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler.instance().getProperty("general", "application_info");

        // These submenu items get the handler right away, so they show descriptions even when the
        // File menu is reached through getMenu, where no later recursive pass adds listeners.
        JMenuItem item = new JMenuItem(new EditHierarchyAction(pEnv, 2));
        editHierarchyMenu.add(item);
        item.addMouseListener(mouseHandler);
        item = new JMenuItem(new EditHierarchyAction(pEnv, 4));
        editHierarchyMenu.add(item);
        item.addMouseListener(mouseHandler);

        // A missing application_info profile property is treated as allowing nesting, so the third
        // vocabulary entry appears by default and is hidden only when nestingAllowed() returns
        // false.
        if (appliInfoProp == null || appliInfoProp.nestingAllowed()) {
            item = new JMenuItem(new EditHierarchyAction(pEnv, 6));
            editHierarchyMenu.add(item);
            item.addMouseListener(mouseHandler);
        }

        // The vocabulary submenu is added after its items are filled, so the submenu holds the two
        // or three items chosen above.
        fileMenu.add(editHierarchyMenu);

        // Cogitant connection
        menuItem = fileMenu.add(new NativeCogitantConnectionAction(pEnv));
        // The separator keeps Exit in a group of its own at the bottom of the menu.
        fileMenu.addSeparator();

        // Exit is the last item, so it is always the bottom entry of the File menu.
        menuItem = fileMenu.add(new ExitAction(pEnv));
        return fileMenu;
    }

    /**
     * creates the menu Edition
     */
    protected JMenu createMenuEdit(ProjectEnvironment pEnv) {
        // The mnemonic makes Alt+E open this menu; the popup's Edition submenu uses the same
        // letter.
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic('E');

        JMenuItem menuItem;
        // Undo and Redo are fresh action instances here; the toolbar builds its own separate Undo
        // and Redo instances.
        menuItem = editMenu.add(new UndoAction(pEnv));
        menuItem = editMenu.add(new RedoAction(pEnv));
        editMenu.addSeparator();
        
        // Copy, cut and paste come from the environment rather than being created here, so the
        // same action objects back this menu, the toolbar and the popup Edition submenu and share
        // one enabled state.
        editMenu.add(pEnv.getCopyAction());
        editMenu.add(pEnv.getCutAction());
        editMenu.add(pEnv.getPasteAction());
        
        editMenu.addSeparator();

        // Select all is placed in its own group between the clipboard actions and the search
        // submenu.
        editMenu.add(new SelectAllAction(pEnv));
        editMenu.addSeparator();

        // Create submenu for "Search type"
        JMenu searchTypeMenu = new JMenu("Search type...");

        // The search submenu always offers all three arguments 2, 4 and 6, unlike the File menu's
        // vocabulary submenu, which may drop the third.
        menuItem = new JMenuItem(new SearchTypeAction(pEnv, 2));
        searchTypeMenu.add(menuItem);
        menuItem.addMouseListener(mouseHandler);
        menuItem = new JMenuItem(new SearchTypeAction(pEnv, 4));
        searchTypeMenu.add(menuItem);
        menuItem.addMouseListener(mouseHandler);
        menuItem = new JMenuItem(new SearchTypeAction(pEnv, 6));
        searchTypeMenu.add(menuItem);
        menuItem.addMouseListener(mouseHandler);
        editMenu.add(searchTypeMenu);

        return editMenu;
    }

    /**
     * creates the view menu options, like zoom, ...
     */
    protected JMenu createMenuView(ProjectEnvironment pEnv) {
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic('V');

        // The view handler contributes its own entries first, so they sit above the zoom and
        // layout groups.
        pEnv.getViewHandler().addViewMenuActions(viewMenu);
        
        viewMenu.addSeparator();
        
        // The zoom actions here are separate instances from the toolbar's zoom buttons, each built
        // from the same environment.
        JMenuItem menuItem = viewMenu.add(new ZoomResetAction(pEnv));
        menuItem = viewMenu.add(new ZoomInAction(pEnv));
        menuItem = viewMenu.add(new ZoomOutAction(pEnv));

        viewMenu.addSeparator();

        // The two Sugiyama layout entries form the last group of the View menu, after the zoom
        // actions.
        menuItem = viewMenu.add(new SugiyamaHorizontalAction(pEnv));
        menuItem = viewMenu.add(new SugiyamaVerticalAction(pEnv));

        return viewMenu;
    }

    /**
     * The Graph menu groups vertex insertion, grouping commands and property editing.
     */
    protected JMenu createMenuGraph(ProjectEnvironment pEnv) {
        JMenu graphMenu = new JMenu("Graph");
        graphMenu.setMnemonic('G');

        //creates insert vertex
        JMenu insertVertexMenu = createMenuFactory(pEnv);
        // The Insert vertex submenu fills itself each time it opens (see createMenuFactory), so
        // its items follow whichever editor has focus at that moment.
        graphMenu.add(insertVertexMenu);

        // This submenu is added empty and disabled; edge order numbers are offered through the
        // popup's Change edge order submenu instead.
        JMenuItem menuItem = graphMenu.add(new JMenu("Change edge priority"));
        menuItem.setEnabled(false);
        graphMenu.addSeparator();

        // Group, expand and collapse form one block, separated from the property editing entry
        // below.
        graphMenu.add(new GroupAction(pEnv));
        graphMenu.add(new ExpandAction(pEnv));
        graphMenu.add(new CollapseAction(pEnv));
        graphMenu.addSeparator();

        // The same kind of action also appears on the main toolbar and at the end of the object
        // popup.
        graphMenu.add(new EditPropertiesAction(pEnv));

        return graphMenu;
    }

    /**
     * creates the tools menu: image export, global control and preferences
     */
    protected JMenu createMenuTools(ProjectEnvironment pEnv) {
        // The mnemonic makes Alt+T open this menu.
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setMnemonic('T');

        // Image export is the first Tools entry, in a group of its own.
        toolsMenu.add(new ExportImageAction(pEnv));
        
        toolsMenu.addSeparator();
        // Global control is also reachable from the main toolbar through a separate instance.
        toolsMenu.add(new ControlGlobalAction(pEnv));
        
        toolsMenu.addSeparator();
        // This is the same preferencesAction instance already placed in the File menu, not a
        // second copy.
        toolsMenu.add(preferencesAction);
        
        
        // The Tools menu holds exactly three actions in three groups.
        return toolsMenu;
    }

    
    /**
     * creates the help menu and utilities
     */
    protected JMenu createMenuHelp(ProjectEnvironment pEnv) {
        // The Help menu gets the H mnemonic.
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic('H');

        // The home-page action is built from the environment, while AboutAction below takes no
        // environment at all.
        helpMenu.add(new HomeWebAction(pEnv));

        helpMenu.addSeparator();
        // AboutAction is the only action in this menu built without arguments.
        helpMenu.add(new AboutAction());
        return helpMenu;
    }

    /**
     * creates the main menu bar
     * @param pEnv - the current project
     * @return main menu bar
     */
    public JMenuBar createMainMenu(ProjectEnvironment pEnv) {
    	//get menus
        mainMenuBar = new JMenuBar();
        // The stored mainMenuBar is what updateActionState walks later; building a new bar
        // replaces the earlier reference.
        mainMenuBar.add(createMenuFile(pEnv));
        mainMenuBar.add(createMenuEdit(pEnv));
        mainMenuBar.add(createMenuView(pEnv));
        mainMenuBar.add(createMenuGraph(pEnv));
        mainMenuBar.add(createMenuTools(pEnv));
        mainMenuBar.add(createMenuHelp(pEnv));

        // add a mouse listener to each menubar and each menu to display
        // information in the status bar (id = descriptionLabel)
        for (int i=0; i<mainMenuBar.getMenuCount(); i++) {
            // Each top-level menu is walked recursively so every item and nested submenu item gets
            // the hover handler. Items that were already given the handler when their menu was
            // built receive it a second time here.
            JMenu menu = mainMenuBar.getMenu(i);
            addMouseListenerToMenu(menu);
        }

        // The same bar stays in mainMenuBar, so later state updates reach exactly these items.
        return mainMenuBar;
    }
    
    /**
     * creates the main tool bar buttons
     * 
     * @param pEnv - the current project
     * @return main tool bar 
     */
    public JToolBar createMainToolBar(ProjectEnvironment pEnv) {
    	// The toolbar is kept in mainToolBar so updateActionState can refresh its buttons; a
    	// second call replaces the reference.
    	mainToolBar = new JToolBar();
    	
        // Each SmallButton is given the shared handler, which is how toolbar buttons show
        // descriptions in the status label.
        mainToolBar.add(new SmallButton(new NewAction(pEnv), mouseHandler));
        mainToolBar.add(new SmallButton(new OpenProjectAction(pEnv), mouseHandler));
        mainToolBar.add(new SmallButton(new SaveProjectAction(pEnv, false), mouseHandler));
        // Two separators in a row leave a wider gap between the file buttons and the undo and redo
        // buttons.
        mainToolBar.addSeparator();
        mainToolBar.addSeparator();

        //add edit actions
        mainToolBar.add(new SmallButton(new UndoAction(pEnv), mouseHandler));
        // Separate Undo and Redo instances from the Edit menu's, both built from the same
        // environment.
        mainToolBar.add(new SmallButton(new RedoAction(pEnv), mouseHandler));
        mainToolBar.addSeparator();

        //add copy cut past buttons
        mainToolBar.add(new SmallButton(pEnv.getCopyAction(), mouseHandler));
        mainToolBar.add(new SmallButton(pEnv.getPasteAction(), mouseHandler));
        mainToolBar.add(new SmallButton(pEnv.getCutAction(), mouseHandler));
        mainToolBar.addSeparator();

        //add reset and zoom actions
        mainToolBar.add(new SmallButton(new ZoomResetAction(pEnv), mouseHandler));
        // These zoom buttons wrap fresh zoom action instances.
        mainToolBar.add(new SmallButton(new ZoomInAction(pEnv), mouseHandler));
        mainToolBar.add(new SmallButton(new ZoomOutAction(pEnv), mouseHandler));

        //add display properties on/off action
        mainToolBar.addSeparator();
        // Property editing on the toolbar uses the single-argument constructor, whereas the popup
        // passes a null and the click point.
        mainToolBar.add(new SmallButton(new EditPropertiesAction(pEnv), mouseHandler));

        // add global control action
        mainToolBar.addSeparator();
        // Global control on the toolbar is a separate instance from the Tools menu entry.
        mainToolBar.add(new SmallButton(new ControlGlobalAction(pEnv), mouseHandler));
        // Add Cogitant connection action
        mainToolBar.addSeparator();
        // Same Cogitant connection action type as in the File menu, again as a separate instance.
        mainToolBar.add(new SmallButton(new NativeCogitantConnectionAction(pEnv), mouseHandler));

        //then about action
        mainToolBar.addSeparator();
        // About is the last plain button before the selector panels.
        mainToolBar.add(new SmallButton(new AboutAction(), mouseHandler));

        // the module and language selectors, shown once a vocabulary is loaded
        mainToolBar.addSeparator();
        // The selector panels are components supplied by the environment, not buttons, so
        // updateActionState skips them.
        mainToolBar.add(pEnv.createModuleSelectorPanel());
        mainToolBar.add(pEnv.createLanguageSelectorPanel());

        return mainToolBar;
    }

    /**
     * creates the tool bar buttons specific to a graph editor
     */
    public JToolBar createCGraphEditionToolBar(ProjectEnvironment pEnv, TallatecEditor editor) {
        // Unlike the main toolbar, this per-editor toolbar is not stored in a field, so
        // updateActionState never refreshes its buttons.
        JToolBar toolbar = new JToolBar();
        
        // One button per factory that accepts insert actions, in factory index order; factories
        // refusing insertion get no button, and an editor with none yields a toolbar with only the
        // spring-layout button.
        for (int i=0; i<editor.getFactoryCount(); i++) {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action a = new FactoryInsertAction(pEnv, editor, factory);
                toolbar.add(new SmallButton(a, mouseHandler));
            }
        }
        // add the action to turn on or off spring layout
        toolbar.addSeparator();
        // The spring layout action is bound to this particular editor, not only to the
        // environment.
        SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
        toolbar.add(new SmallButton(splaction, mouseHandler));
        toolbar.addSeparator();
        
        return toolbar;
    }


    /**
     * creates the popus menu according to the currently selected item. The resulting menu will
     * display either global graph commands (for paste command for the global graph for example)
     * or some commands associated to the selected object (for example, a given type to the selected
     * vertex). The local menu will also allow to insert some elements.
     */
    public JPopupMenu createPopupMenu(ProjectEnvironment pEnv, final TallatecEditor editor, final CGObject focused_object, final CGObject nested_graph, 
    		final CGObjectConnection cnx, final Point pt) {
    	

        // Most popup entries are set to this smaller 11-point font; items whose font is not set
        // keep the default look.
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);

        JPopupMenu menu = new JPopupMenu();

        // A final alias lets the anonymous actions below capture the clicked object.
        final CGObject current_object = focused_object;

        // CHANGE EDGE ORDER
        if (cnx != null && cnx.getNature() == 12) {
            // This submenu appears only for connections of nature 12. If createNumOrderMenuItems
            // returns null because the connection lacks one of the expected end natures, the
            // submenu is dropped entirely.
            JMenu changeOrderMenu = new JMenu("Change edge order");
            changeOrderMenu.setFont(menuFont);
            JMenuItem[] items = createNumOrderMenuItems(pEnv, editor, cnx);
            if (items != null) {
                for (int i=0; i<items.length; i++) {
                    changeOrderMenu.add(items[i]);
                }
                // add returns the added component, so setFont here styles the submenu's own label.
                menu.add(changeOrderMenu).setFont(menuFont);
            }
        }
        // TYPE OF OBJECT
        if (current_object != null && (current_object.getNature() == 1 ||
                current_object.getNature() == 3 ||
                current_object.getNature() == 5)) {
            // Natures 1, 3 and 5 each get a type submenu titled after the hierarchy chosen in the
            // switch below; any other nature skips this whole block.
            JMenu typeMenu = new JMenu();
            HierarchyProperty hprop = null;
            switch (current_object.getNature()) {
            case 1 : 
                typeMenu.setText("Concept type");
                hprop = pEnv.getConceptTypeHierarchy();
                break;
            case 3 : 
                typeMenu.setText("Relation type");
                hprop = pEnv.getRelationTypeHierarchy();                
                break;
            case 5 : 
                typeMenu.setText("Nesting type");
                hprop = pEnv.getNestingTypeHierarchy();
                break;
            }
            // A final copy of the hierarchy so the Change type actions can open their dialogs with
            // it.
            final HierarchyProperty hierarchyProp = hprop;

            typeMenu.setFont(menuFont);

            // The object is expected to carry a "type" property of class TypeProperty; the cast
            // and the size check below rely on it.
            TypeProperty typeProperty = (TypeProperty) current_object.getProperty("type");
            // This dialog has no starting type and is used only by the Add type entry.
            final ChooseTypeDialog dialog = new ChooseTypeDialog(pEnv, hprop);

            // show in the tree
            typeMenu.add(new JMenuItem(new ShowTypeInTreeAction(pEnv, editor, current_object))).setFont(menuFont);

            // if the type is unary
            if (typeProperty.getTypes().size() == 1) {
                CGObject type = null;
                // The single type is looked up again by id in the hierarchy to get the hierarchy's
                // own object. If it is not found, a message is printed and the menu is still built
                // with a null starting type.
                type = hprop.searchById(((CGObject) typeProperty.getTypes().get(0)).getId());
                if (type == null) {
                    System.out.println("type is null");
                }

                // One dialog instance is shared by the three entries below; each entry sets its
                // mode just before showing it, so the modes do not carry over between uses.
                final ChooseTypeDialog dialog2 = new ChooseTypeDialog(pEnv, hprop, type); 

                // change by name
                typeMenu.add(new JMenuItem(new AbstractAction("Change by name...") {
                    // The dialog is shown with setVisible(true) and getType_2() is read right
                    // after it; a null result leaves the object untouched.
                    public void actionPerformed(ActionEvent e) {
                        dialog2.setCurrentMode(0);
                        TallatecUtils.centerDialog(dialog2);
                        dialog2.setVisible(true);
                        if (dialog2.getType_2() != null) {
                            // A new TypeProperty holding only the chosen type is stored, and the
                            // displayed text is updated before the editor refresh so the redraw
                            // shows the new label.
                            current_object.addProperty(new TypeProperty(dialog2.getType_2(), "type"));
                            pEnv.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    }
                })).setFont(menuFont);
                
                // specialize
                typeMenu.add(new JMenuItem(new AbstractAction("Specialize...") {
                    // Same sequence as Change by name, with dialog mode 1 instead of 0.
                    public void actionPerformed(ActionEvent e) {
                        dialog2.setCurrentMode(1);
                        TallatecUtils.centerDialog(dialog2);
                        dialog2.setVisible(true);
                        if (dialog2.getType_2() != null) {
                            current_object.addProperty(new TypeProperty(dialog2.getType_2(), "type"));
                            pEnv.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    }
                })).setFont(menuFont);

                // change by generalize
                typeMenu.add(new JMenuItem(new AbstractAction("Generalize...") {
                    // Same sequence again with dialog mode 2; only the mode value differs among
                    // the three entries.
                    public void actionPerformed(ActionEvent e) {
                        dialog2.setCurrentMode(2);
                        TallatecUtils.centerDialog(dialog2);
                        dialog2.setVisible(true);
                        if (dialog2.getType_2() != null) {
                            current_object.addProperty(new TypeProperty(dialog2.getType_2(), "type"));
                            pEnv.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    }
                })).setFont(menuFont);
            }

            // With a conjunctive hierarchy an object may carry several types, so adding, removing
            // and changing individual types are offered; this holds whether or not the single-type
            // block above also ran.
            if (hprop.isConjunctive()) {
                // add type
                typeMenu.add(new AbstractAction("Add type") {
                    // The type property is fetched again when the action runs, not taken from
                    // menu-building time, so it reflects any changes made since the popup was
                    // built.
                    public void actionPerformed(ActionEvent e) {
                        dialog.setCurrentMode(1);
                        TallatecUtils.centerDialog(dialog);
                        dialog.setVisible(true);
                        if (dialog.getType_2() != null) {
                            TypeProperty type = (TypeProperty) current_object.getProperty("type");
                            type.addType(dialog.getType_2());
                            // The modified property is stored back with addProperty before the
                            // display text and the editor are refreshed.
                            current_object.addProperty(type);
                            pEnv.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    }
                }).setFont(menuFont);

                // remove type
                JMenu removeTypeMenu = new JMenu("Remove type");
                // The remove and change submenus are filled in one loop, so both list the current
                // types in the same order.
                JMenu changeTypeMenu = new JMenu("Change type");
                for (CGObject type : typeProperty.getTypes()) {
                    // Each current type becomes one Remove and one Change entry, labelled by its
                    // LABEL property value.
                    removeTypeMenu.add(new AbstractAction((String)type.getPropertyValue("LABEL")) {
                        // The field plus instance initializer pins the loop's current type inside
                        // this action instance.
                        CGObject removedType;
                        {
                            removedType = type;
                        }
                        // Removal also works on the property fetched at click time, then stores it
                        // back and refreshes.
                        public void actionPerformed(ActionEvent e) {
                            TypeProperty type = (TypeProperty) current_object.getProperty("type");
                            type.removeType(removedType);
                            current_object.addProperty(type);
                            pEnv.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    }).setFont(menuFont);
                    // The Change entry uses the same capture pattern as Remove, holding its type
                    // in changedType.
                    changeTypeMenu.add(new AbstractAction((String)type.getPropertyValue("LABEL")) {
                        CGObject changedType;
                        {
                            changedType = type;
                        }
                        public void actionPerformed(ActionEvent e) {
                            // A fresh dialog is built per click, starting from the type being
                            // replaced, in mode 1.
                            ChooseTypeDialog dialog = new ChooseTypeDialog(pEnv, hierarchyProp, changedType);
                            dialog.setCurrentMode(1);
                            TallatecUtils.centerDialog(dialog);
                            dialog.setVisible(true);
                            if (dialog.getType_2() != null) {
                                TypeProperty type = (TypeProperty) current_object.getProperty("type");
                                // The old type is removed before the chosen one is added. If the
                                // same type is chosen again, it ends up removed and then added
                                // back.
                                type.removeType(changedType);
                                type.addType(dialog.getType_2());
                                current_object.addProperty(type);
                                pEnv.updateDisplayedText(current_object);
                                editor.refresh(current_object);
                            }
                        }
                    }).setFont(menuFont);                    
                }
                // The remove submenu is offered only when more than one type is present, so this
                // menu cannot take away an object's last type; Change type is always offered.
                if (typeProperty.getTypes().size() > 1) {
                    typeMenu.add(removeTypeMenu).setFont(menuFont);
                }
                typeMenu.add(changeTypeMenu).setFont(menuFont);
            }
            // The type submenu goes first in the popup, after the optional edge order submenu.
            menu.add(typeMenu);
        }

        // MARKER OF THE OBJECT
        if (current_object != null && current_object.getNature() == 1) {
            // Marker choices are offered only for nature 1 objects, drawn from the environment's
            // marker property.
            MarkerProperty mprop = pEnv.getMarkers();
            // The TreeSet orders markers by MarkerComparator and drops any the comparator treats
            // as equal, so each label appears once in sorted order.
            TreeSet<CGObject> markers = new TreeSet<CGObject>(new MarkerComparator());
            markers.addAll(mprop.getCompatibleMarkersForType(current_object.getType()));
            // When no marker fits the object's type, no marker submenu is added at all.
            if (!markers.isEmpty()) {
                JMenu markerMenu = null;
                // A generic referent gets "Add a marker", any other gets "Change marker". Both
                // titles lead to the same action, which replaces the referent with the picked
                // marker.
                ReferentProperty refProp = (ReferentProperty) current_object.getProperty("referent");
                if (refProp.isGeneric()) {
                    markerMenu = new JMenu("Add a marker");
                }
                else {
                    markerMenu = new JMenu("Change marker");
                }
                for (CGObject marker : markers) {
                    // These items are added without setFont, so they keep the default menu font.
                    markerMenu.add(new AbstractAction((String) marker.getPropertyValue("LABEL")) {
                        public void actionPerformed(ActionEvent e) {
                            // A new ReferentProperty built from the marker is stored on the
                            // object, then its text and view are refreshed.
                            current_object.addProperty(new ReferentProperty(marker));
                            pEnv.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    });
                }
                menu.add(markerMenu).setFont(menuFont);
            }
        }

        // Natures 2, 4 and 6 get tree navigation entries (type, parents, children) and a translate
        // action instead of the type submenu.
        if (current_object != null && (current_object.getNature() == 2 ||
                current_object.getNature() == 4 ||
                current_object.getNature() == 6)) {
            JMenuItem item;

            // show in the tree
            item = new JMenuItem(new ShowTypeInTreeAction(pEnv, editor, current_object));
            // These items are built as JMenuItem first so the hover handler can be attached before
            // they are added.
            item.addMouseListener(mouseHandler);
            menu.add(item).setFont(menuFont);

            // show parents (parent graphs)
            item = new JMenuItem(new ShowParentsAction(pEnv, editor, current_object));
            item.addMouseListener(mouseHandler);
            menu.add(item).setFont(menuFont);

            // show children (children graphs that are compatible with the reference graph)
            item = new JMenuItem(new ShowChildrenAction(pEnv, editor, current_object));
            item.addMouseListener(mouseHandler);
            menu.add(item).setFont(menuFont);

            menu.addSeparator();

            // The translate action is added through menu.add(Action), so its item gets the small
            // font but no hover handler.
            TranslateAction translateAction = new TranslateAction(pEnv, current_object);
            menu.add(translateAction).setFont(menuFont);
        }
        
       // Nature 4 objects additionally get the two signature actions. ChangeSignatureAction
       // receives only the click point, while ProposeSignatureAction also receives the object.
       if (current_object != null && current_object.getNature() == 4) {
            
            menu.addSeparator();
        
            // change the signature associated to this predicate or function
            menu.add(new JMenuItem(new ChangeSignatureAction(pEnv, pt))).setFont(menuFont);


            // propose a signature
            menu.add(new JMenuItem(new ProposeSignatureAction(pEnv, pt, current_object))).setFont(menuFont);
        }
        
        
        // NESTING
        if (current_object != null && current_object.getNature() == 1) {
            // Nesting first flags the clicked object as a container, inserts a new vertex through
            // factory argument 3 at the click point, refreshes it and then groups it under the
            // object. The refresh runs before group is called.
            menu.add(new AbstractAction("Nest a graph") {
                public void actionPerformed(ActionEvent e) {
                    // The Container boolean is set on the outer object before the nested vertex
                    // exists.
                    current_object.addProperty(new BooleanProperty("container", true, "Container"));
                    Vector v = new Vector();
                    // insertVertex places the new vertex at pt, the same point that opened the
                    // popup.
                    CGObject new_nest = editor.insertVertex(3, pt);
                    v.addElement(new_nest);
                    editor.refresh(v);
                    // The Vector holds just the one new vertex, so exactly that vertex is grouped
                    // into current_object.
                    editor.group(current_object, v);
                }
            }).setFont(menuFont);
        }

        // Add a separator
        menu.addSeparator();

        // INSERTION
        JMenuItem[] items = createInsertionMenuItems(pEnv, pt);
        // Insertion items are always added, even when they are just the single disabled
        // placeholder ("no graph edited" or "no insertion available").
        for (int i=0; i<items.length; i++) {
            items[i].setFont(menuFont);
            menu.add(items[i]);
        }

        // Add a separator
        menu.addSeparator();

        // DISPLAY OR HIDE GRAPH OCULTATION STATE
        if (current_object != null && current_object.getNature() == 1) {
            // A missing ALWAYS_DISPLAYED value counts as false.
            Boolean _displayed = (Boolean) current_object.getPropertyValue("ALWAYS_DISPLAYED");
            boolean displayed = _displayed != null && _displayed.booleanValue();

            // only for reduced graphs: use the original graph when it can be found
            CGObject graph = pEnv.getCurrentEditedObject();
            // The currently edited graph is read from the environment, not from the editor
            // argument.
            String id = graph.getId();
            Boolean reduced = (Boolean) graph.getPropertyValue("REDUCED");
            // The show toggle is built only when that graph carries REDUCED = true; otherwise this
            // block adds nothing.
            if (reduced != null && reduced) {
                HierarchyProperty gprop = pEnv.getGraphHierarchy();
                // The id is cut just before its last "(r)". For example, "g12(r)" becomes "g12",
                // and that id is then searched in the graph hierarchy.
                CGObject rgraph = gprop.searchById(id.substring(0, id.lastIndexOf("(r)")));
                // If no graph with that shortened id exists, the reduced graph itself is passed to
                // the show action.
                if (rgraph != null) {
                    graph = rgraph;
                }

                // updateState runs before the check item is built, so the item starts with the
                // action's current enabled state; setState then mirrors ALWAYS_DISPLAYED.
                ShowAction showAction = new ShowAction(pEnv, editor, graph);
                showAction.updateState();
                JCheckBoxMenuItem showItem = new JCheckBoxMenuItem(showAction);
                showItem.setState(displayed);
                menu.add(showItem).setFont(menuFont); 
            }            

        }

        // PIN OR UNPIN CURRENT OBJECT DISPLAY POSITION
        if (current_object != null && current_object.getNature() == 1) {
            // A missing PINNED value counts as unpinned.
            Boolean _pinned = (Boolean) current_object.getPropertyValue("PINNED");
            boolean pinned = _pinned != null && _pinned.booleanValue();

            // PinAction is built from the environment and editor only; the clicked object enters
            // only through the check state set below.
            PinAction pinAction = new PinAction(pEnv, editor);
            pinAction.updateState();
            JCheckBoxMenuItem pinItem = new JCheckBoxMenuItem(pinAction);
            pinItem.setState(pinned);
            menu.add(pinItem).setFont(menuFont);

            menu.addSeparator();
        }        

        // PROTOTYPICAL GRAPHS INSERTION
        if (current_object != null && current_object.getNature() == 1) {
            // Prototype graph ids for the concept's type come from Prototypics, and each id is
            // turned into a graph before its insertion item is built.
            Vector<String> pr = Prototypics.getPrototypicsForConcept(pEnv, current_object.getType());
            if (pr != null && pr.size() > 0) {
                JMenu menuPr = new JMenu("Insert prototypic graph");                                    
                Iterator iter = pr.iterator();
                while (iter.hasNext()) {
                    String protoId = (String) iter.next();
                    CGObject proto = Prototypics.getPrototypic(pEnv, protoId);
                    // Each insertion targets the environment's current edited object and current
                    // editor, passing the clicked object and any nested graph along.
                    JMenuItem item = new JMenuItem(new InsertProtoAction2(pEnv, pEnv.getCurrentEditedObject(), current_object, proto, nested_graph, pEnv.getCurrentEditor()));
                    menuPr.add(item).setFont(menuFont);
                }
                menu.add(menuPr).setFont(menuFont);
            }       
        }

        // RELATIONS PROTO
        if (current_object != null && current_object.getNature() == 3) {
            // PROTOTYPICAL GRAPHS INSERTION
            Vector<String> pr = Prototypics.getPrototypicsForRelation(pEnv, current_object.getType());
            // Relations get the same prototype submenu, but these items keep the default font.
            if (pr != null && pr.size() > 0) {
                JMenu menuPr = new JMenu("Insert prototypic graph");

                Iterator iter = pr.iterator();
                while (iter.hasNext()) {
                    String protoId = (String) iter.next();
                    CGObject proto = Prototypics.getPrototypic(pEnv, protoId);
                    JMenuItem item = new JMenuItem(new InsertProtoAction2(pEnv, pEnv.getCurrentEditedObject(), current_object, proto, nested_graph, pEnv.getCurrentEditor()));
                    menuPr.add(item);
                }
                menu.add(menuPr);
            }       
        }

        // edition
        menu.add(createMenuEdition ( pEnv));

        // PATTERNS INSERTION
        Vector<String> patterns = null;
        boolean zoom = false;
        // When the click lands in a nested graph of nature 5, the popup offers to edit that nested
        // graph and takes its patterns from the nested graph's type.
        if (nested_graph != null && nested_graph.getNature() == 5) {

            // zoom in
            menu.add(new AbstractAction("Edit nested graph") {
                public void actionPerformed(ActionEvent e) {
                	// Zooming in is delegated to the environment's edition manager with the nested
                	// graph.
                	pEnv.getEditionManager().zoomInGraph(nested_graph);
                }
            }).setFont(menuFont);

            // Patterns are looked up by the nested graph's type, so they differ from those offered
            // on an empty area.
            patterns = PatternManager.getPatterns(pEnv, nested_graph.getType());
            zoom = true;
        }
        else {

            // On an empty area (no object), patterns come from the editor's ontological dimension
            // id, resolved in the nesting type hierarchy; with no dimension, no pattern submenu
            // appears.
            if (current_object == null) {
                String dim = editor.getOntologic_dimension();
                if (dim != null) {
                    HierarchyProperty h = pEnv.getNestingTypeHierarchy();
                    // The resolved type is wrapped in a new TypeProperty because PatternManager
                    // takes a TypeProperty here.
                    patterns = PatternManager.getPatterns(pEnv, new TypeProperty(h.searchById(dim)));
                }
            }
        }
        // A pattern submenu appears only when the lookup found at least one pattern id.
        if (patterns != null && patterns.size() > 0) {
            JMenu menuP = new JMenu("Insert pattern");

            Iterator i = patterns.iterator();
            while (i.hasNext()) {
                String p = (String) i.next();
                CGObject pattern = PatternManager.getPattern(pEnv, p);
                // Each pattern insertion targets the current edited object and gets the nested
                // graph, the editor and the click point.
                JMenuItem item = new JMenuItem(new InsertPatternAction(pEnv, pEnv.getCurrentEditedObject(), nested_graph, pattern, editor, pt));
                menuP.add(item).setFont(menuFont);
            }
            menu.add(menuP).setFont(menuFont);
        }        

        // ZOOM OUT
        // Only available for zoomed graph
        if (editor.isPartial()) {
        
            // zoom out
            menu.add(new AbstractAction("Edit root graph") {
                public void actionPerformed(ActionEvent e) {
                	// Leaving a zoomed view is delegated to the edition manager with the current
                	// edited object and a true flag; this entry is only offered when
                	// editor.isPartial() holds.
                	pEnv.getEditionManager().zoomOutGraph(pEnv.getCurrentEditedObject(),true);
                }
            }).setFont(menuFont);
        }

        // PROPERTIES OF CURRENT OBJECT
        if (current_object != null) {
            // Property editing for an object is last in the popup, after a separator. The action
            // gets a null second argument and the click point, and updateState runs first so its
            // enabled state is current.
            menu.addSeparator();
            EditPropertiesAction editPropertiesAction = new EditPropertiesAction(pEnv,null,pt);
            editPropertiesAction.updateState();
            menu.add(editPropertiesAction).setFont(menuFont);
        }

        // The popup is returned unshown; the caller decides where to display it.
        return menu;
    }


    /**
     * creates the menu items to change the order number of a relation edge;
     * items matching the concept type against the signature are in bold
     */
    protected JMenuItem[] createNumOrderMenuItems(ProjectEnvironment pEnv, final TallatecEditor editor, final CGObjectConnection cnx) {
        // Bold marks order numbers whose signature parameter type the concept type is a kind of;
        // italic marks the others and every number in the default list of ten.
        Font menuFont = new Font("SansSerif", Font.BOLD, 12);
        Font menuFontItalic = new Font("SansSerif", Font.ITALIC, 12);

        final CGObject relation;

        // The relation end must have nature 3 and the concept end nature 1, checking the source
        // before the target; if either end is missing, null is returned and the caller omits the
        // submenu.
        if (cnx.getSource().getNature() == 3) {
            relation = cnx.getSource();
        }
        else {
            if (cnx.getTarget().getNature() == 3) {
                relation = cnx.getTarget();
            }
            else {
                return null;
            }
        }

        final CGObject concept;
        // The concept end is searched separately from the relation end, using the same
        // source-then-target order.
        if (cnx.getSource().getNature() == 1) {
            concept = cnx.getSource();
        }
        else {
            if (cnx.getTarget().getNature() == 1) {
                concept = cnx.getTarget();
            }
            else {
                return null;
            }
        }

        // The relation type is looked up only in a non-conjunctive hierarchy, from the relation's
        // first type. With a conjunctive hierarchy, or an unknown id, rt stays null.
        final HierarchyProperty rtprop = pEnv.getRelationTypeHierarchy();
        TypeProperty rprop = (TypeProperty) relation.getProperty("type");

        CGObject rt = null;
        if (!rtprop.isConjunctive()){
            rt = rtprop.searchById(((CGObject) rprop.getTypes().get(0)).getId());
        }

        // without a known relation type, propose order numbers 1 to 10
        if (rt == null) {
            // Without a relation type there is no signature to check, so ten fixed order numbers 1
            // to 10 are offered, all in italics.
            JMenuItem[] def_items = new JMenuItem[10];
            for (int i=0; i<10; i++) {
                // A final copy of i + 1 is captured by the action. For example, i = 0 gives an
                // item labelled "1" that stores "1".
                final int numorder = i+1;
                def_items[i] = new JMenuItem(new AbstractAction(""+numorder) {
                    public void actionPerformed(ActionEvent e) {
                        // Both NUMORDER and DISPLAY_TEXT receive the number as a string, and only
                        // the connection itself is refreshed.
                        cnx.addProperty(new StringProperty("NUMORDER", ""+numorder, "num order"));
                        cnx.addProperty(new StringProperty("DISPLAY_TEXT", ""+numorder, "num order"));
                        Vector to_refresh = new Vector();
                        to_refresh.add(cnx);
                        editor.refresh(to_refresh);
                    }
                });
                def_items[i].setFont(menuFontItalic);
            }
            return def_items;
        }

        final HierarchyProperty ct_hierarchy = pEnv.getConceptTypeHierarchy();
        TypeProperty cprop = (TypeProperty) concept.getProperty("type");

        // The relation type's signature is a Vector of parameter objects, one menu item per
        // parameter. For example, a two-parameter signature yields items "1" and "2".
        SignatureProperty signature_prop = (SignatureProperty) rt.getProperty("signature");
        Vector signature = (Vector) signature_prop.getValue();

        JMenuItem[] items = new JMenuItem[signature.size()];
        for (int i=0; i<signature.size(); i++) {
            final int numorder = i+1;
            items[i] = new JMenuItem(new AbstractAction(""+numorder) {
                public void actionPerformed(ActionEvent e) {
                    cnx.addProperty(new StringProperty("NUMORDER", ""+numorder, "num order"));
                    cnx.addProperty(new StringProperty("DISPLAY_TEXT", ""+numorder, "num order"));
                    Vector to_refresh = new Vector();
                    to_refresh.add(cnx);
                    editor.refresh(to_refresh);
                }
            });

            // Parameter i matches order number i + 1 and is wrapped in a TypeProperty so it can be
            // compared with the concept's type.
            CGObject parameter = (CGObject) signature.elementAt(i);
            TypeProperty parameterType = new TypeProperty(parameter);
            // i.e. if concept type is a kind of the corresponding relation parameter type        
            if (ct_hierarchy.isKindOf(cprop, parameterType)) {
                // Bold is used when the concept's type is a kind of this parameter type.
                items[i].setFont(menuFont);
            }
            else {
                items[i].setFont(menuFontItalic);
            }
        }
        return items;
    }

    /**
     * inner class that shows the description of the hovered action in the status label.
     */
    public class MouseHandler extends MouseAdapter {

        /**
         * when leaving a button, resets the status label
         */
        public void mouseExited(MouseEvent evt) {
            // Leaving any button resets the label to the default "TallaTec" text.
            if ((evt.getSource() instanceof AbstractButton) && (descriptionLabel!=null)) {
                descriptionLabel.setText("TallaTec");
            }
        }
        
        /**
         * when entering a button, displays the long description of its action
         */
        public void mouseEntered(MouseEvent evt) {
            if ((evt.getSource() instanceof AbstractButton) && (descriptionLabel!=null)) {
                // Only AbstractButton sources are handled, and the button's Action is read to find
                // the description.
                AbstractButton button = (AbstractButton) evt.getSource();
                Action action = button.getAction();
                String message = "TallaTec";
                // Actions that are not TallatecAction keep the default "TallaTec" text.
                if ((action!=null) && (action instanceof TallatecAction)) {
                    // Only TallatecAction provides a long description; any other action, or none,
                    // leaves the default text.
                    message = ((TallatecAction) action).getLongDescription();
                }
                descriptionLabel.setText(message);
            }
        }
    }

    
    /**
     * Create the edition submenu (cut, copy, paste)
     */
    public JMenu createMenuEdition(ProjectEnvironment pEnv) {
        // The Edition submenu is built fresh for each popup, reusing the environment's shared cut,
        // copy and paste actions.
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        JMenu m_edition = new JMenu("Edition");
        m_edition.setFont(menuFont);

        m_edition.setMnemonic('E');

        // updateState is called before the actions are added, so their enabled state matches the
        // moment the popup is built.
        pEnv.getCutAction().updateState();
        pEnv.getCopyAction().updateState();
        pEnv.getPasteAction().updateState();
        m_edition.add(pEnv.getCutAction()).setFont(menuFont);
        m_edition.add(pEnv.getCopyAction()).setFont(menuFont);
        m_edition.add(pEnv.getPasteAction()).setFont(menuFont);

        // The recursive walk gives these three items the hover handler.
        addMouseListenerToMenu(m_edition);
        return m_edition;
    }


    protected JMenu createMenuFactory(final ProjectEnvironment pEnv) {
        // The menu starts empty and is filled only when it is opened.
        final JMenu menu = new JMenu("Insert vertex");
        menu.setMnemonic('I');

        // the items are rebuilt each time the menu is opened
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                // removeAll clears the previous fill, so items never pile up across openings, and
                // the list always follows the editor focused at opening time.
                menu.removeAll();
                // A menu-bar insertion has no click point, so the fixed point (30, 30) is used as
                // the insertion position.
                JMenuItem[] items = createInsertionMenuItems(pEnv,new Point(30,30));
                for (int i=0; i<items.length; i++) {
                    menu.add(items[i]);
                }
            }
            public void menuCanceled(MenuEvent e) {}
            public void menuDeselected(MenuEvent e) {}
        });

        addMouseListenerToMenu(menu);

        return menu;
    }

    /**
     * gets the insertion menu items for inserting new graph elements.
     */
    protected JMenuItem[] createInsertionMenuItems(ProjectEnvironment pEnv, Point pt) {
        JMenuItem[] items = (JMenuItem[]) null;
        // Items are based on the view handler's focused editor, which the popup's editor argument
        // does not override.
        TallatecEditor editor = pEnv.getViewHandler().getFocusedEditor();
        if (editor == null) {
            // With no focused editor, one disabled placeholder item is returned, so callers always
            // receive a non-empty array.
            JMenuItem item = new JMenuItem("no graph edited");
            item.setEnabled(false);
            items = new JMenuItem[1];
            items[0] = item;
            return items;
        }        
        // Each factory that accepts insertion contributes a FactoryAction bound to the given
        // point, in factory index order.
        Vector v = new Vector();
        for (int i=0; i<editor.getFactoryCount(); i++) {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action a = new FactoryAction(pEnv, factory, pt);
                v.addElement(a);
            }
        }
        // When every factory refuses insertion, a different disabled placeholder is returned.
        if (v.size() == 0) {
            JMenuItem item = new JMenuItem("no insertion available");
            item.setEnabled(false);
            items = new JMenuItem[1];
            items[0] = item;
            return items;
        }

        // Real items get the hover handler; the placeholder items above do not.
        items = new JMenuItem[v.size()];
        for (int i=0; i<v.size(); i++) {
            JMenuItem item = new JMenuItem( (Action) v.elementAt(i));
            items[i] = item;
            item.addMouseListener(mouseHandler);
        }
        return items;
    }

    /**
     * JMenu is itself a JMenuItem, so a submenu gets the handler on its own label and is then
     * walked for its children.
     */
    private void addMouseListenerToMenu(JMenu menu) {
        for (int j=0; j<menu.getMenuComponentCount(); j++) {
            Component c = menu.getMenuComponent(j);
            if (c instanceof JMenuItem) {
                ((JMenuItem) c).addMouseListener(mouseHandler);
            }
            if (c instanceof JMenu) {
                addMouseListenerToMenu((JMenu) c);
            }
        }
    }
    
    /**
     * construct the menu associated to the selected node
     */
    public JMenuItem[] createActions(final ProjectEnvironment pEnv, final CGObject cog, final ProjectTree tree, final TreePath selPath) {
    	
    	// Items are collected in menu order and returned as an array at the end.
    	Vector<JMenuItem> v=new Vector<JMenuItem>();

        DefaultMutableTreeNode node=(DefaultMutableTreeNode) selPath.getLastPathComponent();

        //switch according to the cog nature
        switch (cog.getNature()) {
          //menu for a graph object
          case 7: {
        	
            //defines actions
            AbstractAction editGraphAction = new OpenEditorAction(pEnv, cog);
            // Graph nodes (nature 7) get New, Edit, Edit whole graph and Delete, in that order.
            AbstractAction editWholeGraphAction = new OpenEditorWholeGraphAction(pEnv, cog);
            AbstractAction newAction = new NewGraphAction(pEnv,tree,selPath);
            AbstractAction delGAction=new DeleteGraphAction(pEnv,tree,selPath);
            
            //add actions in the menu
            v.add(new JMenuItem(newAction));
            v.add(new JMenuItem(editGraphAction));
            v.add(new JMenuItem(editWholeGraphAction));
            v.add(new JMenuItem(delGAction));
            break;
          }
          //menu for a rule object
          case 8: {
        	//defines actions     
            AbstractAction editRuleAction = new AbstractAction("Edit rule", IconFactory.getImageIcon("edit.gif")) {
                public void actionPerformed(ActionEvent evt) {
                    // A rule is opened with editGraph and a true flag, and the rule's editor is
                    // selected only if one was returned.
                    TallatecEditor editor = pEnv.editGraph(cog,true);
                    if (editor != null) {
                    	pEnv.selectGraphEditor(cog);
                    }
                }
            };
            // Rule nodes (nature 8) list Edit first, then New and Delete.
            AbstractAction newAction=new NewRuleAction(pEnv,tree,selPath);
            AbstractAction delGAction=new DeleteRuleAction(pEnv,tree,selPath);
            //add actions in the menu
            v.add(new JMenuItem(editRuleAction));
            v.add(new JMenuItem(newAction));
            v.add(new JMenuItem(delGAction));
            break;
          }
        }//end switch

      //common actions
      AbstractAction renAction =
           new AbstractAction("Rename", null) {
                   public void actionPerformed(ActionEvent evt) {
                	   // Renaming starts in-place editing of the selected tree node and marks the
                	   // graph set dirty at once, before any new name is entered.
                	   tree.startEditingAtPath(selPath);
                	   pEnv.dirtyGraphSet();
                   }
           };

      // Rename is appended for every nature, so a node matching neither case still gets a one-item
      // menu.
      v.add(new JMenuItem(renAction));
      // toArray with a presized array returns the items in the order they were added.
      return v.toArray(new JMenuItem[v.size()]);
    }
    
    /**
     * Updates the state of menu and its sub menus according to
     * the current project and its elements (objects, ...)
     * 
     * @param menu - menu to update
     */
    protected void updateStateOfMenu(JMenu menu) {
        // go through all menu components
        for (int j=0; j<menu.getMenuComponentCount(); j++) {
            
            //get current from menu
            Component comp = menu.getMenuComponent(j);

            //if there is an action 
            if (comp instanceof JMenuItem && !(comp instanceof JMenu)) {
                // A JMenu also counts as a JMenuItem, so it is excluded here and handled by
                // recursion in the else branch.
                Action a = ((JMenuItem) comp).getAction();
                if ((a != null) && (a instanceof TallatecAction)) {
                    ((TallatecAction) a).updateState();
                }
                
            //if there is a sub menu
            } else if (comp instanceof JMenu) {
                // Recursion reaches items in submenus at any depth.
                updateStateOfMenu((JMenu) comp);
            }
        }
    }
    
    /**
     * Updates the enable / disable state of all actions 
     * according to the current project and its elements (objects, ...)
     * 
     */
    public void updateActionState() {
    	
    	//go through main menu
    	if (mainMenuBar!=null) {
    		// Menus are refreshed only once createMainMenu has stored a bar; popups and editor
    		// toolbars are never reached here.
    		for (int i=0; i<mainMenuBar.getMenuCount(); i++) {
    			JMenu menu=mainMenuBar.getMenu(i);
    			updateStateOfMenu(menu);
    		}
        }
    	
    	//go through main tool bar
    	if (mainToolBar!=null) {    		
	    	// Only direct toolbar children that are JButton instances are refreshed; separators
	    	// and the selector panels are skipped.
	    	for (int i=0; i<mainToolBar.getComponentCount(); i++) {
	            Component comp = mainToolBar.getComponent(i);
	            if (comp instanceof JButton) {
	                Action a = ((JButton) comp).getAction();
	                if ((a != null) && (a instanceof TallatecAction)) {
	                    ((TallatecAction) a).updateState();
	                }
	            }
	        }
    	}
    }
}
