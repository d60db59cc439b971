/*
 * Static helpers that call the notification channel constructor and the three-argument
 * startForeground on the playback service, so callers reach these newer platform APIs through one
 * place.
 */
package com.apple.android.music.ntunisdk.api;

import android.app.Notification;
import android.app.NotificationChannel;

import com.apple.android.music.ntunisdk.service.MediaPlaybackService;

public final class NotificationApiCompat {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void startForeground(MediaPlaybackService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
