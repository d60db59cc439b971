/*
 * Wraps a media-browser connection, a media controller and a token-based sign-in flow behind one
 * API object driven by a host activity. initAppleMusic stores the developer token and starts the
 * browser connection. Once onMediaBrowserConnected delivers the browser, a controller is built and
 * registered, and the play, skip, mode and seek calls and the musicCurrentInfo snapshot all go
 * through it. linkToAppleMusic launches the sign-in activity, and handleOnActivityResult stores
 * the returned user token, reconnects and reports both tokens to the callback. request sends HTTP
 * calls through a shared queue with both tokens as headers, while the lifecycle hooks disconnect
 * on stop, reconnect on the next resume and register a playback-error receiver.
 */
package com.apple.android.music.ntunisdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.apple.android.music.ntunisdk.util.AppPreferences;
import com.apple.android.music.ntunisdk.util.MediaBrowserHelper;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.sdk.authentication.AuthenticationFactory;
import com.apple.android.sdk.authentication.AuthenticationManager;
import com.apple.android.sdk.authentication.TokenResult;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * One object serves as both the controller callback (receiving queue changes) and the
 * browser-helper listener, so the same instance is registered in both places and must be
 * unregistered from a controller before that controller is replaced.
 */
public class AppleMusicManager extends MediaControllerCompat.Callback implements AppleMusicApi, MediaBrowserHelper.Listener {

    private static final String TAG = "AppleMusicManager";

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile AppleMusicManager instance;

    /**
     * Cast to Activity by linkToAppleMusic and onMediaBrowserConnected, so it must be an activity
     * for sign-in and controller binding to work; it is null again after release.
     */
    private Context context;
    private AppleMusicCallBack appleMusicCallBack;

    private AuthenticationManager authenticationManager;
    private MediaBrowserHelper mediaBrowserHelper;

    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    /**
     * Formats millisecond values as minutes:seconds, and minutes wrap past 59: a 3,725,000 ms
     * value (62 min 5 s) prints as "02:05".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
    {
        // durations and positions are elapsed time, not a local clock time
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Created and registered at most once by handleOnResume and dropped by release.
     */
    private PlaybackErrorReceiver mBroadcastReceiver = null;
    /**
     * Set by handleOnStop so that the next handleOnResume reconnects the browser, then cleared
     * there.
     */
    private boolean onStopCall = false;

    /**
     * Used by getInstance, so context and callback stay null until init is called.
     */
    public AppleMusicManager() {
    }

    public AppleMusicManager(Context context, AppleMusicCallBack appleMusicCallBack) {
        this.context = context;
        this.appleMusicCallBack = appleMusicCallBack;
    }

