// Stand-in for the music player engine: plays no sound, but keeps a queue of catalog songs (details
// from the music service stand-in's catalog), the current item and its position (on the device's
// clock), the repeat and shuffle modes, and reports its state, queue, item and errors to its
// listeners. An item that the catalog does not hold is an error (FileNotFoundException). Before an
// item plays, the licence provider is asked for its session token; without one (an unlicensed
// device) only the item's preview, its first PREVIEW_DURATION ms, plays.
package com.apple.android.music.playback.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.apple.android.music.playback.a.a_2;
import com.apple.android.music.playback.c.d_2;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.MusicServer;

public class MediaPlayerController {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    /** Repeat and shuffle modes, valued as the media session's. */
    public static final int REPEAT_MODE_NONE = 0;
    public static final int REPEAT_MODE_ONE = 1;
    public static final int REPEAT_MODE_ALL = 2;
    public static final int SHUFFLE_MODE_OFF = 0;
    public static final int SHUFFLE_MODE_ON = 1;
    /** Where addQueueItems puts the items: in place of the queue, at its end, after the current item. */
    public static final int INSERTION_TYPE_REPLACE = 1;
    public static final int INSERTION_TYPE_END = 2;
    public static final int INSERTION_TYPE_NEXT = 3;
    public static final long PREVIEW_DURATION = 30000L;
    private static final String LICENCE_SERVER = "https://licence.music.example/acquire";
    private static final String USER_AGENT = "MusicKit-StandIn/1.0";

    public interface Listener {
        void onPlaybackStateChanged(int state);

        void onCurrentItemChanged(PlayerMediaItem item);

        void onPlaybackQueueChanged(List<PlayerMediaItem> items);

        void onPlaybackError(MediaPlayerException error);
    }

    private final Context context;
    private final a_2 licenceProvider;
    private final String deviceSessionId = UUID.randomUUID().toString();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerMediaItem> queue = new ArrayList<>();
    /** The play order: indices into queue (shuffled when shuffle is on, the current item first). */
    private final List<Integer> order = new ArrayList<>();
    private final Map<Long, Long> playableDurations = new HashMap<>();
    private long nextQueueId = 1;
    private int current = -1;
    private int state = STATE_STOPPED;
    private long basePosition;
    private long startedAt;
    private int repeatMode = REPEAT_MODE_NONE;
    private int shuffleMode = SHUFFLE_MODE_OFF;
    private final Runnable itemEnd = new Runnable() {
        @Override
        public void run() {
            onItemEnded();
        }
    };

    public MediaPlayerController(Context context, a_2 licenceProvider) {
        this.context = context;
        this.licenceProvider = licenceProvider;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Puts the provider's catalog items in the queue; a replaced queue plays from its first item. */
    public void addQueueItems(PlaybackQueueItemProvider provider, int insertionType) {
        List<PlayerMediaItem> items = new ArrayList<>();
        for (String id : provider.getItemIds()) {
            JSONObject song = MusicServer.song(id);
            if (song == null) {
                error(new MediaPlayerException("item " + id + " can't be played",
                        new FileNotFoundException("no catalog item " + id)));
                continue;
            }
            JSONObject attributes = song.optJSONObject("attributes");
            items.add(new PlayerMediaItem(nextQueueId++, id, attributes.optString("name"),
                    attributes.optString("artistName"), attributes.optString("albumName"),
                    attributes.optString("albumArtistName"), attributes.optLong("durationInMillis")));
        }
        if (insertionType == INSERTION_TYPE_REPLACE) {
            queue.clear();
            queue.addAll(items);
            current = -1;
            reorder();
            notifyQueue();
            if (queue.isEmpty()) {
                setState(STATE_STOPPED, 0);
                notifyItem();
            } else {
                moveTo(order.get(0), STATE_PLAYING);
            }
            return;
        }
        if (items.isEmpty()) {
            return;
        }
        int at = insertionType == INSERTION_TYPE_NEXT && current >= 0 ? current + 1 : queue.size();
        queue.addAll(at, items);
        reorder();
        notifyQueue();
        if (current < 0) {
            moveTo(order.get(0), state);
        }
    }

    public void play() {
        if (current >= 0 && state != STATE_PLAYING) {
            setState(STATE_PLAYING, state == STATE_STOPPED ? 0 : basePosition);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED, getCurrentPosition());
        }
    }

