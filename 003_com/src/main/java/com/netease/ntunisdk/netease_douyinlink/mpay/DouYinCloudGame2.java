/*
 * Implements the payment plugin's CloudGame interface on top of the cloud-game service, covering
 * init, device info, login and pay. Availability combines the enable flag with a live
 * isRunningCloud check. The flag is set in the constructor from whether the cloud dependencies are
 * installed, and init clears it when not in the cloud. execute routes method 0 to login and 1 to
 * pay, and their service callbacks become JSON results tagged with a methodId. getMobileToken
 * shares login's token request, and both set hasCalledGPTokenBefore on success.
 */
package com.netease.ntunisdk.netease_douyinlink.mpay;

import static com.netease.ntunisdk.netease_douyinlink.mpay.Consts.*;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import java.util.Map;

import org.json.JSONObject;

public class DouYinCloudGame2 implements CloudGame {
    public static final String VERSION = "2.4.1.0";
    public static final int ERR_PARAMETERS = -1;
    public static final int ERR_UNKNOWN = -99;
    public static final int ERR_DISABLE_SERVICES = -100;
    public static final String BYTEDANCE_CLOUD_KEY = "tiktok";
    public static final String TAG = "DouYinCloudGame";
    private static volatile DouYinCloudGame2 sInst;
    private boolean enable = false;
    private boolean hasCalledGPTokenBefore = false;

    public DouYinCloudGame2() {
        // Every construction replaces the shared instance, so getInst returns the most recently
        // built object.
        sInst = this;
        // Computed once per instance. init can later turn it off but nothing turns it back on.
        enable = DouyinLinkUtils.isDouyinCloudDepsInstalled();
    }

    public static DouYinCloudGame2 getInst() {
        if (sInst != null) {
            return sInst;
        }
        return new DouYinCloudGame2();
    }

    @Override
    public boolean isEnable() {
        // Both conditions must hold. For example, installed dependencies while not running in the
        // cloud gives false.
        return enable && com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().isRunningCloud();
    }

