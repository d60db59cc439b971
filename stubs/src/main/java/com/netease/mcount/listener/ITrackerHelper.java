// Stand-in for the mcount tracking SDK's page hook: the interface that a tracked activity implements.
// No tracker runs here, so nothing reads it.
package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

public interface ITrackerHelper {
    String getAppKey();

    String getLibTag();

    String getTrackName(Context context);

    boolean isIgnored();

    Map<String, Object> getTrackProperties(Context context);
}
