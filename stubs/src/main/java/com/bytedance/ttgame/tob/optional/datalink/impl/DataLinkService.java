// Stand-in for the data-link (ad attribution) plug-in "jaldalix.plugin.datalink", an ad service that is not
// rebuilt: it takes every event, logs it and keeps it in memory (events()) in place of sending it to the ad
// platform.
package com.bytedance.ttgame.tob.optional.datalink.impl;

import android.util.Log;

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataLinkService extends AbsOptionalService implements IDataLinkService {
    private static final String TAG = "DataLinkService";
    private static final List<String> EVENTS = new ArrayList<>();

    /** The events taken so far, each as JSON text {"event":name, params...}. */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static boolean record(String event, Object... params) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            for (int i = 0; i + 1 < params.length; i += 2) {
                json.put((String) params[i], params[i + 1]);
            }
        } catch (JSONException e) {
            return false;
        }
        Log.i(TAG, json.toString());
        synchronized (EVENTS) {
            EVENTS.add(json.toString());
        }
        return true;
    }

    @Override
    public boolean onGameActive() {
        return record("onGameActive");
    }

    @Override
    public boolean onAccountRegister(String gameUserId) {
        return record("onAccountRegister", "gameUserId", gameUserId);
    }

    @Override
    public boolean onRoleRegister(String gameUserId, String gameRoleId) {
        return record("onRoleRegister", "gameUserId", gameUserId, "gameRoleId", gameRoleId);
    }

    @Override
    public boolean onAccountLogin(String gameUserId, long gameUserLastLoginTime) {
        return record("onAccountLogin", "gameUserId", gameUserId, "gameUserLastLoginTime", gameUserLastLoginTime);
    }

    @Override
    public boolean onRoleLogin(String gameUserId, String gameRoleId, long gameRoleLastLoginTime) {
        return record("onRoleLogin", "gameUserId", gameUserId, "gameRoleId", gameRoleId,
                "gameRoleLastLoginTime", gameRoleLastLoginTime);
    }

    @Override
    public boolean onPay(String gameUserId, String gameRoleId, String gameOrderId, long totalAmount, String productId,
                         String productName, String productDesc) {
        return record("onPay", "gameUserId", gameUserId, "gameRoleId", gameRoleId, "gameOrderId", gameOrderId,
                "totalAmount", totalAmount, "productId", productId, "productName", productName,
                "productDesc", productDesc);
    }

    @Override
    public boolean onPaySpecial(String gameUserId, String gameRoleId, String gameOrderId, String payType,
                                long payRangeMin, long payRangeMax, String productId, String productName,
                                String productDesc) {
        return record("onPaySpecial", "gameUserId", gameUserId, "gameRoleId", gameRoleId, "gameOrderId", gameOrderId,
                "payType", payType, "payRangeMin", payRangeMin, "payRangeMax", payRangeMax, "productId", productId,
                "productName", productName, "productDesc", productDesc);
    }
}
