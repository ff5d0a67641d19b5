/*
 * Fills the boost service's notification with two custom layouts. The collapsed layout has a close
 * button and an on/off switch; the expanded layout adds preset buttons for 0, 30, 50, 80 and 100
 * percent. setupBuilder rebuilds both layouts on every call from VolumeServiceHelper's current
 * enabled state and level, so the notification shows whatever those return at that moment. Each
 * click sends a broadcast: the close and switch actions have no extras, and the presets send
 * NOTIFY_LEVEL_ACTION with a "level" int. VbService registers a receiver for all three actions.
 */
package com.fenvaro.volumebooster6.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvaro.volumebooster6.common.BaseNotification;
import com.fenvaro.volumebooster6.common.PendingIntentHelper;
import com.fenvaro.volumebooster6.ui.activity.MainActivity;

import lib.base.core.util.BitmapUtils;
import lib.base.core.util.NotificationColorUtils;

import soundspeaker.volumebooster.R;

public class NotificationHelper extends BaseNotification {
    /**
     * Both fields are replaced on each setupBuilder call, not reused.
     */
    private RemoteViews collapsedViews;
    private RemoteViews expandedViews;

    public NotificationHelper(Service service) {
        super(service);
    }

    @Override
    protected void setupBuilder(Context context, NotificationCompat.Builder builder) {
        collapsedViews = new RemoteViews(service.getPackageName(), R.layout.notification);
        expandedViews = new RemoteViews(service.getPackageName(),
                R.layout.notification_big);
        // Close and switch are wired on both layouts because the system may show either one.
        collapsedViews.setOnClickPendingIntent(R.id.iv_close,
                PendingIntentHelper.createActionBroadcast(context,
                        "soundspeaker.volumebooster.NOTIFY_CLOSE_ACTION"));
        collapsedViews.setOnClickPendingIntent(R.id.iv_switch,
                PendingIntentHelper.createActionBroadcast(context,
                        "soundspeaker.volumebooster.NOTIFY_SWITCH_ACTION"));
        expandedViews.setOnClickPendingIntent(R.id.iv_close,
                PendingIntentHelper.createActionBroadcast(context,
                        "soundspeaker.volumebooster.NOTIFY_CLOSE_ACTION"));
        expandedViews.setOnClickPendingIntent(R.id.iv_switch,
                PendingIntentHelper.createActionBroadcast(context,
                        "soundspeaker.volumebooster.NOTIFY_SWITCH_ACTION"));
        expandedViews.setOnClickPendingIntent(R.id.btn0,
                createLevelIntent(0));
        expandedViews.setOnClickPendingIntent(R.id.btn30,
                createLevelIntent(30));
        expandedViews.setOnClickPendingIntent(R.id.btn50,
                createLevelIntent(50));
        expandedViews.setOnClickPendingIntent(R.id.btn80,
                createLevelIntent(80));
        expandedViews.setOnClickPendingIntent(R.id.btn100,
                createLevelIntent(100));
        // Below Android 12 the layouts draw their own icon and title row. From Android 12 on, the
        // system wraps custom notification content in its own header, so these are hidden to avoid
        // showing them twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            collapsedViews.setViewVisibility(R.id.iv_icon, View.VISIBLE);
            expandedViews.setViewVisibility(R.id.title_layout, View.VISIBLE);
        } else {
            collapsedViews.setViewVisibility(R.id.iv_icon, View.GONE);
            expandedViews.setViewVisibility(R.id.title_layout, View.GONE);
        }
        // The text colour is read from the notification layout's title style, so the text and the
        // tinted exit icon follow the system notification theme on both layouts.
        int textColor = NotificationColorUtils.getTextColor(service,
                R.layout.notification, R.id.tv_title);

