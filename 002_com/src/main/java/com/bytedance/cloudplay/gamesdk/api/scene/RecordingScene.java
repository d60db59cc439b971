/*
 * Contract that hands out Record objects; every SceneListener callback names the Record it
 * concerns, so one listener can follow several recordings, and onRecordStateChange also passes the
 * previous state.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

/**
 * Screen recordings of the game in the cloud.
 */
public interface RecordingScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "RecordingScene";

    Record newRecording();

    interface SceneListener extends Listener {
        void onRecordStateChange(Record record, int oldState, Result result);

        void onRequestStartResult(Record record, Result result);

        void onRequestStopResult(Record record, Result result);

        void onRequestPauseResult(Record record, Result result);

        void onRequestPublishResult(Record record, Result result);

        void onCancelPublishResult(Record record, Result result);
    }
}
