// Stand-in for the music player engine's licence request to the licence server: the licence server
// is not reachable from here, so every request is refused (no result).
package com.apple.android.music.playback.g;

import com.apple.android.music.playback.c.d_2;

public class d {
    public d(d_2 playbackContext, String deviceId, String userAgent, byte[] kbsync, String serverUrl,
             boolean refreshLicense) {
    }

    public void a() {
    }

    public e b() {
        return null;
    }
}
