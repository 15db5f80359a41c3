package tallatec.util;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * Classe technique statique qui fournit un ensemble de fonction 
 * f(CGObjet,Language) pour extraire les labels et les descriptions
 * des différents objets de connaissance attachés à la propriété
 * de traduction (TranslationProperty) d'un CGObject.
 * Fournit également une fonction pour trouver dans le contexte d'un
 * projet un objet de connaissance ayant un label identique (dans une
 * certaine langue) passé en paramètre
 */
public class LabelUtils {


    /**
     * Fonction statique qui cherche si un label est déjà utilisée dans le contexte
     * d'un Objet de connaissance to_exclude passé en paramètre.
     * La vocabulaire mis en jeu dans cette recherche dépend de la nature de l'objet
     * de connaissance fourni en paramètre. Deux sources peuvent être utilisée dans
     * cette recherche:
     * <ul>
     * <li>la première source correspond à l'editeur associé au type de cet objet:
     * conceptType, relationType ou nestingType</li>
     * <li>la deuxième source correspond à l'un des vocabulaires disponible dans 
     * la hiérarchie en référence avec le vocabulaire en cours d'édition</li>
     * </ul>
     * @param environment
     * @param to_exclude
     * @param label
     * @param lang
     */
    public static CGObject findDuplicatedLabel(ProjectEnvironment environment,
                                               CGObject to_exclude, 
    		                                   String label,
                                                 String lang) {
        // The editor for the object's own kind is searched first. The vocabulary hierarchy is
        // consulted only when the editor finds nothing, so an editor match always wins. The result
        // is null when neither source holds the label.
        CGObject cog = findInEditor(environment, to_exclude, label,lang);
        if(cog == null) {
            cog = findInHierarchy(environment, to_exclude, label, lang);
        }
        return cog;
    }
    

    /**
     * Fonction statique qui cherche si un libellé est déjà utilisée pour d'autres objets
     * de connaissances du même type.
     * @param environment
     * @param nature
     * @param targetLabel
     */
    public static CGObject findInEditor(ProjectEnvironment environment, 
            int nature, 
            String targetLabel) {
        // For a nature other than 2, 4 or 6, ed stays null and the method returns null without
        // searching. Matching ignores case and reads the plain LABEL property, not translations.
        // No object is excluded, so the object being edited can match its own label.
        TallatecEditor ed = null;
        
        // Sources : l'editeur du type d'objet de connaissance 
        switch (nature) {
        case 2: ed = environment.getConceptTypeEditor(); break;
        case 4: ed = environment.getRelationTypeEditor(); break;
        case 6: ed = environment.getNestingTypeEditor(); break;
        }
        if(ed == null) return null; // s'il n'y a pas de d'editeur, comportement par défaut
        
        Vector<CGObject> vertices = ed.getAllVertices();
        for(CGObject cog:vertices) { // recherche parmi les objets de connaissance
            if(cog.getNature() == nature) { // uniquement sur niveau ontologique
                String label = (String) cog.getPropertyValue("LABEL");
                if(label != null) { // il y a un label
                    if(label.equalsIgnoreCase(targetLabel)) {
                        return cog; // un autre objet de connaissance possède le label
                    }
                }
            }
        }
        return null;    
    }

