package com.netease.mobile.link;

import java.util.ArrayList;
import java.util.List;

/** Keeps the SMS countdowns that the pages run, so that a new flow or the activity's end stops them. */
public final class ViewElementManager {
    private static final ViewElementManager INSTANCE = new ViewElementManager();

    public static ViewElementManager getInstance() {
        return INSTANCE;
    }

    private final List<CountDownSmsTimer> timers = new ArrayList<CountDownSmsTimer>();

    private ViewElementManager() {
    }

    public void add(CountDownSmsTimer timer) {
        timers.add(timer);
    }

    public void reset() {
        for (CountDownSmsTimer timer : timers) {
            timer.cancel();
        }
        timers.clear();
    }

    public void release() {
        reset();
        ToastView.cache.clear();
    }
}
