package com.netease.epay.sdk.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks, on a debuggable host app, that the host is set up for the SDK: the internet permission
 * and the SDK's activities in its manifest.
 */
public class HostChecker {
    private static final String[] REQUIRED_ACTIVITIES = {
            "com.netease.epay.sdk.register.RegisterActivity",
            "com.netease.epay.sdk.base.ui.WebViewActivity",
    };
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The problems found, one a line; null when the host is set up. */
    public static String checkHost() {
        if (context == null) {
            return null;
        }
        List<String> problems = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission("android.permission.INTERNET", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            problems.add("缺少网络权限 android.permission.INTERNET");
        }
        for (String activity : REQUIRED_ACTIVITIES) {
            try {
                pm.getActivityInfo(new ComponentName(context, activity), 0);
            } catch (PackageManager.NameNotFoundException e) {
                problems.add("AndroidManifest 未声明 " + activity);
            }
        }
        return problems.isEmpty() ? null : android.text.TextUtils.join("\n", problems);
    }
}
