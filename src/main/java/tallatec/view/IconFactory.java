/*
 * Supplies interface icons, either loaded from image files under /tallatec/resources/ or painted
 * in code as small coloured tiles and nested outlines. Each getter builds its icon on first call
 * and keeps it in a static field, so later calls return the same object. The fact, module, pattern
 * and prototype getters differ only in the colour and shape they pass to createIcon, whose folder
 * flag switches between one 8-pixel tile and a 16-pixel stack of three. Image files go through
 * getImageIcon, which falls back to error.gif.
 */
package tallatec.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The factory for icons used in the interface
 */

public class IconFactory {

	private static final String ICON_LOCATION = "";

	/**
	 * Cached icons, null until their getter first runs; each DIR field holds the folder form, kept
	 * apart from the single form of the same kind.
	 */
	private static Icon VIEW_ICON = null;
	private static Icon FACT_ICON = null;
	private static Icon FACT_DIR_ICON = null;
	private static Icon RULE_ICON = null;
	private static Icon RULE_DIR_ICON = null;
	private static Icon CONSTRAINT_ICON = null;
	private static Icon CONSTRAINT_DIR_ICON = null;
	private static Icon MODULE_ICON = null;
	private static Icon MODULE_DIR_ICON = null;
	private static Icon PATTERN_ICON = null;
	private static Icon PATTERN_DIR_ICON = null;
	private static Icon PROTO_ICON = null;
	private static Icon PROTO_DIR_ICON = null;
	private static Icon VOC_ICON = null;
	private static Icon BUTTON_ICON = null;

  /* getImageIcon
	 * input : the icon file name
	 * output : the ImageIcon object
	*/
	public static ImageIcon getImageIcon(String key) {
		// When the file is missing, getResource returns null and the ImageIcon URL constructor
		// throws NullPointerException, which is caught here to load error.gif instead.
		try {
			return new ImageIcon(IconFactory.class.getResource("/tallatec/resources/" + key));
		} catch (NullPointerException e) {
			return new ImageIcon(IconFactory.class.getResource("/tallatec/resources/error.gif"));
		}
	}

  /* getResource
	 * input : the resource file name
	 * output : the resource object
	*/
	public static URL getResource(String key) {

		try {
			// Resolves the key against /tallatec/resources/ on the class path; Class.getResource
			// gives null rather than a URL when nothing is found there.
			return IconFactory.class.getResource("/tallatec/resources/" + key);
		} catch (NullPointerException e) {
			return IconFactory.class.getResource("/tallatec/resources/error.gif");
		}
	}

