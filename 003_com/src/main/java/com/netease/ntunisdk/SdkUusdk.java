/*
 * Connects the UU booster library to the UniSDK channel framework as a channel with no login,
 * payment or exit behaviour of its own. init and sdkOnNewIntent check whether the activity was
 * opened from UU and store the answer both in fromUu and in the manager property
 * IS_LAUNCHED_FROM_UU. Game code calls extendFunc with a JSON request that names this channel and
 * a methodId. The request is handed to the matching UUBooster call, and the same JSON object is
 * sent back through extendFuncCall with respCode and respMsg added.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.uu.sdk.UUBooster;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SdkUusdk extends SdkBase {

    private static final String CHANNEL = "uusdk";
    private static final String TAG = "UniSDK uusdk";
    private static final String VERSION = "1.0.1";

    /**
     * Once true, it stays true: init and sdkOnNewIntent only re-check while it is false, so a
     * later intent from elsewhere does not clear it.
     */
    private boolean fromUu = false;

    private final static String METHOD_BOOST = "boost";
    private final static String METHOD_CHECK_BOOSTING = "checkBoosting";
    private final static String METHOD_IS_UU_INSTALLED = "isUUInstalled";
    private final static String METHOD_NAVIGATE_DOWNLOAD_UU = "navigateDownloadUU";

    public SdkUusdk(Context context) {
        super(context);
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public void init(final OnFinishInitListener callback) {
        UniSdkUtils.i(TAG, "init ... ");

        if (!fromUu) {
            // myCtx must be an Activity; any other Context throws ClassCastException here, and
            // finishInit is then never reached.
            Activity activity = (Activity) myCtx;
            if (null != activity.getIntent()) {
                UniSdkUtils.i(TAG, "isLaunchedFromUU...");
                fromUu = UUBooster.isLaunchedFromUU(activity.getIntent());
                SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_UU", fromUu ? 1 : 0);
            }
        }

        // Init always reports 0, whatever the launch check found.
        callback.finishInit(0);
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        if (!fromUu) {
            UniSdkUtils.i(TAG, "isLaunchedFromUU...");
            // Covers UU bringing an already running activity to the front, which delivers a new
            // intent instead of a fresh launch.
            fromUu = UUBooster.isLaunchedFromUU(intent);
            SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_UU", fromUu ? 1 : 0);
        }
    }

    @Override
    public String getLoginSession() {
        // A logged-out caller gets the text "not_login" here, while getLoginUid returns an empty
        // string.
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }

    }

    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }


    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public boolean openExitView() {
        return true;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION + "(1)";
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void extendFunc(String jsonParams) {
        String channel = "";
        try {
            JSONObject obj = new JSONObject(jsonParams);
            channel = obj.optString("channel");
            // optString yields "" for a missing channel, which never equals "uusdk", so requests
            // without a channel or for another channel return with no reply.
            if (!getChannel().equalsIgnoreCase(channel)) return;

            UniSdkUtils.i(TAG, "extendFunc, json=" + jsonParams);

            String methodId = obj.optString("methodId");
            // Replies respCode 2 when gid is empty; otherwise the reply is respCode 0 even if
            // boost returns false, and the outcome is carried in the "boost" field.
            if (METHOD_BOOST.equals(methodId)) {
                String gid = obj.optString("gid");
                if (TextUtils.isEmpty(gid)) {
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString());
                } else {
                    boolean boost = UUBooster.boost((Activity) myCtx, gid);
                    obj.put("respCode", 0);
                    obj.put("respMsg", "succ");
                    obj.put("boost", boost);
                    extendFuncCall(obj.toString());
                }
            } else if (METHOD_CHECK_BOOSTING.equals(methodId)) {
                String gid = obj.optString("gid");
                if (TextUtils.isEmpty(gid)) {
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString());
                } else {
                    // The reply is asynchronous: the callback adds checkResult to the captured
                    // request object and sends it only when the library calls back.
                    UUBooster.checkBoosting(myCtx, gid, new UUBooster.CheckCallback() {
                        @Override
                        public void onCheckBoosting(int i) {
                            try {
                                obj.put("respCode", 0);
                                obj.put("respMsg", "succ");
                                obj.put("checkResult", i);
                                extendFuncCall(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                }
            } else if (METHOD_IS_UU_INSTALLED.equals(methodId)) {
                boolean uuInstalled = UUBooster.isUUInstalled(myCtx);
                obj.put("respCode", 0);
                obj.put("respMsg", "succ");
                obj.put("isUUInstalled", uuInstalled);
                extendFuncCall(obj.toString());
            } else if (METHOD_NAVIGATE_DOWNLOAD_UU.equals(methodId)) {
                // Sends no reply at all; a missing scene defaults to 0.
                int scene = obj.optInt("scene", 0);
                UUBooster.navigateDownloadUU((Activity) myCtx, scene);
            } else {
                if (!TextUtils.isEmpty(channel)) {
                    obj.put("respCode", 1);
                    obj.put("respMsg", "methodId not exist");
                    extendFuncCall(obj.toString());
                }
            }
        } catch (JSONException e) {
            // Reaches here with channel still "" when the input itself is not valid JSON, so no
            // reply is sent; otherwise the original text is parsed again and answered with
            // respCode 10000.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject obj = new JSONObject(jsonParams);
                    obj.put("respCode", 10000);
                    obj.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(obj.toString());
                } catch (JSONException ex) {
                }
            }
        }
    }

    /**
     * Pairs the varargs as key/value, and a trailing odd entry is dropped: ("a","1","b") logs
     * {"a":"1"}. putOpt skips pairs whose key or value is null.
     */
    private void saveClientLog(OrderInfo order, String... clientLog) {
        JSONObject temp = new JSONObject();
        try {
            if (null != clientLog && 1 < clientLog.length) {
                for (int i = 0; i < clientLog.length - 1; i += 2) {
                    temp.putOpt(clientLog[i], clientLog[i + 1]);
                }
            }
            super.saveClientLog(order, temp.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

}