        collapsedViews.setTextColor(R.id.tv_title, textColor);
        collapsedViews.setTextColor(R.id.tv_value, textColor);
        collapsedViews.setImageViewBitmap(R.id.iv_close, BitmapUtils.getTintedBitmap(service,
                R.drawable.ic_exit, textColor));
        expandedViews.setTextColor(R.id.tv_title, textColor);
        expandedViews.setTextColor(R.id.tv_value, textColor);
        expandedViews.setImageViewBitmap(R.id.iv_close,
                BitmapUtils.getTintedBitmap(service,
                        R.drawable.ic_exit, textColor));
        // Example: enabled at level 50 shows "<effect>: 50%" with btn_on, gives iv50
        // bg_notify_on_selected with white tv50 text, and gives the other presets bg_notify_on
        // with colorAccent text. A level that matches no preset, such as 20, selects none of them.
        boolean enabled = VolumeServiceHelper.isBoostEnabled();
        int boostLevel = VolumeServiceHelper.getBoostLevel();
        String effect = service.getString(R.string.effect_boost);
        if (enabled) {
            collapsedViews.setTextViewText(R.id.tv_value,
                    effect + ": " + boostLevel + "%");
            collapsedViews.setImageViewResource(R.id.iv_switch,
                    R.drawable.btn_on);
            expandedViews.setTextViewText(R.id.tv_value,
                    effect + ": " + boostLevel + "%");
            expandedViews.setImageViewResource(R.id.iv_switch,
                    R.drawable.btn_on);
        } else {
            String offText = service.getString(R.string.notify_boost_off);

            collapsedViews.setTextViewText(R.id.tv_value,
                    effect + ": " + offText);
            collapsedViews.setImageViewResource(R.id.iv_switch,
                    R.drawable.btn_off);
            expandedViews.setTextViewText(R.id.tv_value,
                    effect + ": " + offText);
            expandedViews.setImageViewResource(R.id.iv_switch,
                    R.drawable.btn_off);
        }
        expandedViews.setImageViewResource(R.id.iv0, getSwitchBackground(enabled,
                boostLevel == 0));
        expandedViews.setImageViewResource(R.id.iv30, getSwitchBackground(enabled,
                boostLevel == 30));
        expandedViews.setImageViewResource(R.id.iv50, getSwitchBackground(enabled,
                boostLevel == 50));
        expandedViews.setImageViewResource(R.id.iv80, getSwitchBackground(enabled,
                boostLevel == 80));
        expandedViews.setImageViewResource(R.id.iv100, getSwitchBackground(enabled,
                boostLevel == 100));
        expandedViews.setTextColor(R.id.tv0, getLevelTextColor(enabled,
                boostLevel == 0));
        expandedViews.setTextColor(R.id.tv30, getLevelTextColor(enabled,
                boostLevel == 30));
        expandedViews.setTextColor(R.id.tv50, getLevelTextColor(enabled,
                boostLevel == 50));
        expandedViews.setTextColor(R.id.tv80, getLevelTextColor(enabled,
                boostLevel == 80));
        expandedViews.setTextColor(R.id.tv100, getLevelTextColor(enabled,
                boostLevel == 100));
        // Tapping the body opens MainActivity, and autoCancel false keeps the notification
        // afterwards.
        builder.setSmallIcon(R.drawable.ic_inoty);
        builder.setContentIntent(PendingIntentHelper.createActivityIntent(context,
                MainActivity.class));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setCustomContentView(collapsedViews);
        builder.setCustomBigContentView(expandedViews);
    }

    /**
     * Picks one of four backgrounds from the on/off state and whether this preset matches the
     * current level.
     */
    private int getSwitchBackground(boolean enabled, boolean selected) {
        if (enabled) {
            return selected ? R.drawable.bg_notify_on_selected : R.drawable.bg_notify_on;
        } else {
            return selected ? R.drawable.bg_notify_off_selected : R.drawable.bg_notify_off;
        }
    }

    /**
     * A selected preset gets white text; unselected presets get the accent colour when on and
     * colorOff when off.
     */
    private int getLevelTextColor(boolean enabled, boolean selected) {
        if (enabled) {
            return ContextCompat.getColor(service,
                    selected ? R.color.white : R.color.colorAccent);
        } else {
            return ContextCompat.getColor(service,
                    selected ? R.color.white : R.color.colorOff);
        }
    }

    @Override
    protected CharSequence getChannelName() {
        return "Volume Booster";
    }

    /**
     * The level doubles as the request code, so each of the five PendingIntents is distinct. With
     * one shared code, intents that differ only in extras would resolve to a single PendingIntent
     * and every button would send the same level.
     */
    private PendingIntent createLevelIntent(int level) {
        Intent intent = new Intent("soundspeaker.volumebooster.NOTIFY_LEVEL_ACTION");
        intent.putExtra("level", level);
        return PendingIntentHelper.createBroadcast(service,
                level, intent);
    }
}
