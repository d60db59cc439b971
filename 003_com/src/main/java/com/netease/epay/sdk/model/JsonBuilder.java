/*
 * Builds the common body of a request. The add and set methods only record choices and return the
 * builder for chaining; build reads the session, device and app data at the moment it is called,
 * so each call gets a fresh time stamp.
 */
package com.netease.epay.sdk.model;

import android.os.Build;

import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The common fields of a request: the session (sessionId, useLiteParam), the device (deviceInfo),
 * the host app (appId, sdkVersion) and a time stamp; the business type on request.
 */
public class JsonBuilder {
    public static final String SDK_VERSION = "android7.12.18";
    private boolean noSession;
    private boolean withBizType;
    private String bizType;

    public JsonBuilder addNoSession() {
        noSession = true;
        return this;
    }

    /** Adds the current business's bizType. */
    public JsonBuilder addBizType() {
        withBizType = true;
        return this;
    }

    /** Sends this bizType instead. */
    public JsonBuilder setBizType(String bizType) {
        this.bizType = bizType;
        return this;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        CustomerDataBus bus = BaseData.getBus();
        // addNoSession leaves sessionId out; otherwise, when there is no bus, the value passed is
        // null.
        if (!noSession) {
            LogicUtil.jsonPut(json, "sessionId", bus == null ? null : bus.sessionId);
        }
        // Without a bus this is false.
        LogicUtil.jsonPut(json, "useLiteParam", bus != null && bus.useLiteParam);
        JSONObject device = new JSONObject();
        LogicUtil.jsonPut(device, "deviceId", DevIdWrap.getUUID(null));
        LogicUtil.jsonPut(device, "platform", "android");
        LogicUtil.jsonPut(device, "model", Build.MODEL);
        LogicUtil.jsonPut(device, "osVersion", Build.VERSION.RELEASE);
        LogicUtil.jsonPut(json, "deviceInfo", device);
        LogicUtil.jsonPut(json, "appId", BaseData.appId);
        LogicUtil.jsonPut(json, "sdkVersion", SDK_VERSION);
        LogicUtil.jsonPut(json, "timeStamp", System.currentTimeMillis());
        // An explicit bizType wins over addBizType. addBizType sends the current business's
        // request value: BIZ_PAY sends "order". When no business is set, no bizType is added.
        if (bizType != null) {
            LogicUtil.jsonPut(json, "bizType", bizType);
        } else if (withBizType && CoreData.biz != null) {
            LogicUtil.jsonPut(json, "bizType", CoreData.biz.getEpayNetReqVal(false));
        }
        return json;
    }
}
