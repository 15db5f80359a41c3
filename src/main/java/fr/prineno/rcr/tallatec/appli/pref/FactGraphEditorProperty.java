/*
 * Holds the fact graph editor's preferences: five on/off flags and five integers, namely three
 * whole-graph vertex-count limits, a layout distance and a layout iteration cap. The constructor
 * reads them as strings from the inherited values table. It falls back to the class constants when
 * a key is missing or cannot be parsed. createEditorComponent builds a Swing panel whose check
 * boxes and numeric fields start from the current fields. verify must run after it: it reads those
 * widgets back, replaces non-positive numbers with the defaults and writes everything into values,
 * where the accessors' fields then stay until the next verify.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.util.NumericTextField;
import tallatec.util.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class FactGraphEditorProperty extends CGOptionProperty {

	/**
	 * Fact editing Edit limits parameters
	 */
	
	public static final int WHOLE_GRAPH_LIMIT_PREFERRED = 30;
	/**
	 * Each of these constants seeds its field and is also the fallback that verify substitutes
	 * when the entered number is zero or negative.
	 */
	public static final int WHOLE_GRAPH_LIMIT_WARN = 100;
	public static final int WHOLE_GRAPH_LIMIT_FORBID = 200;
	
	/**
	 * Simple Graph Layout parameters
	 */
	
	public static final int PREFERRED_DISTANCE = 40;
	/**
	 * The two layout defaults play the same role for preferred_distance and max_iterations:
	 * initial value, and replacement for any entry of zero or less.
	 */
	public static final int MAX_ITERATIONS = 100;
	
	protected String key;
    /**
     * Both start true and are then overwritten from the "editable" and "freeMode" keys in the
     * constructor; editable is the value selectable() reports.
     */
    protected boolean editable=true, free_edition_mode=true;

    /**
     * These boxes are created in createEditorComponent and are null before it runs; verify
     * dereferences five of them, so it cannot be called until the editor panel has been built.
     */
    protected JCheckBox 
    	checkBoxEditable=null, 
    	checkBoxFreeMode=null, 
    	checkBoxShowGrid=null, 
    	checkBoxArrange=null, 
    	checkBoxStore=null, 
    	checkBoxVFactory,
    	checkBoxEFactory;

    /**
     * Unlike the check boxes, the numeric fields exist as soon as the object does;
     * createEditorComponent only fills their text from the int fields.
     */
    NumericTextField jTextFieldWGLpreferred = new NumericTextField(3,false,false);
    NumericTextField jTextFieldWGLwarn = new NumericTextField(3,false,false);
    NumericTextField jTextFieldWGLforbid = new NumericTextField(4,false,false);
    NumericTextField jTextFieldLayoutPreferredDistance = new NumericTextField(3,false,false);
    NumericTextField jTextFieldLayoutMaxIterations = new NumericTextField(3,false,false);
    
    /**
     * Seeded here; all but the two factory flags are then replaced from values by the constructor
     * and from the check boxes by verify.
     */
    protected boolean 
    	showGrid=false, 
    	arrangeAutomatically=true, 
    	keepVertexPosition=true, 
    	useDefaultVFactories=true,
    	useDefaultEFactories=true;
    
    /**
     * Start at the class constants; the constructor may override each one from values, and verify
     * from the matching text field.
     */
    protected int
    	whole_graph_limit_preferred = WHOLE_GRAPH_LIMIT_PREFERRED,
    	whole_graph_limit_warn = WHOLE_GRAPH_LIMIT_WARN,
    	whole_graph_limit_forbid = WHOLE_GRAPH_LIMIT_FORBID,
    	preferred_distance = PREFERRED_DISTANCE,
    	max_iterations = MAX_ITERATIONS;
    
    public FactGraphEditorProperty(String name, Hashtable values, String edit_string) {
        super(name, values, edit_string);
        
        // A missing key counts as "true", and only a case-insensitive "true" gives true, so a
        // stored "yes" or "1" turns the flag off.
        String seditable = (String)this.values.get("editable");
        if(seditable==null)
            seditable="true";
        editable = seditable.equalsIgnoreCase("true");
        

        String sfreemode = (String)this.values.get("freeMode");
        if(sfreemode==null)
        	sfreemode="true";
        free_edition_mode = sfreemode.equalsIgnoreCase("true");
 
        // showGrid is the only flag in this constructor that defaults to false when its key is
        // absent.
        String sshowGrid = (String)this.values.get("showGrid");
        if(sshowGrid==null)
            sshowGrid="false";
        showGrid = sshowGrid.equalsIgnoreCase("true");
        
        String sarrangeAutomatically = (String)this.values.get("arrangeAutomatically");
        if(sarrangeAutomatically==null)
            sarrangeAutomatically="true";
        arrangeAutomatically = sarrangeAutomatically.equalsIgnoreCase("true");
       
        String skeepVertexPosition = (String)this.values.get("keepVertexPosition");
        if(skeepVertexPosition==null)
        	skeepVertexPosition="true";
        keepVertexPosition = skeepVertexPosition.equalsIgnoreCase("true");
        
        // Integer.decode accepts decimal, hex and octal text, so "40", "0x28" and "050" all give
        // 40; a malformed string throws, and the empty catch leaves the default in place. No range
        // check happens here, so a stored 0 or negative value survives until verify runs.
        String sWGLpreferred = (String)this.values.get("whole_graph_limit_preferred");
        if(sWGLpreferred!=null) {
            try {
                whole_graph_limit_preferred=Integer.decode(sWGLpreferred);
            }catch(Exception e){}
        }

        String sWGLwarn = (String)this.values.get("whole_graph_limit_warn");
        if(sWGLwarn!=null) {
            try {
                whole_graph_limit_warn=Integer.decode(sWGLwarn);
            }catch(Exception e){}
        }

        // Each limit is read on its own; nothing here or in verify requires preferred to stay
        // below warn or warn below forbid.
        String sWGLforbid = (String)this.values.get("whole_graph_limit_forbid");
        if(sWGLforbid!=null) {
            try {
                whole_graph_limit_forbid=Integer.decode(sWGLforbid);
            }catch(Exception e){}
        }

        String sPreferredDistance = (String)this.values.get("preferred_distance");
        if(sPreferredDistance!=null) {
            try {
                preferred_distance=Integer.decode(sPreferredDistance);
            }catch(Exception e){}
        }

        String sMaxIterations = (String)this.values.get("max_iterations");
        if(sMaxIterations!=null) {
            try {
                max_iterations=Integer.decode(sMaxIterations);
            }catch(Exception e){}
        }

    }
    
    
	/**
	 * Copies the widget states into the fields and then into values, returning true on every path;
	 * flags are stored as Boolean objects and numbers as decimal strings.
	 */
	protected boolean verify() {
        editable = checkBoxEditable.isSelected();  
        free_edition_mode = checkBoxFreeMode.isSelected();  
        showGrid =checkBoxShowGrid.isSelected();
        arrangeAutomatically = checkBoxArrange.isSelected();
        keepVertexPosition = checkBoxStore.isSelected();
        // A number from getIntValue is kept only when positive: typing 0 in the warn field, for
        // example, leaves whole_graph_limit_warn at 100.
        whole_graph_limit_preferred = jTextFieldWGLpreferred.getIntValue();
        if(whole_graph_limit_preferred<=0) 
        	whole_graph_limit_preferred=WHOLE_GRAPH_LIMIT_PREFERRED;
        whole_graph_limit_warn = jTextFieldWGLwarn.getIntValue();
        if(whole_graph_limit_warn<=0) 
        	whole_graph_limit_warn=WHOLE_GRAPH_LIMIT_WARN;
        whole_graph_limit_forbid = jTextFieldWGLforbid.getIntValue();
        if(whole_graph_limit_forbid<=0) 
        	whole_graph_limit_forbid=WHOLE_GRAPH_LIMIT_FORBID;
        preferred_distance = jTextFieldLayoutPreferredDistance.getIntValue();
        if(preferred_distance<=0)
        	preferred_distance=PREFERRED_DISTANCE;
        max_iterations = jTextFieldLayoutMaxIterations.getIntValue();
        if(max_iterations<=0)
        	max_iterations=MAX_ITERATIONS;
        
        // Keys match the ones the constructor reads; the numbers are written with +"" as decimal
        // text, a form Integer.decode parses back.
        values.put("editable", new Boolean(editable));
        values.put("freeMode", new Boolean(free_edition_mode));
        values.put("showGrid", new Boolean(showGrid));
        values.put("arrangeAutomatically", new Boolean(arrangeAutomatically));
        values.put("keepVertexPosition", new Boolean(keepVertexPosition));
        values.put("whole_graph_limit_preferred", whole_graph_limit_preferred+"");
        values.put("whole_graph_limit_warn", whole_graph_limit_warn+"");
        values.put("whole_graph_limit_forbid", whole_graph_limit_forbid+"");
        values.put("preferred_distance", preferred_distance+"");
        values.put("max_iterations", max_iterations+"");
        
        return true;
	}
    
	/**
	 * Lays out, top to bottom, the editable and free-mode boxes, three titled groups (editor
	 * options, whole graph limits, vertex arrangement) and the two factory boxes. Each call
	 * creates new widgets and reassigns the fields, so verify reads whichever panel was built most
	 * recently.
	 */
	public JComponent createEditorComponent() {
        Font font = new Font("SansSerif", Font.PLAIN, 11);
        Font bfont = new Font("SansSerif", Font.BOLD, 11);
        
		JPanel panel = new JPanel();
        panel.setLayout(new VerticalFlowLayout());
        
        checkBoxEditable = new JCheckBox("editable", editable);
        checkBoxEditable.setFont(bfont);
        // Enabling the option boxes, free mode included, follows the "editable" box.
        checkBoxEditable.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e) {
        		checkBoxShowGrid.setEnabled(checkBoxEditable.isSelected());
        		checkBoxArrange.setEnabled(checkBoxEditable.isSelected());
        		checkBoxStore.setEnabled(checkBoxEditable.isSelected());
        		checkBoxFreeMode.setEnabled(checkBoxEditable.isSelected());
        	}
        });
        panel.add(checkBoxEditable);

        checkBoxFreeMode = new JCheckBox("free edition mode (allows use of types not yet defined in vocabulary)", free_edition_mode);
        checkBoxFreeMode.setFont(bfont);
        panel.add(checkBoxFreeMode);
        
        TitledBorder titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),"editor options");
        titledBorder.setTitleFont(font);
        JPanel oPanel = new JPanel();
        oPanel.setBorder(titledBorder);
        VerticalFlowLayout vlayout = new VerticalFlowLayout();
        vlayout.setVgap(1);
        oPanel.setLayout(vlayout);
       	checkBoxShowGrid = new JCheckBox("show grid", showGrid);
        checkBoxArrange = new JCheckBox("arrange vertices when coordinates are not stored", arrangeAutomatically);
        checkBoxStore = new JCheckBox("store vertices coordinates", keepVertexPosition); 
        checkBoxVFactory = new JCheckBox("use default vertex factories", useDefaultVFactories);
        checkBoxEFactory = new JCheckBox("use default edge factories", useDefaultEFactories);
        checkBoxShowGrid.setFont(font);
        checkBoxArrange.setFont(font);
        checkBoxStore.setFont(font);
        // The initial enabled state of the three option boxes mirrors editable; afterwards the
        // listener on checkBoxEditable keeps them in step.
        checkBoxShowGrid.setEnabled(editable);
        checkBoxArrange.setEnabled(editable);
        checkBoxStore.setEnabled(editable);
        checkBoxEFactory.setFont(bfont);
        checkBoxVFactory.setFont(bfont);
        checkBoxVFactory.setEnabled(false);
        checkBoxEFactory.setEnabled(false);
        oPanel.add(checkBoxShowGrid);
        oPanel.add(checkBoxArrange);
        oPanel.add(checkBoxStore);
        
        
        TitledBorder titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),"whole graph edition limits");
        titledBorder2.setTitleFont(font);
        JPanel rPanel = new JPanel();
        rPanel.setBorder(titledBorder2);
        VerticalFlowLayout vlayout2 = new VerticalFlowLayout();
        vlayout2.setVgap(1);
        rPanel.setLayout(vlayout2);
        
        // This single left-aligned FlowLayout is reused by p1 to p5, so all five label-and-field
        // rows share one alignment setting.
        JPanel p1 = new JPanel(); FlowLayout flowLayout1 = new FlowLayout(); p1.setLayout(flowLayout1); flowLayout1.setAlignment(FlowLayout.LEFT);
        JLabel l1 = new JLabel("reduce edition when vertices number exceed:");
        // A fixed label width of 330 pixels lines up the three limit fields in one column; the
        // arrangement group below uses 200 for its two rows.
        l1.setPreferredSize(new Dimension(330, 17));
        l1.setFont(font);
        p1.add(l1);
        // The text starts from the current int, which holds either the constructor-loaded value or
        // the one accepted by the last verify.
        jTextFieldWGLpreferred.setText(""+whole_graph_limit_preferred);
        p1.add(jTextFieldWGLpreferred);
        
        JPanel p2 = new JPanel(); p2.setLayout(flowLayout1);
        JLabel l2 = new JLabel("warn before whole graph edition when vertices number exceed:");
        l2.setPreferredSize(new Dimension(330, 17));
        l2.setFont(font);
        p2.add(l2);
        jTextFieldWGLwarn.setText(""+whole_graph_limit_warn);
        p2.add(jTextFieldWGLwarn);

        JPanel p3 = new JPanel(); p3.setLayout(flowLayout1);
        JLabel l3 = new JLabel("forbid whole graph edition when vertices number exceed:");
        l3.setPreferredSize(new Dimension(330, 17));
        l3.setFont(font);
        p3.add(l3);
        jTextFieldWGLforbid.setText(""+whole_graph_limit_forbid);
        p3.add(jTextFieldWGLforbid);
        
        rPanel.add(p1);
        rPanel.add(p2);
        rPanel.add(p3);
        
        TitledBorder titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),"automatic vertices arrangement");
        titledBorder3.setTitleFont(font);
        JPanel aPanel = new JPanel();
        aPanel.setBorder(titledBorder3);
        VerticalFlowLayout vlayout3 = new VerticalFlowLayout();
        vlayout3.setVgap(1);
        aPanel.setLayout(vlayout3);
        
        JPanel p4 = new JPanel(); p4.setLayout(flowLayout1);
        JLabel l4 = new JLabel("preferred distance between vertices:");
        l4.setPreferredSize(new Dimension(200, 17));
        l4.setFont(font);
        p4.add(l4);
        jTextFieldLayoutPreferredDistance.setText(""+preferred_distance);
        p4.add(jTextFieldLayoutPreferredDistance);
        
        JPanel p5 = new JPanel(); p5.setLayout(flowLayout1);
        JLabel l5 = new JLabel("max. iterations number before stopping:");
        l5.setPreferredSize(new Dimension(200, 17));
        l5.setFont(font);
        p5.add(l5);
        jTextFieldLayoutMaxIterations.setText(""+max_iterations);
        p5.add(jTextFieldLayoutMaxIterations);
        
        aPanel.add(p4);
        aPanel.add(p5);

        panel.add(oPanel);
        panel.add(rPanel);
        panel.add(aPanel);
        
        
	    panel.add(checkBoxVFactory);
	    panel.add(checkBoxEFactory);
	    
        return panel;
	}

	/**
	 * Each accessor returns the field as last set by the constructor or verify; changes made in
	 * the widgets are not visible here until verify runs.
	 */
	public boolean showGrid() {
		return showGrid;
	}

	public boolean arrange() {
		return arrangeAutomatically;
	}
	
	public boolean savePosition() {
		return keepVertexPosition;
	}
	
	/**
	 * Reports the "editable" setting, despite the method's name.
	 */
	public boolean selectable() {
		return editable;
	}
	
	public boolean freeEditionMode() {
		return free_edition_mode;
	}
	
	public int getPreferredWholeGraphEditionLimit() {
		return whole_graph_limit_preferred;
	}

	public int getWarnWholeGraphEditionLimit() {
		return whole_graph_limit_warn;
	}

	public int getForbidWholeGraphEditionLimit() {
		return whole_graph_limit_forbid;
	}

	public int getPreferredDistance() {
		return preferred_distance;
	}

	public int getMaxIterations() {
		return max_iterations;
	}

}
