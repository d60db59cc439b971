/*
 * Drives cloud live recordings over the websocket channel. Records made by newRecording call
 * sendOperating, which sends start, pause, resume, stop or highlight commands on the Open route
 * and weakly maps each request's seq to its record. Acks come back through onMessageReceiveAck,
 * which finds the record by seq, updates its state and reports to the scene listener.
 * Server-pushed commands arrive through onMessageReceiveCmd and are matched by the session id
 * learned from the start ack. Operations sent before room info arrives are queued and replayed in
 * onResult, and finalized sessions whose state is 1 to 4 get a stop command from run on the
 * handler.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Record;
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.utils.JsonUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil;
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.MonitorHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * One instance is the channel listener, the room-info callback and the Runnable posted for
 * finalization, so all three paths share the maps and queues below.
 */
public class RecordingSceneImpl implements RecordingScene, Scene.CallBack, WsChannelListener, Runnable {
    private static final String TAG = "RecordingScene";

    /**
     * These instruction names are both sent as the op of outgoing commands and matched against
     * incoming acks and commands, so a value must stay identical on both sides of the channel.
     */
    static final String CMD_CLOUD_LIVE_RECORD_START = "cloud_live_record_start";
    static final String CMD_CLOUD_LIVE_RECORD_PAUSE = "cloud_live_record_pause";
    static final String CMD_CLOUD_LIVE_RECORD_RESUME = "cloud_live_record_resume";
    static final String CMD_CLOUD_LIVE_RECORD_STOP = "cloud_live_record_stop";
    static final String CMD_CLOUD_LIVE_RECORD_OVERLENGTH = "cloud_live_record_over_length";
    static final String CMD_CLOUD_LIVE_RECORD_EXPIRE = "cloud_live_record_expire";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE = "cloud_live_record_highlight_release";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL = "cloud_live_record_highlight_release_cancaled";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM = "cloud_live_record_highlight_confirm";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_GENERATED = "cloud_live_record_highlight_generated";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT = "cloud_live_record_highlight_confirm_result";

    private static final String GAME_LIVE_RECORD = "game_live_record";

    /**
     * Every callback goes through this one listener; when it is unset, results are only logged and
     * dropped.
     */
    private RecordingScene.SceneListener mSceneListener;

    /**
     * Stays null until the room-info callback arrives, and sendOperating queues work while it is
     * null.
     */
    private RoomInfo roomInfo;
    /**
     * Holds operations requested before room info was known, drained in FIFO order by onResult.
     */
    private final Queue<Triad> taskQueue = new LinkedList<>();
    /**
     * Pairs of session id and record state waiting for run to decide whether a stop command is
     * needed.
     */
    private final Queue<Pair<String, Integer>> mFinalizeQueue = new LinkedList<Pair<String, Integer>>();
    // Records keyed both by request seq and by session id
    private final Map<String , WeakReference<Record>> liveRecordMap = new HashMap<>();

