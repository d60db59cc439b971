/*
 * Collects device facts for risk control and serializes them to JSON. createRiskInfo fills each
 * field once from the context, the Build constants and the default Locale and TimeZone; toJson
 * then copies the six fields under their own names through LogicUtil.jsonPut.
 */
package com.netease.epay.sdk.base.risk_info;

import android.content.Context;
import android.os.Build;

import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/** The device facts the risk control gets with a payment. */
public class RiskInfo {
    public String deviceId;
    public String model;
    public String osVersion;
    public String language;
    public String timeZone;
    public String packageName;

    public static RiskInfo createRiskInfo(Context context) {
        RiskInfo info = new RiskInfo();
        info.deviceId = DevIdWrap.getUUID(context);
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        // Locale.toString gives forms such as "zh_CN", and the time zone id forms such as
        // "Asia/Shanghai".
        info.language = Locale.getDefault().toString();
        info.timeZone = TimeZone.getDefault().getID();
        info.packageName = context.getPackageName();
        return info;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "deviceId", deviceId);
        LogicUtil.jsonPut(json, "model", model);
        LogicUtil.jsonPut(json, "osVersion", osVersion);
        LogicUtil.jsonPut(json, "language", language);
        LogicUtil.jsonPut(json, "timeZone", timeZone);
        LogicUtil.jsonPut(json, "packageName", packageName);
        return json;
    }
}