    /**
     * Fonction statique qui cherche si un libellé dans une langue est déjà utilisée 
     * pour d'autres objets de connaissances du même type.
     * @param environment
     * @param to_exclude
     * @param targetLabel
     * @param lang
     */
    public static CGObject findInEditor(ProjectEnvironment environment, 
                                        CGObject to_exclude, 
    		                            String targetLabel,
                                        String lang) {
        // ed starts as the concept type editor, so a nature other than 2, 4 or 6 still searches
        // that editor. It does not return null the way the other overload does.
        TallatecEditor ed = environment.getConceptTypeEditor();
        
        // Sources : l'editeur du type d'objet de connaissance : conceptType, relationType ou nestingType
        switch (to_exclude.getNature()) {
        case 2: ed = environment.getConceptTypeEditor(); break;
        case 4: ed = environment.getRelationTypeEditor(); break;
        case 6: ed = environment.getNestingTypeEditor(); break;
        }
        if(ed == null) return null; // s'il n'y a pas de d'editeur, comportement par défaut
        
        Vector<CGObject> vertices = ed.getAllVertices();
        for(CGObject cog:vertices) { // recherche parmi les objets de connaissance
            // Only vertices of the same nature as to_exclude and with a different id are compared,
            // so keeping an object's current label is never reported. The label in lang is
            // compared ignoring case, so "Person" matches "person".
            if(cog.getNature() == to_exclude.getNature()) { // uniquement sur niveau ontologique
                if(! cog.getId().equals(to_exclude.getId())) { // pas sur la même identité
                    TranslationProperty tprop = (TranslationProperty) cog.getProperty("TRANSLATION");
                    if(tprop != null) { // il y a des traductions
                        if(tprop.getLabel(lang).equalsIgnoreCase(targetLabel)) {
                            return cog; // un autre objet de connaissance possède le label
                        }
                    }
                }
            }
        }
        return null;

    }