    @Override
    public void onResult(Object o) {
        // Bridges the untyped callback to the typed onResult below, which stores the room info and
        // replays queued tasks.
        onResult((RoomInfo) ZeusTransformUtils.preCheckCast(o, RoomInfo.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
        setSceneListener((RecordingScene.SceneListener) ZeusTransformUtils.preCheckCast((Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener,
                Scene.Listener.class, "jaldalix.plugin.cloudgame"), RecordingScene.SceneListener.class,
                "jaldalix.plugin.cloudgame"));
    }

    /**
     * Registration comes first so acks for any early sends can be routed here, and the room-info
     * request makes sendOperating queue work until onResult runs.
     */
    public RecordingSceneImpl() {
        WsChannelManager.inst().registerWsChannelListener(this);
        ByteCloudGameSdk.inst().getRoomInfo(this);
    }

    @Override
    public Record newRecording() {
        // Each call reports the API use and returns a fresh record bound to this scene, which it
        // later calls back into to send its operations.
        MonitorHelper.reportCallApi(getSceneName(),
            "newRecording", null);
        return new RecordImpl(this);
    }

    @Override
    public String getSceneName() {
        return RecordingScene.SCENE_NAME;
    }

    public void setSceneListener(RecordingScene.SceneListener sceneListener) {
        mSceneListener = (RecordingScene.SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener, RecordingScene.SceneListener.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Returns true only when a command was handed to the channel and sendMsg did not return -1. A
     * false return covers a null record, missing SDK config, and missing room info. In the last
     * case the operation is queued and resent later from onResult.
     */
    boolean sendOperating(Record record, String opt, String gameEvent) {
        record = (Record) ZeusTransformUtils.wrapperContextForParams(record, Record.class, "jaldalix.plugin.cloudgame");
        if (record == null) {
            return false;
        }

        if (roomInfo == null) {
            LogUtils.e(TAG, "sendOperating[" + opt + "] fail, room info is null");
            // The caller still sees false here even though the operation will be replayed once
            // room info arrives.
            taskQueue.offer(new Triad(record, opt, gameEvent));
            return false;
        }
        SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
        if (config == null) {
            LogUtils.e(TAG, "not init sdk");
            return false;
        }
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, opt)
                .putComm(SceneUtils.getCommonParams(config));
        // The session id is assigned from the START ack in onMessageReceiveAck, so a request sent
        // before that ack carries no session_id.
        if (record.getSessionId() != null && record.getSessionId().length() > 0) {
            cmd.putComm("session_id", record.getSessionId());
        }

        // Only START carries the frame and game sizes, rotation and RTC identifiers taken from the
        // room info.
        if (CMD_CLOUD_LIVE_RECORD_START.equals(opt)) {
            cmd.putExtra("frame_width", Integer.valueOf(roomInfo.getFrameWidth()));
            cmd.putExtra("frame_height", Integer.valueOf(roomInfo.getFrameHeight()));
            cmd.putExtra("game_width", Integer.valueOf(roomInfo.getGameWidth()));
            cmd.putExtra("game_height", Integer.valueOf(roomInfo.getGameHeight()));
            cmd.putExtra("rotation", Integer.valueOf(roomInfo.getRotation()));
            cmd.putExtra("rtc_app_id", roomInfo.getRtcAppId());
            cmd.putExtra("rtc_room_id", roomInfo.getRtcRoomId());
            cmd.putExtra("pod_user_id", roomInfo.getPodUserId());
        }
        if (!TextUtils.isEmpty(gameEvent)) {
            cmd.putExtra("game_event", gameEvent);
        }
        LogUtils.e(TAG, "send " + opt + ", sessionId: " + record.getSessionId());
        // The seq entry is stored before sending so that the ack can find the record.
        // findRecordBySeqId removes this entry when the ack is handled.
        liveRecordMap.put(cmd.getSeq(), new WeakReference<>(record));
        return WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd) != -1;
    }

    @Override
    public List<String> listenEvents() {
        // Only messages on the Open route are delivered here; wantReceiveInst then narrows them to
        // the recording instructions.
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    /**
     * Connection state is ignored; queued tasks wait for room info, not for a reconnect.
     */
    @Override
    public void onWsChannelStateChange(ConnectionState newState, int duration, ConnectionState preState) {

    }

    /**
     * Handles server-initiated commands. It matches them by the session_id common field, so no
     * command can reach a record before its START ack has set the session id. Instructions without
     * a branch below are dropped silently.
     */
    @Override
    public void onMessageReceiveCmd(WsChannelCmd wsCmd) {
        String inst = wsCmd.getInst();
        LogUtils.d(TAG, "receive cmd:" + inst);
        String sessionId = wsCmd.getCommString("session_id");
        Record record = findRecordBySessionId(sessionId);
        if (record == null) {
            LogUtils.d(TAG, "can't find Record by SessionId[" + sessionId + "]");
            return;
        }
        if (CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_GENERATED.equals(inst)) {
            int oldState = record.getRecordState();
            // The -1 default means a command without a code takes the failure branch and moves the
            // record to state -1.
            int code = (int) wsCmd.getExtraDouble("code", -1);
            String message = wsCmd.getExtraString("message");
            if (code == 0) {
                ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(7);
                callOnRecordStateChange(record, oldState, Result.RECORD_HIGHLIGHT_FINISH);
            } else {
                ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(-1);
                callOnRecordStateChange(record, oldState, Result.create(code, message));
            }

        } else if (CMD_CLOUD_LIVE_RECORD_OVERLENGTH.equals(inst)) {
            int oldState = record.getRecordState();
            int code = (int) wsCmd.getExtraDouble("code", -1);
            String message = wsCmd.getExtraString("message");
            if (code == 0) {
                ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(6);
                callOnRecordStateChange(record, oldState, Result.RECORD_OVER_LENGTH);
            } else {
                ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(-1);
                callOnRecordStateChange(record, oldState, Result.create(code, message));
            }

        } else if (CMD_CLOUD_LIVE_RECORD_EXPIRE.equals(inst)) {
            int oldState = record.getRecordState();
            int code = (int) wsCmd.getExtraDouble("code", -1);
            String message = wsCmd.getExtraString("message");
            if (code == 0) {
                ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(6);
                callOnRecordStateChange(record, oldState, Result.RECORD_EXPIRE);
            } else {
                ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(-1);
                callOnRecordStateChange(record, oldState, Result.create(code, message));
            }
        } else if (CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT.equals(inst)) {
            int code = (int) wsCmd.getExtraDouble("code", -1);
            String message = wsCmd.getExtraString("message");
            Result result = (code == 0) ? Result.SUCCESS : Result.create(code, message);
            callOnRecordRequestResult(inst, record, result);
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        String inst = ack.getReq().getInst();
        int code = (int) ack.getExtraDouble("code", -1);
        String message = ack.getExtraString("message");
        Record record = findRecordBySeqId(ack.getReq().getSeq());

        if (inst != null && ZeusTransformUtils.instanceOf(record, RecordImpl.class)) {
            Result result;
            switch (inst) {
                case CMD_CLOUD_LIVE_RECORD_START:
                    // The session id from the ack is stored on the record and in the map before
                    // the code is checked, so later pushed commands can find the record even after
                    // a failed start.
                    String sessionId = ack.getExtraString("session_id");
                    ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).setSessionId(sessionId);
                    liveRecordMap.put(sessionId, new WeakReference<>(record));
                    if (code == 0) {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(2);
                        callOnRecordRequestResult(inst, record, Result.SUCCESS);
                    } else {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).getLastState());
                        callOnRecordRequestResult(inst, record, Result.create(code, message));
                    }

                    break;
                case CMD_CLOUD_LIVE_RECORD_PAUSE:
                    if (code == 0) {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(4);
                        callOnRecordRequestResult(inst, record, Result.SUCCESS);
                    } else {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).getLastState());
                        callOnRecordRequestResult(inst, record, Result.create(code, message));
                    }
                    break;
                case CMD_CLOUD_LIVE_RECORD_RESUME:
                    if (code == 0) {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(2);
                        callOnRecordRequestResult(inst, record, Result.SUCCESS);
                    } else {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).getLastState());
                        callOnRecordRequestResult(inst, record, Result.create(code, message));
                    }

