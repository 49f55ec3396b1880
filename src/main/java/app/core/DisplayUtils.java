/*
 * Reports whether display 0 claims HDR and lists type value 1 among its supported HDR types.
 */
package app.core;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public abstract class DisplayUtils {
    public static boolean isHdrSupported(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService("display");
        Display display;
        // A missing DisplayManager leaves display null, which falls through to false.
        if (displayManager != null) {
            display = displayManager.getDisplay(0);
        } else {
            display = null;
        }
        // isHdr must be true and the capabilities non-null before the type array is scanned.
        // Failing any check returns false.
        if (display != null && display.isHdr()) {
            Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
            if (hdrCapabilities != null) {
                int[] supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
                for (int i : supportedHdrTypes) {
                    // Returns as soon as value 1 appears. Other supported types alone give false.
                    if (i == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
