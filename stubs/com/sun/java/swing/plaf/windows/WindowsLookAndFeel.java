/*
 * Stand-in for the Windows look and feel of the JDK (com.sun.java.swing.plaf.windows), which the
 * JDK holds on Windows only: jide's StyledLabel tests the current look and feel against it each
 * time it paints, so without it no StyledLabel (labels of the in-place cell editors) paints
 * elsewhere. No look and feel of this class is ever installed.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public abstract class WindowsLookAndFeel extends BasicLookAndFeel {

	/** @return whether mnemonics stay hidden until the Alt key is pressed */
	public static boolean isMnemonicHidden() {
		// Always true in this stub, while the JDK class gives false once Button.showMnemonics is
		// set or Alt has been pressed.
		return true;
	}
}
