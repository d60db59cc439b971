package com.netease.mpay.widget;

import android.content.Context;
import android.widget.Button;

import com.netease.mpay.Logger;

/**
 * The pay pages' tracking: which kind a pay button stands for and the channels chosen, as log lines.
 */
public final class UiTracker {
    private static final UiTracker INSTANCE = new UiTracker();

    private UiTracker() {
    }

    public static UiTracker getInstance() {
        return INSTANCE;
    }

    public void bindButton(Button button, String type) {
        Logger.log("track button " + type);
    }

    public void trackChannel(Context context, String channelKey) {
        Logger.log("track channel " + channelKey);
    }
}
