/*
 * Implements the share scene over the web-socket channel. share() sends a cloud_info_transmit
 * command tagged with func_name "share" on the Open router. Replies come back through the
 * WsChannelListener callbacks registered in the constructor. Either a failing ack or a later
 * cloud_info_transmit_result command for share ends in callbackShareResult, which reports to
 * monitoring and passes a Result to the listener set by setSceneListener.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.ShareScene;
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

public class ShareSceneImpl implements ShareScene, WsChannelListener {
    public static final String TAG = "ShareScene";
    private static final String FUNC_SHARE = "share";

    private SceneListener mSceneListener;

    private static final String CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit";
    private static final String CMD_CLOUD_INFO_TRANSMIT_RESULT = "cloud_info_transmit_result";

    private static final String KEY_FUNC_NAME = "func_name";

    public ShareSceneImpl() {
        // Registering here means each instance receives channel traffic from creation on.
        // listenEvents and wantReceiveInst then narrow it to the Open router and the two transmit
        // instructions.
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public void share() {
        MonitorHelper.reportCallApi(getSceneName(), FUNC_SHARE, null);
        LogUtils.d(TAG, "cloud_share");
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_CLOUD_INFO_TRANSMIT);
        // Common parameters from the SDK config go in first, then func_name. Both handlers below
        // rely on func_name to tell share replies apart from other cloud_info_transmit traffic.
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        cmd.putComm(KEY_FUNC_NAME, FUNC_SHARE);
        WsChannelManager.inst().sendMsg(router, cmd);
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void setSceneListener(SceneListener sceneListener) {
        mSceneListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener,
                SceneListener.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public List<String> listenEvents() {
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public void onWsChannelStateChange(ConnectionState oldState, int reason, ConnectionState newState) {

    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmd) {
        LogUtils.i(TAG, "handleChannelCmd:" + cmd.toJson());

        handleChannelCmd(cmd);
    }

    private void handleChannelCmd(WsChannelCmd cmd) {
        String inst = cmd.getInst();
        if (CMD_CLOUD_INFO_TRANSMIT_RESULT.equals(inst)) {
            if (FUNC_SHARE.equals(cmd.getCommString(KEY_FUNC_NAME))) {
                // A missing code reads as -1, so a result command without one is still passed on.
                // The double from the extras is truncated to int.
                int code = (int) cmd.getExtraDouble("code", -1);
                String msg = cmd.getExtraString("message");
                callbackShareResult(code, msg);
            }
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        LogUtils.i(TAG, "handleChannelAck:" + ack.toJson());
        handleChannelAck(ack);
    }

    private void handleChannelAck(Ack ack) {
        WsChannelCmd cmd = ack.getReq();
        // The ack is matched by the request it answers, so this checks the outgoing instruction
        // and func_name, not fields of the ack itself.
        if (CMD_CLOUD_INFO_TRANSMIT.equals(cmd.getInst())) {
            if (FUNC_SHARE.equals(cmd.getCommString(KEY_FUNC_NAME))) {
                int code = (int) ack.getExtraDouble("code", -1);
                String msg = ack.getExtraString("message");
                // Only a non-zero ack code is reported here, and a missing code defaults to -1, so
                // it counts as failure. With code 0 the outcome is left to a
                // cloud_info_transmit_result command.
                if (code != 0) {
                    // failed
                    callbackShareResult(code, msg);
                }
            }
        }
    }

    private void callbackShareResult(int code, String msg) {
        // With no listener set, the result is neither reported to monitoring nor delivered.
        if (null != mSceneListener) {
            Result result = Result.create(code, msg);
            MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onShareResult", MapUtil.of("result", result));
            mSceneListener.onShareResult(result);
        }
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        return false;
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Only these two instructions pass. The ack handler checks the request's instruction and
        // the command handler checks the result instruction.
        return Arrays.asList(CMD_CLOUD_INFO_TRANSMIT, CMD_CLOUD_INFO_TRANSMIT_RESULT).contains(inst);
    }

}
