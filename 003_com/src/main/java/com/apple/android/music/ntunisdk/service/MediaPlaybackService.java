/*
 * Bridges the music player and Android's media framework in both directions. onCreate builds the
 * player and the session and registers the service as the player's listener. From then on, player
 * callbacks rewrite the session's state, metadata and queue and rebuild the notification. Commands
 * come in two ways, as session callbacks and as notification buttons delivered through
 * onStartCommand, and both end in player calls whose effects return through the listener. The
 * foreground and started flags are shared by onStartCommand and updateNotification, so the service
 * enters and leaves the foreground and stops itself only once per transition.
 */
package com.apple.android.music.ntunisdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.apple.android.music.foothill.FootHillSessionManager;
import com.apple.android.music.ntunisdk.R;
import com.apple.android.music.ntunisdk.api.AppleMusicConst;
import com.apple.android.music.ntunisdk.api.NotificationApiCompat;
import com.apple.android.music.playback.controller.MediaPlayerController;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The music player as a media browser service: a media session over the music kit player that
 * publishes the player's queue, current item and playback state, answers the transport controls
 * and the ADD_QUEUE_ITEMS command, broadcasts each playback error (AppleMusicConst
 * .PLAYBACK_ERROR_ACTION, extra "error") to the app, and shows the playback notification, in the
 * foreground while playing.
 */