    public void stop() {
        if (state != STATE_STOPPED) {
            setState(STATE_STOPPED, 0);
        }
    }

    public void seekToPosition(long position) {
        if (current < 0) {
            return;
        }
        long to = Math.max(0, Math.min(position, playableDuration()));
        setState(state, to);
        if (state == STATE_PLAYING && to >= playableDuration()) {
            onItemEnded();
        }
    }

    public void skipToNextItem() {
        int next = nextInOrder(1);
        if (next >= 0) {
            moveTo(next, state);
        }
    }

    /** Back to the previous item, or to the start of this one when there is none. */
    public void skipToPreviousItem() {
        int previous = nextInOrder(-1);
        if (previous >= 0) {
            moveTo(previous, state);
        } else if (current >= 0) {
            setState(state, 0);
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        reorder();
    }

    public int getPlaybackState() {
        return state;
    }

    public float getPlaybackRate() {
        return state == STATE_PLAYING ? 1f : 0f;
    }

    public long getCurrentPosition() {
        if (state != STATE_PLAYING) {
            return basePosition;
        }
        return Math.min(basePosition + SystemClock.elapsedRealtime() - startedAt, playableDuration());
    }

    public PlayerMediaItem getCurrentItem() {
        return current >= 0 ? queue.get(current) : null;
    }

    public List<PlayerMediaItem> getQueueItems() {
        return new ArrayList<>(queue);
    }

    public void release() {
        handler.removeCallbacks(itemEnd);
        listeners.clear();
    }

    private void onItemEnded() {
        if (repeatMode == REPEAT_MODE_ONE) {
            setState(STATE_PLAYING, 0);
            return;
        }
        int next = nextInOrder(1);
        if (next >= 0) {
            moveTo(next, STATE_PLAYING);
        } else {
            setState(STATE_STOPPED, 0);
        }
    }

    /** The item step places away in the play order (wrapping when repeating all), or -1. */
    private int nextInOrder(int step) {
        if (current < 0) {
            return -1;
        }
        int at = order.indexOf(current) + step;
        if (repeatMode == REPEAT_MODE_ALL) {
            at = (at + order.size()) % order.size();
        }
        return at >= 0 && at < order.size() ? order.get(at) : -1;
    }

    private void reorder() {
        order.clear();
        for (int i = 0; i < queue.size(); i++) {
            if (i != current) {
                order.add(i);
            }
        }
        if (shuffleMode == SHUFFLE_MODE_ON) {
            Collections.shuffle(order);
        }
        if (current >= 0) {
            order.add(shuffleMode == SHUFFLE_MODE_ON ? 0 : current, current);
        }
    }

    private void moveTo(int index, int newState) {
        current = index;
        licence(queue.get(index));
        notifyItem();
        setState(newState, 0);
    }

    /** Asks for the item's licence once; an item without one plays as a preview. */
    private void licence(PlayerMediaItem item) {
        if (playableDurations.containsKey(item.getQueueId())) {
            return;
        }
        String token = null;
        if (licenceProvider != null) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            token = licenceProvider.a(new d_2(), deviceId, USER_AGENT, "1.0", deviceSessionId, LICENCE_SERVER,
                    "skd://music.example/" + item.getId(), false);
        }
        long duration = item.getDuration();
        playableDurations.put(item.getQueueId(),
                token == null || token.isEmpty() ? Math.min(duration, PREVIEW_DURATION) : duration);
    }

    private long playableDuration() {
        PlayerMediaItem item = getCurrentItem();
        Long duration = item == null ? null : playableDurations.get(item.getQueueId());
        return duration == null ? 0 : duration;
    }

    private void setState(int newState, long position) {
        state = newState;
        basePosition = position;
        startedAt = SystemClock.elapsedRealtime();
        handler.removeCallbacks(itemEnd);
        if (state == STATE_PLAYING) {
            handler.postDelayed(itemEnd, Math.max(0, playableDuration() - position));
        }
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
    }

    private void notifyItem() {
        for (Listener listener : listeners) {
            listener.onCurrentItemChanged(getCurrentItem());
        }
    }

    private void notifyQueue() {
        for (Listener listener : listeners) {
            listener.onPlaybackQueueChanged(getQueueItems());
        }
    }

    private void error(MediaPlayerException error) {
        for (Listener listener : listeners) {
            listener.onPlaybackError(error);
        }
    }
}
