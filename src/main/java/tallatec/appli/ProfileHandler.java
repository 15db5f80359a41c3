/*
 * Manages option profiles: it reads user profiles from tallatec.ini in the user's home directory
 * and applicative profiles from a URL, looks options up across both, and writes the user profiles
 * back. A single instance is created on demand; its constructor loads the file, then makes sure a
 * profile named "default" exists and holds every built-in display, general and permission option.
 * Each profile groups CGOptionProperty objects by section name, and getProperty searches
 * applicative profiles before user profiles, so applicative values win. editOptions shows a
 * preferences dialog over the user profiles and then calls save, which serializes them with enough
 * class information for load(Element) to rebuild the same property subclasses.
 */
package tallatec.appli;

import fr.prineno.rcr.tallatec.appli.pref.CGOptionProperty;
import fr.prineno.rcr.tallatec.appli.pref.ConsoleProperty;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.PreferencesDialog;
import fr.prineno.rcr.tallatec.appli.pref.RuleGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.ToolsPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JFrame;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Class which manage the coogui options.
 */
public class ProfileHandler
{
    // fields
    protected java.util.Vector               profiles = new java.util.Vector();
    
    /**
     * Filled only by loadApplicativeProfiles; getProperty consults these first, and save never
     * writes them.
     */
    protected java.util.Vector               appli_profiles = new java.util.Vector(); // applicative profiles
    
    /**
     * One counter serves both the file and URL loads, so nameless profiles are numbered across
     * both: "Unnamed profile 1", then "Unnamed profile 2".
     */
    private   int                            nb_unnamed_profiles = 0;
    
    private   static ProfileHandler          profileHandler = null;
    
    /**
     * Static and built on the first editOptions call, so later calls reuse it, along with the
     * frame and profile list it was given then.
     */
    private   static PreferencesDialog       dlg = null;
    private   byte layout[]= null;
    
    /**
     * Return the class instance.
     */
    public static ProfileHandler instance()
    {
    	// The first call runs the constructor, which reads tallatec.ini and fills in the default
    	// profile.
    	if (profileHandler == null)
    	    profileHandler = new ProfileHandler();
    	
        return profileHandler;
    }