    /**
     * Must run before initAppleMusic or linkToAppleMusic, since both read preferences through the
     * context; calling it again replaces both fields.
     */
    public void init(Context context, AppleMusicCallBack appleMusicCallBack) {
        this.context = context;
        this.appleMusicCallBack = appleMusicCallBack;
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static AppleMusicManager getInstance() {
        if (instance == null) {
            synchronized (AppleMusicManager.class) {
                if (instance == null) {
                    instance = new AppleMusicManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initAppleMusic(String authorizationToken) {
        try {
            // The developer token is saved first because linkToAppleMusic and request read it back
            // from preferences rather than from a field.
            AppPreferences.with(context).setAppleMusicAuthorizationToken(authorizationToken);

            // A new helper is made on every call; its connect eventually calls
            // onMediaBrowserConnected on this object, and until then mediaController stays null so
            // playback calls do nothing.
            mediaBrowserHelper = new MediaBrowserHelper(context, this);
            mediaBrowserHelper.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void linkToAppleMusic() {
        try {
            HashMap customParams = new HashMap<>();
            customParams.put("ct", "mytestCampaignToken");
            customParams.put("at", "mytestAffiliateToken");

            // Created lazily and kept, because handleOnActivityResult must parse the result with
            // this same instance.
            if (authenticationManager == null) {
                authenticationManager = AuthenticationFactory.createAuthenticationManager(context);
            }
            // The intent carries the stored developer token; it is started with request code 3456,
            // the only code handleOnActivityResult acts on, and if context is not an activity the
            // cast fails and the exception is only printed.
            Intent intent = authenticationManager.createIntentBuilder(AppPreferences.with(context).getAppleMusicAuthorizationToken())
                    .setHideStartScreen(true)
                    .setCustomParams(customParams)
                    .setContextId("CONTEXT_ID")
                    .build();
            ((Activity) context).startActivityForResult(intent, 3456);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play(String mode, String... musicIds) {
        try {
            // Returns silently when there are no ids or when no controller has connected yet.
            if (musicIds == null || musicIds.length == 0 || mediaController == null) {
                return;
            }

            // Built for every mode, though only the "append" and "next" branches use it.
            PlaybackQueueItemProvider queueItemProvider = createProvider(musicIds);

            Bundle args = new Bundle(2);

            // Modes match case-insensitively: "append" and "next" send a custom add-queue command
            // with insertion type 2 or 3, and any other mode, including null, starts playback from
            // the first id, e.g. play("NEXT", "a", "b") takes the second branch.
            if ("append".equalsIgnoreCase(mode)) {
                args.putParcelable("com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_ITEM_PROVIDER", queueItemProvider);
                args.putInt("com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_INSERTION_TYPE", 2);
                mediaController.sendCommand("com.apple.android.music.playback.command.ADD_QUEUE_ITEMS", args, null);
            } else if ("next".equalsIgnoreCase(mode)) {
                args.putParcelable("com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_ITEM_PROVIDER", queueItemProvider);
                args.putInt("com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_INSERTION_TYPE", 3);
                mediaController.sendCommand("com.apple.android.music.playback.command.ADD_QUEUE_ITEMS", args, null);
            } else {
                // Here the ids go in as a plain string array under the provider key, not as the
                // provider object.
                args.putStringArray("com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_ITEM_PROVIDER", musicIds);
                args.putInt("com.apple.android.music.playback.command.ARGUMENT_PLAYBACK_QUEUE_INSERTION_TYPE", 1);
                // musicIds[0] is safe because the guard above rejected empty arrays.
                mediaController.getTransportControls().playFromMediaId(musicIds[0], args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every id is handed to the builder with the same item type value 1, whatever kind of item it
     * is.
     */
    private PlaybackQueueItemProvider createProvider(String... itemStrings) {
        CatalogPlaybackQueueItemProvider.Builder builder = new CatalogPlaybackQueueItemProvider.Builder();
        int itemType = 1;
        builder.items(itemType, itemStrings);
        return builder.build();
    }

    /**
     * Builds a playable media item whose extras hold itemType 1 for "song", containerType 1 for
     * "album" or containerType 2 for "playlist"; types match case-sensitively, and any other
     * value, including null, leaves the extras empty.
     */
    private static MediaBrowserCompat.MediaItem getMediaItem(String musicId, String musicType) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(musicId);

        Bundle extras = new Bundle(1);
        if ("song".equals(musicType)) {
            extras.putInt("itemType", 1);
        } else if ("album".equals(musicType)) {
            extras.putInt("containerType", 1);
        } else if ("playlist".equals(musicType)) {
            extras.putInt("containerType", 2);
        }
        builder.setExtras(extras);
        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    @Override
    public void next() {
        // Like the other transport methods below, does nothing until a controller exists and only
        // prints exceptions.
        try {
            if (mediaController != null) {
                mediaController.getTransportControls().skipToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void previous() {
        try {
            if (mediaController != null) {
                mediaController.getTransportControls().skipToPrevious();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            if (mediaController != null) {
                mediaController.getTransportControls().stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (mediaController != null) {
                mediaController.getTransportControls().pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            if (mediaController != null) {
                mediaController.getTransportControls().play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMode(String mode) {
        try {
            if (mediaController != null) {
                // "loop" and "singleloop" change only the repeat mode and "shuffle" only the
                // shuffle mode, so "shuffle" after "loop" leaves repeat-all on; only "list" resets
                // both, and unknown strings are ignored.
                if ("loop".equalsIgnoreCase(mode)) {
                    mediaController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
                } else if ("singleloop".equalsIgnoreCase(mode)) {
                    mediaController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
                } else if ("shuffle".equalsIgnoreCase(mode)) {
                    mediaController.getTransportControls().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
                } else if ("list".equalsIgnoreCase(mode)) {
                    mediaController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
                    mediaController.getTransportControls().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seek(long time) {
        try {
            if (mediaController != null) {
                // The value goes to seekTo unchanged, so callers pass a position in milliseconds.
                mediaController.getTransportControls().seekTo(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void request(final String json) {
        try {
            // Expects an object with "url", "type" and, for POST, "params"; malformed JSON throws
            // and is reported through the catch below.
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.optString("url");
            String type = jsonObject.optString("type");

            HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
            // Any type other than POST in any case, including a missing one, becomes GET.
            item.method = "POST".equalsIgnoreCase(type) ? "POST" : "GET";
            item.url = url;
            item.bSync = true;
            item.leftRetry = 0;

            if ("POST".equalsIgnoreCase(type)) {
                // A POST without a "params" object gets null from optJSONObject, so toString
                // throws and the catch reports error code 1.
                item.setBody(jsonObject.optJSONObject("params").toString());
            }

            item.transParam = "AppleMusicRequest";
            item.callback = new HTTPCallbackExt() {
                @Override
                public boolean processResult(String result, String transParam) {
                    Log.i(TAG, "AppleMusicRequest transParam: " + transParam);
                    Log.i(TAG, "AppleMusicRequest result: " + result);
                    // Error code 1 when the body is empty or the callback recorded a throwable,
                    // else 0; the original json string is echoed so the caller can match the reply
                    // to its request.
                    int errorCode = (TextUtils.isEmpty(result) || throwable != null) ? 1 : 0;
                    if (appleMusicCallBack != null) {
                        appleMusicCallBack.onRequest(json, errorCode, result);
                    }
                    return false;
                }
            };

            Map httpHeader = new HashMap<>();
            // The user token from linking and the developer token as a bearer value are read fresh
            // from preferences on each call, so a token stored later is picked up without
            // re-initializing.
            httpHeader.put("Music-User-Token", AppPreferences.with(context).getAppleMusicUserToken());
            httpHeader.put("Authorization", "Bearer " + AppPreferences.with(context).getAppleMusicAuthorizationToken());
            item.setHeaders(httpHeader);
            // The reply arrives later through processResult above, not through this method.
            HTTPQueue.getInstance("UniSDK").addItem(item);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building the request are reported with code 1 and the exception
            // message as the result.
            if (appleMusicCallBack != null) {
                appleMusicCallBack.onRequest(json, 1, e.getMessage());
            }
        }
    }

    @Override
    public String musicCurrentInfo() {
        // Returns a JSON string, or null when there is no controller or any exception occurs;
        // metadata or state keys are left out when those objects are null.
        try {
            if (mediaController != null) {
                JSONObject result = new JSONObject();
                MediaMetadataCompat metadata = mediaController.getMetadata();
                if (metadata != null) {
                    result.put("itemID", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
                    result.put("title", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    result.put("artist", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                    result.put("duration", metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                    // An unknown duration (-1) shows "00:00"; otherwise e.g. 215,000 ms formats as
                    // "03:35".
                    result.put("durationFormat", metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) == PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN ? "00:00" : sdf.format(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)));
                    result.put("albumTitle", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
                    result.put("albumArtistName", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST));
                }

                PlaybackStateCompat playbackState = mediaController.getPlaybackState();
                if (playbackState != null) {
                    // States not listed here, such as none or skipping, leave state null, and put
                    // with a null value leaves the "state" key out of the JSON.
                    String state = null;
                    int playState = playbackState.getState();
                    if (playState == PlaybackStateCompat.STATE_PLAYING) {
                        state = "playing";
                    } else if (playState == PlaybackStateCompat.STATE_CONNECTING) {
                        state = "waitingForConnection";
                    } else if (playState == PlaybackStateCompat.STATE_BUFFERING) {
                        state = "buffering";
                    } else if (playState == PlaybackStateCompat.STATE_PAUSED) {
                        state = "paused";
                    } else if (playState == PlaybackStateCompat.STATE_STOPPED) {
                        state = "stopped";
                    } else if (playState == PlaybackStateCompat.STATE_ERROR) {
                        state = "failed";
                    }
                    result.put("state", state);
                    result.put("rate", playbackState.getPlaybackSpeed());
                    // Position in milliseconds, formatted below the same way as the duration.
                    result.put("time", playbackState.getPosition());
                    result.put("timeFormat", playbackState.getPosition() == PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN ? "00:00" : sdf.format(playbackState.getPosition()));
                }

                int repeatMode = mediaController.getRepeatMode();
                int shuffleMode = mediaController.getShuffleMode();
                // Repeat is checked before shuffle, so repeat-all together with shuffle-all
                // reports "loop"; the strings match those setMode accepts.
                if (PlaybackStateCompat.REPEAT_MODE_ALL == repeatMode) {
                    result.put("mode", "loop");
                } else if (PlaybackStateCompat.REPEAT_MODE_ONE == repeatMode) {
                    result.put("mode", "singleloop");
                } else if (PlaybackStateCompat.SHUFFLE_MODE_ALL == shuffleMode) {
                    result.put("mode", "shuffle");
                } else {
                    result.put("mode", "list");
                }

                return result.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public List<MediaSessionCompat.QueueItem> musicQueueItems() {
        if (mediaController != null) {
            // Before the controller connects this returns null rather than an empty list.
            return mediaController.getQueue();
        }
        return null;
    }

    @Override
    public void handleOnStart() {
        try {
            // Reconnects only when initAppleMusic has created a helper and it is not already
            // connected; exceptions are swallowed.
            if (mediaBrowserHelper != null && !mediaBrowserHelper.isConnected()) {
                mediaBrowserHelper.connect();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void handleOnResume() {
        try {
            // register PlaybackErrorReceiver
            if (mBroadcastReceiver == null && context != null) {
                // The null check keeps repeated resumes from registering a second receiver; it
                // listens for a single app-specific action.
                mBroadcastReceiver = new PlaybackErrorReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.netease.ntunisdk.applemusic");
                // On Android O and later the receiver is registered with the not-exported flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(mBroadcastReceiver, intentFilter);
                }
            }

            // handle onStop
            if (onStopCall) {
                // Reconnects what handleOnStop disconnected, then clears the flag so later resumes
                // skip this step.
                handleOnStart();
                onStopCall = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleOnStop() {
        try {
            if (mediaBrowserHelper != null) {
                // The flag below is set even if the disconnect throws.
                mediaBrowserHelper.disconnect();
            }
        } catch (Exception e) {
        }
        onStopCall = true;
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: " + requestCode + ", data = " + data);
        try {
            // Only the code used by linkToAppleMusic is handled; other results are ignored.
            if (requestCode == 3456) {
                // Needs the manager created in linkToAppleMusic; if it is null the exception is
                // printed and no callback fires.
                TokenResult tokenResult = authenticationManager.handleTokenResult(data);
                int errorCode = 0;
                String errorMsg = "";
                if (!tokenResult.isError()) {
                    String musicUserToken = tokenResult.getMusicUserToken();
                    AppPreferences.with(context).setAppleMusicUserToken(musicUserToken);
                    Log.e(TAG, "musicUserToken received");

                    try {
                        // After a successful link the browser is reconnected if needed so playback
                        // can start.
                        if (mediaBrowserHelper != null && !mediaBrowserHelper.isConnected()) {
                            mediaBrowserHelper.connect();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    errorCode = 1;
                    errorMsg = "Error getting token: " + tokenResult.getError();
                }
                if (appleMusicCallBack != null) {
                    // Both tokens come from preferences, so on error the user token reported is
                    // whatever was stored before.
                    appleMusicCallBack.onLinkToAppleMusic(errorCode, errorMsg, AppPreferences.with(context).getAppleMusicAuthorizationToken(), AppPreferences.with(context).getAppleMusicUserToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        try {
            // The receiver is unregistered while context is still set, since context is cleared
            // right after.
            if (mBroadcastReceiver != null && context != null) {
                context.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
            // After release, methods that need context or the controller do nothing or fail until
            // init and initAppleMusic are called again.
            context = null;
            mediaBrowserHelper = null;
            authenticationManager = null;
            mediaBrowser = null;
            mediaController.unregisterCallback(this);
            mediaController = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onMediaBrowserConnected(MediaBrowserCompat mediaBrowser) {
        // Bind between MediaControllerCompat and Activity
        try {
            // Removes this object from the previous controller so a reconnect does not deliver
            // callbacks twice.
            if (mediaController != null) {
                mediaController.unregisterCallback(this);
            }
            // The controller is built from the session token, attached to the activity, and only
            // then given this callback, so the activity and this object share one controller.
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            MediaControllerCompat.setMediaController(((Activity) context), mediaController);
            this.mediaBrowser = mediaBrowser;
            mediaController.registerCallback(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
        // The queue is also forwarded to the host callback, which is skipped when no callback is
        // set.
        super.onQueueChanged(queue);
        try {
            if (appleMusicCallBack != null) {
                appleMusicCallBack.onQueueChanged(queue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class so it can reach the outer callback; registered by handleOnResume and
     * unregistered by release.
     */
    public class PlaybackErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    // A missing "error" extra passes null to the callback; an extra of another
                    // type throws ClassCastException, which is printed.
                    MediaPlayerException exception = (MediaPlayerException) intent.getSerializableExtra("error");
                    if (appleMusicCallBack != null) {
                        appleMusicCallBack.onPlaybackError(exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
