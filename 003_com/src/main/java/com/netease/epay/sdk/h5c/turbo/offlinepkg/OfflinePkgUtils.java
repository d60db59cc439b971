/*
 * Adds a hidden diagnostics dialog to a view: three taps followed by a long press show a message
 * with app, SDK, offline package and device details. clickCount is static, so every view wired
 * through addEggViewClick shares one counter.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ui.H5CWebViewDelegate;

import java.util.List;

public class OfflinePkgUtils {
    /**
     * Tap counter shared by all wired views and reset by any long press.
     */
    private static int clickCount;

    public static void addEggViewClick(View view, H5CWebViewDelegate delegate) {
        if (view == null) return;
        // The count runs 1, 2, 3, 4 and then wraps: a tap at 4 resets it to 0 and adds 1, so a
        // fifth tap leaves 1.
        view.setOnClickListener(v -> {
            if (clickCount > 3) {
                clickCount = 0;
            }
            clickCount += 1;
        });
        view.setOnLongClickListener(v -> {
            // The dialog opens only after exactly three taps, and delegate.offlinePkgHitInfo is
            // read at that moment. Returning false leaves the long press unconsumed.
            if (clickCount == 3) {
                showEggInfoDialog(v, delegate.offlinePkgHitInfo());
            }
            clickCount = 0;
            return false;
        });
    }

    /**
     * Shows nothing unless the view's context is a FragmentActivity, which the fragment display
     * needs. The sections are appended in a fixed order into one string.
     */
    private static void showEggInfoDialog(View v, String info) {
        Context context = v.getContext();
        if (context instanceof FragmentActivity) {
            StringBuilder sb = new StringBuilder();
            addAppInfo(sb);
            addSdkInfo(sb);
            addOfflinePkgInfo(sb, info);
            addSystemInfo(sb);
            LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(sb.toString()), "AlertErrorFragment", (FragmentActivity) context);
        }
    }

    /**
     * Each add method catches and only logs its own exceptions, so a failure leaves that section
     * partial and the later sections are still appended.
     */
    private static void addAppInfo(StringBuilder sb) {
        if (sb == null) return;
        try {
            sb.append("应用包名: ");
            sb.append(BaseData.appId);
            sb.append("\n");

            sb.append("应用名称: ");
            sb.append(BaseData.appNameFromSelf);
            sb.append("\n");

            sb.append("应用版本: ");
            sb.append(BaseData.appVersionFromSelf);
            sb.append("\n");

            sb.append("应用版本号: ");
            sb.append(BaseData.appVersionCodeFromSelf);
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private static void addSdkInfo(StringBuilder sb) {
        if (sb == null) return;
        try {
            // The SDK values are fixed text in this method, not read at runtime.
            sb.append("SDK版本: ");
            sb.append("android7.12.18");
            sb.append("\n");

            sb.append("SDK版本号: ");
            sb.append(10889);
            sb.append("\n");

            sb.append("SDK构件版本: ");
            sb.append("7.12.18.0");
            sb.append("\n");

            sb.append("SDK构建号: ");
            sb.append("858");
            sb.append("\n");

            sb.append("SDK构建分支: ");
            sb.append("d956a0cffb084a707e428c89b3051fba089e2fae");
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private static void addOfflinePkgInfo(StringBuilder sb, String info) {
        if (sb == null) return;
        try {
            // If queryAll returns null, the whole section is skipped, hit info included; otherwise
            // each package gets its own line with name and version.
            List<OfflinePkgInfo> offlinePkgs = OfflinePkgInfo.queryAll();
            if (offlinePkgs == null) return;

            sb.append("离线包信息: ");
            sb.append("\n");
            for (OfflinePkgInfo offlinePkg : offlinePkgs) {
                sb.append("  --  ").append(offlinePkg.name).append(": ").append(offlinePkg.version).append("\n");
            }
            sb.append("离线包命中情况: ");
            sb.append(info);
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private static void addSystemInfo(StringBuilder sb) {
        if (sb == null) return;
        try {
            sb.append("系统版本: ");
            // These values come from android.os.Build for the device the app runs on.
            sb.append(Build.VERSION.RELEASE);
            sb.append("\n");

            sb.append("设备型号: ");
            sb.append(Build.MODEL);
            sb.append("\n");

            sb.append("设备厂商: ");
            sb.append(Build.MANUFACTURER);
            sb.append("\n");

            sb.append("设备品牌: ");
            sb.append(Build.BRAND);
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }
}
