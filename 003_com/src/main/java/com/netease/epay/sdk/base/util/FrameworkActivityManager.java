package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The SDK's open activities, oldest first. Activities kept for the moment stay when the SDK closes its pages. */
public class FrameworkActivityManager {
    private static final FrameworkActivityManager INSTANCE = new FrameworkActivityManager();
    private final List<Activity> activities = new ArrayList<>();
    private final Set<Activity> tempKeep = new HashSet<>();

    public static FrameworkActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** Takes the activity off the list; it does not finish it. */
    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
        tempKeep.remove(activity);
    }

    /** The newest activity that is not finishing, or null. */
    public synchronized Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public synchronized void setTempKeepActivityClass(Activity activity) {
        tempKeep.add(activity);
    }

    public synchronized void removeTempKeepActivityClass(Activity activity) {
        tempKeep.remove(activity);
    }

    public synchronized boolean isExistTargetClass(Class<?> cls) {
        for (Activity a : activities) {
            if (cls.isInstance(a)) {
                return true;
            }
        }
        return false;
    }

    /** Finishes the newest activity of the class and those opened after it (its stack of pages). */
    public synchronized void popAndFinishAboveTargetClass(Class<?> cls) {
        if (!isExistTargetClass(cls)) {
            return;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            activities.remove(i);
            a.finish();
            if (cls.isInstance(a)) {
                return;
            }
        }
    }

    /** Finishes every SDK activity but the given one (null: all) and those kept for the moment. */
    public synchronized void popAndFinishAllActivityExceptOne(Activity except) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a != except && !tempKeep.contains(a)) {
                activities.remove(a);
                a.finish();
            }
        }
    }

    public void finishAll() {
        popAndFinishAllActivityExceptOne(null);
    }
}
