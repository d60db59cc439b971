// Stand-in for the gux widget SDK (org.gux.widget): keeps the SDK's settings (set up, role, config,
// env, click callback) in the app's preferences, where the widget providers read them; ban and allow
// disable and enable a provider's component; the added and pin queries and the refresh go to the
// system's AppWidgetManager. The SDK's widget server (setUp's domain) is not reached: the providers
// draw their default layout.
package org.gux.widget.api;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import org.gux.widget.provider.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

public final class WidgetApi {
    private static final String TAG = "WidgetApi";
    public static final String PREFS = "gux_widget";
    public static final String KEY_CONFIG = "config";
    public static final String KEY_CLICK_CALLBACK = "click_callback";

    private WidgetApi() {
    }

    public static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setUp(Context ctx, String domain, String gameId) {
        prefs(ctx).edit().putString("domain", domain).putString("game_id", gameId).apply();
    }

    public static void setLogin(Context ctx, String server, String roleId, String extra) {
        prefs(ctx).edit().putString("server", server).putString("role_id", roleId).putString("extra", extra).apply();
    }

    public static void setConfig(Context ctx, String json) {
        prefs(ctx).edit().putString(KEY_CONFIG, json).apply();
    }

    public static void setEnv(Context ctx, String env) {
        prefs(ctx).edit().putString("env", env).apply();
    }

    public static void setOnWidgetClickCallback(Context ctx, Class<? extends OnWidgetClickCallback> callback) {
        prefs(ctx).edit().putString(KEY_CLICK_CALLBACK, callback.getName()).apply();
    }

    public static void banWidget(Context ctx, Class<?> provider) {
        setEnabled(ctx, provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void allowWidget(Context ctx, Class<?> provider) {
        setEnabled(ctx, provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void setEnabled(Context ctx, Class<?> provider, int state) {
        ctx.getPackageManager().setComponentEnabledSetting(new ComponentName(ctx, provider), state,
                PackageManager.DONT_KILL_APP);
    }

    /** True when this role is the one logged in and a widget of the app is on the home screen. */
    public static boolean isAdded(Context ctx, String server, String roleId) {
        return isAddedWithAppId(ctx, server, roleId, null);
    }

    /** As isAdded, counting only the widgets of this app id. */
    public static boolean isAddedWithAppId(Context ctx, String server, String roleId, String appId) {
        SharedPreferences prefs = prefs(ctx);
        if (!TextUtils.equals(server, prefs.getString("server", null))
                || !TextUtils.equals(roleId, prefs.getString("role_id", null))) {
            return false;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        for (WidgetProvider provider : providers(ctx)) {
            if ((appId == null || appId.equals(provider.getAppId()))
                    && manager.getAppWidgetIds(new ComponentName(ctx, provider.getClass())).length > 0) {
                return true;
            }
        }
        return false;
    }

    /** Asks the launcher to pin the widget of this app id (and size, when given). */
    public static void addWidget2Desktop(Context ctx, String appId, String size) {
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        for (WidgetProvider provider : providers(ctx)) {
            if (TextUtils.equals(appId, provider.getAppId())
                    && (TextUtils.isEmpty(size) || size.equalsIgnoreCase(provider.getSize()))) {
                if (!manager.isRequestPinAppWidgetSupported()
                        || !manager.requestPinAppWidget(new ComponentName(ctx, provider.getClass()), null, null)) {
                    Log.w(TAG, "addWidget2Desktop: the launcher does not pin " + appId);
                }
                return;
            }
        }
        Log.w(TAG, "addWidget2Desktop: no widget " + appId + " " + size);
    }

    /** Redraws every widget of the app on the home screen. */
    public static void updateAllWidget(Context ctx) {
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        for (WidgetProvider provider : providers(ctx)) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(ctx, provider.getClass()));
            if (ids.length > 0) {
                provider.onUpdate(ctx, manager, ids);
            }
        }
    }

    /** The app's enabled widget providers of this SDK. */
    private static List<WidgetProvider> providers(Context ctx) {
        List<WidgetProvider> providers = new ArrayList<>();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(ctx.getPackageName());
        for (ResolveInfo info : ctx.getPackageManager().queryBroadcastReceivers(update, 0)) {
            try {
                Object receiver = Class.forName(info.activityInfo.name).getConstructor().newInstance();
                if (receiver instanceof WidgetProvider) {
                    providers.add((WidgetProvider) receiver);
                }
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "provider " + info.activityInfo.name + ": " + e);
            }
        }
        return providers;
    }
}
