package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.base.datacoll.DataCollect;

/** Takes watch points into the data collection. */
public class PacManHelper {
    public static void eat(Object point) {
        DataCollect.append(point);
    }
}
