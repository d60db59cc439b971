/*
 * Owns at most one MediaBrowserCompat bound to MediaPlaybackService, created on the first connect
 * and reused after that. The connecting flag is shared by connect, disconnect and the callback,
 * and it blocks a second connect request while one is pending. The callback clears the flag on
 * success or failure; on success it also hands the browser to the listener. disconnect clears the
 * flag but keeps the browser, so a later connect reuses it.
 */
package com.apple.android.music.ntunisdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;

import com.apple.android.music.ntunisdk.service.MediaPlaybackService;

/**
 * Connects a MediaBrowserCompat to MediaPlaybackService and hands it to the listener once it has
 * connected.
 */
public class MediaBrowserHelper {
    private static final String TAG = "MediaBrowserHelper";

    public interface Listener {
        void onMediaBrowserConnected(MediaBrowserCompat mediaBrowser);
    }

    private final Context context;
    private final Listener listener;
    private MediaBrowserCompat mediaBrowser;
    /**
     * True from a connect() request until the callback reports success or failure, or until
     * disconnect() runs.
     */
    private boolean connecting;

    public MediaBrowserHelper(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Connects, unless connected or connecting. */
    public void connect() {
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, MediaPlaybackService.class),
                    new ConnectionCallback(), null);
        }
        // Calling connect() on a browser that is already connected or still connecting would not
        // be valid, so both cases are skipped here.
        if (!connecting && !mediaBrowser.isConnected()) {
            connecting = true;
            mediaBrowser.connect();
        }
    }

    public void disconnect() {
        connecting = false;
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
    }

    public boolean isConnected() {
        return mediaBrowser != null && mediaBrowser.isConnected();
    }

    private class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            connecting = false;
            if (listener != null) {
                listener.onMediaBrowserConnected(mediaBrowser);
            }
        }

        @Override
        public void onConnectionFailed() {
            connecting = false;
            Log.e(TAG, "connection to the playback service failed");
        }
    }
}
