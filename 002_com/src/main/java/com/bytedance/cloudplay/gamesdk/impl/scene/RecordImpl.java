/*
 * Tracks one recording session as an integer state and asks the owning RecordingSceneImpl to send
 * each operation. State changes only when sendOperating returns true. For example, 0 → start → 1,
 * pause → 3, start (resume) → 1, stop → 5. States 5, 6 and 7 block start, pause and stop, while
 * publish and cancel act only in state 7. States 2, 4, 6 and 7 are never set here, only through
 * the public updateState. The previous state is kept alongside the current one.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.scene.Record;
import com.bytedance.cloudplay.gamesdk.impl.utils.JsonUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import java.util.Objects;

import org.json.JSONObject;

public class RecordImpl implements Record {
    private static final String TAG = "Record";

    private int mState = 0; // 录屏状态
    private int mLastState = 0; // 上一次录屏状态
    private String mSessionId; // Session本次录屏标识
    /**
     * Set once by the constructor and never null, which finalize relies on.
     */
    private transient RecordingSceneImpl mScene;

    /**
     * @param scene owning recording scene, must not be null.
     */
    RecordImpl(RecordingSceneImpl scene) {
        mScene = Objects.requireNonNull(scene, "live scene must not be null.");
    }

    @Override
    public boolean requestStart(String gameEvent) {
        JsonUtil.make().put("game_event", gameEvent).build();

        // final state
        if (checkFinalState()) {
            LogUtils.d(TAG, "final state: " + mState);
            return false;
        }

        // 普通状态
        if (mState == 0) {
            // A failed send leaves the state at 0 and falls through to return false.
            if (mScene.sendOperating(this, "cloud_live_record_start", gameEvent)) {
                updateState(1);
                return true;
            }
        }
        // 恢复录制
        else if (mState == 3
                || mState == 4) {
            if (mScene.sendOperating(this, "cloud_live_record_resume", gameEvent)) {
                updateState(1);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean requestPause(String gameEvent) {
        JsonUtil.make().put("game_event", gameEvent).build();

        // final state
        if (checkFinalState()) {
            LogUtils.d(TAG, "final state: " + mState);
            return false;
        }

        // 只有状态 1 和 2 允许录屏暂停
        if (!(mState == 1 || mState == 2)) {
            return false;
        }


        if (!mScene.sendOperating(this, "cloud_live_record_pause", gameEvent)) {
            return false;
        }

        // 可以触发暂停录屏
        updateState(3);
        return true;
    }

    @Override
    public boolean requestStop(String gameEvent) {
        JsonUtil.make().put("game_event", gameEvent).build();

        // final state
        if (checkFinalState()) {
            LogUtils.d(TAG, "final state: " + mState);
            return false;
        }

        // 之前没开始录制
        if (mState == 0 ||
                mState == 7) {
            return false;
        }

        if (mScene.sendOperating(this, "cloud_live_record_stop", gameEvent)) {
            updateState(5);
            return true;
        }

        return false;
    }

    @Override
    public boolean requestPublish(boolean showTip) {
        JsonUtil.make().put("show_tip", showTip).build();

        // This skips checkFinalState on purpose, because 7 is the only state that allows
        // publishing. The state is not changed after sending.
        if (mState == 7) {

            // 需要提示
            if (showTip) {
                return mScene.sendOperating(this, "cloud_live_record_highlight_confirm", null);
            } else {
                return mScene.sendOperating(this, "cloud_live_record_highlight_release", null);
            }
        }

        return false;
    }

    @Override
    public boolean cancelRecordPublish() {
        JsonUtil.make()
                .build();

        // Like publish, this works only in state 7 and leaves the state unchanged.
        if (mState == 7) {
            return mScene.sendOperating(this, "cloud_live_record_highlight_release_cancaled", null);
        }

        return false;
    }

    public boolean checkFinalState() {
        // final state
        if (mState == 5
                || mState == 6
                || mState == 7) {
            return true;
        }
        return false;
    }

    /**
     * 更新状态
     */
    public void updateState(int state) {
        // The previous value is kept one step back; for example, from 1, updateState(3) leaves
        // last=1 and state=3.
        mLastState = mState;
        mState = state;
    }


    @Override
    public int getRecordState() {
        return mState;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public int getLastState() {
        return mLastState;
    }

    @Override
    public void finalize() {
        // Reports the session id and the state at collection time to the owning scene.
        mScene.onRecordFinalize(mSessionId, mState);
    }

    @Override
    public String toString() {
        return "sessionId:" + mSessionId + ", state:" + mState + ", last:" + mLastState;
    }

    public JSONObject toJsonObject() {
        return JsonUtil.make()
                .put("state", mState)
                .put("last_state", mLastState)
                .put("session_id", mSessionId)
                .build();
    }
}
