package com.apple.android.music.ntunisdk.api;

import android.app.Notification;
import android.app.NotificationChannel;

import com.apple.android.music.ntunisdk.service.MediaPlaybackService;

public final class AppleMusicManager$$ExternalSyntheticApiModelOutline0 {
    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level first.
     */
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    /**
     * This startForeground overload, which takes a service type, exists only from API 29.
     */
    public static void m(MediaPlaybackService mediaPlaybackService, int i, Notification notification, int i2) {
        mediaPlaybackService.startForeground(i, notification, i2);
    }
}
