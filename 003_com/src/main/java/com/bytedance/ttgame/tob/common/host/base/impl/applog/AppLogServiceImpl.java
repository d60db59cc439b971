/*
 * The device id comes from AppLog initialised with the configured app id. The install id is a
 * random number stored in a private preferences file, so it stays the same on later calls.
 * addCommonParams adds both ids, the app id and the host version name from CommonCoreData to a
 * URL's query. setHeaderInfo merges the fields it receives into a map kept by the instance.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.apm.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

import java.util.HashMap;
import java.util.UUID;

/**
 * The host's analytics log, on the AppLog of the game's app id: its device id, an install id made
 * once per install, the common request params, and the header fields set by the host pieces.
 */
public class AppLogServiceImpl implements IAppLogService {
    private final Context context;
    private final HashMap<String, Object> headerInfo = new HashMap<>();

    public AppLogServiceImpl(Context context) {
        this.context = context;
    }

    private static String appId() {
        String appId = CommonCoreData.getInstance().getConfig().appId;
        // A config without an appId yields an empty string instead of null.
        return appId == null ? "" : appId;
    }

    @Override
    public String getDid() {
        return AppLog.init(context, appId()).getDid();
    }

    @Override
    public synchronized String getIid() {
        SharedPreferences prefs = context.getSharedPreferences("gsdk_applog", Context.MODE_PRIVATE);
        String iid = prefs.getString("iid", null);
        if (iid == null) {
            // Masking with Long.MAX_VALUE clears the sign bit, so the id is never negative; for
            // example, -5 becomes 9223372036854775803.
            iid = String.valueOf(UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString("iid", iid).apply();
        }
        return iid;
    }

    @Override
    public String addCommonParams(String url, boolean isApi) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("aid", appId())
                .appendQueryParameter("device_id", getDid())
                .appendQueryParameter("iid", getIid())
                .appendQueryParameter("device_platform", "android")
                .appendQueryParameter("version_name", CommonCoreData.getInstance().getHostVersion().getFirst())
                .build().toString();
    }

    @Override
    public synchronized void setHeaderInfo(HashMap<String, Object> info) {
        headerInfo.putAll(info);
    }
}