    /**
     * Builds one Profile from a profile element: each property child needs "id" and "section"
     * attributes, while "txt" (description) is optional, and each of its item children becomes a
     * key/value pair.
     */
    protected Profile load(Element profile_elem) throws Exception {
        Attribute attr = profile_elem.attribute("name");
        String profile_name;
        if (attr == null)
        {
            // Example: the second nameless profile seen by this handler becomes "Unnamed profile
            // 2".
            nb_unnamed_profiles++;
            profile_name = "Unnamed profile " + nb_unnamed_profiles;
        }
        else
            profile_name = attr.getStringValue();

        Profile new_profile = new Profile(profile_name);

        Iterator k = profile_elem.elementIterator("property");

        while (k.hasNext())
        {
            Element prop_elem = (Element)k.next();

            Attribute attr_id = prop_elem.attribute("id");
            if (attr_id == null)
            {
                // A property missing its id aborts the whole load, and the exception reaches the
                // caller.
                throw new Exception("property id missing in profile: " + profile_name);
            }

            String description = "";
            Attribute attr_txt = prop_elem.attribute("txt");

            if (attr_txt != null)
                description = attr_txt.getStringValue();

            Attribute attr_section = prop_elem.attribute("section");
            if (attr_section == null)
            {
                throw new Exception("property section missing in profile: " + profile_name);
            }

            Attribute attr_className = prop_elem.attribute("className");

            java.util.Hashtable values = new java.util.Hashtable();

            Iterator q = prop_elem.elementIterator("item");

            while (q.hasNext())
            {
                Element item_elem = (Element)q.next();

                Attribute attr_key = item_elem.attribute("key");

                // An item without a key, or with a key but no value attribute, adds nothing to the
                // values table.
                if (attr_key != null)
                {
                    Attribute attr_value = item_elem.attribute("value");
                    Object o = null;
                    if (attr_value != null)
                    {
                        o = attr_value.getData();
                        values.put(attr_key.getStringValue(), o);
                    }
                }
            }

            // With className, the named class is instantiated by reflection; without it,
            // setProperty wraps id, values and description in a plain CGOptionProperty.
            if (attr_className != null)
            {
                Class propertyClass = null;
                java.lang.reflect.Constructor constructor = null; 
                try
                {
                    propertyClass = Class.forName(attr_className.getStringValue());
                    // The class needs a public constructor taking (String, Hashtable, String); it
                    // is called with the property id, the values table and the description.
                    constructor = propertyClass.getConstructor(new Class[]{String.class, Hashtable.class, String.class});
                }
                catch (Exception e)
                {
                    String className = attr_className.getStringValue(); 
                    // fall back from the tallatec.model package to the fr.prineno.rcr.tallatec.appli.pref package
                    if (!className.startsWith("tallatec.model"))
                        throw e;
                    // Class names saved under the tallatec.model prefix are remapped to
                    // fr.prineno.rcr.tallatec.appli.pref with the same suffix, e.g. tallatec.model.X
                    // becomes fr.prineno.rcr.tallatec.appli.pref.X; any other failing name rethrows.
                    className = "fr.prineno.rcr.tallatec.appli.pref" + className.substring("tallatec.model".length());
                    propertyClass = Class.forName(className);
                    constructor = propertyClass.getConstructor(new Class[]{String.class, Hashtable.class, String.class});
                }
                // The instantiated class must be a CGOptionProperty, or this cast throws.
                CGOptionProperty prop = (CGOptionProperty) constructor.newInstance(new Object[] { attr_id.getStringValue(), values, description });

                new_profile.setProperty(attr_section.getStringValue(), prop);
            }
            else
                new_profile.setProperty(attr_section.getStringValue(), attr_id.getStringValue(), values, description);
        }
        return new_profile;
    }
    /**
     * Open an xml file and load the profiles.
     */
    protected void load() throws Exception
    {
        SAXReader reader = new SAXReader();
        // do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Uses "." when user.home is unset and "/" when file.separator is unset; save builds the
        // same path.
        String homeDirectory = System.getProperty("user.home", ".");
        String fsep = System.getProperty("file.separator");
        if (fsep == null)
            fsep = "/";
        File file = new File(homeDirectory + fsep + "tallatec.ini");
        // A missing or malformed file throws here; the constructor catches it and continues with
        // no loaded profiles.
        Document configDoc = reader.read(file);
        Element element = configDoc.getRootElement();
        Iterator j = element.elementIterator("profile");
        while (j.hasNext())
        {
            Element profile_elem = (Element)j.next();
            profiles.addElement(load(profile_elem));
        }
    }
    /**
     * Appends to appli_profiles on each call, so loading the same URL twice stores its profiles
     * twice; parsing follows the same entity settings as load().
     */
    public void loadApplicativeProfiles(java.net.URL url) throws Exception {
        SAXReader reader = new SAXReader();
        // do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document configDoc = reader.read(url);
        Element element = configDoc.getRootElement();
        Iterator j = element.elementIterator("profile");
        while (j.hasNext())
        {
            Element profile_elem = (Element)j.next();
            appli_profiles.addElement(load(profile_elem));
        }
    }
    /**
     * Constructor.
     */
    private ProfileHandler()
    {
        // gets profiles.
        try
        {
            // Any load failure is only printed, so the handler still starts, with just the default
            // profile built below.
            load();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // search the default profile
        Profile defprofile = null;

        // Takes the first profile whose name is exactly "default"; only if there is none is a new
        // one appended.
        for (int i = 0; i < profiles.size(); i++)
            if (((Profile)profiles.elementAt(i)).getName().equals("default"))
            {
                defprofile = (Profile)profiles.elementAt(i);

                break;
            }

        // if N.A. then creates a default profile.
        if (defprofile == null)
        {
            defprofile = new Profile("default");
            profiles.addElement(defprofile);
        }

        // search the concept display property
        if (defprofile.getProperty("display", "display_concept") == null)
        {
            // Each block below adds a built-in option only when the default profile lacks it, so
            // values read from the file are kept.
            java.util.Hashtable h_concept_options = new java.util.Hashtable();
            h_concept_options.put("border_color", getRGBColorString(java.awt.Color.black));
            h_concept_options.put("foreground_color", getRGBColorString(java.awt.Color.black));
            // Concept and concept type vertices share this blue background; relation types share
            // the yellow, nesting graphs the white.
            h_concept_options.put("background_color", getRGBColorString(java.awt.Color.decode("#3399FF")));
            defprofile.setProperty("display", new VertexAppearanceProperty("display_concept", h_concept_options, "concept appearance"));
        }

        // search the relation display property
        if (defprofile.getProperty("display", "display_relation") == null)
        {
            java.util.Hashtable h_rel_options = new java.util.Hashtable();
            h_rel_options.put("border_color", getRGBColorString(java.awt.Color.black));
            h_rel_options.put("foreground_color", getRGBColorString(java.awt.Color.black));
            h_rel_options.put("background_color", getRGBColorString(java.awt.Color.yellow));
            // Only relation and relation type appearances set a vertex shape, both "oval".
            h_rel_options.put("vertex_shape", "oval");
            defprofile.setProperty("display", new VertexAppearanceProperty("display_relation", h_rel_options, "relation appearance"));
        }

        // search the nesting graph display property
        if (defprofile.getProperty("display", "display_nesting") == null)
        {
            java.util.Hashtable h_ng_options = new java.util.Hashtable();
            h_ng_options.put("border_color", getRGBColorString(java.awt.Color.black));
            h_ng_options.put("foreground_color", getRGBColorString(java.awt.Color.black));
            h_ng_options.put("background_color", getRGBColorString(java.awt.Color.white));
            defprofile.setProperty("display", new VertexAppearanceProperty("display_nesting", h_ng_options, "nested graph appearance"));
        }
        
        // search the concept type display property
        if (defprofile.getProperty("display", "display_concept_type") == null)
        {
            java.util.Hashtable h_concept_type_options = new java.util.Hashtable();
            h_concept_type_options.put("border_color", getRGBColorString(java.awt.Color.black));
            h_concept_type_options.put("foreground_color", getRGBColorString(java.awt.Color.black));
            h_concept_type_options.put("background_color", getRGBColorString(java.awt.Color.decode("#3399FF")));
            defprofile.setProperty("display", new VertexAppearanceProperty("display_concept_type", h_concept_type_options, "concept type appearance"));
        }

        // search the relation type display property
        if (defprofile.getProperty("display", "display_relation_type") == null)
        {
            java.util.Hashtable h_rel_type_options = new java.util.Hashtable();
            h_rel_type_options.put("border_color", getRGBColorString(java.awt.Color.black));
            h_rel_type_options.put("foreground_color", getRGBColorString(java.awt.Color.black));
            h_rel_type_options.put("background_color", getRGBColorString(java.awt.Color.yellow));
            h_rel_type_options.put("vertex_shape", "oval");
            defprofile.setProperty("display", new VertexAppearanceProperty("display_relation_type", h_rel_type_options, "relation type appearance"));
        }

        // search the nesting graph type display property
        if (defprofile.getProperty("display", "display_nesting_type") == null)
        {
            java.util.Hashtable h_ng_type_options = new java.util.Hashtable();
            h_ng_type_options.put("border_color", getRGBColorString(java.awt.Color.black));
            h_ng_type_options.put("foreground_color", getRGBColorString(java.awt.Color.black));
            h_ng_type_options.put("background_color", getRGBColorString(java.awt.Color.white));
            defprofile.setProperty("display", new VertexAppearanceProperty("display_nesting_type", h_ng_type_options, "nesting type appearance"));
        }

        // search the hierarchy editor property
        if (defprofile.getProperty("general", "vocabulary_editors") == null)
            defprofile.setProperty("general", new HierarchyEditorProperty("vocabulary_editors", null, "vocabulary editors"));

        // search the fact graph editor property
        if (defprofile.getProperty("general", "fact_graph_editor") == null)
            defprofile.setProperty("general", new FactGraphEditorProperty("fact_graph_editor", null, "fact graphs editor"));

        // search the language property
        if (defprofile.getProperty("general", "language") == null)
            defprofile.setProperty("general", new LanguageProperty("language", "current language"));

        // search the rule graph editor property
        if (defprofile.getProperty("general", "rule_graph_editor") == null)
            defprofile.setProperty("general", new RuleGraphEditorProperty("rule_graph_editor", null, "rule graphs editor"));

        // search the console parameters
        if (defprofile.getProperty("general", "console_param") == null)
            defprofile.setProperty("general", new ConsoleProperty("console_param", null, "console parameters"));

        // search the permissions
        if (defprofile.getProperty("permission", "editors_permissions") == null)
        {
            // All three editor permissions default to the string "true".
            java.util.Hashtable h_perm_options = new java.util.Hashtable();
            h_perm_options.put("modify_vocabulary", "true");
            h_perm_options.put("modify_facts", "true");
            h_perm_options.put("modify_rules", "true");
            defprofile.setProperty("permission", new EditorPermissionsProperty("editors_permissions", h_perm_options, "editors permissions"));
        }

     // search the permissions tools
        if (defprofile.getProperty("permission", "tools_permissions") == null)
            defprofile.setProperty("permission", new ToolsPermissionsProperty("tools_permissions", null, "others"));
    }

    /**
     * gets an option given the key section and the property key.
     */
    public CGOptionProperty getProperty(String group_key, String key)
    {
        // Returns the first match in load order, searching every applicative profile before any
        // user profile, and null when no profile has the option.
        for (java.util.Enumeration e=appli_profiles.elements() ; e.hasMoreElements() ;)
        {
            Profile profile = (Profile)e.nextElement();
            CGOptionProperty prop =profile.getProperty(group_key, key);
            if (prop != null)
                return prop;
        }
        for (java.util.Enumeration e=profiles.elements() ; e.hasMoreElements() ;)
        {
            Profile profile = (Profile)e.nextElement();
            CGOptionProperty prop =profile.getProperty(group_key, key);
            if (prop != null)
                return prop;
        }
            
        return null;
    }
    /**
     * Edit the options.
     */
    public void editOptions(JFrame frame)
    {
        // The third argument is true only when no applicative profiles were loaded.
        if (dlg == null)
            dlg = new PreferencesDialog(frame, profiles, appli_profiles.size() == 0);
        
        tallatec.util.TallatecUtils.centerDialog(dlg);
        
        dlg.setVisible(true);
        
        // Runs once setVisible returns, so tallatec.ini is rewritten on every call.
        save();
    }    
    /**
     * Saves the options in a xml file.
     */
    public void save()
    {
        // Writes one profile element per user profile, with property children carrying id,
        // section, txt and className, and an item child per value pair, the same layout
        // load(Element) reads.
        Document configDoc = DocumentHelper.createDocument();

        Element root = configDoc.addElement("tallatec_profiles");

        // saves profiles
        for (int i = 0; i < profiles.size(); i++)
        {
            Profile profile = (Profile)profiles.elementAt(i);
            Element elem_profile = root.addElement("profile");
            elem_profile.addAttribute("name", profile.getName());

            for (java.util.Enumeration e = profile.sections() ; e.hasMoreElements() ;)
            {
                String section_name = (String)e.nextElement();
                java.util.Vector props = profile.getProperties(section_name);

                for (java.util.Enumeration e2 = props.elements() ; e2.hasMoreElements() ;)
                {
                    CGOptionProperty prop = (CGOptionProperty)e2.nextElement();
                    Element elem_prop = elem_profile.addElement("property");
                    elem_prop.addAttribute("id", prop.getKey());
                    elem_prop.addAttribute("section", section_name);
                    elem_prop.addAttribute("txt", prop.getEditString());
                    // Storing the runtime class name lets load(Element) rebuild the same
                    // CGOptionProperty subclass by reflection.
                    elem_prop.addAttribute("className", prop.getClass().getName());

                    // Every property's value is cast to a Hashtable, whose entries become item
                    // elements.
                    java.util.Hashtable values = (java.util.Hashtable) prop.getValue();

                    for (java.util.Enumeration e3 = values.keys() ; e3.hasMoreElements() ;)
                    {
                        String key = (String)e3.nextElement();
                        Object value = values.get(key);

                        Element elem_item = elem_prop.addElement("item");
                        elem_item.addAttribute("key", key);

                        // Colors are stored as "#RRGGBB" strings; other values are stored through
                        // toString.
                        if (value instanceof java.awt.Color)
                        {
                            java.awt.Color c = (java.awt.Color)value;
                            elem_item.addAttribute("value", getRGBColorString(c));
                        }
                        else
                            elem_item.addAttribute("value", value.toString());
                    }
                }
            }
        }
        
        OutputFormat format = OutputFormat.createPrettyPrint();
        
        String homeDirectory = System.getProperty("user.home", ".");
        String fsep = System.getProperty("file.separator");
        if (fsep == null)
            fsep = "/";
        File file = new File(homeDirectory + fsep + "tallatec.ini");

        try
        {
            // Write errors are only printed, so a failed save leaves no sign for the caller.
            FileWriter out = new FileWriter(file);
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(configDoc);
            writer.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inner class for managing a profile.
     */
    public class Profile
    {
        // fields
        protected String   name;

        /**
         * Maps a section name to a Vector of CGOptionProperty objects in insertion order.
         */
        protected java.util.Hashtable options_section = new java.util.Hashtable();

        // constructors
        public Profile(String name)
        {
            this.name = name;
        }

        // methods
        /**
         * Returns the name of the profile.
         */
        public String getName()
        {
            return name;
        }

        /**
         * Sets the name of the profile.
         */
        public void setName(String name)
        {
            this.name = name;
        }

        /**
         * Tests whether the key_section exist in this profile.
         */
        public boolean sectionExist(String key_section)
        {
            // True when the section has been created, which setProperty does on the first property
            // added to it.
            if (options_section.get(key_section) != null)
                return true;

            return false;
        }

        /**
         * Gets the enumeration of the profile's section.
         */
        protected java.util.Enumeration sections()
        {
            return options_section.keys();
        }

        /**
         * Sets a property in the profile.
         * @param prop_id A string that identifies the property (not displayed).
         * @param values For each property id is associated at a keyword a value. Then a property can contain many keywords (as keys & value pairs).
         * @param edit_string Edit string used by the property edit handler to build a user-friendly string representation of the property.
         */
        public void setProperty(String key_section, String prop_id, java.util.Hashtable values, String edit_string)
        {
            // Creates the section on first use and always appends, so a second property with the
            // same id is stored too, though getProperty finds only the first.
            java.util.Vector options = (java.util.Vector) options_section.get(key_section);

            if (options == null)
            {
                options = new java.util.Vector();
                options_section.put(key_section, options);
            }
            options.addElement(new CGOptionProperty(prop_id, values, edit_string));
        }
        /**
         * Sets a property in the profile.
         */
        public void setProperty(String key_section, CGOptionProperty prop)
        {
            java.util.Vector options = (java.util.Vector) options_section.get(key_section);

            if (options == null)
            {
                options = new java.util.Vector();
                options_section.put(key_section, options);
            }
            options.addElement(prop);
        }
        /**
         * Gets all the properties that belong to the same section.
         */
        public java.util.Vector getProperties(String key_section)
        {
            return (java.util.Vector)options_section.get(key_section);
        }
        /**
         * Gets one specific section's property from the profile.
         */
        public CGOptionProperty getProperty(String key_group, String key)
        {
            // Section names must match exactly, but property keys compare ignoring case; returns
            // null when the section or the key is absent.
            java.util.Vector options = (java.util.Vector)options_section.get(key_group);

            if (options != null)
            {
                for (int i=0 ; i<options.size(); i++)
                {
                    CGOptionProperty opt = (CGOptionProperty)options.elementAt(i);

                    if (opt.getKey().equalsIgnoreCase(key))
                        return opt;
                }

                return null;
            }
            else
                return null;
        }
    }
    /**
     * Returns the color's RGB hexadecimal value representation.
     */
    protected String getRGBColorString(java.awt.Color c)
    {
        // getRGB packs alpha, red, green and blue, and substring(2) drops the two alpha digits;
        // for Color.yellow, FFFFFF00 becomes "#FFFF00".
        return "#" + java.lang.Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
    }
    public byte[] getLayout() {
        return layout;
    }
}
