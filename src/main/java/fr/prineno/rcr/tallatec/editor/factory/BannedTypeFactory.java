/*
 * Creates the vertices of nature 19, each filled with ban_color, showing the text "X" and given a
 * numbered ID and label. A static counter shared by all instances numbers them. updateCGObject
 * raises that counter past the IDs read back from existing objects, so new objects do not repeat
 * them.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import tallatec.view.IconFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * The Class BannedTypeFactory.
 * 
 */
public class BannedTypeFactory extends DefaultCGObjectFactory {

	/** The compteur d'identifiant. */
	private static int compteur = 0;

	/** The default Ban color. */
	static final Color ban_color = Color.red;

	/** The Constant insertBanIcon. */
	private static final ImageIcon insertBanIcon = IconFactory
			.getImageIcon("stop.gif");

	@Override
	public CGObject createCGObject() {

		CGObject cog = new CGObject();
		cog.addProperty(new NatureProperty(19));
		// Incremented before use, so the first object gets ID "_ban1" and label "X1"; the counter
		// is static, so every instance of this factory draws from one sequence.
		compteur++;
		cog.addProperty(new ColorProperty("background_color",
				ban_color, null));
		cog.addProperty(new StringProperty("ID", "_ban"
				+ compteur, null));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "X", null));
		cog.addProperty(new StringProperty("LABEL", "X"
				+ compteur, null));
		return cog;
	}

	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();
		if (id != null && id.startsWith("_ban") && id.length() > 4) {
			try {
				// Parses the digits after "_ban": with the counter at 3, reading "_ban7" lifts it
				// to 7, so the next created ID is "_ban8". A suffix that is not a number throws,
				// the exception is ignored and the counter stays as it was.
				int new_num = Integer.parseInt(id.substring(4));
				if (new_num > compteur)
					compteur = new_num;
			} catch (Exception e) {
			}
		}
		return cog;
	}

	@Override
	public boolean acceptDropAction() {
		return false;
	}

	@Override
	public boolean canDrop(CGObject cog) {
		return false;
	}

	@Override
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		return false;
	}

	@Override
	public String getInsertString() {
		return "Insert ban vertex";
	}

	@Override
	public Image getInsertIcon() {
		return insertBanIcon.getImage();
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	public boolean canUpdate(CGObject cgo) {
		if(cgo.getNature() == 19)
			return true;
		return false;
	}
}
