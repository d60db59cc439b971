/*
 * Activity stubs for the profile plugin whose getPluginPkgName gives a hot patch the first chance
 * to supply the name. Each public stub asks PatchProxy through its own static changeQuickRedirect.
 * A non-null result is cast to String and returned. A null result falls back through super to the
 * base's constant.
 */
package com.bytedance.ttgame.tob.packer.profile;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.activity.GenerateProxyActivity;
import com.volcengine.zeus.activity.GenerateProxyAppCompatActivity;

/**
 * The proxy bases here return BuildConfig.PLUGIN_PKG_NAME directly, with no patch check of their
 * own. An unpatched stub therefore resolves to "jaldalix.plugin.profile".
 */
public class StubActivity {
    static class ProxyActivity extends GenerateProxyActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            // A static final String constant is inlined at compile time, so a changed BuildConfig
            // value takes effect here only after this class is recompiled.
            return BuildConfig.PLUGIN_PKG_NAME;
        }
    }

    static class ProxyAppCompatActivity extends GenerateProxyAppCompatActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            return BuildConfig.PLUGIN_PKG_NAME;
        }
    }

    /**
     * A patch on this class's redirect affects only Activity, not Activity_T, even though both
     * share ProxyActivity.
     */
    public static class Activity extends ProxyActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "02c03863ceb97f17bfac4f473ed1aeb4");
            if (result != null) {
                return (String) result.result;
            }
            // Reached when no patch answers; with none set, it yields "jaldalix.plugin.profile".
            return super.getPluginPkgName();
        }
    }

    /**
     * Same chain as Activity, keyed by its own lookup string and redirect field.
     */
    public static class Activity_T extends ProxyActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "f02186035b1072ec98af5a7cc5385c06");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * Falls back to ProxyAppCompatActivity, so the unpatched answer matches the Activity stubs.
     */
    public static class AppCompat extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "3ca905df7c89c6009f6fc6cc1680c202");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * Has its own redirect, so patching AppCompat leaves this stub on the constant.
     */
    public static class AppCompat_T extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            // The cast below assumes any patch here returns a String; another type would throw
            // ClassCastException.
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "1900b31234920a8848655876e246b280");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

}
