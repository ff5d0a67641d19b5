/*
 * Static bridge that forwards boost reads and writes to the running VbService instance, returning
 * 0 or false and doing nothing when no instance exists. It also starts an activity through a
 * PendingIntent, with a direct start as the fallback.
 */
package com.fenvaro.volumebooster6.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvaro.volumebooster6.common.PendingIntentHelper;

public class VolumeServiceHelper {
    // Fires the intent through a PendingIntent, falling back to a direct start if it was cancelled
    public static void sendOrStartIntent(Context context, Intent intent) {
        try {
            PendingIntent pendingIntent = PendingIntentHelper.getActivity(context, 0, intent);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            try {
                // Only a cancelled PendingIntent reaches this fallback; any other exception from
                // creating or sending it propagates to the caller.
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
     */
    public static void startActivityInNewTask(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendOrStartIntent(context, intent);
    }

    public static int getBoostLevel() {
        if (VbService.getInstance() != null) {
            return VbService.getInstance().getBoostLevel();
        }
        return 0;
    }

    public static boolean isBoostEnabled() {
        if (VbService.getInstance() != null) {
            return VbService.getInstance().isLoudnessEnabled();
        }
        return false;
    }

    /**
     * MainActivity calls this on every boost seek bar change, including programmatic ones, whereas
     * commitBoostLevel below runs only when a drag ends.
     */
    public static void setBoostLevel(int level) {
        if (VbService.getInstance() != null) {
            VbService.getInstance().applyBoostLevel(level);
        }
    }

    public static void setBoostEnabled(boolean enabled) {
        if (VbService.getInstance() != null) {
            VbService.getInstance().refreshEffect(enabled);
        }
    }

    /**
     * Forwards to the service's setBoostLevel, a different method from the applyBoostLevel that
     * setBoostLevel here calls.
     */
    public static void commitBoostLevel(int level) {
        if (VbService.getInstance() != null) {
            VbService.getInstance().setBoostLevel(level);
        }
    }
}
