package tallatec.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the browser of the desktop.
 */
public class BrowserControl {

    /**
     * Displays an address in the browser of the desktop. Nothing is shown
     * when the desktop offers no browser; the reason is printed.
     *
     * @param url the address to display
     */
    public static void displayURL(String url) {
        try {
            // A malformed address, a missing or unsupported desktop and a failed launch all end in
            // this catch and are only printed.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
