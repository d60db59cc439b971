package com.bytedance.cloudplay.gamesdk.api.scene;

/**
 * One screen recording of the game, from start to its published highlight.
 */
public interface Record {
    boolean requestStart(String gameEvent);

    boolean requestPause(String gameEvent);

    boolean requestStop(String gameEvent);

    boolean requestPublish(boolean showTip);

    boolean cancelRecordPublish();

    int getRecordState();

    String getSessionId();
}
