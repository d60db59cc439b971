// Stand-in for the music player engine's queue item: a catalog song in the player's queue.
package com.apple.android.music.playback.model;

public class PlayerMediaItem {
    private final long queueId;
    private final String id;
    private final String title;
    private final String artistName;
    private final String albumTitle;
    private final String albumArtistName;
    private final long duration;

    public PlayerMediaItem(long queueId, String id, String title, String artistName, String albumTitle,
                           String albumArtistName, long duration) {
        this.queueId = queueId;
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.albumTitle = albumTitle;
        this.albumArtistName = albumArtistName;
        this.duration = duration;
    }

    public long getQueueId() {
        return queueId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumArtistName() {
        return albumArtistName;
    }

    public long getDuration() {
        return duration;
    }
}
