package tallatec.appli;

import static org.junit.Assert.*;

import javax.swing.JComboBox;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;

/**
 * Preferences: a saved profile is read back and a chosen language becomes the current one.
 */
public class ProfileHandlerTest {

	@Test
	public void savedLanguageIsReadAndChosen() throws Exception {
		// The saved profile starts the language property on the code de, under section general and
		// id language.
		String saved = "<profile name='default'><property id='language' section='general' txt='current language'"
				+ " className='tallatec.model.LanguageProperty'><item key='user_language' value='de'/></property></profile>";
		ProfileHandler.Profile profile = ProfileHandler.instance().load(DocumentHelper.parseText(saved).getRootElement());
		LanguageProperty lang = (LanguageProperty) profile.getProperty("general", "language");
		assertEquals("de", lang.getCurrentLanguage());

		// as the Preferences dialog does: pick a language in the editor, then OK runs the property
		JComboBox combo = (JComboBox) lang.createEditorComponent().getComponent(1);
		// The combo lists language names while the property holds codes, so choosing French must
		// read back as fr once run applies it.
		combo.setSelectedItem("French");
		lang.run();
		assertEquals("fr", lang.getCurrentLanguage());
	}
}
