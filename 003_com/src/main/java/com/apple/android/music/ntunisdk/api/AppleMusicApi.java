/*
 * Declares what a host can do with Apple Music: set up with a developer token and release, link an
 * account, control playback, read the queue and current item, and forward activity lifecycle and
 * result events.
 */
package com.apple.android.music.ntunisdk.api;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public interface AppleMusicApi {

    void initAppleMusic(String developerToken);

    void release();

    void linkToAppleMusic();

    void play(String humanId, String... variants);

    void stop();

    void pause();

    void resume();

    void seek(long millisecond);

    void next();

    void previous();

    void handleOnResume();

    void handleOnStart();

    void handleOnStop();

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void setMode(String shuffleMode);

    List<MediaSessionCompat.QueueItem> musicQueueItems();

    String musicCurrentInfo();

    void request(String params);
}
