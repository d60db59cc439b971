// Stand-in for the music player engine's licence response: the session token it carries.
package com.apple.android.music.playback.g;

public class e {
    private final String sessionToken;

    public e(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String a() {
        return sessionToken;
    }
}
