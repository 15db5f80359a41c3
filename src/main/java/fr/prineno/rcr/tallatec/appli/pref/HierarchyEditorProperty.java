/*
 * Keeps editor preferences for three type hierarchies (concept, relation and nesting) in parallel
 * arrays indexed 0 to 2, plus one shared vocabulary-update flag. Per-hierarchy settings live in
 * values under keys made of a prefix and a setting name, such as "rt_editor_showGrid". The
 * constructor loads them, and createEditorComponent shows one tab per hierarchy. verify needs that
 * component to exist: it reads the tabs back into the arrays and into values. The public accessors
 * take a hierarchy type code and map it to an array index through indexOf.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.util.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class HierarchyEditorProperty extends CGOptionProperty {

    protected String key;
    /**
     * Index i of every boolean and check-box array refers to the same hierarchy as voc_label[i]
     * and voc_code_prefix[i].
     */
    protected boolean []editable = {true,true,true};

    protected JCheckBox []
    	checkBoxEditable = new JCheckBox[3], 
    	checkBoxShowGrid = new JCheckBox[3], 
    	checkBoxArrange = new JCheckBox[3], 
    	checkBoxStore = new JCheckBox[3], 
    	checkBoxVFactory = new JCheckBox[3],
    	checkBoxEFactory = new JCheckBox[3];
    
    protected JCheckBox
    	checkBoxUpdateVocAuto;
    
    protected boolean updateVocAuto=true;
    
    /**
     * showGrid and keepVertexPosition start all false because new boolean arrays are zero-filled;
     * the other three start all true.
     */
    protected boolean []
    	showGrid = new boolean[3], 
    	arrangeAutomatically = {true,true,true}, 
    	keepVertexPosition = new boolean[3], 
    	useDefaultVFactories = {true,true,true},
    	useDefaultEFactories = {true,true,true};
    
    private String[] voc_label = {"Concept type editor","Relation type editor","Nesting type editor"};    
    private String[] voc_code_prefix = {"ct_editor_","rt_editor_","nt_editor_"};
    
    // hierarchy type codes for concept, relation and nesting types
    private int[] type_index = {2, 4, 6};
    
    public HierarchyEditorProperty(String name, Hashtable values, String edit_string) {
        super(name, values, edit_string);
        
        for(int num_hierarchy=0; num_hierarchy<3; num_hierarchy++){
        
	        // A missing key reads as "true" for editable and arrangeAutomatically and as "false"
	        // for showGrid and keepVertexPosition; only a case-insensitive "true" yields true.
	        String seditable = (String)this.values.get(voc_code_prefix[num_hierarchy]+"editable");
	        if(seditable==null)
	            seditable="true";
	        editable[num_hierarchy] = seditable.equalsIgnoreCase("true");
	        
	        String sshowGrid = (String)this.values.get(voc_code_prefix[num_hierarchy]+"showGrid");
	        if(sshowGrid==null)
	            sshowGrid="false";
	        showGrid[num_hierarchy] = sshowGrid.equalsIgnoreCase("true");
	        
	        String sarrangeAutomatically = (String)this.values.get(voc_code_prefix[num_hierarchy]+"arrangeAutomatically");
	        if(sarrangeAutomatically==null)
	            sarrangeAutomatically="true";
	        arrangeAutomatically[num_hierarchy] = sarrangeAutomatically.equalsIgnoreCase("true");
	       
	        String skeepVertexPosition = (String)this.values.get(voc_code_prefix[num_hierarchy]+"keepVertexPosition");
	        if(skeepVertexPosition==null)
	        	skeepVertexPosition="false";
	        keepVertexPosition[num_hierarchy] = skeepVertexPosition.equalsIgnoreCase("true");
	        
	        // This key has no prefix, so each of the three passes reads the same entry and assigns
	        // the same result.
	        String sUpdateVocAuto = (String)this.values.get("updateVocAuto");
	        if(sUpdateVocAuto==null)
	        	sUpdateVocAuto="true";
	        updateVocAuto = sUpdateVocAuto.equalsIgnoreCase("true");
        }
    }
    
    
	/**
	 * Must follow createEditorComponent, since it dereferences all three entries of four check-box
	 * arrays plus checkBoxUpdateVocAuto; it always returns true and stores the flags as Boolean
	 * objects.
	 */
	protected boolean verify() {
	    for(int num_hierarchy=0; num_hierarchy<3; num_hierarchy++){
	        editable[num_hierarchy] = checkBoxEditable[num_hierarchy].isSelected();   
	        showGrid[num_hierarchy] =checkBoxShowGrid[num_hierarchy].isSelected();
	        arrangeAutomatically[num_hierarchy] = checkBoxArrange[num_hierarchy].isSelected();
	        keepVertexPosition[num_hierarchy] = checkBoxStore[num_hierarchy].isSelected();
	        values.put(voc_code_prefix[num_hierarchy]+"editable", new Boolean(editable[num_hierarchy]));
	        values.put(voc_code_prefix[num_hierarchy]+"showGrid", new Boolean(showGrid[num_hierarchy]));
	        values.put(voc_code_prefix[num_hierarchy]+"arrangeAutomatically", new Boolean(arrangeAutomatically[num_hierarchy]));
	        values.put(voc_code_prefix[num_hierarchy]+"keepVertexPosition", new Boolean(keepVertexPosition[num_hierarchy]));
	    }
	    updateVocAuto = checkBoxUpdateVocAuto.isSelected();  
	    values.put("updateVocAuto", new Boolean(updateVocAuto));
        return true;
	}
    
	/**
	 * Accepts any component, including null, without inspecting it.
	 */
	public boolean validComponent(JComponent c) { return true; }
    
	/**
	 * Each pass builds one tab and fills slot i of the check-box arrays; the update-vocabulary box
	 * sits above the tab pane, outside every tab.
	 */
	public JComponent createEditorComponent() {
        Font font = new Font("SansSerif", Font.PLAIN, 11);
        Font bfont = new Font("SansSerif", Font.BOLD, 11);
        JTabbedPane tabbedPane = new JTabbedPane();
        for(int i=0; i<3; i++){
          JPanel panel = new JPanel();
          panel.setLayout(new VerticalFlowLayout());
          checkBoxEditable[i] = new JCheckBox("editable", editable[i]);
          checkBoxEditable[i].setFont(bfont);
	      
          {
	        // The listener runs later, after the loop has moved on, so it captures this final copy
	        // of i; the box in tab 1 therefore toggles only the option boxes of tab 1.
	        final int ii = i;
	        
	        checkBoxEditable[i].addActionListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent e) {
	        		checkBoxShowGrid[ii].setEnabled(checkBoxEditable[ii].isSelected());
	        		checkBoxArrange[ii].setEnabled(checkBoxEditable[ii].isSelected());
	        		checkBoxStore[ii].setEnabled(checkBoxEditable[ii].isSelected());
	        	}
	        });
          }
      
          panel.add(checkBoxEditable[i]);
        
          TitledBorder titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),"editor options");
          titledBorder.setTitleFont(font);
          JPanel oPanel = new JPanel();
          oPanel.setBorder(titledBorder);
          VerticalFlowLayout vlayout = new VerticalFlowLayout();
          vlayout.setVgap(1);
          oPanel.setLayout(vlayout);
          checkBoxShowGrid[i] = new JCheckBox("show grid", showGrid[i]);
          checkBoxArrange[i] = new JCheckBox("arrange vertices when coordinates are not stored", arrangeAutomatically[i]);
          checkBoxStore[i] = new JCheckBox("store vertices coordinates", keepVertexPosition[i]); 
          checkBoxVFactory[i] = new JCheckBox("use default vertex factories", useDefaultVFactories[i]);
          checkBoxEFactory[i] = new JCheckBox("use default edge factories", useDefaultEFactories[i]);
          checkBoxShowGrid[i].setFont(font);
          checkBoxArrange[i].setFont(font);
          checkBoxStore[i].setFont(font);
          checkBoxShowGrid[i].setEnabled(editable[i]);
          checkBoxArrange[i].setEnabled(editable[i]);
          checkBoxStore[i].setEnabled(editable[i]);
	      checkBoxEFactory[i].setFont(bfont);
	      checkBoxVFactory[i].setFont(bfont);
	      checkBoxVFactory[i].setEnabled(false);
	      checkBoxEFactory[i].setEnabled(false);
          oPanel.add(checkBoxShowGrid[i]);
          oPanel.add(checkBoxArrange[i]);
          oPanel.add(checkBoxStore[i]);
          panel.add(oPanel);
	      
	      panel.add(checkBoxVFactory[i]);
	      panel.add(checkBoxEFactory[i]);
	      
	      tabbedPane.addTab(voc_label[i], panel);
        }
        
        JPanel panel = new JPanel(new VerticalFlowLayout());
        checkBoxUpdateVocAuto = new JCheckBox("update vocabulary during edition",updateVocAuto);
        checkBoxUpdateVocAuto.setFont(font);
        panel.add(checkBoxUpdateVocAuto);
        panel.add(tabbedPane);
        return panel;
	}

	/**
	 * Linear search over type_index: code 2 gives 0, 4 gives 1, 6 gives 2. Any other code, for
	 * example 5, falls back to 0, so the concept type editor's settings answer for it.
	 */
	private int indexOf(int type){
		for(int num_hierarchy=0; num_hierarchy<3; num_hierarchy++){
			if(type==type_index[num_hierarchy]) return num_hierarchy;
		}
		
		return 0;
	}
	
	/**
	 * Each accessor returns the value last loaded or verified for the hierarchy that indexOf
	 * selects from the given code.
	 */
	public boolean showGrid(int i) {
		return showGrid[indexOf(i)];
	}

	public boolean arrange(int i) {
		return arrangeAutomatically[indexOf(i)];
	}
	
	public boolean savePosition(int i) {
		return keepVertexPosition[indexOf(i)];
	}

	public boolean selectable(int i) {
		return editable[indexOf(i)];
	}
	
	public boolean updateVocAuto() {
		return updateVocAuto;
	}

}
