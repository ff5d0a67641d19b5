/*
 * Sets only the status bar icon appearance, through the insets controller of the activity's
 * window; the navigation bar is left alone.
 */
package lib.base.common.utils;

import android.app.Activity;

import androidx.core.view.WindowCompat;

public class SystemBarUtils {
    /**
     * lightStatusBar gives the status bar dark icons, for light screens.
     */
    public static void setup(Activity activity, boolean lightStatusBar) {
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(lightStatusBar);
    }
}
