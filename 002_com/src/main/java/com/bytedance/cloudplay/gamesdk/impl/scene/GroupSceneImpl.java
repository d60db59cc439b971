/*
 * Sends a join-group request over the websocket channel's Open router and reports its outcome to
 * one registered scene listener. The constructor registers the instance with WsChannelManager, and
 * wantReceiveInst lets in only the join and join-result instructions. The server can answer in two
 * ways: a cloud_join_group_result command, or a non-zero code in the ack for the join request.
 * Both lead to callbackJoinGroupResult, which calls onJoinResult only when a listener is set.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.GroupScene;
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

public class GroupSceneImpl implements GroupScene, WsChannelListener {

    private static final String TAG = "GroupScene";
    private static final String CMD_JOIN_GROUP = "cloud_join_group";
    private static final String CMD_JOIN_GROUP_RESULT = "cloud_join_group_result";
    /**
     * Null until setSceneListener runs, and results that arrive before then are dropped.
     */
    private GroupScene.SceneListener mSceneListener;

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // Wraps the generic listener through ZeusTransformUtils, casts it to
        // GroupScene.SceneListener and delegates to the typed overload.
        setSceneListener((GroupScene.SceneListener) ZeusTransformUtils.preCheckCast((Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener,
                Scene.Listener.class,
                "jaldalix.plugin.cloudgame"), GroupScene.SceneListener.class,
                "jaldalix.plugin.cloudgame"));
    }

    public GroupSceneImpl() {
        // Registration in the constructor is what routes Open-router commands and acks to this
        // instance.
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public void joinGroup() {
        MonitorHelper.reportCallApi(this.getSceneName(), "joinGroup", null);
        WsChannelRouter channelRouter = WsChannelRouter.Open;
        WsChannelCmd wsChannelCmd = WsChannelCmd.create(channelRouter.name, CMD_JOIN_GROUP);
        // The request has only the SDK's common params and no extra fields.
        wsChannelCmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        WsChannelManager.inst().sendMsg(channelRouter, wsChannelCmd);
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
    public boolean wantReceiveInst(String inst) {
        // Filters to the two group instructions, so other Open-router traffic is ignored.
        List<String> emptyList = Arrays.asList(CMD_JOIN_GROUP, CMD_JOIN_GROUP_RESULT);

        return emptyList.contains(inst);
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd wsChannelCmd) {
        LogUtils.i(TAG, "handleChannelCmd:" + wsChannelCmd.toJson());
        handleChannelCmd(wsChannelCmd);
    }

    private void handleChannelCmd(WsChannelCmd wsChannelCmd) {
        if (CMD_JOIN_GROUP_RESULT.equals(wsChannelCmd.getInst())) {
            // A missing code defaults to -1.0, so an answer without a code reaches the listener as
            // -1.
            int code = (int) wsChannelCmd.getExtraDouble("code", -1.0D);
            String message = wsChannelCmd.getExtraString("message");
            callbackJoinGroupResult(code, message);
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        LogUtils.i(TAG, "handleChannelAck:" + ack.toJson());
        handleChannelAck(ack);
    }

    private void handleChannelAck(Ack ack) {
        WsChannelCmd req = ack.getReq();
        // The ack is matched by the instruction of the request it answers.
        if (CMD_JOIN_GROUP.equals(req.getInst())) {
            int code = (int) ack.getExtraDouble("code", -1.0D);
            String message = ack.getExtraString("message");
            // A zero code only confirms that the request was received. Success is then reported
            // through the cloud_join_group_result command, so only failures are passed on from
            // here.
            if (code != 0) {
                callbackJoinGroupResult(code, message);
            }
        }
    }

    private void callbackJoinGroupResult(int code, String message) {
        if (mSceneListener != null) {
            Result res = Result.create(code, message);
            // The monitor event is named callbackJoinGroupResult, while the listener method called
            // is onJoinResult.
            MonitorHelper.reportCallBackApiSuccess(this.getSceneName(), "callbackJoinGroupResult", MapUtil.of("result", res));
            mSceneListener.onJoinResult(res);
        }
    }

    @Override
    public void onWsChannelStateChange(ConnectionState connectionState, int i, ConnectionState connectionState1) {

    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        return false;
    }

}
