/*
 * Delivers outcomes back to the host: account linking with user token and storefront, generic
 * requests, playback errors and queue changes.
 */
package com.apple.android.music.ntunisdk.api;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

/**************** callback ****************************/
public interface AppleMusicCallBack {

    void onLinkToAppleMusic(int resultCode, String userToken, String userStorefront, String error);

    void onRequest(String params, int resultCode, String error);

    void onPlaybackError(Exception e);

    void onQueueChanged(List<MediaSessionCompat.QueueItem> queueItems);
}
