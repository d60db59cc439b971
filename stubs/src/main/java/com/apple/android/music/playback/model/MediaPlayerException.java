// Stand-in for the music player engine's error: why an item could not be played (the cause, e.g. a
// FileNotFoundException for an item that the catalog does not hold).
package com.apple.android.music.playback.model;

public class MediaPlayerException extends Exception {
    public MediaPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
