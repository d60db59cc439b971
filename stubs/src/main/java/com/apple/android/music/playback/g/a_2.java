// Stand-in for the music player engine's key request: the key request bytes of an item are the
// bytes of its key URI (the content id).
package com.apple.android.music.playback.g;

import com.apple.android.music.playback.c.d_2;

import java.nio.charset.StandardCharsets;

public class a_2 {
    private final String keyUri;
    private byte[] bytes;

    public a_2(d_2 playbackContext, String keyUri) {
        this.keyUri = keyUri;
    }

    public void a() {
        bytes = keyUri == null ? new byte[0] : keyUri.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] b() {
        return bytes;
    }
}
