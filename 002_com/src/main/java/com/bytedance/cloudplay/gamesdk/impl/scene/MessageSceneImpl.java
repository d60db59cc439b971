/*
 * Carries free-form text messages between the app and the cloud game as cloud_info_transmit
 * commands on the websocket channel's Open router. sendCloudGameMessage puts the text under
 * custom_msg.content, sends it, and returns the command's seq as its message id. An incoming
 * command with that instruction is a message from the other side and becomes onReceive. An ack
 * whose request has that instruction answers one of our sends and becomes onSendResult with the
 * request's seq, so callers match results to sends by that id.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.util.ArrayMap;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSceneImpl implements MessageScene, WsChannelListener {

  private static final String TAG = "MessageScene";

  /**
   * Null until set, and both receive and send-result callbacks are skipped while it is null.
   */
  private MessageScene.SceneListener mSceneListener;

  private static final String CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit";

  /**
   * The key of the sub-object that holds the message content in a command's extra, read on both
   * send and receive.
   */
  private static final String MSG_TAG = "custom_msg";


  /**
   * Sent in the comm part of each outgoing message, so the server sees func_name set to custom.
   */
  String KEY_FUNC_NAME = "func_name";
  String FUNC_NAME = "custom";

  @Override
  public void setSceneListener(Scene.Listener listener) {
    // Wraps the generic listener through ZeusTransformUtils, casts it to
    // MessageScene.SceneListener and delegates to the typed overload.
    setSceneListener((MessageScene.SceneListener) ZeusTransformUtils.preCheckCast((Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener,
            Scene.Listener.class,
            "jaldalix.plugin.cloudgame"), MessageScene.SceneListener.class,
            "jaldalix.plugin.cloudgame"));
  }

  public MessageSceneImpl() {
    WsChannelManager.inst().registerWsChannelListener(this);
  }

  @Override
  public String sendCloudGameMessage(String message) {
    MonitorHelper.reportCallApi(this.getSceneName(), "sendCloudGameMessage", MapUtil.of("message", message));
    JsonUtil.make().put("msg", message).build();
    WsChannelRouter channelRouter = WsChannelRouter.Open;
    WsChannelCmd wsChannelCmd = WsChannelCmd.create(channelRouter.name, CMD_CLOUD_INFO_TRANSMIT);
    SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
    // Without an initialized SDK nothing is sent and null is returned in place of a message id.
    if (sdkConfig == null) {
      LogUtils.e(TAG, "sdk not init");
      return null;
    } else {
      Map<String, Object> commParams = SceneUtils.getCommonParams(sdkConfig);
      wsChannelCmd.putComm(commParams);
      wsChannelCmd.putComm(KEY_FUNC_NAME, FUNC_NAME);
      // The content goes in a nested map under custom_msg, and the receive and ack handlers look
      // for that same shape.
      Map<String, String> msgExtra = new ArrayMap<>(3);
      msgExtra.put("content", message);
      wsChannelCmd.putExtra(MSG_TAG, msgExtra);
      WsChannelManager.inst().sendMsg(channelRouter, wsChannelCmd);
      // This seq is the messageId given later to onSendResult, because the ack handler reads it
      // from the original request.
      return wsChannelCmd.getSeq();
    }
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
    List<String> emptyList = Arrays.asList(CMD_CLOUD_INFO_TRANSMIT);
    return emptyList.contains(inst);
  }

  @Override
  public void onMessageReceiveCmd(WsChannelCmd wsChannelCmd) {
    handleMessageCmd(wsChannelCmd);
  }

  private void handleMessageCmd(WsChannelCmd wsChannelCmd) {
    LogUtils.i(TAG, "handleMessageCmd:" + wsChannelCmd.toJson());
    // Commands that have a different instruction, or no custom_msg content, are ignored without a
    // callback.
    if (!CMD_CLOUD_INFO_TRANSMIT.equals(wsChannelCmd.getInst()) || wsChannelCmd.getExtraSubObj(MSG_TAG).isEmpty()) {
      return;
    }
    String message = MapUtil.string(wsChannelCmd.getExtraSubObj(MSG_TAG), "content");
    LogUtils.i(TAG, "onReceive:" + message);

    JSONObject extraJsonObj = new JSONObject();
    try {
      extraJsonObj.put("content", message);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (mSceneListener != null) {
      // The incoming command's own seq is passed as the message id.
      String messageId = wsChannelCmd.getSeq();
      MonitorHelper.reportCallBackApiSuccess(this.getSceneName(), "onReceive", MapUtil.of("message", message, "messageId", messageId));
      mSceneListener.onReceive(message, messageId);
    }

  }

  @Override
  public void onMessageReceiveAck(Ack ack) {
    handleMessageAck(ack);
  }

  private void handleMessageAck(Ack ack) {
    LogUtils.i(TAG, "handleMessageAck:" + ack.toJson());
    WsChannelCmd req = ack.getReq();
    // Acks for other instructions, or for requests without custom_msg, are skipped.
    if (!CMD_CLOUD_INFO_TRANSMIT.equals(req.getInst()) || req.getExtraSubObj(MSG_TAG).isEmpty()) {
      return;
    }
    LogUtils.i(TAG, "onSendResult");
    if (mSceneListener != null) {
      // The code is reduced to two values: 0 stays 0, and any other value, including a missing
      // code read as -1, becomes -1. For example, 3.0 gives -1.
      int code = (int) ack.getExtraDouble("code", -1.0D) == 0 ? 0 : -1;
      String messageId = req.getSeq();
      MonitorHelper.reportCallBackApiSuccess(this.getSceneName(), "onSendResult", MapUtil.of("code", Integer.valueOf(code), "messageId", messageId));
      mSceneListener.onSendResult(code, messageId);
    }
  }

  @Override
  public void onWsChannelStateChange(ConnectionState newState, int i, ConnectionState oldState) {
    LogUtils.d(TAG, "onWsChannelStateChange: newState = " + newState + ", oldState = " + oldState);
  }

  @Override
  public boolean replyAckBySelf(WsChannelCmd cmd) {
    return false;
  }

}
