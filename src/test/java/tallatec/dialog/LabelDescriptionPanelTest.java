/*
 * Checks that the panel's main method shows the panel in a frame of its own, then disposes that
 * frame.
 */
package tallatec.dialog;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LabelDescriptionPanelTest {

	@Test
	public void mainShowsThePanelAloneInAFrame() throws Exception {
		SwingUtilities.invokeAndWait(() -> LabelDescriptionPanel.main(new String[0]));
		// Runs after main's task; the last showing JFrame among all windows is taken.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = null;
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing())
					frame = (JFrame) w;
			LabelDescriptionPanel panel = (LabelDescriptionPanel) frame.getContentPane().getComponent(0);
			assertTrue(panel.isShowing());
			frame.dispose();
		});
	}
}
