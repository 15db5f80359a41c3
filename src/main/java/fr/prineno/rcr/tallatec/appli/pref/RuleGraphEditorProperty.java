/*
 * Placeholder property: verify always accepts, and its editor shows only a "coming soon" label.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RuleGraphEditorProperty extends CGOptionProperty {
			protected String key;	
			public  RuleGraphEditorProperty(String name,Hashtable h,String edit_string){
				super(name,h,edit_string);
			}
		/**
		 * Returning true means this property never rejects an edit.
		 */
		protected boolean verify(){
			return true;
}
		
			public 	JComponent createEditorComponent(){
					JPanel panel=new JPanel();
					panel.add(new JLabel("coming soon"));
					return panel;
				}

	}
