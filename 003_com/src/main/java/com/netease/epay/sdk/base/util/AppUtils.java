package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.ui.WebViewActivity;

public class AppUtils {
    /** The epay app's package. */
    public static final String EPAY_APP_PACKAGE = "com.netease.epay";
    /** Manifest meta-data of a host app that runs the SDK's lite mode (true/false). */
    public static final String META_LITE_TARGET = "com.netease.epay.sdk.LITE_TARGET";

    /** The host is the epay app itself. */
    public static boolean isEpayApp(Context context) {
        return EPAY_APP_PACKAGE.equals(context.getPackageName());
    }

    /** The host is one of the SDK's own apps. */
    public static boolean isEpaySDK(Context context) {
        return context.getPackageName().startsWith(EPAY_APP_PACKAGE + ".");
    }

    /** The host declares in its manifest that it runs the SDK's lite mode. */
    public static boolean isLiteTargetApp(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta != null && meta.getBoolean(META_LITE_TARGET, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Opens the url in the epay app when it is installed, else the fallback page (its download). */
    public static void goEpayAppOrFallbackUrl(Activity activity, String url, String fallbackUrl) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
        intent.setPackage(EPAY_APP_PACKAGE);
        if (!TextUtils.isEmpty(url) && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(fallbackUrl)) {
            WebViewActivity.launch(activity, fallbackUrl);
        }
    }
}
