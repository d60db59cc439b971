package com.netease.ntunisdk.visionwidget;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.gux.widget.api.OnWidgetClickCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a click on a home-screen widget: the role data of the widget config with the widget's
 * app id, as a DRPF report. When the game is not running the report waits in the preferences that
 * SdkVisionWidget.init sends on.
 */
public class OnVisionWidgetClick implements OnWidgetClickCallback {
    private static final String TAG = "UniSDK OnVisionWidgetClick";

    @Override
    public void onWidgetClick(Context context, String appId, String extraData) {
        String drpf;
        try {
            JSONObject json = new JSONObject(extraData);
            json.put("appId", appId);
            json.put("event", "widget_click");
            drpf = json.toString();
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "onWidgetClick: " + e.getMessage());
            return;
        }
        SdkMgr mgr = SdkMgr.getInst();
        if (mgr != null) {
            mgr.DRPF(drpf);
        } else {
            context.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE).edit()
                    .putString("drpf_cache_key", drpf).apply();
        }
    }
}
