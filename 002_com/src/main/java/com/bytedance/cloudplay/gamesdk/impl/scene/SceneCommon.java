/*
 * Drives the common cloud-game requests over the websocket channel: reporting the SDK version, a
 * repeating heartbeat, fetching game extra data, coupon notices and host-online probing. The
 * constructor registers a listener that sends each request's acknowledgement to handleAck, which
 * routes it by the request's inst and, for cloud_info_transmit, by its func_name. The first
 * CONNECTED state sends the version report and, if the config allows it, starts the heartbeat;
 * later reconnects do neither. Pending results are held either in the single mGetExtraCallBack
 * field or in callBackMap keyed by request seq, and each is released when its ack arrives.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.utils.JsonUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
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
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SceneCommon implements Scene {

    public static final String SCENE_NAME = "SceneCommon";

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    private static final String KEY_FUNC_NAME = "func_name";

    public static final String KEY_INTERVAL = "query_interval";

    private static final String CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit";
    private static final String CMD_GET_GAME_EXTRA = "get_game_extra";
    private static final String CMD_CLOUD_USER_HEARTBEAT = "cloud_user_heartbeat";
    private static final String CMD_CLOUD_VERSION_REPORT = "cloud_version_report";

    private static final String FUNC_NOTIFY_RECEIVE_COUPON = "notify_receive_coupon";
    public static final String FUNC_QUERY_ONLINE = "query_online";

    /**
     * Callbacks for host-online queries, keyed by the seq of the request that was sent; an entry
     * is removed when the final ack for that seq is handled.
     */
    private final Map<String, Scene.CallBack<?>> callBackMap = new ConcurrentHashMap<>();

    private static final String EXTRA_QUERY_HOST_ONLINE_TIMES = "query_times";
    private static final String EXTAR_DETECT_MAX_TIMES = "detect_max_times";
    private static final String EXTAR_DETECT_GAP = "detect_gap";

    /**
     * Counts CONNECTED transitions; only the first one (count 0) triggers the version report and
     * heartbeat start.
     */
    private int connectCount = 0;
    private static final int MAX_QUERY_HOST_ONLINE_TIMES = 5;

    private Scene.CallBack<JSONObject> mGetExtraCallBack;

    /**
     * Posted on the main handler to send the next heartbeat once the server-given interval has
     * elapsed.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            startHeartBeat();
        }
    };

    private WsChannelListener mWsChannelListener = new WsChannelListener() {

        @Override
        public List<String> listenEvents() {
            return Collections.singletonList(WsChannelRouter.Open.name);
        }

        @Override
        public boolean wantReceiveInst(String Inst) {
            // Only acks for these four instructions are wanted; any other inst is ignored by this
            // scene.
            return Arrays.asList(CMD_CLOUD_INFO_TRANSMIT, CMD_GET_GAME_EXTRA, CMD_CLOUD_USER_HEARTBEAT, CMD_CLOUD_VERSION_REPORT).contains(Inst);
        }

        @Override
        public boolean replyAckBySelf(WsChannelCmd req) {
            return false;
        }

        @Override
        public void onMessageReceiveAck(Ack ack) {
            handleAck(ack);
        }

        @Override
        public void onMessageReceiveCmd(WsChannelCmd cmd) {

        }

        @Override
        public void onWsChannelStateChange(ConnectionState connectionState, int errCode, ConnectionState preConnectionState) {
            if (connectionState == ConnectionState.CONNECTED) {
                // The counter is raised on every CONNECTED state, so a reconnect after a drop
                // skips the version report and does not start a second heartbeat loop.
                if (connectCount == 0) {
                    SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
                    if (config == null) return;
                    reportSdkVersion(config);

                    if(config.getHeartbeatSwitch()){
                        // start heartbeat on the registered scene instance
                        ((SceneCommon) ZeusTransformUtils.preCheckCast(SceneUtils.getScene(SceneCommon.class),
                                SceneCommon.class, "jaldalix.plugin.cloudgame")).startHeartBeat();
                    }
                }
                connectCount++;
            }
        }
    };

    public SceneCommon() {
        WsChannelManager.inst().registerWsChannelListener(mWsChannelListener);
    }

    private void handleAck(Ack ack) {
        LogUtils.d(SCENE_NAME, ack.toJson());
        WsChannelCmd cmd = ack.getReq();

        // A missing code reads as -1, which matches neither the success value 0 nor any branch
        // that needs a specific code.
        int code = (int) ack.getExtraDouble(KEY_CODE, -1.0);
        String message = ack.getExtraString(KEY_MESSAGE);

        // Only one get_game_extra request is tracked at a time: a later getGameExtra call before
        // this ack replaces the stored callback, and this ack answers whichever callback is stored
        // now.
        if (CMD_GET_GAME_EXTRA.equals(cmd.getInst())) {
                Map<String, Object> extra = ack.getExtraObj();
                //extra 里面包含code和message字段，所以需要去除
                extra.remove(KEY_CODE);
                extra.remove(KEY_MESSAGE);
                callOnGetExtraResult(mGetExtraCallBack, code, message, extra);
                // Cleared so a later duplicate ack reaches callOnGetExtraResult with a null
                // callback and is only logged.
                mGetExtraCallBack = null;
        } else if (CMD_CLOUD_USER_HEARTBEAT.equals(cmd.getInst())) {
            // On a non-zero code nothing is rescheduled, so the heartbeat loop ends until
            // startHeartBeat is called again.
            if (code == 0) {
                int interval = (int) ack.getExtraDouble(KEY_INTERVAL, -1.0);

                if (interval > 0) {
                    // The interval is in seconds, for example 30 gives a 30000 ms delay before
                    // startHeartBeat runs again.
                    SceneUtils.sMainHandler.postDelayed(heartRunnable, interval * 1000);
                } else {
                    // An interval of 0 or a missing one (-1) cancels any queued heartbeat, which
                    // stops the loop.
                    SceneUtils.sMainHandler.removeCallbacks(heartRunnable);
                }
            }
        } else if (CMD_CLOUD_INFO_TRANSMIT.equals(cmd.getInst()) && FUNC_NOTIFY_RECEIVE_COUPON.equals(cmd.getCommString(KEY_FUNC_NAME))) {
            MonitorHelper.reportReceiveCouponResult(code, message);
        }  else if (CMD_CLOUD_INFO_TRANSMIT.equals(cmd.getInst()) && FUNC_QUERY_ONLINE.equals(cmd.getCommString(KEY_FUNC_NAME))) {
            // 探测宿主连通性
            boolean execute = true;
            boolean online = false;
            // Only the NOT_ONLINE code leads to a retry or an offline result; any other code,
            // including -1 for a missing code, counts as online.
            if (Result.NOT_ONLINE.code == (int) ack.getExtraDouble(KEY_CODE, -1.0)) {
                // The counters travel inside the request's own extra fields, so each resend
                // carries its attempt number; the defaults of 5, 5 and 1000 ms apply if a field is
                // absent.
                int queryTimes = ack.getReq().getExtraInt(EXTRA_QUERY_HOST_ONLINE_TIMES, MAX_QUERY_HOST_ONLINE_TIMES);
                int detectMaxTimes = ack.getReq().getExtraInt(EXTAR_DETECT_MAX_TIMES, MAX_QUERY_HOST_ONLINE_TIMES);
                int delay = ack.getReq().getExtraInt(EXTAR_DETECT_GAP, 1000);
                // Example with detect_max_times 5: acks for attempts 0 through 4 each schedule a
                // resend, and the ack for attempt 5 falls through and reports false.
                if (queryTimes < detectMaxTimes) {
                    execute = false;
                    // A Handler created this way posts to the looper of the thread that handles
                    // the ack.
                    Handler handler = new Handler();
                    //重发cmd
                    handler.postDelayed(() -> {
                        // The same request object is updated and sent again, so the ack for the
                        // retry carries the seq under which the callback was stored.
                        ack.getReq().putExtra(EXTRA_QUERY_HOST_ONLINE_TIMES, queryTimes + 1);
                        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, ack.getReq());
                    }, delay);
                }
            } else {
                online = true;
            }
            // The callback is removed and called only on a final answer, so the retries in between
            // keep it in the map.
            if (execute) {
                // 删除缓存
                Scene.CallBack callBack = (Scene.CallBack) ZeusTransformUtils.preCheckCast(callBackMap
                        .remove(ack.getReq().getSeq()), Scene.CallBack.class, "jaldalix.plugin.cloudgame");

                // 执行回调
                if (callBack != null) {
                    callBack.onResult(online);
                }
            }
        }
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }


    private void reportSdkVersion(SdkConfig config) {
        // The config is cast to SdkConfigImpl because the version fields and common params exist
        // only on that class.
        SdkConfigImpl context = (SdkConfigImpl) ZeusTransformUtils.preCheckCast((SdkConfig) ZeusTransformUtils.wrapperContextForParams(config,
                SdkConfig.class, "jaldalix.plugin.cloudgame"), SdkConfigImpl.class, "jaldalix.plugin.cloudgame");
        LogUtils.d(SCENE_NAME, "reportSdkVersion");
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_VERSION_REPORT);
        cmd.putComm(context.getCommonParams());
        cmd.putExtra("x_play_sdk_version", context.getClientXplayVersion());
        cmd.putExtra("app_version", context.getClientAppVersion());
        String appId = context.getClientAppId();
        // A numeric app id is sent as an int, for example "1234" becomes 1234, while a non-numeric
        // one such as "abc" is sent as the string; a null id leaves the field out.
        if (appId != null) {
            try {
                cmd.putExtra("app_id", Integer.parseInt(appId));
            } catch (NumberFormatException e) {
                cmd.putExtra("app_id", appId);
            }
        }
        cmd.putExtra("plugin_version", context.getClientPluginVersion());
        cmd.putExtra("device_platform", context.getClientDevicePlatform());
        cmd.putExtra("game_sdk_version", ByteCloudGameSdk.inst().getSdkVersionName());
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }


    public void getGameExtra(Scene.CallBack<JSONObject> callBack) {
        callBack = (Scene.CallBack<JSONObject>) ZeusTransformUtils.wrapperContextForParams(callBack, Scene.CallBack.class, "jaldalix.plugin.cloudgame");
        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        // Without config or token, the callback gets code -1 right away and nothing is sent.
        if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.getToken())) {
            LogUtils.e(SCENE_NAME, "getExtra: not init sdk");
            callOnGetExtraResult(callBack, -1, "not init sdk", null);
            return;
        }

        // Stored before sending so that the ack, handled in handleAck, can find this callback.
        mGetExtraCallBack = callBack;
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_GET_GAME_EXTRA);
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    public void startHeartBeat() {
        // Removing any queued run first keeps only one heartbeat loop alive when this is called
        // while a delayed heartbeat is still pending.
        SceneUtils.sMainHandler.removeCallbacks(heartRunnable);
        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_USER_HEARTBEAT);
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    private void callOnGetExtraResult(Scene.CallBack<JSONObject> callBack, int code, String message, Map<String, Object> extra) {
        callBack = (Scene.CallBack<JSONObject>) ZeusTransformUtils.wrapperContextForParams(callBack, Scene.CallBack.class, "jaldalix.plugin.cloudgame");
        extra = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "jaldalix.plugin.cloudgame");
        // The JSON is built even when no callback is present; the extra map's entries are added
        // after code and message.
        JSONObject result = JsonUtil.make().put(KEY_CODE, code).put(KEY_MESSAGE, message).putAll(extra).build();
        if (callBack != null) {
            // The code and message with the remaining extra fields; a null extra gives only the
            // code and message.
            callBack.onResult(result);
        } else {
            LogUtils.w(SCENE_NAME, "callOnGetExtraResult: callBack is null");
        }
    }

    // notify_receive_coupon
    public void notifyReceiveCoupon() {
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_INFO_TRANSMIT);
        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        cmd.putComm(KEY_FUNC_NAME, FUNC_NOTIFY_RECEIVE_COUPON);
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
        // The request's seq is passed on after sending; the matching ack is reported through
        // reportReceiveCouponResult in handleAck.
        MonitorHelper.reportReceiveCoupon(cmd.getSeq());
    }


    /**
     * 获取宿主连接状态
     */
    public void queryHostOnline(Scene.CallBack<Boolean> callBack) {
        callBack = (Scene.CallBack<Boolean>) ZeusTransformUtils.wrapperContextForParams(callBack, Scene.CallBack.class, "jaldalix.plugin.cloudgame");
        // The retry count starts at 0, and the gap and maximum count come from the config; the
        // config defaults are 1000 ms and 5 when no open info is set.
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_INFO_TRANSMIT);
        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        cmd.putComm(KEY_FUNC_NAME, FUNC_QUERY_ONLINE);
        cmd.putExtra(EXTRA_QUERY_HOST_ONLINE_TIMES, 0);
        cmd.putExtra(EXTAR_DETECT_GAP, sdkConfig.getNetworkDetectGap());
        cmd.putExtra(EXTAR_DETECT_MAX_TIMES, sdkConfig.getNetworkDetectTimes());

        //缓存回调Map
        callBackMap.put(cmd.getSeq(), callBack);
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    @Override
    public void setSceneListener(Listener listener) {
        listener = (Listener) ZeusTransformUtils.wrapperContextForParams(listener, Listener.class, "jaldalix.plugin.cloudgame");
    }
}
