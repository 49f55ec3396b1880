package app.splash;

import android.content.res.Resources;
import android.window.SplashScreen;

public abstract class SplashScreenHelper {
    /**
     * Drops any splash theme override, so the next launch draws the manifest's splash theme in the
     * night mode that was just set.
     */
    public static void update(SplashScreen splashScreen) {
        splashScreen.setSplashScreenTheme(Resources.ID_NULL);
    }
}
