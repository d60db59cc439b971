// Stand-in for the gux widget SDK (org.gux.widget): the home-screen widget provider that the SDK's
// small, medium and large providers share. It draws the app's default layout (getDefaultLayout) on
// each update, its root (android:id/background) opening the game; a click calls the callback that
// WidgetApi.setOnWidgetClickCallback named, then starts the app's launcher activity.
package org.gux.widget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import org.gux.widget.api.OnWidgetClickCallback;
import org.gux.widget.api.WidgetApi;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = "WidgetProvider";
    public static final String ACTION_CLICK = "org.gux.widget.action.CLICK";

    public abstract String getAppId();

    /** The widget's layout for the SDK's server (an asset); the default layout stands until it comes. */
    public abstract String getFigmaFilePath();

    public abstract int getDefaultLayout();

    /** "small", "medium" or "large". */
    public abstract String getSize();

    /** Draws the given widgets that the home screen holds for this provider. */
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        List<Integer> own = new ArrayList<>();
        for (int id : manager.getAppWidgetIds(new ComponentName(context, getClass()))) {
            own.add(id);
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), getDefaultLayout());
        Intent click = new Intent(ACTION_CLICK).setClass(context, getClass());
        views.setOnClickPendingIntent(android.R.id.background, PendingIntent.getBroadcast(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        for (int id : appWidgetIds) {
            if (own.contains(id)) {
                manager.updateAppWidget(id, views);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_CLICK.equals(intent.getAction())) {
            super.onReceive(context, intent);
            return;
        }
        String callback = WidgetApi.prefs(context).getString(WidgetApi.KEY_CLICK_CALLBACK, null);
        if (callback != null) {
            try {
                JSONObject config = new JSONObject(WidgetApi.prefs(context).getString(WidgetApi.KEY_CONFIG, "{}"));
                JSONObject extraData = config.optJSONObject("extraData");
                ((OnWidgetClickCallback) Class.forName(callback).getConstructor().newInstance())
                        .onWidgetClick(context, getAppId(), extraData == null ? "{}" : extraData.toString());
            } catch (Exception e) {
                Log.w(TAG, "click callback " + callback + ": " + e);
            }
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
