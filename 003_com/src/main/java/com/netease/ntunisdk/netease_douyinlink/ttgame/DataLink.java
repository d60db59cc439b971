/*
 * Reports game lifecycle and payment events to the Douyin DataLink service through a single shared
 * instance. Each public event method runs the same steps: it checks that the host SDK is
 * initialised and the DISABLE_DATA_LINK property is not "1", rejects missing ids or non-positive
 * amounts, calls the matching IDataLinkService method, and logs the result. When the service
 * accepts the event, most methods also save a client log entry. extendFunc lets the game trigger
 * any of these events by a method id plus a JSON object of parameters, and always reports back
 * through the callback.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLink
{
    private static final String TAG = "UniSDK NeteaseDouyinLink";

    private static final String LOG_PREFIX = "[DataLink] ";

    /**
     * DataLink能力开关, 客户端只用识别1为禁用，其他都走启用逻辑
     */
    private static final String DISABLE_DATA_LINK = "DISABLE_DATA_LINK";
    /**
     * DataLink回显日志, 客户端只用识别1为需要回显，其他都走不回显逻辑
     */
    private static final String ECHO_DATALINK_MSG = "ECHO_DATALINK_MSG";

    /**
     * Volatile so the double-checked locking in getInst never hands out a partly built instance to
     * another thread.
     */
    private static volatile DataLink sInst;
    private boolean mIsSupportDataLink = false;
    /**
     * Bound to the main looper so echo toasts are shown on the UI thread, whichever thread
     * reported the event.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The game's calls (extendFunc methodIds) for the events, with their params named as in
     * DataLinkKey (payType, payRangeMin and payRangeMax beside them).
     */
    private static final String[] METHODS = {
            "onGameActive",
            "onAccountRegister",
            "onRoleRegister",
            "onAccountLogin",
            "onRoleLogin",
            "onPay",
            "onPaySpecial"
    };

    private DataLink() {

    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static DataLink getInst()
    {
        if (sInst == null) {
            synchronized (DataLink.class) {
                if (sInst == null) {
                    sInst = new DataLink();
                }
            }
        }
        return sInst;
    }

    /**
     * Is re-evaluated on every call, so a property change or late SDK init takes effect at once.
     * Only the exact string "1" disables; "0", "true" or a missing property (default "0") all
     * leave DataLink on once GBCommonSDK is initialised.
     */
    private boolean isEnable() {
        final boolean isDoulinkInited = GBCommonSDK.isInited();
        if (!isDoulinkInited) {
            return false;
        }
        final int disabled = "1".equals(SdkMgr.getInst().getPropStr(DISABLE_DATA_LINK, "0")) ? 1 : 0;
        return disabled != 1;
    }

    /**
     * Same rule as isEnable: only the property value "1" turns on the on-screen echo of log
     * messages.
     */
    private boolean isEchoMsg() {
        final int isEchoMsg = "1".equals(SdkMgr.getInst().getPropStr(ECHO_DATALINK_MSG, "0")) ? 1 : 0;
        return isEchoMsg == 1;
    }

    public boolean onGameActive() {
        if (!isEnable()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onGameActive: datalink not enable");
            return false;
        }
        // The service's boolean decides both this method's return value and whether a client log
        // entry is saved.
        final boolean result = GBCommonSDK.getService(IDataLinkService.class).onGameActive();
        dataLinkLog(LOG_PREFIX + "onGameActive: result = " + result);

        if (result) {
            // onGameActive has no parameters, so an empty anonymous map is passed to
            // dataLinkUpload.
            dataLinkUpload(DataLinkKey.GAME_ACTIVE, new HashMap<String, Object>() {

            });
        }

        return result;
    }

    public boolean onAccountRegister(final String gameUserId) {
        if (!isEnable()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onAccountRegister: datalink not enable");
            return false;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the service and
        // the method returns false.
        if (TextUtils.isEmpty(gameUserId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onAccountRegister: gameUserId is empty");
            return false;
        }

        final boolean result = GBCommonSDK.getService(IDataLinkService.class).onAccountRegister(gameUserId);
        dataLinkLog(LOG_PREFIX + "onAccountRegister: result = " + result + ", gameUserId = " + gameUserId);

        if (result) {
            // Double-brace initialisation: an anonymous HashMap subclass whose instance
            // initialiser fills in the key before it is passed on.
            dataLinkUpload(DataLinkKey.ACCOUNT_REGISTER, new HashMap<String, Object>(){{
                put(DataLinkKey.KEY_GAME_USER_ID, gameUserId);
            }});
        }

        return result;
    }

    public boolean onRoleRegister(final String gameUserId, final String gameRoleId) {
        if (!isEnable()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onRoleRegister: datalink not enable");
            return false;
        }

        if (TextUtils.isEmpty(gameUserId) || TextUtils.isEmpty(gameRoleId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onRoleRegister: gameUserId or gameRoleId is empty");
            return false;
        }
        final boolean result = GBCommonSDK.getService(IDataLinkService.class).onRoleRegister(gameUserId, gameRoleId);
        dataLinkLog(LOG_PREFIX + "onRoleRegister: result = " + result + ", gameUserId = " + gameUserId +
                ", gameRoleId = " + gameRoleId);

        if (result) {
            dataLinkUpload(DataLinkKey.ROLE_REGISTER, new HashMap<String, Object>(){{
                put(DataLinkKey.KEY_GAME_USER_ID, gameUserId);
                put(DataLinkKey.KEY_GAME_ROLE_ID, gameRoleId);
            }});
        }

        return result;
    }

    public boolean onAccountLogin(final String gameUserId, final long gameUserLastLoginTime) {
        if (!isEnable()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onAccountLogin: datalink not enable");
            return false;
        }

        if (TextUtils.isEmpty(gameUserId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onAccountLogin: gameUserId is empty");
            return false;
        }

        // The last-login time is passed through unchecked, so 0 (what extendFunc supplies when the
        // key is absent) is accepted.
        final boolean result = GBCommonSDK.getService(IDataLinkService.class).onAccountLogin(gameUserId, gameUserLastLoginTime);
        dataLinkLog(LOG_PREFIX + "onAccountLogin: result = " + result + ", gameUserId = " + gameUserId +
                ", gameUserLastLoginTime = "  + gameUserLastLoginTime);

        if (result) {
            dataLinkUpload(DataLinkKey.ACCOUNT_LOGIN, new HashMap<String, Object>(){{
                put(DataLinkKey.KEY_GAME_USER_ID, gameUserId);
                put(DataLinkKey.KEY_GAME_USER_LAST_LOGIN_TIME, gameUserLastLoginTime);
            }});
        }

        return result;
    }

    public boolean onRoleLogin(final String gameUserId, final String gameRoleId, final long gameRoleLastLoginTime) {
        if (!isEnable()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onRoleLogin: datalink not enable");
            return false;
        }

        // A role event needs both ids; for example, a user id with an empty role id returns false
        // without calling the service.
        if (TextUtils.isEmpty(gameUserId) || TextUtils.isEmpty(gameRoleId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onRoleLogin: gameUserId or gameRoleId is empty");
            return false;
        }

        final boolean result = GBCommonSDK.getService(IDataLinkService.class).onRoleLogin(gameUserId, gameRoleId, gameRoleLastLoginTime);
        dataLinkLog(LOG_PREFIX + "onRoleLogin: result = " + result + ", gameUserId = " + gameUserId +
                ", gameRoleId = " + gameRoleId + ", gameRoleLastLoginTime = " + gameRoleLastLoginTime);

        if (result) {
            dataLinkUpload(DataLinkKey.ROLE_LOGIN, new HashMap<String, Object>(){{
                put(DataLinkKey.KEY_GAME_USER_ID, gameUserId);
                put(DataLinkKey.KEY_GAME_ROLE_ID, gameRoleId);
                put(DataLinkKey.KEY_GAME_ROLE_LAST_LOGIN_TIME, gameRoleLastLoginTime);
            }});
        }

        return result;
    }

    public boolean onPay(final String gameUserId, final String gameRoleId, final String gameOrderId,
                             final long totalAmount, final String productId, final String productName, final String productDesc) {
        if (!isEnable()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onPay: datalink not enable");
            return false;
        }

        // Rejects zero and negative amounts first; totalAmount 0, which extendFunc produces for a
        // missing key, returns false before the id checks run.
        if (totalAmount <= 0) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onPay: totalAmount <= 0");
            return false;
        }

        // Only the order id and user id are required; the role id and product fields may be empty
        // and are passed on as they are.
        if (TextUtils.isEmpty(gameOrderId) || TextUtils.isEmpty(gameUserId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onPay: gameOrderId or gameUserId is empty");
            return false;
        }

        final boolean result = GBCommonSDK.getService(IDataLinkService.class).onPay(gameUserId, gameRoleId, gameOrderId, totalAmount, productId, productName, productDesc);
        dataLinkLog(LOG_PREFIX + "onPay: result = " + result + ", gameUserId = " + gameUserId + ", gameRoleId = " + gameRoleId +
                ", gameOrderId = " + gameOrderId + ", totalAmount = " + totalAmount + ", productId = " + productId +
                ", productName = " + productName + ", productDesc = " + productDesc);

        if (result) {
            dataLinkUpload(DataLinkKey.PAY, new HashMap<String, Object>(){{
                put(DataLinkKey.KEY_GAME_USER_ID, gameUserId);
                put(DataLinkKey.KEY_GAME_ROLE_ID, gameRoleId);
                put(DataLinkKey.KEY_GAME_ORDER_ID, gameOrderId);
                put(DataLinkKey.KEY_TOTAL_AMOUNT, totalAmount);
                put(DataLinkKey.KEY_PRODUCT_ID, productId);
                put(DataLinkKey.KEY_PRODUCT_NAME, productName);
                put(DataLinkKey.KEY_PRODUCT_DESC, productDesc);
            }});
        }

        return result;
    }

    public boolean onPaySpecial(final String gameUserId, final String gameRoleId, final String gameOrderId,
                                final String payType, final long payRangeMin, final long payRangeMax,
                                final String productId, final String productName, final String productDesc) {
        if (!isEnable()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onPaySpecial: datalink not enable");
            return false;
        }

        // Each range bound must be positive on its own; for example, payRangeMin 100 with
        // payRangeMax 0 is rejected.
        if (payRangeMin <= 0 || payRangeMax <= 0) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onPaySpecial: payRangeMin <= 0 or payRangeMax <= 0");
            return false;
        }

        if (TextUtils.isEmpty(gameOrderId) || TextUtils.isEmpty(gameUserId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "onPaySpecial: gameOrderId or gameUserId is empty");
            return false;
        }

        final boolean result = GBCommonSDK.getService(IDataLinkService.class).onPaySpecial(gameUserId, gameRoleId, gameOrderId, payType, payRangeMin, payRangeMax, productId, productName, productDesc);
        dataLinkLog(LOG_PREFIX + "onPaySpecial: result = " + result + ", gameUserId = " + gameUserId + ", gameRoleId = " + gameRoleId +
                ", gameOrderId = " + gameOrderId + ", payType = " + payType + ", payRangeMin = " + payRangeMin + ", payRangeMax = " + payRangeMax +
                ", productId = " + productId + ", productName = " + productName + ", productDesc = " + productDesc);

        return result;
    }

    /**
     * Exact, case-sensitive match against METHODS; null or an unknown id returns false.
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
     * Sends the event of the methodId; the callback gets {"success": whether it was taken}.
     */
    public void extendFunc(String methodId, JSONObject param, Callback callback) {
        // optString returns "" for an absent key, so a missing id reaches the event method as
        // empty and fails its isEmpty check.
        String userId = param.optString(DataLinkKey.KEY_GAME_USER_ID);
        String roleId = param.optString(DataLinkKey.KEY_GAME_ROLE_ID);
        String orderId = param.optString(DataLinkKey.KEY_GAME_ORDER_ID);
        String productId = param.optString(DataLinkKey.KEY_PRODUCT_ID);
        String productName = param.optString(DataLinkKey.KEY_PRODUCT_NAME);
        String productDesc = param.optString(DataLinkKey.KEY_PRODUCT_DESC);
        boolean result = false;
        if ("onGameActive".equals(methodId)) {
            result = onGameActive();
        } else if ("onAccountRegister".equals(methodId)) {
            result = onAccountRegister(userId);
        } else if ("onRoleRegister".equals(methodId)) {
            result = onRoleRegister(userId, roleId);
        } else if ("onAccountLogin".equals(methodId)) {
            // optLong yields 0 for an absent or non-numeric value, which is passed on unchanged as
            // the last-login time.
            result = onAccountLogin(userId, param.optLong(DataLinkKey.KEY_GAME_USER_LAST_LOGIN_TIME));
        } else if ("onRoleLogin".equals(methodId)) {
            result = onRoleLogin(userId, roleId, param.optLong(DataLinkKey.KEY_GAME_ROLE_LAST_LOGIN_TIME));
        } else if ("onPay".equals(methodId)) {
            result = onPay(userId, roleId, orderId, param.optLong(DataLinkKey.KEY_TOTAL_AMOUNT), productId,
                    productName, productDesc);
        } else if ("onPaySpecial".equals(methodId)) {
            // These three keys are read by literal names because DataLinkKey has no constants for
            // them.
            result = onPaySpecial(userId, roleId, orderId, param.optString("payType"), param.optLong("payRangeMin"),
                    param.optLong("payRangeMax"), productId, productName, productDesc);
        }
        // The callback is always invoked with code 0 and message "success", even for an unknown
        // methodId or a rejected event. Only the "success" boolean inside data shows whether the
        // event was taken.
        JSONObject data = new JSONObject();
        try {
            data.put("success", result);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, LOG_PREFIX + e.getMessage());
        }
        callback.onFinish(methodId, data, 0, "success");
    }

    /**
     * Always writes the message to the debug log; it also appears as a long toast only when
     * ECHO_DATALINK_MSG is "1".
     */
    private void dataLinkLog(String msg) {
        UniSdkUtils.d(TAG, msg);
        if (isEchoMsg()) {
            final String message = msg;
            // The toast is queued on the main thread, so this can be called from any thread
            // without creating a Toast off the UI looper.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The context is read again when the runnable runs; if it is null by then, the
                    // toast is skipped silently.
                    if (SdkDouyinLink.getInst().getCtx() != null) {
                        Toast.makeText(SdkDouyinLink.getInst().getCtx(), message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Records an accepted event in the client log. It re-checks isEnable and returns silently when
     * no context is available, so nothing is saved in either case.
     */
    private void dataLinkUpload(String eventName, Map<String, Object> params) {
        if (!isEnable()) {
            return;
        }

        final Context ctx = SdkDouyinLink.getInst().getCtx();
        if (ctx == null) {
            return;
        }

        try {
            // The saved entry is a JSON object tagged with the step "douyin_data_link_upload" and
            // holding the raw info built from the event name and its parameters. A JSONException
            // drops the entry after printing the stack trace.
            JSONObject json = new JSONObject();
            json.put("step", "douyin_data_link_upload");
            json.put("raw_info", DouyinLinkUtils.buildRawInfo(eventName, params));
            DouyinLinkUtils.saveClientLog(ctx, json.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Event names passed to dataLinkUpload, and the parameter keys shared by the upload maps and
     * the JSON read in extendFunc.
     */
    private static class DataLinkKey {
        // 预留接口节点事件名字，如用户注册、角色创建、用户登录、角色登录、游戏激活、充值支付等
        public static final String ACCOUNT_REGISTER = "AccountRegister"; // 用户注册
        public static final String ROLE_REGISTER = "RoleRegister"; // 角色创建
        public static final String ACCOUNT_LOGIN = "AccountLogin"; // 用户登录
        public static final String ROLE_LOGIN = "RoleLogin"; // 角色登录
        public static final String GAME_ACTIVE = "GameActive"; // 游戏激活
        public static final String PAY = "Pay"; // 充值支付

        // 游戏内用户 ID
        public static final String KEY_GAME_USER_ID = "gameUserId";
        // 游戏内角色 ID
        public static final String KEY_GAME_ROLE_ID = "gameRoleId";
        // 角色登录日志：用户最近一次的登录时间
        public static final String KEY_GAME_ROLE_LAST_LOGIN_TIME = "gameRoleLastLoginTime";
        // 游戏订单 ID
        public static final String KEY_GAME_ORDER_ID = "gameOrderId";
        // 用户最近一次的登录时间
        public static final String KEY_GAME_USER_LAST_LOGIN_TIME = "gameUserLastLoginTime";

        // 商品标识
        public static final String KEY_PRODUCT_ID = "productId";
        // 商品名称
        public static final String KEY_PRODUCT_NAME = "productName";
        // 商品描述
        public static final String KEY_PRODUCT_DESC = "productDesc";
        // 商品总金额
        public static final String KEY_TOTAL_AMOUNT = "totalAmount";
    }
}
