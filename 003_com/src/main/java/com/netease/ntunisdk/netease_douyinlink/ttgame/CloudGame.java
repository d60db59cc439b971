/*
 * Connects the game to the GBCommonSDK cloud game service when the app runs in the cloud, through
 * one lazily created instance. init reads the launch scene and caches the cloud flag; in the cloud
 * it registers a message handler, registers a cloud game class with MPayBridge and requests
 * encrypted device info. extendFunc routes the four IDs in METHODS to listen, send and exit
 * operations, which do nothing or report an error while the cached flag is false. Because of this,
 * init must run first. Login is a chain: get a mobile token unless one was requested before, fetch
 * an open ID and game code from a server task, then log in with them through the service. Open ID
 * and device info are written into fields from inside callbacks, with no locking.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.mpay.DouYinCloudConfig;
import com.netease.ntunisdk.netease_douyinlink.mpay.DouYinCloudGame2;
import com.netease.ntunisdk.netease_douyinlink.task.GetCloudGameCodeTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.CloudGameCodeResp;

import java.util.Map;

import org.json.JSONObject;

public class CloudGame {

    private static final String TAG = "UniSDK NeteaseDouyinLink";

    private static final boolean CLIENTLOG_CLOUDGAME_MSG = true; // 是否打印云运行时流程信息
    /**
     * When true, cloudGameLog also shows each message as a long Toast on the main thread; it is
     * public and not final, so any code can switch it.
     */
    public static boolean ECHO_CLOUDGAME_MSG = false; // 控制云运行时流程信息是否以 Toast 显示
    /**
     * When true, isRunningCloud returns true without asking GBCommonSDK, which also turns on the
     * cloud paths in init. getLaunchScene still asks the service.
     */
    public static boolean MOCK_RUNNING_CLOUD = false;

    /**
     * IDs accepted by isSupportMethodId. extendFunc dispatches these same four strings, and any
     * other ID is ignored with no callback.
     */
    private static final String[] METHODS = {
            "registerCloudListener", // 注册云端消息监听
            "unregisterCloudListener", // 移除云端消息监听
            "sendCloudMessage", // 云端发送消息
            "exitCloud" // 退出云端
    };

    /**
     * volatile so the double-checked locking in getInst publishes a fully built instance to other
     * threads.
     */
    private static volatile CloudGame sInst;

    /**
     * Set only through setCtx; while null, cloudGameLog neither toasts nor saves anything.
     */
    private Context mCtx;
    /**
     * The one handler registered with the service. It stays in the field after unregistering, so a
     * later registerListener unregisters it again before adding the new one.
     */
    private MessageHandler mMessageHandler;
    private String mLaunchScene = "mobile";
    /**
     * Cached by init. Every cloud operation except login's first check reads this field rather
     * than calling isRunningCloud(), so they stay off until init has run.
     */
    private boolean mIsRunningCloud = false;

    /**
     * Property key under which loginWithGameUserId publishes the open ID through SdkMgr.
     */
    private final static String DOUYIN_CLOUD_OPEN_ID = "DOUYIN_CLOUD_OPENID";
    private final static String DOUYIN_OPEN_ID = "DOUYIN_OPENID";
    /**
     * Open ID from the latest server result or login call; getDouyinOpenId turns null into "".
     */
    private String douyinOpenId = "";
    /**
     * Filled by obtainEncryptDeviceInfo's success callback; keeps its old value if that call fails
     * or has not returned yet.
     */
    private String encDeviceInfo = "";
    /**
     * Lets cloudGameLog show Toasts on the main thread whatever thread it runs on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CloudGame() {
    }

    public static CloudGame getInst() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads from both creating one.
        if (sInst == null) {
            synchronized (CloudGame.class) {
                if (sInst == null) {
                    sInst = new CloudGame();
                }
            }
        }
        return sInst;
    }

    public void setCtx(Context ctx) {
        this.mCtx = ctx;
    }

    public Context getCtx() {
        return mCtx;
    }

    /**
     * Each call registers the handler again with the new callback, and repeats the MPayBridge
     * registration and the device-info request.
     */
    public void init(Callback callback) {
        mLaunchScene = getInst().getLaunchScene();
        mIsRunningCloud = getInst().isRunningCloud();
        UniSdkUtils.d(TAG, "init: launchScene = " + mLaunchScene + ", isRunningCloud = " + mIsRunningCloud);
        if (mIsRunningCloud) {
            this.registerListener("onReceiveCloudMessage", callback);

            mpayBridgeCloudGame(); // MPayBridge 注册云游戏
            obtainEncryptDeviceInfo(); // 获取加密设备信息
        }
    }

    /**
     * Sets DouYinCloudConfig with an empty app ID, the app channel and the APPID property, then
     * registers DouYinCloudGame2 by its canonical class name. Skipped when isNeteaseDepsInstalled
     * returns false.
     */
    private void mpayBridgeCloudGame() {
        if (!DouyinLinkUtils.isNeteaseDepsInstalled()) {
            UniSdkUtils.d(TAG, "loginWithGameUserId: netease deps not installed");
            return;
        }
        final String appChannel = SdkMgr.getInst().getAppChannel();
        final String appGameId = SdkMgr.getInst().getPropStr("APPID");
        DouYinCloudConfig.getIntance()
                .setAppId("")
                .setAppChannel(appChannel)
                .setAppGameId(appGameId);
        MPayBridge.getInstance().registerCloudGame(DouYinCloudGame2.class.getCanonicalName()); // 注册云游戏
    }

    private void registerListener(final String methodId, final Callback callback) {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "registerListener: not running cloud");
            return;
        }

        UniSdkUtils.d(TAG, "registerListener: " + methodId);
        // Keeps at most one handler: the previous one is removed first, so repeated init calls do
        // not stack handlers.
        if (mMessageHandler != null) {
            GBCommonSDK.getService(ICloudGameService.class).unregisterMessageHandler(mMessageHandler);
        }
        mMessageHandler = new MessageHandler() {
            @Override
            public void handleMessage(GameCustomMessage msg) {
                // Each message becomes {"type": ..., "data": ...} with result 0. If building the
                // JSON throws, the callback gets an empty object, code 10 and the exception
                // message, or the text "null" when it has none.
                try {
                    JSONObject o = new JSONObject();
                    o.put("type", msg.type);
                    o.put("data", msg.data);
                    UniSdkUtils.d(TAG, "registerListener: handleMessage: " + methodId + " " + o.toString());
                    callback.onFinish(methodId, o, 0, "success");
                } catch (Exception e) {
                    callback.onFinish(methodId, new JSONObject(), 10, String.valueOf(e.getMessage()));
                }
            }
        };
        GBCommonSDK.getService(ICloudGameService.class).registerMessageHandler(mMessageHandler);
    }

    /**
     * Removes the current handler without clearing the field, and gives no callback.
     */
    private void unregisterListener() {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "unregisterListener: not running cloud");
            return;
        }

        UniSdkUtils.d(TAG, "unregisterListener");
        GBCommonSDK.getService(ICloudGameService.class).unregisterMessageHandler(mMessageHandler);
    }

    private void sendMessage(final String type, final String data, final MessageCallback callback) {
        // sendCloudMessage checks the flag itself and reports the error first, so this silent
        // return is not reached from there.
        if (!mIsRunningCloud) {
            return;
        }

        UniSdkUtils.d(TAG, "sendMessage: " + type + " " + data);
        GBCommonSDK.getService(ICloudGameService.class).sendMessage(new GameCustomMessage(type, data), callback);
    }

    private void sendCloudMessage(final String methodId, JSONObject param, final Callback callback) {
        // Reports code 1 when off-cloud or when param has no non-empty "type". A missing "data" is
        // sent as "" because optString returns an empty string.
        if (!mIsRunningCloud) {
            callback.onFinish(methodId, new JSONObject(), 1, "not running cloud");
            return;
        }

        String type = param.optString("type");
        String data = param.optString("data");
        if (TextUtils.isEmpty(type)) {
            callback.onFinish(methodId, new JSONObject(), 1, "type is empty");
            return;
        }

        // The service's success maps to code 0; a failure passes the service's code and message
        // through unchanged. Both answer with an empty JSON object.
        sendMessage(type, data, new MessageCallback() {
            @Override
            public void onSuccess() {
                callback.onFinish(methodId, new JSONObject(), 0, "success");
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFinish(methodId, new JSONObject(), code, msg);
            }
        });
    }

    /**
     * Removes the message handler before asking the service to exit; no callback is made either
     * way.
     */
    private void exitCloud() {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "exitCloud: not running cloud");
            return;
        }

        UniSdkUtils.d(TAG, "exitCloud");
        GBCommonSDK.getService(ICloudGameService.class).unregisterMessageHandler(mMessageHandler);
        GBCommonSDK.getService(ICloudGameService.class).exitCloud();
    }

    /**
     * registerCloudListener reruns the whole init, and its callback then receives incoming
     * messages. Only sendCloudMessage answers the callback directly; an unknown ID is ignored, so
     * callers can check isSupportMethodId first.
     */
    public void extendFunc(String methodId, JSONObject param, final Callback callback) {
        if ("sendCloudMessage".equals(methodId)) {
            sendCloudMessage(methodId, param, callback);
        } else if ("registerCloudListener".equals(methodId)) {
            this.init(callback);
        } else if ("unregisterCloudListener".equals(methodId)) {
            this.unregisterListener();
        } else if ("exitCloud".equals(methodId)) {
            this.exitCloud();
        }
    }

    /**
     * Linear match against METHODS; a null ID returns false, since equals(null) is false.
     */
    public boolean isSupportMethodId(String methodId) {
        for (String m : METHODS) {
            if (m.equals(methodId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取运行环境 cloud 或 mobile
     */
    public String getLaunchScene() {
        return GBCommonSDK.getService(ICloudGameService.class).getCloudGameLaunchScene();
    }

    /**
     * 是否抖音盒子运行
     */
    public boolean isRunningCloud() {
        if (MOCK_RUNNING_CLOUD) {
            return true;
        }
        return GBCommonSDK.isRunningCloud();
    }

    /**
     * Sent together with the package type to the server in getCloudGameCodeTask.
     */
    public String getCloudRiskInfo() {
        return GBCommonSDK.getService(ICloudGameService.class).getRiskControlInfo();
    }

    public int getOsdkPkgType() {
        return DouyinLinkUtils.getOsdkPkgType();
    }

    public String getDouyinOpenId() {
        return douyinOpenId == null ? "" : douyinOpenId;
    }

    /**
     * 云登录/预登录
     *
     * @param callback 回调
     */
    public void login(final CGLoginCallback callback) {
        // Uses isRunningCloud() rather than the cached flag, so this check passes even before
        // init. In that case loginWithGameUserId later ends the chain with ERR_NOT_CLOUD.
        // Off-cloud is reported with success true.
        if (!isRunningCloud()) {
            callback.onFinish(true, CGLoginCallback.ERR_NOT_CLOUD, "not running cloud");
            return;
        }

        // When DouYinCloudGame2 reports an earlier token request, the token step is skipped.
        // Otherwise the token request runs first, and its failure ends the chain with
        // ERR_GET_MOBILE_TOKEN.
        if (DouYinCloudGame2.getInst().isHasCalledGPTokenBefore()) {
            getCloudGameCodeTask(callback);
        } else {
            // 获取MobileToken，内部缓存token
            DouYinCloudGame2.getInst().getMobileToken(new CloudGameGetGPTokenCallback() {
                @Override
                public void onSuccess(String s, Map<String, Object> map) {
                    // 云游戏前置登录
                    getCloudGameCodeTask(callback);
                }

                @Override
                public void onFailed(int i, String s) {
                    callback.onFinish(false, CGLoginCallback.ERR_GET_MOBILE_TOKEN, "get token failed");
                }
            });
        }
    }

    /**
     * 调用ntunisdk后台根据riskInfo&osdkPkgType请求登录信息
     */
    private void getCloudGameCodeTask(final CGLoginCallback callback) {
        // Adds risk info and package type to the task, then executes it. On success the returned
        // open ID is cached before loginWithGameUserId, which stores it again. Any server failure
        // becomes ERR_GET_GAME_CODE, and the server's own code and message are only logged.
        new GetCloudGameCodeTask(new ServerApiCallback<CloudGameCodeResp>() {
            @Override
            public void onSuccess(CloudGameCodeResp data) {
                UniSdkUtils.d(TAG, "getCloudGameCode onSuccess: " + data);
                CloudGame.this.douyinOpenId = data.openId;
                loginWithGameUserId(data.openId, data.gameCode, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, "getCloudGameCode onFailure: " + code + ", " + msg);
                callback.onFinish(false, CGLoginCallback.ERR_GET_GAME_CODE, "get game code failed");
            }
        }).addData(getCloudRiskInfo(), getOsdkPkgType()).execute();
    }

    /**
     * 根据游戏后台返回的 userId 和 gameCode 进行 mpay 登录
     *
     * @param userId   游戏后台返回 (抖音Openid)
     * @param gameCode 游戏后台返回 (抖音gameCode)
     * @param callback 登录回调
     */
    public void loginWithGameUserId(String userId, String gameCode, final CGLoginCallback callback) {
        // Order: cloud flag check, dependency check, then the open ID is cached and published as
        // the DOUYIN_CLOUD_OPENID property before the service call. So the property is set even
        // when the login then fails.
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "loginWithGameUserId: not running cloud");
            callback.onFinish(true, CGLoginCallback.ERR_NOT_CLOUD, "not running cloud");
            return;
        }

        if (!DouyinLinkUtils.isNeteaseDepsInstalled()) {
            UniSdkUtils.d(TAG, "loginWithGameUserId: netease deps not installed");
            callback.onFinish(false, CGLoginCallback.ERR_OTHER, "netease deps not installed");
            return;
        }

        // This value comes from the userId parameter, which is also cached in the field, and is ""
        // if userId is null.
        this.douyinOpenId = userId;
        String douyinOpenId = getDouyinOpenId();
        SdkMgr.getInst().setPropStr(DOUYIN_CLOUD_OPEN_ID, douyinOpenId); // 云抖音OpenId
        UniSdkUtils.d(TAG, "loginWithGameUserId: " + userId + "," + gameCode + "," + douyinOpenId);
        cloudGameLog("[login after] params: " + "loginWithGameUserId: " + userId + "," + gameCode + "," + douyinOpenId);
        // On result 0 the caller is told of success before the device info is read and logged. Any
        // other code becomes ERR_LOGIN_BY_GAME_CODE with the service message appended: code 5 with
        // message "x" gives "login by game code failed: x".
        GBCommonSDK.getService(ICloudGameService.class).loginByGameAccountGPTokenAfter(
                new CloudGameLoginInfo(userId, gameCode),
                new CloudGameLoginCallback() {
                    @Override
                    public void onResult(int i, String s, CloudGameLoginData cloudGameLoginData) {
                        cloudGameLog("[login after] result, code:" + i + ", msg:" + s + ", data:" + cloudGameLoginData);
                        if (i == 0) {
                            UniSdkUtils.d(TAG, "[login after] success, code:" + i + ", msg:" + s);
                            callback.onFinish(true, CGLoginCallback.SUCCESS, "success");
                            onDouYinLoginSuccess();
                        } else {
                            UniSdkUtils.d(TAG, "[login after] failed, code:" + i + ", msg:" + s);
                            callback.onFinish(false, CGLoginCallback.ERR_LOGIN_BY_GAME_CODE, "login by game code failed: " + s);
                        }
                    }
                });
    }

    /**
     * 同loginWithGameUserId，无回调接口
     *
     * @param ctx      android应用上下文
     * @param openId   游戏后台返回 (抖音Openid)
     * @param gameCode 游戏后台返回 (抖音gameCode)
     */
    public void loginWithGameUserId(Context ctx, String openId, String gameCode) {
        // Does nothing when SdkDouyinLink has no context; otherwise the login result only goes to
        // the debug log.
        if (SdkDouyinLink.getInst().getCtx() == null) {
            return;
        }
        loginWithGameUserId(openId, gameCode, new CGLoginCallback() {
            @Override
            public void onFinish(boolean success, int nResult, String errMsg) {
                UniSdkUtils.d(TAG, "loginWithGameUserId: " + success + ", code:" + nResult + ", msg:" + errMsg);
            }
        });
    }

    /**
     * Reads the service's device info only to log it; nothing is stored.
     */
    private void onDouYinLoginSuccess() {
        String deviceInfoStr = GBCommonSDK.getService(ICloudGameService.class).getDeviceInfo();
        UniSdkUtils.d(TAG, "[login after] getDeviceInfo, deviceInfo:" + deviceInfoStr);
        cloudGameLog("[login after] getDeviceInfo, deviceInfo:" + deviceInfoStr);
    }

    /**
     * 获取缓存的加密设备信息
     * @return 加密设备信息
     */
    public String getEncDeviceInfo() {
        return encDeviceInfo == null ? "" : encDeviceInfo;
    }

    /**
     * 获取加密设备信息并缓存
     */
    public void obtainEncryptDeviceInfo() {
        // Public, so it can also run outside init. Success replaces encDeviceInfo; on failure the
        // previous value stays.
        UniSdkUtils.d(TAG, "[init] getEncryptDeviceInfo start");
        cloudGameLog("[init] getEncryptDeviceInfo start");
        GBCommonSDK.getService(ICloudGameService.class).getEncryptDeviceInfo(new CloudGameCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UniSdkUtils.d(CloudGame.TAG, "[init] getEncryptDeviceInfo success, result:" + result);
                cloudGameLog("[init] getEncryptDeviceInfo success, result:" + result);
                encDeviceInfo = result;
            }

            @Override
            public void onFail(int code, String msg) {
                UniSdkUtils.d(CloudGame.TAG, "[init] getEncryptDeviceInfo failed, code:" + code + ", msg:" + msg);
                cloudGameLog("[init] getEncryptDeviceInfo failed, code:" + code + ", msg:" + msg);
            }
        });
    }

    /**
     * 记录云游戏运行时的相关信息
     *
     * @param msg 打印的信息
     */
    public void cloudGameLog(final String msg) {
        // Silent while the cached flag is false, which includes before init, and while no context
        // is set. Otherwise each message is saved as the client log record
        // {"step":"douyin_cloud","cloud_msg":msg}, and also toasted when ECHO_CLOUDGAME_MSG is
        // set.
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "cloudGameLog: not running cloud");
            return;
        }

        Context ctx = getInst().getCtx();
        if (ctx != null) {
            if (ECHO_CLOUDGAME_MSG) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Errors from building or saving the record are printed and caught, so a logging
            // failure does not reach the login flow that called it.
            try {
                JSONObject o = new JSONObject();
                o.put("step", "douyin_cloud");
                o.put("cloud_msg", msg);
                ClientLogAgent.getInst().saveClientLog(ctx, o.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result codes for the login chain. Every error is reported with success false except
     * ERR_NOT_CLOUD, which comes with success true.
     */
    public interface CGLoginCallback {
        int ERR_NOT_CLOUD = -1; // 不在云运行时
        int ERR_GET_GAME_CODE = -2; // 获取 gamecode 失败
        int ERR_LOGIN_BY_GAME_CODE = -3; // 后台登录失败
        int ERR_OTHER = -4; // 其它错误
        int ERR_GET_MOBILE_TOKEN = -5; // 获取 token 失败
        int SUCCESS = 0; // 登录成功

        void onFinish(boolean success, int nResult, String errMsg);
    }
}