public class MediaPlaybackService extends MediaBrowserServiceCompat implements MediaPlayerController.Listener {
    /**
     * Also used as the media session's tag.
     */
    private static final String TAG = "MediaPlaybackService";
    public static final String COMMAND_ADD_QUEUE_ITEMS = "com.apple.android.music.playback.command.ADD_QUEUE_ITEMS";
    /**
     * Also read by onPlayFromMediaId, where the same key holds a string array of ids rather than a
     * provider.
     */
    public static final String ARGUMENT_PROVIDER = "com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_ITEM_PROVIDER";
    public static final String ARGUMENT_INSERTION_TYPE = "com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_INSERTION_TYPE";
    private static final String ROOT_ID = "root";
    private static final String CHANNEL_ID = "playback";
    /**
     * Used by startForeground, notify and cancel alike, so all three address the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    /** The notification's buttons, handed back to the service as start commands. */
    private static final String ACTION_PLAY = "com.apple.android.music.ntunisdk.action.PLAY";
    private static final String ACTION_PAUSE = "com.apple.android.music.ntunisdk.action.PAUSE";
    private static final String ACTION_NEXT = "com.apple.android.music.ntunisdk.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.apple.android.music.ntunisdk.action.PREVIOUS";
    /**
     * Set on every playback state, whatever the state is; each action except PLAY_PAUSE has an
     * override in SessionCallback.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_SET_REPEAT_MODE | PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE;

    /**
     * Both fields are created in onCreate and released in onDestroy; the listener methods assume
     * they are non-null.
     */
    private MediaSessionCompat session;
    private MediaPlayerController player;
    /**
     * True from startForeground until stopForeground; it guards both stopForeground and the
     * self-start before the first startForeground.
     */
    private boolean foreground;
    /**
     * Set by any start command, including the service's own startService. It is cleared before
     * stopSelf, so playback stopping again does not call stopSelf twice.
     */
    private boolean started;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerController(this, FootHillSessionManager.getInstance());
        player.addListener(this);
        session = new MediaSessionCompat(this, TAG);
        session.setCallback(new SessionCallback());
        session.setActive(true);
        // Publishing the token lets browser clients connect to the session.
        setSessionToken(session.getSessionToken());
        // Publishes the player's present state at once instead of waiting for its first change. It
        // must come after the session is built, because this method writes to the session.
        onPlaybackStateChanged(player.getPlaybackState());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;
        // A null intent gives a null action, which, like any unknown action, matches no branch and
        // only marks the service started.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            player.play();
        } else if (ACTION_PAUSE.equals(action)) {
            player.pause();
        } else if (ACTION_NEXT.equals(action)) {
            player.skipToNextItem();
        } else if (ACTION_PREVIOUS.equals(action)) {
            player.skipToPreviousItem();
        }
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root with no extras; no package or uid is checked.
        return new BrowserRoot(ROOT_ID, null);
    }

    /** The root's children are the queue's items. */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Any parent id other than the root gets an empty list.
        if (ROOT_ID.equals(parentId)) {
            for (PlayerMediaItem item : player.getQueueItems()) {
                items.add(new MediaBrowserCompat.MediaItem(describe(item), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(items);
    }

    @Override
    public void onDestroy() {
        // The player is released first, so no listener callback writes to a released session.
        player.release();
        session.release();
        super.onDestroy();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Playing and paused map directly; any other player state becomes STATE_STOPPED, which
        // also removes the notification and stops the service.
        int sessionState = state == MediaPlayerController.STATE_PLAYING ? PlaybackStateCompat.STATE_PLAYING
                : state == MediaPlayerController.STATE_PAUSED ? PlaybackStateCompat.STATE_PAUSED
                : PlaybackStateCompat.STATE_STOPPED;
        PlayerMediaItem item = player.getCurrentItem();
        // The position, rate and elapsed-realtime timestamp let controllers extrapolate the
        // position between updates.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(sessionState, player.getCurrentPosition(), player.getPlaybackRate(), SystemClock.elapsedRealtime())
                .setActiveQueueItemId(item == null ? MediaSessionCompat.QueueItem.UNKNOWN_ID : item.getQueueId())
                .build());
        updateNotification(sessionState, item);
    }

    @Override
    public void onCurrentItemChanged(PlayerMediaItem item) {
        // A null item clears the metadata.
        session.setMetadata(item == null ? null : new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtistName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbumTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, item.getAlbumArtistName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration())
                .build());
    }

    @Override
    public void onPlaybackQueueChanged(List<PlayerMediaItem> items) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (PlayerMediaItem item : items) {
            // The item's queue id becomes the QueueItem id, matching the active queue item id set
            // in onPlaybackStateChanged.
            queue.add(new MediaSessionCompat.QueueItem(describe(item), item.getQueueId()));
        }
        session.setQueue(queue);
        // Browsers subscribed to the root reload it through onLoadChildren, which reads the new
        // queue.
        notifyChildrenChanged(ROOT_ID);
    }

    @Override
    public void onPlaybackError(MediaPlayerException error) {
        // setPackage limits the broadcast to this app's own receivers.
        sendBroadcast(new Intent(AppleMusicConst.PLAYBACK_ERROR_ACTION).setPackage(getPackageName()).putExtra("error", error));
    }

    private static MediaDescriptionCompat describe(PlayerMediaItem item) {
        Bundle extras = new Bundle();
        // Album title and duration have no slot in a media description, so they travel in its
        // extras.
        extras.putString("albumTitle", item.getAlbumTitle());
        extras.putLong("duration", item.getDuration());
        return new MediaDescriptionCompat.Builder()
                .setMediaId(item.getId())
                .setTitle(item.getTitle())
                .setSubtitle(item.getArtistName())
                .setExtras(extras)
                .build();
    }

    /** The notification while there is an item to show: foreground while playing, else removable. */
    private void updateNotification(int state, PlayerMediaItem item) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With no playback or no item, the service leaves the foreground, stops itself if it was
        // started, and removes the notification. For example, a paused item keeps a notification,
        // but a stopped one does not.
        if (state == PlaybackStateCompat.STATE_STOPPED || item == null) {
            if (foreground) {
                stopForeground(true);
                foreground = false;
            }
            if (started) {
                started = false;
                stopSelf();
            }
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Channels exist only from Android O. Creating a channel that already exists does not make
        // a second one, so repeating this on every update is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationApiCompat.newNotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        boolean playing = state == PlaybackStateCompat.STATE_PLAYING;
        // Actions are added as previous, play/pause, then next, so the compact view's indexes 0, 1
        // and 2 show all three. setOngoing(playing) keeps the notification from being swiped away
        // only while playing.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_status)
                .setColor(ContextCompat.getColor(this, R.color.primary))
                .setContentTitle(item.getTitle())
                .setContentText(item.getArtistName())
                .setSubText(item.getAlbumTitle())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .addAction(R.drawable.ic_notification_previous, getString(R.string.notification_previous), command(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play,
                        getString(playing ? R.string.notification_pause : R.string.notification_play),
                        command(playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(R.drawable.ic_notification_next, getString(R.string.notification_next), command(ACTION_NEXT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(session.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .build();
        if (playing) {
            if (!foreground) {
                // Starting the service before the first startForeground puts it in the started
                // state, so it keeps running when clients unbind. Marking started lets a later
                // stop call stopSelf.
                startService(new Intent(this, MediaPlaybackService.class));
                started = true;
            }
            // The typed overload exists only from API 29, so it is reached through
            // NotificationApiCompat behind this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NotificationApiCompat.startForeground(this, NOTIFICATION_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            foreground = true;
        } else {
            if (foreground) {
                // false keeps the notification shown, and notify then reposts it as a removable
                // one.
                stopForeground(false);
                foreground = false;
            }
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent command(String action) {
        Intent intent = new Intent(this, MediaPlaybackService.class).setAction(action);
        // The request code comes from the action, so each button gets its own PendingIntent.
        // Android 12 and later require the FLAG_IMMUTABLE or FLAG_MUTABLE choice.
        return PendingIntent.getService(this, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Each transport control is forwarded to the player; the resulting changes come back through
     * the listener methods rather than being written to the session here.
     */
    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            player.play();
        }

        @Override
        public void onPause() {
            player.pause();
        }

        @Override
        public void onStop() {
            player.stop();
        }

        @Override
        public void onSkipToNext() {
            player.skipToNextItem();
        }

        @Override
        public void onSkipToPrevious() {
            player.skipToPreviousItem();
        }

        @Override
        public void onSeekTo(long position) {
            player.seekToPosition(position);
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // The mode is also set on the session so controllers see it.
            player.setRepeatMode(repeatMode);
            session.setRepeatMode(repeatMode);
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            player.setShuffleMode(shuffleMode);
            session.setShuffleMode(shuffleMode);
        }

        /** Plays the ids of the extras' provider key (else mediaId alone) in place of the queue. */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Extras holding {"a","b"} under the provider key play a and b; null extras or an
            // empty array fall back to {mediaId}.
            String[] ids = extras == null ? null : extras.getStringArray(ARGUMENT_PROVIDER);
            if (ids == null || ids.length == 0) {
                ids = new String[]{mediaId};
            }
            // REPLACE swaps the whole queue for these ids.
            player.addQueueItems(new CatalogPlaybackQueueItemProvider.Builder().items(1, ids).build(),
                    MediaPlayerController.INSERTION_TYPE_REPLACE);
        }

        @Override
        public void onCommand(String command, Bundle extras, android.os.ResultReceiver cb) {
            if (!COMMAND_ADD_QUEUE_ITEMS.equals(command) || extras == null) {
                return;
            }
            // Without the service's class loader, the app's Parcelable provider class might not be
            // found when the extras are unparceled.
            extras.setClassLoader(getClassLoader());
            PlaybackQueueItemProvider provider = extras.getParcelable(ARGUMENT_PROVIDER);
            if (provider != null) {
                // An absent insertion type appends at the end.
                player.addQueueItems(provider, extras.getInt(ARGUMENT_INSERTION_TYPE, MediaPlayerController.INSERTION_TYPE_END));
            }
        }
    }
}
