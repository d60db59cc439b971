/*
 * Supplies activity stubs that answer getPluginPkgName, with up to three hot-patch checks before a
 * fixed default. A public stub first asks PatchProxy through its own static changeQuickRedirect.
 * If no patch answers, it calls super, which is a private proxy base that makes a second check
 * through the base's field. If that also finds no patch, the base calls getDefaultPluginPkgName,
 * which checks the outer class's field last. The first non-null PatchProxyResult wins at any
 * level.
 */
package com.bytedance.ttgame.tob.packer.debug;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.activity.GenerateProxyActivity;
import com.volcengine.zeus.activity.GenerateProxyAppCompatActivity;

public class StubActivity {
    /**
     * Read only by getDefaultPluginPkgName, so a patch set here changes the shared default for
     * every stub that falls through both of its own checks.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Base for Activity and Activity_T. A static field is per class, so this redirect is separate
     * from the one each subclass declares and hides.
     */
    static class ProxyActivity extends GenerateProxyActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            // The string identifies this method to the patch lookup. Each method in the file
            // passes a different one, so patches cannot cross between levels.
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "1cfb3d3a2449a83b016a704bc374bfc7");
            if (result != null) {
                // The patch must return a String. Any other type makes this cast throw
                // ClassCastException.
                return (String) result.result;
            }
            // Reached only when this base's patch check returned null.
            return getDefaultPluginPkgName();
        }
    }

    /**
     * Base for AppCompat, AppCompat_Portrait and AppCompat_T, which mirrors ProxyActivity on the
     * AppCompat activity type.
     */
    static class ProxyAppCompatActivity extends GenerateProxyAppCompatActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "19999973723ab6d4c347f73fb7a8336f");
            if (result != null) {
                return (String) result.result;
            }
            return getDefaultPluginPkgName();
        }
    }

    /**
     * Static, with a null receiver and true for the static flag, so both proxy bases share one
     * default and one outer redirect.
     */
    private static String getDefaultPluginPkgName() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "d4eea4c665a3f3e6a25cd21520ac7783");
        if (result != null) {
            return (String) result.result;
        }
        // Replacing "common" with "debug" in "jaldalix.plugin.common" gives "jaldalix.plugin.debug".
        return "jaldalix.plugin.common".replace("common", "debug");
    }

    /**
     * Adds its own patch check in front of the base's. A patch on this class's field overrides
     * only this subclass; when unpatched, it falls back to "jaldalix.plugin.debug" through super.
     */
    public static class Activity extends ProxyActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "d9024e8f418ad2de57a5396ce797efc0");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * With no patches set, this resolves as Activity_T, then ProxyActivity, then
     * getDefaultPluginPkgName, giving "jaldalix.plugin.debug".
     */
    public static class Activity_T extends ProxyActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "2e8ef4f81f61f07175b6fd1b607207bf");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * Follows the same three-level chain through ProxyAppCompatActivity.
     */
    public static class AppCompat extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "aeb23083ea01126a269943c2de84428d");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * Behaves like AppCompat. The only differences are its own redirect field and lookup string.
     */
    public static class AppCompat_Portrait extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "c680071b484d42719a94854ed7b7618f");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    public static class AppCompat_T extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "f0fa36959eb8d90e9086135dc019c878");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }
}
