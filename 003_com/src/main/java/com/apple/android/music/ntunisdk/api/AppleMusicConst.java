/*
 * Holds the authorization request code and a playback-error action string.
 */
package com.apple.android.music.ntunisdk.api;

public interface AppleMusicConst {

    int REQUESTCODE_APPLEMUSIC_AUTH = 3456;
    String PLAYBACK_ERROR_ACTION = "com.netease.ntunisdk.applemusic";
}
