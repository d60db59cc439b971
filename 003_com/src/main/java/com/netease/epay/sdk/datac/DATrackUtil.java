/*
 * Keeps the collection setup handed to init and builds the SDK's data points. trackEvent and
 * trackSuggestActionOccur each fill an SdkDataPointWrapper, which adds the common attributes, then
 * append the built point to DataCollect. init only stores its argument; the context is not kept.
 */
package com.netease.epay.sdk.datac;

import android.content.Context;

import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;

import java.util.Map;

/** The SDK's data points, collected as DATrackUtil.init configures. */
public class DATrackUtil {
    private static DataCollectInit init;

    public static void init(Context context, DataCollectInit collectInit) {
        init = collectInit;
    }

    public static DataCollectInit getInit() {
        return init;
    }

    public static void trackEvent(String event, String category, String page, Map<String, String> extra) {
        // The category, event id and page go in first; each extra entry is appended after them, in
        // the map's iteration order.
        DataPointWrapper point = new SdkDataPointWrapper().category(category).eventId(event).appendAttrs("page", page);
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                point.appendAttrs(e.getKey(), e.getValue());
            }
        }
        DataCollect.append(point.build());
    }

    /** A suggested action of an error: shown ("triggerSuggestAction") or clicked. */
    public static void trackSuggestActionOccur(String event, String errorCode, String errorDesc) {
        DataCollect.append(new SdkDataPointWrapper().category("suggestAction").eventId(event)
                .appendAttrs("errorCode", errorCode).appendAttrs("errorDesc", errorDesc).build());
    }
}
