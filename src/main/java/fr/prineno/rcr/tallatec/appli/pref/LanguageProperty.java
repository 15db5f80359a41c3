/*
 * Keeps the user's language preference and translates between language names and codes, using a
 * fixed table whose rows hold a three-letter code (sometimes two codes joined by a slash), a
 * two-letter code, an English name and an optional flag image file name. The constructor fills a
 * combo box with the names in table order and reads the stored two-letter code, falling back to
 * "en". createEditorComponent preselects that language, and verify writes the chosen row's
 * two-letter code back into the inherited values map. Because the combo lists the rows in table
 * order, a selection index is also a row index.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import tallatec.view.IconFactory;

import java.awt.Font;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LanguageProperty extends CGOptionProperty {
	
	
	
	/**
	 * Two-letter code of the current language; "en" after construction if none was stored, and
	 * updated by each successful verify.
	 */
	String user_language=null;
	// columns: ISO 639-2 code, ISO 639-1 code, language name, flag icon (may be null)
	static final String[][] some_languages = {
		{"alb/sqi","sq","Albanian",null}
		,{"arm/hye","hy","Armenian",null}
		,{"aze","az","Azerbaijani","az.gif"}
		,{"bel","be","Belarusian",null}
		,{"bos","bs","Bosnian",null}
		,{"bul","bg","Bulgarian","bg.gif"}
		,{"cze/ces","cs","Czech",null}
		,{"dan","da","Danish",null}
		,{"eng","en","English","gb.gif"}
		,{"est","et","Estonian",null}
		,{"fin","fi","Finnish","fi.gif"}
		,{"fre/fra","fr","French","fr.gif"}
		,{"ger/deu","de","German","de.gif"}
		,{"gre/ell","el","Greek, Modern (1453-)","gr.gif"}
		,{"hun","hu","Hungarian","hu.gif"}
		,{"ice/isl","is","Icelandic",null}
		,{"ita","it","Italian","it.gif"}
		,{"lat","la","Latin",null}
		,{"lit","lt","Lithuanian",null}
		,{"mac/mkd","mk","Macedonian",null}
		,{"mlt","mt","Maltese",null}
		,{"mol","mo","Moldavian",null}
		,{"nor","no","Norwegian","bu.gif"}
		,{"pol","pl","Polish","pl.gif"}
		,{"por","pt","Portuguese","pt.gif"}
		,{"rum/ron","ro","Romanian",null}
		,{"rus","ru","Russian","ru.gif"}
		,{"scc/srp","sr","Serbian",null}
		,{"scr/hrv","hr","Croatian",null}
		,{"slo/slk","sk","Slovak","sl.gif"}
		,{"slv","sl","Slovenian",null}
		,{"spa","es","Spanish; Castilian","es.gif"}
		,{"swe","sv","Swedish","se.gif"}
		
		,{"tur","tr","Turkish","tr.gif"}
			
			
			
	};
	/**
	 * Passes a null table to the main constructor, so the inherited values field comes from the
	 * superclass's handling of null.
	 */
	public LanguageProperty(String name, String edit_string) {
		this(name,null,edit_string);
	}
	
	
	
	protected String key;
	protected JComboBox jCombo=new JComboBox();
		
	/**
	 * Builds the combo model from column 2 of the table, keeping table order so that combo indices
	 * and table rows line up.
	 */
	public  LanguageProperty(String name,Hashtable h,String edit_string){
		super(name,h,edit_string);
		Vector<String> some_languages_2nd = new Vector<String>();
		for (String[] language_info : some_languages){
					some_languages_2nd.add(language_info[2]);
		}
		
		jCombo = new JComboBox(some_languages_2nd);
		// Reads the stored two-letter code from the inherited values map; a missing entry falls
		// back to English below.
		user_language=(String)values.get("user_language");
		if (user_language==null) {
			user_language="en";
                }
	}
	

	/**
	 * Maps the combo's selected index straight to a table row, e.g. index 11 is "French", so "fr"
	 * is stored both in values and in user_language.
	 */
	protected boolean verify(){
		int index = jCombo.getSelectedIndex();
		// Index -1 means nothing is selected; the stored language is then left unchanged and the
		// edit is rejected.
		if (index < 0) return false;
		values.put("user_language",some_languages[index][1]);
		user_language=some_languages[index][1];
		return true;
	}

	/**
	 * The combo is created once, in the constructor, so every editor built here shares it and its
	 * current selection.
	 */
	public 	JComponent createEditorComponent(){
		
		JPanel panel = new JPanel();
		
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JLabel label = new JLabel("current language:");
		label.setFont(font);
		panel.add(label);
		
		jCombo.setFont(font);
		// The match ignores case; if the stored code matches no row, the combo keeps whatever
		// selection it already had.
		for (String[] language_info : some_languages){
			if(language_info[1].equalsIgnoreCase(user_language)){
				jCombo.setSelectedItem(language_info[2]);
				break;
			}
		}
		panel.add(jCombo);
		return panel;
	}





	/**
	 * Returns the two-letter code for a name, ignoring case, e.g. "french" gives "fr"; unknown or
	 * null names give null.
	 */
	public static String getISO639_1(String language_name){
		for (String[] language_info : some_languages){
			if(language_info[2].equalsIgnoreCase(language_name)){
				return language_info[1];
			}
		}
		return null;
	}


	/**
	 * Returns the whole first column, which may hold two codes, e.g. "French" gives "fre/fra";
	 * unknown names give null.
	 */
	public static String getISO639_2(String language_name){
		for (String[] language_info : some_languages){
			if(language_info[2].equalsIgnoreCase(language_name)){
				return language_info[0];
			}
		}
		return null;
	}

	/**
	 * Reverse of getISO639_1: the code is matched without regard to case, so "FR" gives "French";
	 * no match gives null.
	 */
	public static String getLanguageName(String iso639_1_code){
		for (String[] language_info : some_languages){
			if(language_info[1].equalsIgnoreCase(iso639_1_code)){
				return language_info[2];
			}
		}
		return null;
	}

	/**
	 * Reflects only the last value read or verified, not the current unconfirmed combo selection.
	 */
	public String getCurrentLanguage(){
		return user_language;
	}

	/**
	 * Copies the codes into a new Vector, so removing through the iterator leaves the table
	 * untouched.
	 */
	public static Iterator<String> getLanguageIterator(){
		Vector<String> v =  new Vector<String>();
		for (String[] language_info : some_languages){
			v.addElement(language_info[1]);
		}
		return v.iterator();
	}

	/**
	 * Returns null in three cases: the code is unknown, its row has no flag file, or the lookup
	 * throws.
	 */
	public static URL getFlagResource(String iso639_1_code) {
		for (String[] language_info : some_languages){
			if(language_info[1].equalsIgnoreCase(iso639_1_code)){
				// Rows without a flag file stop the search here instead of going on to later rows.
				if(language_info[3]== null){
					return null;
				}else{
					try {
						return IconFactory.getResource(language_info[3]);
					}catch (Exception e) {
						System.out.println(language_info[3] +" introuvable");
						return null;
					}
				}
			}
    		}
		return null;
	}


	/**
	 * Any null from getFlagResource is passed on, so callers must handle languages without a flag.
	 */
	public static ImageIcon getFlagIcon(String iso639_1_code) {
		URL url_img= getFlagResource(iso639_1_code);
		if(url_img==null){
			return null;
		}

		return  new ImageIcon(url_img);
	}
}
