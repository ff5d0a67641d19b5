/*
 * Factory for broadcast and activity PendingIntents that all share the same flags.
 */
package com.fenvaro.volumebooster6.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts name this package, so the app's not-exported receivers get them.
 */
public class PendingIntentHelper {
    /**
     * UPDATE_CURRENT replaces the extras of an existing matching intent. IMMUTABLE is required
     * from Android 12 on and stops the receiving side from altering the intent.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    public static PendingIntent createActionBroadcast(Context context, String action) {
        // Request code 0 is used for every action broadcast. Different actions still give distinct
        // PendingIntents, because the action takes part in intent matching.
        return createBroadcast(context, 0, new Intent(action));
    }

    public static PendingIntent createBroadcast(Context context, int requestCode, Intent intent) {
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent, FLAGS);
    }

    public static PendingIntent createActivityIntent(Context context, Class<?> cls) {
        return getActivity(context, 0, new Intent(context, cls));
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent) {
        return PendingIntent.getActivity(context, requestCode, intent, FLAGS);
    }
}