	 /* getButtonIcon
	 * input : 
	 * output : the button icon
	*/
	public static Icon getButtonIcon() {
		if (BUTTON_ICON == null) {
			BUTTON_ICON = new Icon() {
				public int getIconHeight() {
					return 8;
				}

				public int getIconWidth() {
					return 8;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {

					// Restores the caller's colour after drawing so later painting on the same
					// Graphics is not left black.
					Color oldColor = g.getColor();
					g.setColor(Color.BLACK);
					g.fillOval(x, y, getIconWidth(), getIconHeight());
					g.setColor(oldColor);
				}
			};
		}
		return BUTTON_ICON;
	}

  /* getViewIcon
	 * input : 
	 * output : the view icon
	*/
	public static Icon getViewIcon() {
		if (VIEW_ICON == null) {
			VIEW_ICON = new Icon() {
				public int getIconHeight() {
					return 8;
				}

				public int getIconWidth() {
					return 8;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
						Color oldColor = g.getColor();  
						
						// A dark 8x8 fill with the green one inset one pixel on each side leaves a
						// one-pixel border around a 6x6 green square.
						g.setColor(new Color(70, 70, 70));
						g.fillRect(x, y, getIconWidth(), getIconHeight());

						g.setColor(new Color(100, 230, 100));
						g.fillRect(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2);

						g.setColor(oldColor);
				}
			};
		}
		return VIEW_ICON;
	}

	 /* getVocabularyIcon
	 * input : 
	 * output : the vocabulary model icon
	*/
	public static Icon getVocabularyIcon() {
		if (VOC_ICON == null) {
			VOC_ICON = new Icon() {
				public int getIconHeight() {
					return 16;
				}

				public int getIconWidth() {
					return 16;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					Color oldColor = g.getColor();

					// Light gray background, then three black outlines at offsets 1, 4 and 7 with
					// sides 15, 9 and 3, nested around the same centre.
					g.setColor(Color.lightGray);
					g.fillRect(x + 1, y + 1, 15, 15);

					g.setColor(Color.black);
					g.drawRect(x + 1, y + 1, 15, 15);

					g.drawRect(x + 4, y + 4, 9, 9);

					g.drawRect(x + 7, y + 7, 3, 3);

					g.setColor(oldColor);
				}
			};
		}
		return VOC_ICON;
	}

	 /* getFactIcon
	 * input : is a folder
	 * output : the facts icon
	*/
	public static Icon getFactIcon(final boolean folder) {
		// Fact icons are the only createIcon kind drawn rounded; both forms share the pink colour
		// but are cached in separate fields.
		if (!folder) {
			if (FACT_ICON == null) {
				FACT_ICON = createIcon(new Color(230, 110, 188), folder, true);
			}
			return FACT_ICON;
		} else {
			if (FACT_DIR_ICON == null) {
				FACT_DIR_ICON = createIcon(new Color(230, 110, 188), folder, true);
			}
			return FACT_DIR_ICON;
		}
	}

	 /* getModuleIcon
	 * input : is a folder
	 * output : a module icon
	*/
	public static Icon getModuleIcon(final boolean folder) {
		if (!folder) {
			if (MODULE_ICON == null) {
				MODULE_ICON = createIcon(Color.lightGray, folder, false);
			}
			return MODULE_ICON;
		} else {
			if (MODULE_DIR_ICON == null) {
				MODULE_DIR_ICON = createIcon(Color.lightGray, folder, false);
			}
			return MODULE_DIR_ICON;
		}
	}

	 /* getPatternIcon
	 * input : is a folder
	 * output : a pattern icon
	*/
	public static Icon getPatternIcon(final boolean folder) {
		if (!folder) {
			if (PATTERN_ICON == null) {
				PATTERN_ICON = createIcon(new Color(110, 155, 230), folder, false);
			}
			return PATTERN_ICON;
		} else {
			if (PATTERN_DIR_ICON == null) {
				PATTERN_DIR_ICON = createIcon(new Color(110, 155, 230), folder, false);
			}
			return PATTERN_DIR_ICON;
		}
	}

	 /* getProtoIcon
	 * input : is a folder
	 * output : a prototype icon
	*/
	public static Icon getProtoIcon(final boolean folder) {
		if (!folder) {
			if (PROTO_ICON == null) {
				// Passes literal flags that match folder in each branch, giving an 8-pixel violet
				// square here and a 16-pixel stack below.
				PROTO_ICON = createIcon(new Color(121, 110, 230), false, false);
			}
			return PROTO_ICON;
		} else {
			if (PROTO_DIR_ICON == null) {
				PROTO_DIR_ICON = createIcon(new Color(121, 110, 230), true, false);
			}
			return PROTO_DIR_ICON;
		}
	}

	 /* getRuleIcon
	 * input : is a folder
	 * output : a rule icon
	*/
	public static Icon getRuleIcon(final boolean folder) {
		// Both branches load the same task.gif, so the folder flag only picks which cache field
		// holds it.
		if (!folder) {
			if (RULE_ICON == null) {
				RULE_ICON = getImageIcon("task.gif");
			}
			return RULE_ICON;
		} else {
			if (RULE_DIR_ICON == null) {
				RULE_DIR_ICON = getImageIcon("task.gif");
			}
			return RULE_DIR_ICON;
		}
	}

	 /* createIcon
	 * input : icon color, is folder or not, is round or not
	 * output : icon image
	*/
	protected static Icon createIcon(final Color pcolor,
									 final boolean folder,
									 final boolean round) {

		return new Icon() {
			final Color color = pcolor;

			public int getIconHeight() {
				// 16 pixels leave room for the folder stack, whose last tile starts 4 pixels in
				// and ends at 4 + 8 = 12.
				return folder ? 16 : 8;
			}

			public int getIconWidth() {
				return folder ? 16 : 8;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				Color oldColor = g.getColor();

				int i = 0;
				// Runs three times for a folder and once otherwise; from (0,0) a folder draws
				// tiles at (0,0), (2,2) and (4,4), each covering part of the one before.
				while ((folder && i < 3) || (!folder && i <= 0)) {

					g.setColor(new Color(70, 70, 70));

					// Each tile is a dark 8x8 frame with a 6x6 fill in the given colour inset one
					// pixel; round tiles use arcs of 6.
					if (round) {
						g.fillRoundRect(x, y, 8, 8, 6, 6);
					} else {
						g.fillRect(x, y, 8, 8);
					}

					g.setColor(color);
					if (round) {
						g.fillRoundRect(x + 1, y + 1, 6, 6, 6, 6);
					} else {
						g.fillRect(x + 1, y + 1, 6, 6);
					}
					g.setColor(oldColor);

					i++;
					// x and y are this method's own parameter copies, so shifting them moves only
					// the next tile.
					x = x + 2;
					y = y + 2;
				}

			}
		};
	}

}
