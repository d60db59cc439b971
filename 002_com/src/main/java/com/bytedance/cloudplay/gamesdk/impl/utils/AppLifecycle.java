/*
 * Tracks which Activity is in front for the plugin. register hooks lifecycle callbacks onto the
 * Application. GameActivityLifecycleCallbacks keeps the most recently resumed Activity in the
 * static weak reference top_activity and reports resume and pause events. getCurrentAt reads that
 * reference first and falls back to getCurrentActivity only when it is empty; the fallback walks
 * the framework's activity records by reflection. The cached value is only as fresh as the last
 * onActivityResumed, so register has to run before callers rely on getCurrentAt.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.LifecycleReporter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class AppLifecycle {
    public static final String TAG = "AppLifecycle";

    /**
     * Held weakly so a finished Activity can still be collected. It is overwritten on each resume
     * and never cleared on pause or destroy, so it can name a paused Activity until another one
     * resumes or it is collected.
     */
    private static WeakReference<Activity> top_activity = null;

    static public void register(Context app) {
        app = (Context) ZeusTransformUtils.wrapperContextForParams(app, Context.class, "jaldalix.plugin.cloudgame");
        GameActivityLifecycleCallbacks gameActivityLifecycleCallbacks =
                new GameActivityLifecycleCallbacks();
        // An Activity passed in is already past its own resume, and newly registered callbacks do
        // not replay earlier events. So onActivityResumed is called by hand first, to seed
        // top_activity and report the resume.
        if (ZeusTransformUtils.instanceOf(app, Activity.class)) {
            Activity activity = (Activity) ZeusTransformUtils.preCheckCast(app, Activity.class, "jaldalix.plugin.cloudgame");
            gameActivityLifecycleCallbacks.onActivityResumed(activity);

            Application appContext = (Application) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(activity.getApplication(), "jaldalix.plugin.cloudgame"),  Application.class, "jaldalix.plugin.cloudgame");
            appContext.registerActivityLifecycleCallbacks(gameActivityLifecycleCallbacks);
        } else if (ZeusTransformUtils.instanceOf(app, Application.class)) {
            Application appContext = (Application) ZeusTransformUtils.preCheckCast(app, Application.class, "jaldalix.plugin.cloudgame");
            appContext.registerActivityLifecycleCallbacks(gameActivityLifecycleCallbacks);
        } else {
            // Any other kind of Context registers nothing and is only logged.
            LogUtils.d(TAG, "call register:" + app.getClass().getName());
        }
    }

    /**
     * Same dispatch as the single-argument overload, but with caller-supplied callbacks.
     * top_activity changes only if those callbacks update it; otherwise getCurrentAt depends on
     * the reflection fallback.
     */
    static public void register(Context app, Application.ActivityLifecycleCallbacks callbacks) {
        app = (Context) ZeusTransformUtils.wrapperContextForParams(app, Context.class, "jaldalix.plugin.cloudgame");
        callbacks = (Application.ActivityLifecycleCallbacks) ZeusTransformUtils.wrapperContextForParams(callbacks, Application.ActivityLifecycleCallbacks.class, "jaldalix.plugin.cloudgame");
        if (
                ZeusTransformUtils.instanceOf(app, Activity.class)) {
            Activity activity = (Activity) ZeusTransformUtils.preCheckCast(app, Activity.class, "jaldalix.plugin.cloudgame");
            callbacks.onActivityResumed(activity);

            Application appContext = (Application) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(activity.getApplication(), "jaldalix.plugin.cloudgame"), Application.class, "jaldalix.plugin.cloudgame");
            appContext.registerActivityLifecycleCallbacks(callbacks);
        } else if (ZeusTransformUtils.instanceOf(app, Application.class)) {
            Application appContext = (Application) ZeusTransformUtils.preCheckCast(app, Application.class, "jaldalix.plugin.cloudgame");
            appContext.registerActivityLifecycleCallbacks(callbacks);
        } else {
            LogUtils.d(TAG, "call register:" + app.getClass().getName());
        }
    }

    static public Activity getCurrentAt() {
        Activity activity = null;
        if (top_activity != null) {
            activity = (Activity) ZeusTransformUtils.preCheckCast(top_activity.get(), Activity.class, "jaldalix.plugin.cloudgame");
        }

        // Null here means either nothing was resumed through the callbacks yet or the referenced
        // Activity has been collected.
        if (activity == null) {
            activity = (Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(getCurrentActivity(), "jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame");
        }

        return activity;
    }

    /**
     * Reads ActivityThread.currentActivityThread() and its private mActivities map by reflection,
     * then returns the activity of the first record whose paused flag is false. Map iteration
     * order decides which one wins when several records are unpaused. A reflection failure, such
     * as a missing or inaccessible field, is printed and yields null, and so does finding no
     * unpaused record.
     */
    static public Activity getCurrentActivity() {
        try {
            Object activityThread = null;

            Class<?> activityThreadClass = null;

            activityThreadClass = (Class<?>) ZeusTransformUtils.forName("android.app.ActivityThread", "jaldalix.plugin.cloudgame");

            Method activityThreadMethod;
            activityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            activityThread = activityThreadMethod.invoke(null);

            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<Object, Object> activities =
                    (Map<Object, Object>) ZeusTransformUtils.preCheckCast(activitiesField.get(activityThread), Map.class, "jaldalix.plugin.cloudgame");
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) ZeusTransformUtils.preCheckCast(activityField.get(activityRecord), Activity.class, "jaldalix.plugin.cloudgame");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs each lifecycle step; only resume and pause do more. Resume replaces top_activity and
     * calls reportAppResume, and pause calls reportAppPause.
     */
    public static class GameActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Package-private, so code outside this package gets these callbacks only through
         * register(Context).
         */
        GameActivityLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogUtils.d(TAG, "onActivityCreated" + ((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame")).getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.d(TAG, "onActivityStarted" + ((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame")).getClass().getName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
            // Replaced before reporting, so anything run from reportAppResume already gets this
            // Activity from getCurrentAt.
            top_activity = new WeakReference<Activity>(activity);
            LogUtils.d(TAG, "onActivityResumed" + activity.getClass().getName());
            LifecycleReporter.reportAppResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.d(TAG, "onActivityPaused" + ((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame")).getClass().getName());
            LifecycleReporter.reportAppPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.d(TAG, "onActivityStopped" + ((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame")).getClass().getName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            LogUtils.d(TAG, "onActivitySaveInstanceState" + ((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame")).getClass().getName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.d(TAG, "onActivityDestroyed" + ((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame")).getClass().getName());
        }
    }
}