                    break;
                case CMD_CLOUD_LIVE_RECORD_STOP:
                    if (code == 0) {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(6);
                        callOnRecordRequestResult(inst, record, Result.SUCCESS);
                    } else {
                        ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).updateState(((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).getLastState());
                        callOnRecordRequestResult(inst, record, Result.create(code, message));
                    }
                    break;
                // Highlight release and its cancel only report a result and leave the record's
                // state unchanged.
                case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE:
                    result = (code == 0) ? Result.SUCCESS : Result.create(code, message);
                    callOnRecordRequestResult(inst, record, result);
                    break;
                case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL:
                    if (code == 0) {
                        callOnRecordRequestResult(inst, record, Result.SUCCESS);
                    } else {
                        callOnRecordRequestResult(inst, record, Result.create(code, message));
                    }
                    break;

            }
        }
    }

    /**
     * Forwards a pushed state change to the listener along with the state the record had before
     * this command, after reporting the callback to MonitorHelper.
     */
    private void callOnRecordStateChange(Record record, int oldState, Result result) {
        record = (Record) ZeusTransformUtils.wrapperContextForParams(record, Record.class, "jaldalix.plugin.cloudgame");
        LogUtils.d(TAG, "callOnRecordStateChange: " + record + ", old:" + oldState + ", result:" + result);
        if (record == null) {
            return;
        }
        JsonUtil.make()
                .put("record", ((RecordImpl)ZeusTransformUtils.preCheckCast(record, RecordImpl.class, "jaldalix.plugin.cloudgame")).toJsonObject())
                .put("old_state", oldState)
                .put("result", result.toJsonObject())
                .build();

        if (mSceneListener != null) {
            MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onRecordStateChange",
                MapUtil.of("record", record, "oldState", Integer.valueOf(oldState), "result", result));
            mSceneListener.onRecordStateChange(record, oldState, result);
        } else {
            LogUtils.e(TAG, "callOnRecordStateChange: listener is null");
        }
    }

    /**
     * Routes an instruction to a listener method. START and RESUME both go to
     * onRequestStartResult, and HIGHLIGHT_RELEASE and HIGHLIGHT_CONFIRM_RESULT both go to
     * onRequestPublishResult. Any other instruction, including HIGHLIGHT_CONFIRM, falls through
     * the switch without a callback.
     */
    private void callOnRecordRequestResult(String cmd, Record record, Result result) {
        Record recording = (Record) ZeusTransformUtils.wrapperContextForParams(record, Record.class, "jaldalix.plugin.cloudgame");
        LogUtils.d(TAG, "callOnRecordRequestResult: cmd:" + cmd + ", " + recording + ", result:" + result);
        if (recording == null) {
            return;
        }
        JsonUtil.make()
                .put("record", ((RecordImpl)ZeusTransformUtils.preCheckCast(recording, RecordImpl.class, "jaldalix.plugin.cloudgame")).toJsonObject())
                .put("result", result.toJsonObject())
                .build();

        switch (cmd) {
            case CMD_CLOUD_LIVE_RECORD_START:
            case CMD_CLOUD_LIVE_RECORD_RESUME:
                if (mSceneListener != null) {
                    MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onRequestStartResult",
                        MapUtil.of("record", recording, "result", result));
                    mSceneListener.onRequestStartResult(recording, result);
                } else {
                    LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                }
                break;
            case CMD_CLOUD_LIVE_RECORD_STOP:
                if (mSceneListener != null) {
                    MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onRequestStopResult",
                        MapUtil.of("record", recording, "result", result));
                    mSceneListener.onRequestStopResult(recording, result);
                } else {
                    LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                }
                break;
            case CMD_CLOUD_LIVE_RECORD_PAUSE:
                if (mSceneListener != null) {
                    MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onRequestPauseResult",
                        MapUtil.of("record", recording, "result", result));
                    mSceneListener.onRequestPauseResult(recording, result);
                } else {
                    LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                }
                break;
            case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE:
            case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT:
                if (mSceneListener != null) {
                    MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onRequestPublishResult",
                        MapUtil.of("record", recording, "result", result));
                    mSceneListener.onRequestPublishResult(recording, result);
                } else {
                    LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                }
                break;
            case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL:
                if (mSceneListener != null) {
                    MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onCancelPublishResult",
                        MapUtil.of("record", recording, "result", result));
                    mSceneListener.onCancelPublishResult(recording, result);
                } else {
                    LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                }
                break;

        }
    }

    /**
     * Uses remove, not get, so each seq entry is consumed by its first ack.
     */
    private Record findRecordBySeqId(String seqId) {
        WeakReference reference = (WeakReference) ZeusTransformUtils.preCheckCast(liveRecordMap.remove(seqId), WeakReference.class, "jaldalix.plugin.cloudgame");
        if (reference != null) {
            return (Record) ZeusTransformUtils.preCheckCast(reference.get(), Record.class, "jaldalix.plugin.cloudgame");
        }
        return null;
    }

    /**
     * Tries the direct session-id key first. If that key exists, its target is returned even when
     * already cleared, and the scan is skipped. Otherwise every stored reference, including
     * seq-keyed ones, is checked against the record's own session id.
     */
    private Record findRecordBySessionId(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        WeakReference reference = (WeakReference) ZeusTransformUtils.preCheckCast(liveRecordMap.get(sessionId), WeakReference.class, "jaldalix.plugin.cloudgame");
        if (reference != null) {
            return (Record) ZeusTransformUtils.preCheckCast(reference.get(), Record.class, "jaldalix.plugin.cloudgame");
        }

        // The fallback scan finds a record whose session id was set but not yet stored under that
        // key in the map.
        for (Object weakRecord : liveRecordMap.values()) {
            WeakReference holder = (WeakReference) ZeusTransformUtils.preCheckCast(weakRecord, WeakReference.class, "jaldalix.plugin.cloudgame");
            Record record = holder != null ? (Record) ZeusTransformUtils.preCheckCast(holder.get(), Record.class, "jaldalix.plugin.cloudgame") : null;
            if (record != null && sessionId.equals(record.getSessionId())) {
                return record;
            }
        }
        return null;
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd req) {
        return false;
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Lists all eleven recording instructions, though only some have handling branches in the
        // two receive methods.
        List<String> wantList = Arrays.asList(CMD_CLOUD_LIVE_RECORD_START,
                CMD_CLOUD_LIVE_RECORD_PAUSE, CMD_CLOUD_LIVE_RECORD_RESUME,
                CMD_CLOUD_LIVE_RECORD_STOP, CMD_CLOUD_LIVE_RECORD_OVERLENGTH,
                CMD_CLOUD_LIVE_RECORD_EXPIRE, CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM, CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_GENERATED,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT);
        return wantList.contains(inst);
    }

    /**
     * Stores the room info and then resends every queued operation in the order it was requested.
     */
    public void onResult(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // Replay operations queued while room info was unavailable
        Triad triad = (Triad) ZeusTransformUtils.preCheckCast(this.taskQueue.poll(), Triad.class, "jaldalix.plugin.cloudgame");

        while(triad != null) {
            // If a queued record was already collected, the weak reference yields null and
            // sendOperating returns false, so that operation is dropped.
            sendOperating((Record) ZeusTransformUtils.preCheckCast(triad.recordRef.get(), Record.class, "jaldalix.plugin.cloudgame"), triad.opt, triad.gameEvent);
            triad = (Triad) ZeusTransformUtils.preCheckCast(this.taskQueue.poll(), Triad.class, "jaldalix.plugin.cloudgame");
        }
    }

    /**
     * Empty or null session ids are ignored because the stop command must name a session. The pair
     * is queued, and this object is posted to SceneUtils.sMainHandler, where run does the actual
     * sending.
     */
    void onRecordFinalize(String sessionId, int state) {
        if (sessionId == null || sessionId.length() <= 0) {
            return;
        }
        mFinalizeQueue.offer(new Pair<String, Integer>(sessionId, state));
        SceneUtils.sMainHandler.post(this);
    }

    /**
     * Drains the whole finalize queue in one pass. If onRecordFinalize posts several times before
     * this runs, the first run handles every entry and the later runs find the queue empty.
     */
    @Override
    public void run() {
        Pair<String, Integer> record = (Pair<String, Integer>) ZeusTransformUtils.preCheckCast(mFinalizeQueue.poll(), Pair.class, "jaldalix.plugin.cloudgame");
        while (record != null) {
            stopRecordIfNeed((String) ZeusTransformUtils.preCheckCast(record.first, String.class, "jaldalix.plugin.cloudgame"),
                    (Integer) ZeusTransformUtils.preCheckCast(record.second, Integer.class, "jaldalix.plugin.cloudgame"));
            record = (Pair<String, Integer>) ZeusTransformUtils.preCheckCast(mFinalizeQueue.poll(), Pair.class, "jaldalix.plugin.cloudgame");
        }

    }

    /**
     * Sends a stop only when the finalized record's state is 1, 2, 3 or 4; any other state, such
     * as 6 after a successful stop, sends nothing.
     */
    private void stopRecordIfNeed(String sessionId, int state) {
        if (state == 1 || state == 2 || state == 3 || state == 4) {
            SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
            if (config == null) {
                LogUtils.e(TAG, "not init sdk");
                return;
            }
            LogUtils.d(TAG, "stopRecord: sessionId:" + sessionId + ", state:" + state);
            // This stop is not entered in liveRecordMap, so its ack resolves to no record and no
            // listener callback follows.
            WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, RecordingSceneImpl.CMD_CLOUD_LIVE_RECORD_STOP)
                    .putComm(SceneUtils.getCommonParams(config))
                    .putComm("session_id", sessionId);
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
        }
    }

    /**
     * Holds a deferred sendOperating call, keeping the record weakly so that a queued operation
     * does not extend its lifetime.
     */
    public static class Triad {
        WeakReference<Record> recordRef;
        String opt;
        String gameEvent;

        public Triad(Record recording, String opt, String gameEvent) {
            recording = (Record) ZeusTransformUtils.wrapperContextForParams(recording, Record.class, "jaldalix.plugin.cloudgame");
            this.recordRef = new WeakReference<>(recording);
            this.opt = opt;
            this.gameEvent = gameEvent;
        }
    }
}
