/*
 * Tells whether the partner app in ALIPAY_PACKAGE is installed by asking PackageManager for its
 * package.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks of the partner apps on the device.
 */
public final class AppUtils {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private AppUtils() {
    }

    public static boolean isAlipayInstalled(Context context) {
        try {
            // Throws NameNotFoundException when the package is absent, which gives false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
