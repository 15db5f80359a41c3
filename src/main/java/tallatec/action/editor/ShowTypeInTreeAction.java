package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * This <code>Action</code> locates the type of the current element on the left 
 * tree of the main application window.
 * 
 */
public class ShowTypeInTreeAction extends EditorAction {
    
    /** Icon display on buttons of this action*/
    protected static final ImageIcon showTypeTreeIcon = IconFactory.getImageIcon("show_tree.gif");

    private static final String ACTION_COMMAND_KEY_SHOW = "show-type-tree-command";
    private static final String NAME_SHOW = "Show element in tree";
    private static final String SHORT_DESCRIPTION_SHOW = "Show element on left panel";
    private static final String LONG_DESCRIPTION_SHOW = "Show current selected vertex on left panel vocabulary tree";
    /**
     * Passed as the mnemonic key code; the mnemonic is stored as an Integer.
     */
    private static final int MNEMONIC_KEY_SHOW = 104;
    
    /**
     * Element chosen when this action was built; it does not follow later selection changes.
     */
    protected CGObject cog = null;
    
    
    
    /**
     * Creates a new <code>Action</code> to display the type of the currently 
     * selected element in the editor
     * 
     * @param pEnv The TallaTec session this action belongs too 
     * @param ed the editor
     * @param cog the current <code>CGObject</code> selected for this action 
     */
    public ShowTypeInTreeAction(ProjectEnvironment pEnv, TallatecEditor ed, CGObject cog) {
        super(pEnv, ed);
        this.cog = cog;
        this.putValue(Action.NAME, NAME_SHOW);
        this.putValue(Action.SMALL_ICON, showTypeTreeIcon);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
    }
    
    
    /**
     * updates the state of this action (enabled vs disabled) according to the 
     * current editor state
     */
    @Override
    public void updateState() {
        TallatecEditor editor = this.getEditor();
        boolean avail = (editor != null);
        
        // Enabled only with an editor and a selected element, since actionPerformed reads cog
        // without a null check.
        this.setEnabled(avail && cog != null);
    }
    
    
    /**
     * Sends a notification in order to show the type of the currently selected
     * element in the editor. 
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // check the nature of the cognitive object selected
        HierarchyProperty hprop = null;
        // Set in every case that does not return, so it is always assigned before use: 2 for the
        // concept, 4 for the relation and 6 for the nesting hierarchy.
        int num_hierarchy ;
        // Natures come in pairs sharing one hierarchy; any other nature returns without showing
        // anything.
        switch (cog.getNature()) {
            case 1 :
            case 2 :
                hprop = pEnv.getConceptTypeHierarchy();
                num_hierarchy = 2; break ;
            case 3 :
            case 4 :
                hprop = pEnv.getRelationTypeHierarchy();
                num_hierarchy = 4; break ;                
            case 5 :
            case 6 :
                hprop = pEnv.getNestingTypeHierarchy();
                num_hierarchy = 6; break ;
            default:
                return ;
        }
        // select the appropriate type depending on the current hierarchy and 
        // the 'conjunctive' mode (i.e. the disjunctive types must be displayed
        // one at a time)
        TypeProperty typeProperty = (TypeProperty) cog.getProperty("type");
        // An element with no "type" property is shown by its own id, as if it were itself a node
        // of the hierarchy.
        if (typeProperty == null) {
            pEnv.showTypeOnTree(num_hierarchy, cog.getId());
            return ;            
        }
        else if (hprop.isConjunctive()) {
            // In conjunctive mode every type of the element is shown at once, but only ids that
            // the hierarchy can find; the list may end up empty.
            ArrayList<CGObject> types = typeProperty.getTypes();
            ArrayList<String> ids = new ArrayList<String>();
            for (CGObject type : types) {
                if (hprop.searchNodeById(type.getId()) != null)
                    ids.add(type.getId());
            }
            pEnv.showTypesOnTree(num_hierarchy, ids) ;
        } else {
            // Otherwise only the first type is used, so the type list must not be empty. Nothing
            // is shown when that type is not found in the hierarchy.
            TreeNode node = hprop.searchNodeById(((CGObject)typeProperty.getTypes().get(0)).getId());
            if (node != null) 
                pEnv.showTypeOnTree(num_hierarchy, ((CGObject)typeProperty.getTypes().get(0)).getId()) ;
        }
    }
}
