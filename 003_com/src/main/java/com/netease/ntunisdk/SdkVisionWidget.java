/*
 * Connects a desktop-widget library, WidgetApi, to UniSDK as a channel with no login or payment of
 * its own. init replays and then deletes a cached DRPF value from shared preferences. It then
 * enables or disables the widget classes listed in an asset file, depending on the Android API
 * level. extendFunc sends each JSON request to a helper chosen by methodId. Each helper checks the
 * keys it needs, calls WidgetApi and answers through onCallback. onCallback writes errorCode,
 * errorMsg and any extra pairs into the request object and sends it back with extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.visionwidget.OnVisionWidgetClick;
import com.netease.ntunisdk.visionwidget.VWConstant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.gux.widget.api.WidgetApi;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class SdkVisionWidget extends SdkBase {

    private static final String TAG = "UniSDK SdkVisionWidget";

    public SdkVisionWidget(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getLoginSession() {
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
    public String getChannel() {
        return "visionwidget";
    }

    @Override
    public String getSDKVersion() {
        return "1.0.7";
    }

    @Override
    public void init(final OnFinishInitListener callBack) {
        try {
            if (null != myCtx && null != SdkMgr.getInst()) {
                // The cache is used once: a non-empty value is passed to DRPF, and the key is then
                // removed even when the value is empty.
                SharedPreferences sharedPreferences = myCtx.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("drpf_cache_key")) {
                    String drpfCacheValue = sharedPreferences.getString("drpf_cache_key", null);
                    if (!TextUtils.isEmpty(drpfCacheValue)) {
                        SdkMgr.getInst().DRPF(drpfCacheValue);
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("drpf_cache_key");
                    editor.apply();
                }
            }
            // Widgets are banned below API 31 (Android 12) and allowed from 31 up. The null
            // request means the background work sends no reply.
            disableWidgets(null, Build.VERSION.SDK_INT < 31);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Init finishes at once with the value 0b10, even if the try block failed, and the widget
        // thread started above may still be running.
        if (null != callBack) {
            UniSdkUtils.d(TAG, "SdkVisionWidget.init: OK");
            callBack.finishInit(0b10);
        }
    }

    @Override
    public void sdkOnResume() {

    }

    @Override
    public void sdkOnStop() {

    }

    // Reads the "visionwidget_classname" asset on a new thread, one class name per line, skipping
    // empty lines and trimming each name. It then calls WidgetApi for each name on the UI thread.
    // If the asset cannot be opened, nothing is applied and no reply is sent.
    private void disableWidgets(final JSONObject obj, final boolean ban) {
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> classNameArray = new ArrayList<>();
                try {
                    AssetManager assetManager = myCtx.getAssets();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(
                            assetManager.open("visionwidget_classname"), "utf-8"));
                    try {
                        String line;
                        while ((line = bf.readLine()) != null) {
                            if (!TextUtils.isEmpty(line)) {
                                classNameArray.add(line.trim());
                            }
                        }
                    } finally {
                        bf.close();
                    }
                    // Needs myCtx to be an Activity so the widget calls can be posted to its UI
                    // thread.
                    Activity activity = (Activity) myCtx;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An exception for one class name ends the loop for all later
                                // names, yet the SUCCESS reply below is still sent when obj is
                                // set.
                                for (String cn : classNameArray) {
                                    if (!TextUtils.isEmpty(cn)) {
                                        if (ban) {
                                            WidgetApi.banWidget(myCtx, (Class) Class.forName(cn));
                                        } else {
                                            WidgetApi.allowWidget(myCtx, (Class) Class.forName(cn));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            if (null != obj) {
                                onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        myThread.start();
    }

    @Override
    protected void doSepcialConfigVal(JSONObject configJson) {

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
    public String getUniSDKVersion() {
        return "" + getSDKVersion();
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    /**
     * 回调
     *
     * @param result  要返回的数据
     * @param errCode 错误类型
     */
    public void onCallback(JSONObject result, VWConstant.VWExtendCode errCode) {
        // Lets VWConstant.VWExtendCode.formatResult add the extension code to result, then sends
        // the whole object back to the game.
        VWConstant.VWExtendCode.formatResult(result, errCode);
        extendFuncCall(result.toString());
    }

    // Keys in kv must be Strings and are paired with the next entry, so ("result", true) adds
    // "result":true and a trailing odd entry is dropped. If a key is not a String, the exception
    // is logged, later pairs are skipped and the reply is still sent.
    public void onCallback(JSONObject obj, VWConstant.VWExtendCode errCode, int errCodeF, String errMsgF, Object... kv) {
        try {
            obj.put("errorCode", errCodeF);
            obj.put("errorMsg", errMsgF);
            if (null != kv && 1 < kv.length) {
                for (int i = 0; i < kv.length - 1; i += 2) {
                    obj.put((String) kv[i], kv[i + 1]);
                }
            }

        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
        onCallback(obj, errCode);
    }

    @Override
    public void extendFunc(String jsonParams) {
        UniSdkUtils.d(TAG, "extendFunc : " + jsonParams);

        String channel = "";
        try {
            JSONObject json = new JSONObject(jsonParams);

            String methodId = json.optString("methodId");

            channel = json.optString("channel");
            // Unlike an explicit mismatch, an empty channel is accepted here, so methods still run
            // for requests that name no channel.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) return;

            if ("setUp".equalsIgnoreCase(methodId)) {
                setUp(json);
            } else if ("setLogin".equalsIgnoreCase(methodId)) {
                setLogin(json);
            } else if ("setEnv".equalsIgnoreCase(methodId)) {
                setEnv(json);
            } else if ("refresh".equalsIgnoreCase(methodId)) {
                refresh(json);
            } else if ("isAdded".equalsIgnoreCase(methodId)) {
                isAdded(json);
            } else if ("isAddedWithAppId".equalsIgnoreCase(methodId)) {
                isAddedWithAppId(json);
            } else if ("banWidget".equalsIgnoreCase(methodId)) {
                disableWidgets(json, true);
            } else if ("allowWidget".equalsIgnoreCase(methodId)) {
                disableWidgets(json, false);
            } else if ("addWidget2Desktop".equalsIgnoreCase(methodId)) {
                addWidget2Desktop(json);
            } else {
                // An unknown methodId gets a NO_EXIST_METHOD reply only when the request named
                // this channel; without a channel it is ignored.
                if (!TextUtils.isEmpty(channel)) {
                    onCallback(json, VWConstant.VWExtendCode.NO_EXIST_METHOD, 1,
                            "\u65b9\u6cd5\u4e0d\u5b58\u5728 (channel\u4e0bmethodId\u4e0d\u5b58\u5728)");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc exception:" + e.getMessage());
            // If jsonParams was not valid JSON, channel is still "" and no reply is sent.
            // Otherwise the raw text is parsed again and answered with UNKNOWN_ERROR and errorCode
            // 1.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject json = new JSONObject(jsonParams);
                    onCallback(json, VWConstant.VWExtendCode.UNKNOWN_ERROR, 1, e.getMessage());
                } catch (JSONException ex) {
                }
            }
        }
    }

    /**
     * 创建桌面组件
     * @param json 上层数据
     */
    private void addWidget2Desktop(JSONObject json) {
        // has() only checks that the key is present; values are read with optString, and a missing
        // "size" is passed on as "".
        if (!json.has("appId")) {
            onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1,
                    "\u53c2\u6570\u9519\u8bef\uff08\u662f\u5426\u5fc5\u586b\u3001\u7c7b\u578b\u9519\u8bef\uff09");
            return;
        }
        if (null != myCtx) {
            WidgetApi.addWidget2Desktop(myCtx, json.optString("appId"), json.optString("size"));
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        } else {
            // A null context is reported with extension code SUCCESS but errorCode 1, so callers
            // must check errorCode to tell success from failure. The other helpers follow the same
            // pattern.
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    /**
     * 设置游戏环境：
     *
     * @param json 上层数据
     */
    private void setEnv(JSONObject json) {
        if (!json.has("env")) {
            onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1,
                    "\u53c2\u6570\u9519\u8bef\uff08\u662f\u5426\u5fc5\u586b\u3001\u7c7b\u578b\u9519\u8bef\uff09");
            return;
        }
        if (null != myCtx) {
            WidgetApi.setEnv(myCtx, json.optString("env"));
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        } else {
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    /***
     * 设置角色信息。
     * @param json 上层数据
     */
    private void setLogin(JSONObject json) {
        // All three keys are required. The values are read as strings, so non-string values are
        // passed on in their string form.
        if (!json.has("roleId") || !json.has("server") || !json.has("extra")) {
            onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1,
                    "\u53c2\u6570\u9519\u8bef\uff08\u662f\u5426\u5fc5\u586b\u3001\u7c7b\u578b\u9519\u8bef\uff09");
            return;
        }
        if (null != myCtx) {
            WidgetApi.setLogin(myCtx, json.optString("server"), json.optString("roleId"), json.optString("extra"));
            // The success reply is sent before setConfig. Any failure while building or sending
            // the extra data is swallowed and does not change that reply.
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
            try {
                JSONObject extraDataJson = new JSONObject();
                extraDataJson.put("role_id", json.optString("roleId"));
                extraDataJson.put("server", json.optString("server"));
                extraDataJson.put("udid", SdkMgr.getInst().getUdid());
                extraDataJson.put("source", "netease_p1");
                // UNISDK_DRPF_PROJECT is read with XM_GAMEID as its fallback value.
                extraDataJson.put("project", SdkMgr.getInst().getPropStr("UNISDK_DRPF_PROJECT", SdkMgr.getInst().getPropStr("XM_GAMEID")));
                extraDataJson.put("type", "widget");

                JSONObject json2 = new JSONObject();
                json2.put("extraData", extraDataJson);
                WidgetApi.setConfig(myCtx, json2.toString());
            } catch (Exception e) {
            }
        } else {
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    /***
     * 初始化sdk
     * @param json 上层数据
     */
    private void setUp(JSONObject json) {
        if (!json.has("domain") || !json.has("gameId")) {
            onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1,
                    "\u53c2\u6570\u9519\u8bef\uff08\u662f\u5426\u5fc5\u586b\u3001\u7c7b\u578b\u9519\u8bef\uff09");
            return;
        }
        if (null != myCtx) {
            WidgetApi.setUp(myCtx, json.optString("domain"), json.optString("gameId"));
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
            // The click callback class is registered only on this path, so widget clicks are
            // handled only after a setUp request with a valid context.
            WidgetApi.setOnWidgetClickCallback(myCtx, OnVisionWidgetClick.class);
        } else {
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    /***
     * 查询是否已经添加。
     * @param json 上层数据
     */
    private void isAdded(JSONObject json) {
        if (!json.has("roleId") || !json.has("server")) {
            onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1,
                    "\u53c2\u6570\u9519\u8bef\uff08\u662f\u5426\u5fc5\u586b\u3001\u7c7b\u578b\u9519\u8bef\uff09");
            return;
        }
        if (null != myCtx) {
            boolean result = WidgetApi.isAdded(myCtx, json.optString("server"), json.optString("roleId"));
            // The query outcome is returned to the game as the boolean "result" field next to
            // errorCode and errorMsg.
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success", "result", result);
        } else {
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    /**
     * 查询某个appId是否已添加
     * @param json 上层数据
     */
    private void isAddedWithAppId(JSONObject json) {
        if (!json.has("roleId") || !json.has("server") || !json.has("appId")) {
            onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1,
                    "\u53c2\u6570\u9519\u8bef\uff08\u662f\u5426\u5fc5\u586b\u3001\u7c7b\u578b\u9519\u8bef\uff09");
            return;
        }
        if (null != myCtx) {
            boolean result = WidgetApi.isAddedWithAppId(myCtx, json.optString("server"), json.optString("roleId"), json.optString("appId"));
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success", "result", result);
        } else {
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    // Needs no request keys; it asks WidgetApi to update every widget and answers success, or
    // errorCode 1 when the context is missing.
    private void refresh(JSONObject json) {
        if (null != myCtx) {
            WidgetApi.updateAllWidget(myCtx);
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        } else {
            onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }
}
