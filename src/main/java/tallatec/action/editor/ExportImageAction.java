/*
 * Exports the graph in the current editor to a file the user picks, as JPEG, PNG or EPS.
 * actionPerformed opens an ExportImageFileChooser, which asks before overwriting an existing file.
 * The file name's extension then selects the format. JPEG and PNG are written with ImageIO from
 * the editor's image. EPS goes through exportEPS, which paints the graph component into an
 * EpsGraphics2D with grid, ports, selection and double buffering switched off while it paints.
 */
package tallatec.action.editor;

import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecJGraph;
import tallatec.view.IconFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.sourceforge.jlibeps.epsgraphics.EpsGraphics2D;

/**
 * This action exports the current edited graph as an image
 */

public class ExportImageAction extends EditorAction
{
    protected static final  ImageIcon saveIcon;

    /**field : value of the ActionCommandKey for this action*/
    private static final String ACTION_COMMAND_KEY_EXPORT_IMAGE = "export-image-command";
    /**field : value of the Name for this action*/
    private static final String NAME_EXPORT_IMAGE = "Export image";
    /**field : value of the ShortDescription for this action*/
    private static final String SHORT_DESCRIPTION_EXPORT_IMAGE = "Export current edited graph image";
    /**field : value of the LongDescription for this action*/
    private static final String LONG_DESCRIPTION_EXPORT_IMAGE = "Save graph image: embedded postscript (EPS)";
    /**field : value of the mnemonic key char for this action*/
    private static final int MNEMONIC_KEY_EXPORT_IMAGE = KeyEvent.VK_X;

    protected static JFileChooser fileChooser;

  static{
    saveIcon = IconFactory.getImageIcon("camera.gif");
  }


