/*
 * Connects the in-game web view with role reporting through the unified SDK's ntExtendFunc JSON
 * calls. openNgWebView stores the caller's bind-management callback and asks the SDK to open a URL
 * with the navigation bar shown. douyinBindRole records the page's callback id, reports the game
 * role, and returns the result code to the page through callbackToNgWebView. onCloseWebView fires
 * the stored callback once with code 0, clears it and tells the role service. All of this state
 * lives in one lazily created instance.
 */
package com.netease.ntunisdk.netease_douyinlink.handler;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHandler {
    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final String LOG_PREFIX = "[WebViewHandler]: ";
    /**
     * Declared volatile so the double-checked locking in getInst never hands out a partly built
     * instance.
     */
    private static volatile WebViewHandler sInst;
    private GameRoleService.BindManageCallback mBindManageCallback;
    /**
     * Stays empty until douyinBindRole runs, so any callback sent before that carries an empty
     * callback_id.
     */
    private String mCallbackId = "";

    private WebViewHandler() {
    }

    public static WebViewHandler getInst() {
        if (sInst == null) {
            synchronized (WebViewHandler.class) {
                if (sInst == null) {
                    sInst = new WebViewHandler();
                }
            }
        }
        return sInst;
    }

    public void openNgWebView(String url, GameRoleService.BindManageCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "Enter openNgWebView: " + url);
        // Replaces any earlier callback without calling it, so only the latest caller hears about
        // the close.
        mBindManageCallback = callback;
        try {
            JSONObject params = new JSONObject();
            params.put("methodId", "NGWebViewOpenURL");
            params.put("URLString", url);
            params.put("navigationBarVisible", "1");
            SdkMgr.getInst().ntExtendFunc(params.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, LOG_PREFIX + e.getMessage());
        }
    }

    public void douyinBindRole(String callbackId) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "Enter douyinBindRole: " + callbackId);
        // Each call overwrites this, so overlapping bind requests all answer to the most recent
        // id.
        mCallbackId = callbackId;
        GameRoleService.getInst().reportGameRole(new GameRoleService.ReportGameRoleCallback() {
            @Override
            public void onFinish(int code, String msg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "reportGameRole onFinish: " + code + ", " + msg);
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("code", code);
                callbackToNgWebView(paramsMap);
            }
        });
    }

    public void callbackToNgWebView(Map<String, Object> params) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "Enter callbackToNgWebView: " + params);
        try {
            // The map's entries become the body. For example, {"code":0} with id "abc" is sent as
            // {"code":0,"methodId":"NGWebViewCallbackToWeb","callback_id":"abc"}. Caller keys
            // named methodId or callback_id are overwritten.
            JSONObject paramsJson = new JSONObject(params);
            paramsJson.put("methodId", "NGWebViewCallbackToWeb");
            paramsJson.put("callback_id", mCallbackId);
            SdkMgr.getInst().ntExtendFunc(paramsJson.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, LOG_PREFIX + e.getMessage());
        }
    }

    public void onCloseWebView() {
        UniSdkUtils.d(TAG, LOG_PREFIX + "Enter onCloseWebView");
        // Because of the null check, only the first close after openNgWebView notifies the
        // callback and the role service, and later closes do nothing.
        if (mBindManageCallback != null) {
            mBindManageCallback.onFinish(0, "webview close");
            mBindManageCallback = null;
            GameRoleService.getInst().onCloseWebView();
        }
    }
}