    @Override
    public String getKey() {
        return BYTEDANCE_CLOUD_KEY;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDeviceInfo() {
        // When unavailable, the result is an empty string, not a JSON object.
        if (!isEnable()) {
            return "";
        }

        // Builds {"source":<getKey value>,"game_id":<configured cloud game
        // id>,"extra":{"data":<encrypted device info>}}. An exception leaves whatever was already
        // filled in.
        String deviceInfo = com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().getEncDeviceInfo();
        JSONObject ret = new JSONObject();
        try {
            ret.put(SOURCE, BYTEDANCE_CLOUD_KEY);
            ret.put(GAME_ID, DouYinCloudConfig.getIntance().getAppGameId());
            JSONObject extra = new JSONObject();
            extra.put(DATA, deviceInfo);
            ret.put(EXTRA, extra);
        } catch (Exception e) {
        }
        return ret.toString();
    }

    /**
     * 初始化
     * <p>
     * 不用做实际动作，在云端时直接返回成功即可
     */
    @Override
    public void init(Context ctx, CloudCallBack callback) {
        // No setup happens here; in the cloud, init just reports success with {"methodId":"init"}.
        if (com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().isRunningCloud()) {
            callback.onSuccess(buildInitResult());
        } else {
            // 不在云端，不可用直接返回，无法执行其他操作
            enable = false;
            callback.onFailed(ERR_DISABLE_SERVICES, "not in cloud", null);
        }
    }

    private JSONObject buildInitResult() {
        JSONObject result = new JSONObject();
        try {
            result.put(METHOD_ID, INIT);
        } catch (Exception e) {
            cloudGameLog("[" + INIT + "] unknown error: " + e.getMessage());
        }
        return result;
    }

    /**
     * 执行命令：0 登录，1 支付
     */
    @Override
    public boolean execute(Context ctx, int method, JSONObject arg, CloudCallBack callback) {
        // Any other method value is ignored, and the callback is never called for it.
        switch (method) {
            case 0:
                login(ctx, arg, callback);
                break;
            case 1:
                pay(ctx, arg, callback);
                break;
        }
        // Returns false for every method, so the outcome is known only through the callback.
        return false;
    }

    public boolean isHasCalledGPTokenBefore() {
        return hasCalledGPTokenBefore;
    }

    public final void login(Context ctx, JSONObject arg, CloudCallBack callback) {
        if (!isEnable()) {
            callback.onFailed(ERR_DISABLE_SERVICES, "not in cloud", null);
            return;
        }

        // 手机端模拟云端时直接回调失败
        if (com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.MOCK_RUNNING_CLOUD) {
            callback.onFailed(-100, "mocked cloud in mobile, direct callback", null);
            return;
        }

        ICloudGameService service = GBCommonSDK.getService(ICloudGameService.class);
        service.loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            @Override
            public void onSuccess(String token, Map<String, Object> extMap) {
                cloudGameLog("[login before] success, extra:" + extMap);
                // Records that at least one token fetch has succeeded; nothing here sets it back
                // to false.
                hasCalledGPTokenBefore = true;
                JSONObject ret = buildLoginResult(token, extMap);
                callback.onSuccess(ret);
            }

            @Override
            public void onFailed(int code, String msg) {
                cloudGameLog("[login before] failed, code:" + code + ", msg:" + msg);
                callback.onFailed(code, msg, null);
            }
        });
    }

    /**
     * Makes the same service request as login, but without the enable or mock checks. The raw
     * token and extra map go straight to the caller.
     */
    public final void getMobileToken(CloudGameGetGPTokenCallback callback) {
        ICloudGameService service = GBCommonSDK.getService(ICloudGameService.class);
        service.loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            @Override
            public void onSuccess(String token, Map<String, Object> extMap) {
                cloudGameLog("[login getMobileToken] success, extra:" + extMap);
                hasCalledGPTokenBefore = true;
                callback.onSuccess(token, extMap);
            }

            @Override
            public void onFailed(int code, String msg) {
                cloudGameLog("[login getMobileToken] failed, code:" + code + ", msg:" + msg);
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * For example, token "t" with extMap {a=1} gives
     * {"methodId":"onLogin","result":{"a":1},"login_info":{"token":"t"}}. The result key is left
     * out when extMap is null.
     */
    private JSONObject buildLoginResult(String token, Map<String, Object> extMap) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(METHOD_ID, ON_LOGIN);
            if (extMap != null) {
                ret.put(RESULT, new JSONObject(extMap));
            }
            JSONObject loginInfo = new JSONObject();
            loginInfo.put(TOKEN, token);
            ret.put(LOGIN_INFO, loginInfo);
        } catch (Exception e) {
            cloudGameLog("[login] unknown error: " + e.getMessage());
        }
        return ret;
    }

    public final void pay(Context ctx, final JSONObject arg, final CloudCallBack callback) {
        if (!isEnable()) {
            callback.onFailed(ERR_DISABLE_SERVICES, "not in cloud", null);
            return;
        }

        // Missing keys give "" or 0, so an absent amount is sent as 0. The amount goes to
        // setAmountInCent unchanged, and the SDK parameter is read from the "extra" key.
        String orderId = arg.optString(ORDER_ID);
        int amount = arg.optInt(AMOUNT);
        String goodsId = arg.optString(GOODS_ID);
        String goodsName = arg.optString(GOODS_NAME);
        String sdkParam = arg.optString(EXTRA);

        CloudGamePayInfo payInfo = new CloudGamePayInfo();
        payInfo.setCpOrderId(orderId);
        payInfo.setAmountInCent(amount);
        payInfo.setProductId(goodsId);
        payInfo.setProductName(goodsName);
        payInfo.setSdkParam(sdkParam);

        cloudGameLog("[pay] params: pay: " + payInfo);

        ICloudGameService service = GBCommonSDK.getService(ICloudGameService.class);
        service.pay(payInfo, new CloudGamePayCallback() {
            @Override
            public void onResult(CloudGamePayResult result) {
                cloudGameLog("[pay] result:" + result.toString());
                // An SDK code of 0 means success. Any other code goes to onFailed with the
                // service's message. Both paths carry the same JSON, which holds only the methodId
                // onSendPay.
                if (result.getSdkCode() == 0) {
                    JSONObject ret = buildPayResult(result);
                    callback.onSuccess(ret);
                } else {
                    JSONObject ret = buildPayResult(result);
                    callback.onFailed(result.getSdkCode(), result.getSdkMessage(), ret);
                }
            }
        });
    }

    private JSONObject buildPayResult(CloudGamePayResult result) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(METHOD_ID, ON_SEND_PAY);
        } catch (Exception e) {
            cloudGameLog("[pay] unknown error: " + e.getMessage());
        }
        return ret;
    }

    /**
     * 退出云游戏
     */
    private void exitCloud() {
        // Does nothing when the bridge is unavailable, so the exit request only reaches the
        // service while running in the cloud.
        if (!isEnable()) return;
        ICloudGameService service = GBCommonSDK.getService(ICloudGameService.class);
        service.exitCloud();
    }

    /**
     * Each message goes both to the Android log under TAG and to the cloud game's own log.
     */
    private static void cloudGameLog(String msg) {
        Log.i(TAG, msg);
        com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().cloudGameLog(msg);
    }
}
