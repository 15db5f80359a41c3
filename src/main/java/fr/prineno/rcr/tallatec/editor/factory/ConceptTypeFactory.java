/*
 * Defines the factory for the editor's nature-2 objects. It creates, copies, renames and refreshes
 * them, and it numbers each new object with an ID made from "_ct" and a per-instance counter.
 * createCGObject and drop raise the counter. updateCGObject raises it past any loaded "_ct"
 * number, so later objects get fresh IDs. editInPlace checks a new label for duplicates in the
 * vocabulary and the open editor before it writes the label. It then refreshes the editor, the
 * displayed texts and the vocabulary.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.util.LabelUtils;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ConceptTypeFactory extends DefaultCGObjectFactory
{
	private static final ImageIcon insertConceptTypeIcon = IconFactory.getImageIcon("concept_type.png");

	private ProjectEnvironment pEnv;

	public ConceptTypeFactory(ProjectEnvironment pm)
	{
		pEnv = pm;
	}
	
	/**
	 * Builds a nature-2 object with a fresh ID, default label and display text carrying the same
	 * counter value. The counter is raised first, so the first object of a new factory is "_ct1"
	 * with label "New_concept_type1". A translation for the current language is seeded only when
	 * the vocabulary exists and is multilingual and a language is set. The TRANSLATION property is
	 * added in every case.
	 */
	public CGObject createCGObject()
	{
		CGObject cog = new CGObject();
		cog.addProperty(new NatureProperty(2));
		compteur++;
		cog.addProperty(new StringProperty("ID",new StringBuffer("_ct").append(compteur).toString(),"Identifier"));
		cog.addProperty(new StringProperty("DISPLAY_TEXT",new StringBuffer("New_concept_type").append(compteur).toString(),"displayed text"));
		cog.addProperty(new StringProperty("LABEL",new StringBuffer("New_concept_type").append(compteur).toString(),"Label"));
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);
		Vocabulary voc = pEnv.getVocabulary();
		if(voc!=null && voc.isMultiLingual() && pEnv.getLanguage()!=null)
			t.addTranslation(pEnv.getLanguage(),"New_concept_type"+compteur,"");
		addDisplayProperties(cog);
		return cog;
	}
	
	/**
	 * Copies the profile's "display_concept_type" appearance settings onto the vertex. Both create
	 * and update call this, so it has to run again whenever the object is reloaded.
	 */
	protected void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty)ProfileHandler.instance().getProperty("display","display_concept_type");
		vprop.addPropertiesToVertex(cog);
	}
	
	/**
	 * Keeps the counter ahead of IDs that were loaded rather than created here. For example,
	 * "_ct42" parses to 42 and lifts the counter to 42, so the next created object is "_ct43". IDs
	 * with a non-numeric tail, such as "_ctX", throw while parsing and are ignored.
	 */
	public CGObject updateCGObject(CGObject cog)
	{
		String id = (String)cog.getPropertyValue("ID");
		
		if(id!=null && id.startsWith("_ct") && id.length()>3)
		{
			try
			{
				int new_num=Integer.parseInt(id.substring(3));
				if(new_num>compteur) compteur=new_num;
			}
			catch(Exception e)
			{
				
			}
		}
		
		addDisplayProperties(cog);
		
		return cog;
	}
	
	// Drop management
	
	public boolean acceptDropAction()
	{
		return true;
	}
	
	public boolean canDrop(CGObject cog)
	{
		if(cog.getNature()==2)
		return true;
		return false;
	}

	/**
	 * Copies a dropped nature-2 object. Any other nature yields null. The cloned property set gets
	 * a new counter-based ID, and LABEL and DISPLAY_TEXT become "Copy_of_" plus the source label.
	 * A fresh TRANSLATION is added only for a multilingual vocabulary.
	 */
	public CGObject drop(CGObject cog)
	{
		if(cog.getNature()==2)
		{
			CGObject new_concept=new CGObject();
		
			new_concept.setProperties(cog.cloneProperties());
		// On incremente l'identifiant pour le 
		// nouvel objet
			compteur++;
		// On ajoute l'ID a l'objet clone
			new_concept.addProperty(new StringProperty("ID",new StringBuffer("_ct").append(compteur).toString(),"Identifier"));
			new_concept.addProperty(new StringProperty("LABEL",new StringBuffer("Copy_of_").append(cog.getPropertyValue("LABEL")).toString(),"Label"));
			new_concept.addProperty(new StringProperty("DISPLAY_TEXT","Copy_of_"+cog.getPropertyValue("LABEL"),"displayed text"));
			if(pEnv.getVocabulary().isMultiLingual())
			{
				TranslationProperty t = new TranslationProperty("TRANSLATION");
				new_concept.addProperty(t);
				if(pEnv.getLanguage()!=null)
					t.addTranslation(pEnv.getLanguage(),"Copy_of_"+cog.getPropertyValue("LABEL"),"");
			}
			return new_concept;
		}

		return null;
	}
	
	// Check if CGObjects may be edited in place or not
	
	public boolean acceptEditInPlace(CGObject cog,String newValue)
	{
		if(cog.getNature()==2 && newValue.trim().length()>0)
			return true;
		return false;
	}
	
	/**
	 * Renames the concept type in place; an existing label is refused and a "xx:" prefix sets the
	 * label for language xx. Blank input leaves the type unchanged.
	 */
	public String editInPlace(CGObject cog,String newValue)
	{
		if(cog.getNature()==2 && newValue.trim().length()>0)
		{
			Vocabulary voc = pEnv.getVocabulary();
			String checkedLabel = newValue.trim();
			// A two-letter prefix that matches the current language is stripped before the
			// duplicate search. For example, with language "en", the input "en: cat" is searched
			// as "cat". A prefix for another language is left in, so the whole trimmed text is
			// searched.
			if(newValue.indexOf(':')==2 && newValue.substring(0,2).equalsIgnoreCase(pEnv.getLanguage()))
				checkedLabel = newValue.substring(3).trim();
			CGObject found_ct = voc.searchConceptTypeByLabel(checkedLabel);
			// Labels that are still only in the open editor and not yet in the vocabulary are
			// caught by this second lookup.
			if(found_ct==null && pEnv.getConceptTypeEditor()!=null)
				found_ct = LabelUtils.findInEditor(pEnv,2,checkedLabel);
			if(found_ct!=null)
			{
				// Finding the object itself means the label is unchanged, so the current label is
				// returned without a message.
				if(found_ct!=cog)
					JOptionPane.showMessageDialog(pEnv.getFrame(),"Type "+found_ct+" already exists. Homonymous concepts are not allowed.\nUse existing type or define new label.","Edition abort",JOptionPane.ERROR_MESSAGE);
				return (String)cog.getPropertyValue("LABEL");
			}
			// The old label is read here, before LABEL is replaced, because the vocabulary update
			// at the end needs it.
			String oldLabel = (String)cog.getPropertyValue("LABEL");
			if(newValue.indexOf(':')==2)
			{
				String lang2 = newValue.substring(0,2).toLowerCase();
				if(LanguageProperty.getLanguageName(lang2)==null)
				{
					JOptionPane.showMessageDialog(pEnv.getFrame(),"Language "+lang2+" not recognized","Unknown language",JOptionPane.ERROR_MESSAGE);
					return oldLabel;
				}
				newValue = newValue.substring(3).trim();
				// A prefix for another language, such as "fr: chat" while the language is "en",
				// only records a translation. The label stays the same and the old label is
				// returned.
				if(!lang2.equalsIgnoreCase(pEnv.getLanguage()))
				{
					TranslationProperty t = (TranslationProperty)cog.getProperty("TRANSLATION");
					t.addTranslation(lang2,newValue,t.getDescription(lang2));
					return oldLabel;
				}
			}
			cog.addProperty(new StringProperty("LABEL",newValue,"Label"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT",newValue,"displayed text"));
			if(voc.isMultiLingual())
			{
				TranslationProperty t = (TranslationProperty)cog.getProperty("TRANSLATION");
				String lang = pEnv.getLanguage();
				t.addTranslation(lang,newValue,t.getDescription(lang));
			}
			// After the label changes, the editor view, the displayed text and the vocabulary
			// entry are updated in this order. The old label is passed along with the object.
			TallatecEditor ed = pEnv.getConceptTypeEditor();
			if(ed!=null)
				ed.refresh(cog);
			pEnv.updateDisplayedTextForType(cog);
			pEnv.updateInVocabulary(oldLabel,cog);
		}

		return newValue;
	}
	
	public String getInsertString()
	{
		return "Insert concept type";	
	}
	
	public boolean canUpdate(CGObject cgo)
	{
		if(cgo.getNature()==2)
		return true;
		
		return false;
	}
	
	public Image getInsertIcon()
	{
		return insertConceptTypeIcon.getImage();
	}
	
	public boolean acceptInsertAction()
	{
		return true;
	}
	
	/**
	 * This is an instance field, so each factory keeps its own sequence. It starts at 0, so the
	 * first ID issued is "_ct1".
	 */
	private int compteur=0;
}
