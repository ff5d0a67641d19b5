/*
 * Subclasses fill the builder and name the channel. show promotes the service to the foreground
 * with that notification, update rebuilds it and reposts it under the same id, and cancel leaves
 * the foreground and removes the notification. Every build creates the channel first, keyed by the
 * package name, so the channel exists whichever call comes first.
 */
package com.fenvaro.volumebooster6.common;

import android.app.Notification;
import android.app.Service;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

/**
 * The service's foreground notification, on a low-importance channel named by getChannelName.
 */
public abstract class BaseNotification {
    private static final int NOTIFICATION_ID = 1;
    protected final Service service;

    public BaseNotification(Service service) {
        this.service = service;
    }

    protected abstract void setupBuilder(Context context, NotificationCompat.Builder builder);

    protected abstract CharSequence getChannelName();

    private Notification build() {
        String channelId = service.getPackageName();
        // Creating a channel that already exists only refreshes its name, so repeating this on
        // each build keeps a single channel.
        NotificationManagerCompat.from(service).createNotificationChannel(
                new NotificationChannelCompat.Builder(channelId,
                        NotificationManagerCompat.IMPORTANCE_LOW).setName(getChannelName()).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
        setupBuilder(service, builder);
        return builder.build();
    }

    public void show() {
        // Call show before update: startForeground is what makes the service foreground, and
        // update only reposts.
        service.startForeground(NOTIFICATION_ID, build());
    }

    public void update() {
        NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, build());
    }

    public void cancel() {
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
    }
}
