// Stand-in for the music player engine's queue (com.apple.android.music.playback.queue): what a
// command puts in the queue, as catalog ids of one item type.
package com.apple.android.music.playback.queue;

import android.os.Parcelable;

public interface PlaybackQueueItemProvider extends Parcelable {
    String[] getItemIds();
}
