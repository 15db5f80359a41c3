package tallatec.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing the folders and the CoGXML files (.cogxml, .cgxml).
 */
public class CoGXMLFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		// Lower-cased so ".COGXML" also matches. Folders are accepted so the chooser can browse
		// into them.
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".cogxml") || name.endsWith(".cgxml");
	}

	public String getDescription()
	{
		return "CoGXML files (*.cogxml, *.cgxml)";
	}
}
