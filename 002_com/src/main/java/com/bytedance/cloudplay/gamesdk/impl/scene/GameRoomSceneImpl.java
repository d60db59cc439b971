/*
 * Lets a game room send invites and heartbeats to the server over the websocket channel's Open
 * router, and passes the server's answers to one registered scene listener. The constructor
 * registers the instance with WsChannelManager, and wantReceiveInst accepts only the three room
 * instructions. invite stores the room id, and reportGameState then sends that stored id with each
 * heartbeat, so a heartbeat sent before any invite carries a null id. An invite can end in two
 * ways: a pushed cloud_game_room_invite_result command, or a failing ack for the invite itself.
 * Both go through callbackInviteResult, while heartbeat acks become onGameStateResult calls.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRoomSceneImpl implements GameRoomScene, WsChannelListener {

    private static final String TAG = "GameRoomSceneImpl";
    public static final String KEY_ROOM_EXTRA = "room_extra";
    public static final String KEY_ROOM_ID = "room_id";
    /**
     * These instruction names are used both to build outgoing commands and to filter incoming ones
     * in wantReceiveInst and the handlers.
     */
    private static final String CMD_ROOM_INVITE = "cloud_game_room_invite";
    private static final String CMD_ROOM_INVITE_RESULT = "cloud_game_room_invite_result";
    private static final String CMD_ROOM_USER_HEART_BEAT = "cloud_game_room_user_heartbeat";
    /**
     * Stays null until a listener is set, and every callback path checks it, so results that
     * arrive earlier are dropped, not queued.
     */
    private GameRoomScene.SceneListener mSceneListener;
    /**
     * Written only by invite and read by reportGameState, so the last invited room is the one
     * heartbeats refer to.
     */
    private String mRoomId;

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // Handles the generic Scene.Listener overload by wrapping the listener through
        // ZeusTransformUtils, casting it to GameRoomScene.SceneListener and passing it to the
        // typed overload.
        setSceneListener((GameRoomScene.SceneListener) ZeusTransformUtils.preCheckCast((Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener,
                Scene.Listener.class,
                "jaldalix.plugin.cloudgame"), GameRoomScene.SceneListener.class,
                "jaldalix.plugin.cloudgame"));
    }

    public GameRoomSceneImpl() {
        // Registering here is what lets onMessageReceiveCmd and onMessageReceiveAck be called for
        // this instance at all.
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public void invite(String roomId, String roomExtra) {
        MonitorHelper.reportCallApi(this.getSceneName(), "invite", MapUtil.of("roomId", roomId, "roomExtra", roomExtra));
        // The id is stored before the command is sent, so a heartbeat issued right after invite
        // already carries it.
        this.mRoomId = roomId;
        LogUtils.d(TAG, "invite");
        JSONObject extra = new JSONObject();
        try {
            extra.put(KEY_ROOM_ID, roomId);
            extra.put(KEY_ROOM_EXTRA, roomExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WsChannelRouter channelRouter = WsChannelRouter.Open;
        // The command carries the SDK's common params in its comm part and the room id and room
        // extra in its extra part.
        WsChannelCmd wsChannelCmd = WsChannelCmd.create(channelRouter.name, CMD_ROOM_INVITE);
        wsChannelCmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        wsChannelCmd.putExtra(KEY_ROOM_ID, mRoomId);
        wsChannelCmd.putExtra(KEY_ROOM_EXTRA, roomExtra);
        WsChannelManager.inst().sendMsg(channelRouter, wsChannelCmd);
    }

    @Override
    public void reportGameState() {
        MonitorHelper.reportCallApi(this.getSceneName(), "reportGameState", null);
        WsChannelRouter channelRouter = WsChannelRouter.Open;
        WsChannelCmd wsChannelCmd = WsChannelCmd.create(channelRouter.name, CMD_ROOM_USER_HEART_BEAT);
        wsChannelCmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        wsChannelCmd.putExtra(KEY_ROOM_ID, mRoomId);

        // Each heartbeat reports the fixed state 1, and the server's answer comes back as an ack
        // handled in handleChannelAck.
        Integer state = 1;
        wsChannelCmd.putExtra("state", state);
        WsChannelManager.inst().sendMsg(channelRouter, wsChannelCmd);
    }

    @Override
    public JSONObject getInvitedInfo() {
        // Reads the room id and extra that arrived in the SdkConfig extra, so it needs both the
        // config and its extra to be non-null. A missing key gives null from opt, and org.json's
        // put with a null value removes the key, so the result has no entry for it.
        MonitorHelper.reportCallApi(this.getSceneName(), "getInvitedInfo", null);
        JSONObject invitedInfo = new JSONObject();

        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();

        try {
            JSONObject extra = sdkConfig.getExtra();

            invitedInfo.put(KEY_ROOM_ID, extra.opt(KEY_ROOM_ID));
            invitedInfo.put(KEY_ROOM_EXTRA, extra.opt(KEY_ROOM_EXTRA));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return invitedInfo;
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    public void setSceneListener(SceneListener listener) {
        mSceneListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(listener,
            SceneListener.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public List<String> listenEvents() {
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public void onWsChannelStateChange(ConnectionState connectionState, int i, ConnectionState connectionState1) {
        LogUtils.d(TAG, "call onWsChannelStateChange:" + connectionState + ", " + connectionState1);
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Only these three instructions are taken in, and any other instruction on the Open router
        // is left to other listeners.
        List<String> emptyList = Arrays.asList(CMD_ROOM_INVITE, CMD_ROOM_INVITE_RESULT, CMD_ROOM_USER_HEART_BEAT);

        return emptyList.contains(inst);
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd wsChannelCmd) {
        LogUtils.i(TAG, "handleChannelCmd:" + wsChannelCmd.toJson());
        handleChannelCmd(wsChannelCmd);
    }

    private void handleChannelCmd(WsChannelCmd wsChannelCmd) {
        if (CMD_ROOM_INVITE_RESULT.equals(wsChannelCmd.getInst())) {
            // A missing code falls back to -1.0 and the cast gives -1. A code of 0.0 becomes 0.
            int code = (int) wsChannelCmd.getExtraDouble("code", -1.0D);
            String message = wsChannelCmd.getExtraString("message");
            callbackInviteResult(code, message);
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        LogUtils.i(TAG, "handleChannelAck:" + ack.toJson());
        handleChannelAck(ack);
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        return false;
    }

    /**
     * Acks are routed by the instruction of the request they answer, not by any field of the ack
     * itself.
     */
    private void handleChannelAck(Ack ack) {
        WsChannelCmd req = ack.getReq();
        if (CMD_ROOM_USER_HEART_BEAT.equals(req.getInst())) {
            int code = (int) ack.getExtraDouble("code", -1.0D);
            // A missing expire_time becomes -1, and it is passed to the listener as is.
            int expireTime = (int) ack.getExtraDouble("expire_time", -1.0D);
            String message = ack.getExtraString("message");
            if (mSceneListener != null) {
                Result res = Result.create(code, message);
                MonitorHelper.reportCallBackApiSuccess(this.getSceneName(), "onGameStateResult", MapUtil.of("result", res, "expireTime", Integer.valueOf(expireTime)));
                mSceneListener.onGameStateResult(res, expireTime);
            }
        } else if (CMD_ROOM_INVITE.equals(req.getInst())) {
            int code = (int) ack.getExtraDouble("code", -1.0D);
            String message = ack.getExtraString("message");
            // A zero code means the invite was accepted, so no callback is made here. The outcome
            // is then expected from the cloud_game_room_invite_result command handled in
            // handleChannelCmd.
            if (code != 0) {
                callbackInviteResult(code, message);
            }
        }
    }

    /**
     * Shared by the pushed result and the failing-ack path, so the listener gets onInviteResult
     * the same way from both.
     */
    private void callbackInviteResult(int code, String message) {
        if (mSceneListener != null) {
            Result res = Result.create(code, message);
            MonitorHelper.reportCallBackApiSuccess(this.getSceneName(), "onInviteResult", MapUtil.of("result", res));
            mSceneListener.onInviteResult(res);
        }
    }

}