    /**
     * ExportImageAction Constructor
     */
    public ExportImageAction(ProjectEnvironment pEnv){
            super(pEnv);
            // Sets the Swing Action properties that menus and toolbars read: name, icon,
            // descriptions, mnemonic X and command key.
            putValue(Action.NAME, NAME_EXPORT_IMAGE);
            putValue(Action.SMALL_ICON, saveIcon);
            putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPORT_IMAGE);
            putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXPORT_IMAGE);
            putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXPORT_IMAGE));
            putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXPORT_IMAGE);
    }


    /**
     * The action is enabled exactly when getEditor returns an editor.
     */
    public void updateState() { setEnabled(getEditor()!= null); }


    /**
     * processes the action event that was triggered by the user
     */
    public void actionPerformed(ActionEvent actionEvent) {
	    TallatecEditor editor=getEditor();
		if(editor==null){ return; }

		// A new chooser is built on each call with a null directory, so it opens at the default
		// directory rather than the last one used.
		ExportImageFileChooser cfc = new ExportImageFileChooser(this, null);
		if (cfc.showSaveDialog(pEnv.getFrame()) != JFileChooser.APPROVE_OPTION) { return; }
		File file = cfc.getSelectedFile();
        if (file == null) { return; }

		String filename = file.getPath();
		System.out.println("filename="+ filename);
                try {
                    // Only the extension selects the format, compared in upper case, so
                    // "graph.Png" takes the PNG branch; the selected filter is not consulted.
                    if(filename.toUpperCase().endsWith(".JPG") || filename.toUpperCase().endsWith(".JPEG")) {
                        ImageIO.write(editor.getImage(),"jpeg",new File(filename));
                    } else if (filename.toUpperCase().endsWith(".PNG")) {
                        ImageIO.write(editor.getImage(),"png",new File(filename));
                    } else if (filename.toUpperCase().endsWith(".EPS")) {
                        // exportEPS catches its own IOException and only prints it, so EPS write
                        // errors never reach the dialog below.
                        exportEPS(filename);
                    } else {
                            // The extension shown is the text after the last dot; with no dot,
                            // lastIndexOf gives -1, so the whole path is shown.
                            JOptionPane.showMessageDialog(
                            pEnv.getFrame(),
                            "file extension '" + filename.substring(filename.lastIndexOf(".") + 1) +
                            "' is not recognized\ntry eps, jpg, tiff or png",
                            "File format error", JOptionPane.ERROR_MESSAGE
                            );
                    }
                } catch (IOException ex) {
                    // Only ImageIO failures from the JPEG and PNG branches arrive here.
                    JOptionPane.showMessageDialog(
                    pEnv.getFrame(),
                    "Error: " + ex.getClass() + "\nDetails:" + ex.getMessage(),
                    "Error occurs during file export.", JOptionPane.ERROR_MESSAGE
                    );
                }
    }

    /**
     * a JFileChooser for the export image
     */
    protected static class ExportImageFileChooser extends JFileChooser {
        final ExportImageAction owner;  //enclosing instance

        public ExportImageFileChooser(ExportImageAction a,String currentDirectoryPath){
            super(currentDirectoryPath);
			owner= a;

			String[] epsSuffix= { "eps"};
			String[] figSuffix= {"fig"};
			String[] pngSuffix= {"png"};
			String[] jpegSuffix= {"jpg", "jpeg"};

			//add filters
			addChoosableFileFilter(new FileNameExtensionFilter("Embedded PostScript (*.eps)", epsSuffix));
			addChoosableFileFilter(new FileNameExtensionFilter("Portable Network Graphics (*.png)", pngSuffix));
            // The JPEG filter lists two suffixes, so it accepts both .jpg and .jpeg.
            addChoosableFileFilter(new FileNameExtensionFilter("JPEG image file (*.jpg)", jpegSuffix));

        	// Setting the font on the chooser alone would not reach its nested buttons and lists,
        	// so it is applied to the whole component tree.
        	recursivelySetFonts(this, new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11));
		}

		/**
		 * override the file chooser
		 */
        public void approveSelection() {

            // An existing file triggers a prompt, and Cancel returns without calling super, which
            // leaves the chooser open for another name.
            File file = getSelectedFile() ;
            if (file.exists()) {
                int overwrite= JOptionPane.showConfirmDialog(this, "File " + file.getPath() + " already exists.\n\nReplace it?", "Save As", JOptionPane.OK_CANCEL_OPTION) ;
                if (overwrite == JOptionPane.CANCEL_OPTION) return ;
            }
    	    super.approveSelection();
        }

        /**
         * Depth-first: sets the font on comp, then recurses into each child of a Container; leaf
         * components end the recursion.
         */
        public void recursivelySetFonts(Component comp, Font font) {
                    comp.setFont(font);
                    if (comp instanceof Container)
                    {
                        Container cont = (Container)comp;
                        int ub = cont.getComponentCount();
                        for (int j = 0; j < ub; j++) {
                            recursivelySetFonts(cont.getComponent(j), font);
                        }
                    }
        }
 	}

	/**
	 * Writes the whole graph to filename as EPS; with no cells, nothing is written and no file is
	 * created.
	 */
	protected void exportEPS(String filename){

		// The editor component must be a TallatecJGraph, or this throws ClassCastException.
		TallatecJGraph graph=(TallatecJGraph)getEditor().getComponent();
		try {
			Object[] cells = graph.getAllCells();
                int l = cells.length;
			if (l > 0) {
				FileOutputStream fos = new FileOutputStream(filename);

				EpsGraphics2D graphics = new EpsGraphics2D();

				Rectangle2D bounds= graph.getCellBounds(cells);
		        // toScreen converts the cell bounds in place to screen coordinates, so they match
		        // what paint draws at the current scale.
		        graph.toScreen(bounds);
                Dimension d=bounds.getBounds().getSize();

				// The background covers the graph plus a 5-pixel margin on each side, and the
				// translation moves the bounds' top-left to (5,5); bounds at x=100, y=40 give a
				// translation of (-95,-35).
				graphics.fillRect(0, 0, d.width+10, d.height+10);
	        	graphics.translate(-bounds.getX()+5, -bounds.getY()+5);

				// The selection and the display flags are saved here and restored after painting,
				// so the export has no editing decorations and the editor on screen returns to its
				// prior state.
				Object[] selection=graph.getSelectionCells();

				boolean gridVisible=graph.isGridVisible();
				boolean doubleBuffered=graph.isDoubleBuffered();
				boolean portVisible=graph.isPortsVisible();

				graph.setGridVisible(false);
				graph.setPortsVisible(false);
				graph.setDoubleBuffered(false); // turn off double-buffering
				graph.clearSelection();

				// paint the graph to the graphics context
				graph.paint(graphics);

				graph.setSelectionCells(selection);

				graph.setGridVisible(gridVisible);
				graph.setDoubleBuffered(doubleBuffered); // restore double-buffering
				graph.setPortsVisible(portVisible);

				// The string form of the EpsGraphics2D is written as bytes in the platform default
				// charset.
				fos.write(graphics.toString().getBytes());
				fos.close();

			}
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
	}
}
