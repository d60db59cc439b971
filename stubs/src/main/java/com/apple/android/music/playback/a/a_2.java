// Stand-in for the music player engine's licence-provider interface: the session token for an item's
// key (keyUri) from the licence server (serverUrl), "" or null when there is none.
package com.apple.android.music.playback.a;

import com.apple.android.music.playback.c.d_2;

public interface a_2 {
    String a(d_2 playbackContext, String deviceId, String userAgent, String clientVersionNumber,
             String deviceSessionId, String serverUrl, String keyUri, boolean refreshLicense);
}
