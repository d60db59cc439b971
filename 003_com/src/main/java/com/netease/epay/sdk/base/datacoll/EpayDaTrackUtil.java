/*
 * Builds one point with the SDK's wrapper and appends it to DataCollect, which may send it at
 * once.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.datac.SdkDataPointWrapper;

import java.util.Map;

/** Data points of the pages: business, page, area, element, action and extra attributes. */
public class EpayDaTrackUtil {
    public static void trackEvent(String category, String page, String area, String element, String action,
                                  Map<String, String> extra) {
        // The element goes in as event id and the action as label; page and area are left out when
        // null.
        DataPointWrapper point = new SdkDataPointWrapper().category(category).eventId(element).label(action)
                .appendAttrs("page", page).appendAttrs("area", area);
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                point.appendAttrs(e.getKey(), e.getValue());
            }
        }
        DataCollect.append(point.build());
    }
}
