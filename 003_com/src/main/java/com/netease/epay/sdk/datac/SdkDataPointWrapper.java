/*
 * Gives each data point the app id, business type, session id, order number and time, read from
 * the SDK's global state at the moment the point is built.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import java.util.Map;

/** A data point with the SDK's common attributes: app, business, session and order. */
public class SdkDataPointWrapper extends DataPointWrapper {
    @Override
    protected void addCommonAttrs(Map<String, String> point) {
        put(point, "appId", BaseData.appId);
        put(point, "bizType", CoreData.biz == null ? null : CoreData.biz.getEpayNetReqVal(false));
        CustomerDataBus bus = BaseData.getBus();
        if (bus != null) {
            put(point, "sessionId", bus.sessionId);
            put(point, "bizNo", bus.orderId);
        }
        put(point, "time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * A null value is skipped and a key already in the point is kept, so an attribute the caller
     * set is never replaced by the common one.
     */
    private static void put(Map<String, String> point, String key, String value) {
        if (value != null && !point.containsKey(key)) {
            point.put(key, value);
        }
    }
}
