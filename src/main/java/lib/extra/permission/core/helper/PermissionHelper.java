/*
 * Pairs a start-for-result into the notification settings with a check that picks out its result
 * by request code 1001, so the caller can react once the user returns.
 */
package lib.extra.permission.core.helper;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Asks for what the app's notification needs: while notifications are off, opens the app's
 * notification settings for a result.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 1001;

    public static void requestIfNeeded(Activity activity) {
        // When notifications are already enabled nothing starts, so no result with this code will
        // arrive.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()), REQUEST_CODE);
        }
    }

    public static boolean onActivityResult(Activity activity, int requestCode) {
        // Matches on the request code alone; the result code and the activity are not consulted.
        return requestCode == REQUEST_CODE;
    }
}
