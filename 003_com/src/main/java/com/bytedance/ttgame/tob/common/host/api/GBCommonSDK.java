package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import jaldalix.common.host.GBCommonApiFactory;
import jaldalix.common.host.PluginContextFactory;

/**
 * Static facade of the host framework. onCreate (from the Application) registers the host core
 * through its factories and starts the host; init (from the game activity, by any number of
 * channels) inits the host and its plug-ins and calls every caller back.
 */
public final class GBCommonSDK {

    private GBCommonSDK() {
    }

    public static synchronized void onCreate(Context context) {
        if (ServiceManager.getService(GBCommonApi.class) == null) {
            ServiceManager.registerServiceFactory(GBCommonApi.class, new GBCommonApiFactory());
            ServiceManager.registerServiceFactory(IPluginContext.class, new PluginContextFactory());
        }
        api().onCreate(context);
    }

    /** Inits the host; runs onCreate first with the activity's application if the app has not. */
    public static void init(Activity activity, InitCallback callback) {
        onCreate(activity.getApplicationContext());
        api().init(activity, callback);
    }

    public static boolean isInited() {
        GBCommonApi api = api();
        return api != null && api.isInited();
    }

    public static void setGameActivity(Activity activity) {
        GBCommonApi api = api();
        if (api != null) {
            api.setGameActivity(activity);
        }
    }

    public static boolean isRunningCloud() {
        GBCommonApi api = api();
        return api != null && api.isRunningCloud();
    }

    /** The service registered for the interface, or null when none is (its plug-in is not in the app). */
    public static <T> T getService(Class<T> clazz) {
        return ServiceManager.getService(clazz);
    }

    public static String getApkAttributionEx() {
        GBCommonApi api = api();
        return api == null ? "" : api.getApkAttributionEx();
    }

    private static GBCommonApi api() {
        return ServiceManager.getService(GBCommonApi.class);
    }
}
