/*
 * Lets the user pick a type from one of the three type hierarchies and then highlights it both in
 * the hierarchy tree and on the graph. The integer type code chosen at construction drives
 * everything. It selects the icon, labels and command key, picks the hierarchy searched, and is
 * passed on unchanged to showTypeOnTree and showTypeOnGraph, so those must accept the same codes.
 */
package tallatec.action.project;

import tallatec.appli.ProjectEnvironment;
import tallatec.dialog.ChooseTypeDialog2;
import tallatec.util.TallatecUtils;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class SearchTypeAction extends ProjectAction {
    
    /**
     * Indexed 0, 1 and 2 for type codes 2, 4 and 6 respectively; the order must match the switch
     * in the constructor.
     */
    protected static final ImageIcon[] editHIcon = {
        IconFactory.getImageIcon("concept_type.png"),
        IconFactory.getImageIcon("relation_type.png"),
        IconFactory.getImageIcon("nesting_type.png") };
    
    
    //properties
    
    private static final String LONG_DESCRIPTION_SEARCH_TYPE =
        "Search type and select it on graph and hierarchy tree";

    
   
    

    // 2: concept types, 4: relation types, 6: nesting types
    private int type;

    
    public SearchTypeAction(ProjectEnvironment pEnv, int type){
        super(pEnv);
        this.type = type;
        putValue( Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SEARCH_TYPE );
        // Any code other than 2, 4 or 6 leaves name, icon, short description, mnemonic and command
        // key unset, and actionPerformed then does nothing.
        switch (type) {
           case 2:
                    putValue( Action.SMALL_ICON, editHIcon[0]);
                    putValue( Action.NAME, "concept type");
                    putValue( Action.SHORT_DESCRIPTION, "Search in concept types hierarchy");
                    putValue( Action.MNEMONIC_KEY, new Integer( 99 ) );
                    putValue( Action.ACTION_COMMAND_KEY, "search-concept-type-action");
                    break;

                 case 4:
                    putValue( Action.SMALL_ICON, editHIcon[1]);
                    putValue( Action.NAME, "relation type");
                    putValue( Action.SHORT_DESCRIPTION, "Search in relation type hierarchy");
                    putValue( Action.MNEMONIC_KEY, new Integer( 114 ) );
                    putValue( Action.ACTION_COMMAND_KEY, "search-relation-type-action");
                    break;

                 case 6:
                    putValue( Action.SMALL_ICON, editHIcon[2]);
                    putValue( Action.NAME, "nesting type");
                    putValue( Action.SHORT_DESCRIPTION, "Search in nesting type hierarchy");
                    putValue( Action.MNEMONIC_KEY, new Integer( 110 ) );
                    putValue( Action.ACTION_COMMAND_KEY, "search-nesting-type-action");
                    break;
                 default: break;
        }
    }

    

    public void updateState() {
        setEnabled(pm.getVocabulary()!=null);
    }

    public void actionPerformed(ActionEvent event) {
        HierarchyProperty hprop=null;
        // Unlike the constructor, this switch lists 6 before 4, but each case maps the code to its
        // own hierarchy, so the order of the cases does not matter.
        switch(type){
            case 2:
                 hprop=pm.getConceptTypeHierarchy();
             break;
            case 6:
                hprop=pm.getNestingTypeHierarchy();
             break;
            case 4:
                hprop=pm.getRelationTypeHierarchy();
            break;
            default: break;
        }
        // A null hierarchy, from an unknown code or from the environment, skips the dialog
        // entirely.
        if(hprop!=null){
            ChooseTypeDialog2 dialog=new ChooseTypeDialog2(pm,hprop,null);
            dialog.setCurrentMode(0);
            TallatecUtils.centerDialog(dialog);
            dialog.setVisible(true);
            // Read once setVisible returns; a null type means nothing was chosen, and then neither
            // the tree nor the graph is touched.
            CGObject cgtype = dialog.getType_2();
            if(cgtype!=null) {             
               pm.showTypeOnTree(type,cgtype.getId());
               pm.showTypeOnGraph(type,cgtype.getId());
            }
        }
         
    
    }  

    
    
    
    
}
