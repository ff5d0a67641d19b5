/*
 * Checks and requests the system permission to draw over other apps, through one shared instance
 * that holds no state.
 */
package lib.extra.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission to show windows over other apps.
 */
public class FloatPermissionManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final FloatPermissionManager instance = new FloatPermissionManager();

    public static FloatPermissionManager getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the overlay-permission settings for this package; the result comes with request code
     * 1.
     */
    public void requestPermission(Activity activity) {
        // The package: URI narrows the settings screen to this app, and the caller's
        // onActivityResult must match the same code.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1);
    }
}