    /**
     * Fonction statique qui cherche si un libellé dans une langue est déjà utilisée 
     * parmi tous les autres vocabulaire de la hiérarchie.
     * @param environment
     * @param to_exclude
     * @param targetLabel
     * @param lang
     */
    public static CGObject findInHierarchy(ProjectEnvironment environment, 
    		                               CGObject to_exclude, 
    		                               String targetLabel,
                                           String lang) {
        // Returns null when there is no vocabulary, or when the nature of to_exclude is not 2, 4
        // or 6, since hp then stays null.
        CGObject voc = environment.getVocabulary();
        if(voc == null) return null;
        HierarchyProperty hp = null;
        
        // Sources : la hiérarchie du vocabulaire
        // Sources : uniquement les voc disponible dans la hiérarchie en fonction de l'objet en cours d'édition
        switch (to_exclude.getNature()) {
        case 2: hp = (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");break;
        case 4: hp = (HierarchyProperty) voc.getProperty("RELATION_TYPE_HIERARCHY");break;
        case 6: hp = (HierarchyProperty) voc.getProperty("NESTING_TYPE_HIERARCHY");break;
        }
        if(hp != null) {
            Map map = hp.getVertices();
            for(CGObject cog:(Collection<CGObject>)map.values()) {
                // Vertices are not filtered by nature here. Every vertex of the selected hierarchy
                // except to_exclude is compared, ignoring case.
                if(cog.getId().equals(to_exclude.getId())) continue;
                // TODO : arret si le type d'objet est différent
                TranslationProperty tprop = (TranslationProperty) cog.getProperty("TRANSLATION");
                if(tprop != null) { // il y a des traductions
                    if(tprop.getLabel(lang).equalsIgnoreCase(targetLabel)) {
                        return cog; // un autre objet de connaissance possède le label
                    }
                }
                
            }
        }
        return null;
    }
    
    /**
     * Fonction statique qui fournit le libellé dans une langue d'un objet de connaissance
     * (Type d'objet de connaissance)
     * @param cog
     * @param lang
     */
    public static String getLabel(CGObject cog, String lang) {
        
        // Precondition: cog carries a TRANSLATION property; otherwise this throws
        // NullPointerException. The same holds for getDescription.
        TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
        return t.getLabel(lang);
    }
    
    /**
     * Fonction statique qui fournit la description dans une langue d'un objet de connaissance
     * (Type d'objet de connaissance)
     * @param cog
     * @param lang
     */
    public static String getDescription(CGObject cog, String lang) {
        TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
        return t.getDescription(lang);
    }
    
    /**
     * Fonction statique qui fournit le libellé dans la langue de l'environnement utilisateur
     * d'un objet de connaissance. La langue de l'utilisateur <i>user_language</i> 
     * @param environment
     * @param cog
     */
    public static String getLabelInUserLanguage(ProjectEnvironment environment, CGObject cog) {
        // Uses the environment's current language, which translateMonoLingual replaces.
        return getLabel(cog,environment.getLanguage());
    }
    
    /**
     * Fonction statique qui traduit en mono-langue le vocabulaire du projet à partir d'un environment:
     * @param environment
     * @param lang
     */
    public static void translateMonoLingual(ProjectEnvironment environment, String lang) {


        // Copies each type's plain LABEL into a translation for lang, with an empty description,
        // across the concept, relation and nesting hierarchies. Nothing happens without a
        // vocabulary. All three hierarchies must exist and every vertex must carry TRANSLATION, or
        // a NullPointerException stops the loop.
        Vocabulary voc = environment.getVocabulary();

        if(voc == null) return;

        HierarchyProperty htypes[] = new HierarchyProperty[] {
                (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY"),
                (HierarchyProperty) voc.getProperty("RELATION_TYPE_HIERARCHY"),
                (HierarchyProperty) voc.getProperty("NESTING_TYPE_HIERARCHY"),
        };

        for(int i=0; i < htypes.length; i++) {
            HierarchyProperty hp = htypes[i];
            Map map = hp.getVertices();
            for(CGObject cog:(Collection<CGObject>)map.values()) {
                TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");	    	    	    		
                t.addTranslation(lang,(String)cog.getPropertyValue("LABEL"),"");
            }
        }
        // modification du mode du vocabulaire du projet et de la langue de l'utilisateur
        voc.setMode(1);	
        environment.setLanguage(lang);	
    }

    /**
     * Any exception while building the tooltip is printed and null is returned, so callers must
     * accept a null tooltip.
     */
    public static String getTooltipText(ProjectEnvironment environment, CGObject cog) {
        try {
            TooltipGenerator ttg = new TooltipGenerator(cog);
            String html = ttg.getDetailedTooltipText(environment);
    
            return html;
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
    
    // Classe interne pour la gestion des différentes informations Html pour le tooltip 
    // d'un object de connaissance
    static class TooltipGenerator {

        // objet de connaissance
        private CGObject cog;

        TooltipGenerator (CGObject cog) {
            this.cog = cog;
        }
        
        // Fournit la représentation Html de la signature de l'objet de connaissance
        private String getHtmlSignature() {
            CGObject rtype = null;
            
            // For nature 4 the object itself holds the signature. For nature 3 the first of its
            // types is used. Any other nature, or a nature 3 object without a type, yields an
            // empty string.
            if(cog.getNature() == 4) {
            	rtype = cog;
            } else if(cog.getNature() == 3) {
                    // pour une relation
                    TypeProperty tprop = (TypeProperty) cog.getProperty("type");
                    if(tprop != null) {
                    	if(tprop.getNumbersOfType() > 0) {
                    		rtype = (CGObject)tprop.getTypes().get(0);
                    	}
                    }
            } 
            if(rtype == null) { // pas de signature
            	return "";
            }

            String html = 
                "<table><tr><td valign=\"top\" bgcolor=\"#FFCC66\"><strong>Signature<strong></td></tr><tr><table>";
            
            SignatureProperty sprop = (SignatureProperty) rtype.getProperty("signature");

            if(sprop != null) {
            	// Each signature entry becomes a numbered row starting at 1; a two-entry signature
            	// gives rows 1 and 2. Without a signature property only the header table is
            	// emitted.
            	Vector signature = (Vector) sprop.getValue();
            for(int index = 0; index < signature.size(); index ++) {
               html += "<tr><td>"+(index+1)+"</td><td>"+signature.elementAt(index)+"</td></tr>";
             }
            }
            html += "</table></tr></table>";
            return html;
        }
        
        // Fournit la liste des libellés traduits d'un type d'objets de connaissance (tous types possibles)
        private String getHtmlTranslatedLabelList (ProjectEnvironment environment, CGObject type) {
            TranslationProperty t = (TranslationProperty) type.getProperty("TRANSLATION");
            if (t == null) {// pas de traduction
            	return "";
            }

            String txt = "<table><tr><td valign=\"top\" bgcolor=\"#FFCC66\"><strong>Translations</strong></td></tr>";
            // Each language of the translation becomes a row, shown by its flag image when
            // LanguageProperty has one, otherwise by the language code. The label in the
            // privileged language is shown in bold.
            Iterator<String> it = t.getLanguageIterator();
            // avec image qui désigne la langue
            txt += "<tr><td><table>";
            while(it.hasNext()) {
                String lang = it.next();
                URL url_img = LanguageProperty.getFlagResource(lang);
                String s;
                if(url_img != null) {
                    s = "<img src=\""+ url_img + "\">";
                } else { 
                	s = lang;
                }
                if(environment.getPrivilegedLanguage().equals(lang)) {
                	txt += "<tr><td>"+s+"</td><td><b>" + t.getLabel(lang)+"</b></td></tr>";
                } else {
                	txt += "<tr><td>"+s+"</td><td>" + t.getLabel(lang)+"</td></tr>";
                }
            }
            txt += "</table></td></tr></table>";
            return txt;
        }
        
        // Fournit une description d'un type d'objets de connaissance (tous types possibles)
        private String getHtmlDescription(ProjectEnvironment environment) {
            CGObject type = null;
            
            // Natures 1, 3 and 5 are described through their first type; natures 2, 4 and 6
            // describe themselves. Any other nature, or no type, gives an empty string.
            switch(cog.getNature()) {
            	case 1 : 
            	case 3 : 
            	case 5 : {
					TypeProperty tprop = (TypeProperty) cog
							.getProperty("type");
					if (tprop != null) {
						if (tprop.getNumbersOfType() > 0) {
							type = (CGObject) tprop.getTypes().get(0);
						}
					}
            	}
            	break;
            	case 2 : 
            	case 4 : 
            	case 6 : 
            		type = cog; 
            	break;
            }

            if(type == null) {
            	return "";
            }
            
            String description = LabelUtils.getDescription(type,environment.getLanguage());
            
            // The description in the user language is preferred. If it is empty, the privileged
            // language is used and the text is shown in italics to mark the fallback. If both are
            // empty, a message naming the user language is returned. getDescription must not
            // return null here.
            boolean in_user_language = (description.length() > 0);
            
            if(!in_user_language) {
            	description = LabelUtils.getDescription(type,environment.getPrivilegedLanguage());
            	if(description.length() == 0) {
            		return "no description in "
            		            +LanguageProperty.getLanguageName(environment.getLanguage());
            	}
            }

            description =  description.replace("\n", " ");
            description = description.replace("\n", " ");

            if(in_user_language) {
            	return description;	
            }

            return "<i>"+description+"</i>";	
        }
        
        // Fournit l'ensemble des traductions d'un type si traduction possible
        private String getHtmlTranslations(ProjectEnvironment environment) {
            // A monolingual vocabulary shows only the object's toString in bold. In multilingual
            // mode, natures 1, 3 and 5 get one column of translations per type. No type, or any
            // other nature, gives "no translation".
            if(environment.getVocabulary().isMultiLingual()) {
                switch(cog.getNature()) {
                	case 1 :
                	case 3 : 
                	case 5 :
                	if(cog.getType().getNumbersOfType() >= 1) {
                        String html = "<table><tr>";
                        for(CGObject type:cog.getType().getTypes()) {
                            html += "<td>" + getHtmlTranslatedLabelList(environment,type) + "</td>";		
                        }
                        html += "</tr></table>";
                        return html;
                    }
                    break;
                	case 2 : 
                	case 4 : 
                	case 6 :
                    return getHtmlTranslatedLabelList(environment,cog);
                }
                return "no translation";
            } else {
            	return "<b>" + cog.toString() + "</b>";
            }
        }
        
        // Fournit le titre pour le code Html d'un type 
        private String getHtmlTitle(ProjectEnvironment environment) {

            // In multilingual mode, a missing label in the user language shows the stop icon and
            // the language name. For natures 2, 4 and 6 the title shows toString, not the
            // translated label. Natures 1, 3 and 5 with no type fall back to plain toString.
            boolean multi = environment.getVocabulary().isMultiLingual();

            if(multi) {
                switch(cog.getNature()) {
                	case 1 : 
                	case 3 : 
                	case 5 : {
						if (cog.getType().getNumbersOfType() == 1) {
							String trad_u = LabelUtils.getLabelInUserLanguage(environment, (CGObject) cog.getType().getTypes().get(0));
							if (trad_u.length() == 0) {
								return "<img src=\"" + IconFactory.getResource("stop.gif") + "\">"
									+ ":    Not translated in " + LanguageProperty.getLanguageName(environment.getLanguage());              
							} else {
								return "<strong>" + trad_u + "</strong>";
							}
						} else if (cog.getType().getNumbersOfType() > 1) {
							String html = "<table><tr>";
							for (CGObject type : cog.getType().getTypes()) {
								String trad_u = LabelUtils.getLabelInUserLanguage(environment, type);
								if (trad_u.length() == 0) {
									html += "<td><img src=\"" + IconFactory.getResource("stop.gif") + "\">"
											+ ":    Not translated in " + LanguageProperty.getLanguageName(environment.getLanguage())
											+ "</td>";
								} else {
									html += "<td><strong>" + trad_u + "</strong></td>";
								}
							}
							html += "</tr></table>";
							return html;
						}
                	}
                	break;
                	case 2 : 
                	case 4 : 
                	case 6 :
                    if(LabelUtils.getLabelInUserLanguage(environment,cog).length() == 0) {
                        return "<img src=\"" + IconFactory.getResource("stop.gif")+"\">"
                        +":    Not translated in "
                        +LanguageProperty.getLanguageName(environment.getLanguage());
                    } else {
                        return "<strong>" + cog.toString() + "</strong>";
                    }
                }
                return cog.toString();
            } else {
            	return "<strong>" + cog.toString() + "</strong>";
            }
        }
        
        // Fournit la forme Html d'une description détaillée du tooltip d'un objet de connaissance
        public String getDetailedTooltipText(ProjectEnvironment environment) {
            
            // Layout: the title, a description row, then one row holding the translations and, for
            // natures 3 and 4 only, the signature side by side.
            String html = "<html><font size=\"+1\">"+getHtmlTitle(environment)+"</font>";	

            html += "<table width=250><tr><td>"+getHtmlDescription(environment)+"</td></tr>";	
            html += "<tr><td><table><tr>";	

            html += "<td valign=\"top\">"+getHtmlTranslations(environment)+"</td>";	

            if(cog.getNature() == 3 || cog.getNature() == 4) {
                html += "<td valign=\"top\">"+getHtmlSignature()+"</td>";	

            }

            html += "</tr></table></td></tr></table></html>";

            return html;
        }
    }

    /**
     * Arities 1 to 10 map to names; any other value, including 0, gives "arity = n", so 12 gives
     * "arity = 12". No signature gives "undefined".
     */
    public static String getStringArity(CGObject relationType) {
        SignatureProperty sp = (SignatureProperty) relationType.getProperty("signature");

        if(sp == null) {
            return "undefined";

        }
        switch(sp.getArity()) {
        case 1: return "unary";
        case 2: return "binary";
        case 3: return "ternary";
        case 4: return "quaternary";
        case 5: return "quinary";
        case 6: return "senary";
        case 7: return "septenary";
        case 8: return "octal";
        case 9: return "nonary";
        case 10: return "decimal";
        default: return "arity = "+sp.getArity();
        }
    }
}
