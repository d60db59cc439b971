/*
 * Sends cloud download requests over the shared websocket channel and reports their outcome to a
 * scene listener. The constructor registers the instance with WsChannelManager, and push builds a
 * command on the Open route carrying common params, the download id and the request serialized to
 * JSON. Two inbound paths lead to the listener. A local_received_download_app command reports
 * SUCCESS with the decoded request. A failing ack to cloud_download_app reports its code and
 * message along with the request rebuilt from the original command. The listener must be set
 * before either arrives, or the result is only logged.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.PushScene;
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

import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil;

import jaldalix.optional.cloudgame.MonitorHelper;

import java.util.Collections;
import java.util.List;

public class PushSceneImpl implements PushScene, WsChannelListener {
    public static final String TAG = "PushScene";

    private static final String INST_CLOUD_DOWNLOAD_APP = "cloud_download_app";
    private static final String INST_LOCAL_RECEIVED_DOWNLOAD_APP = "local_received_download_app";

    /**
     * Null until a setSceneListener overload runs; callSendDownloadRequestResult checks it, so
     * results arriving earlier are logged as warnings and dropped.
     */
    private PushScene.SceneListener mListener;


    public PushSceneImpl() {
        // Registering here lets the channel manager route state changes, commands and acks to this
        // instance from construction on.
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // The generic overload wraps and cast-checks the listener to PushScene.SceneListener, then
        // delegates to the typed overload below, which wraps it again before storing.
        setSceneListener((PushScene.SceneListener) ZeusTransformUtils.preCheckCast((Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener,
                Scene.Listener.class, "jaldalix.plugin.cloudgame"), PushScene.SceneListener.class,
                "jaldalix.plugin.cloudgame"));
    }

    public void setSceneListener(SceneListener listener) {
        this.mListener = (PushScene.SceneListener) ZeusTransformUtils.wrapperContextForParams(listener,
                PushScene.SceneListener.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public List<String> listenEvents() {
        // Only the Open route is listened to, the same route push sends on.
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public void onWsChannelStateChange(ConnectionState previousState, int statusCode, ConnectionState currentState) {
        LogUtils.d(TAG, "call onWsChannelStateChange:" + previousState + ", " + currentState);

    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Any inst other than the two download ones returns false.
        if (INST_LOCAL_RECEIVED_DOWNLOAD_APP.equals(inst)
                || INST_CLOUD_DOWNLOAD_APP.equals(inst)) {
            return true;
        }
        return false;
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmd) {
        // Only this inst is handled as a command. If the "params" extra is missing, no callback
        // fires at all, and the result is always SUCCESS.
        if (INST_LOCAL_RECEIVED_DOWNLOAD_APP.equals(cmd.getInst())) {
            String paramsJson = cmd.getExtraString("params");
            if (paramsJson != null) {
                DownloadRequest request = (DownloadRequest) ZeusTransformUtils.preCheckCast(GsonUtil.fromJson(paramsJson,
                        DownloadRequest.class), DownloadRequest.class, "jaldalix.plugin.cloudgame");
                callSendDownloadRequestResult(Result.SUCCESS, request);
            }
        }

    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        // Acks are matched by the inst of the request they answer. Code 0 reports nothing, so
        // success on this path is silent.
        if (INST_CLOUD_DOWNLOAD_APP.equals(ack.getReq().getInst())) {
            // The code defaults to -1 when absent, so an ack without a code counts as a failure.
            // For example, code 3 with message "x" becomes Result.create(3, "x").
            int code = (int) ack.getExtraDouble("code", -1);
            LogUtils.i(SCENE_NAME, ack.getReq().getInst() + ", ack:" + ack.toJson());

            if (code != 0) {
                String message = ack.getExtraString("message");
                // The request is rebuilt from the original command's params; without them the
                // listener receives a null request.
                String paramsJson = ack.getReq().getExtraString("params");
                DownloadRequest request = null;
                if (paramsJson != null) {
                    request = (DownloadRequest) ZeusTransformUtils.preCheckCast(GsonUtil.fromJson(paramsJson,
                            DownloadRequest.class), DownloadRequest.class, "jaldalix.plugin.cloudgame");
                }
                Result result = Result.create(code, message);
                callSendDownloadRequestResult(result, request);
            }
        }
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        return false;
    }

    @Override
    public void push(DownloadRequest request) {
        // Reporting happens before the config check, so calls made before the SDK is set up are
        // still reported.
        MonitorHelper.reportCallApi(getSceneName(), "push", MapUtil.of("request", request));
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, INST_CLOUD_DOWNLOAD_APP);
        SdkConfig cfg = ByteCloudGameSdk.inst().getSdkConfig();

        // Without a config nothing is sent and the listener is never called.
        if (cfg == null) {
            LogUtils.e(TAG, "sdk not init");
            return;
        }

        cmd.putComm(SceneUtils.getCommonParams(cfg));
        // The request must be non-null; getDownloadId is called on it directly.
        cmd.putExtra("download_id", request.getDownloadId());
        cmd.putExtra("params", GsonUtil.toJson(request));

        // Sending reports nothing itself; the listener hears back only through the inbound command
        // or a failing ack.
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    private void callSendDownloadRequestResult(Result channelResult, DownloadRequest downloadRequest) {
        LogUtils.i(SCENE_NAME, "onSendDownloadRequestResult:" + channelResult + ", " + downloadRequest);
        if (mListener != null) {
            // The monitor callback is reported only when a listener exists to receive the result.
            MonitorHelper.reportCallBackApiSuccess(getSceneName(), "", MapUtil.of("result", channelResult, "request", downloadRequest));
            mListener.onSendDownloadRequestResult(channelResult, downloadRequest);
        } else {
            LogUtils.w(SCENE_NAME, "onSendDownloadRequestResult: " + " Scene Listener is null");
        }

    }
}
