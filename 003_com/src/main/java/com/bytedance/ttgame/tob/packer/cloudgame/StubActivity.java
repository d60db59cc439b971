/*
 * Proxy activity classes that, by default, report BuildInfo.PLUGIN_PACKAGE as their plugin
 * package. There are two package-private bases, one over GenerateProxyActivity and one over
 * GenerateProxyAppCompatActivity, and each returns the constant directly. Every public nested
 * subclass first calls PatchProxy.proxy and uses that result when it is non-null; otherwise it
 * falls back to its base through super. Each subclass declares its own numbered static redirect
 * field and passes only that field, so a patch placed in one field affects only that class's
 * getPluginPkgName.
 */
package com.bytedance.ttgame.tob.packer.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.activity.GenerateProxyActivity;
import com.volcengine.zeus.activity.GenerateProxyAppCompatActivity;

/**
 * This class only holds the nested activity classes and has no state or methods of its own.
 */
public class StubActivity {
    /**
     * Because this base is package-private, only the public subclasses below can be reached from
     * outside the package, and its override is the fallback they reach via super.
     */
    static class ProxyActivity extends GenerateProxyActivity {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public String getPluginPkgName() {
            return BuildInfo.PLUGIN_PACKAGE;
        }
    }

    /**
     * The override here can be patched through patchRedirect2, and each sibling below follows the
     * same shape with a differently numbered field.
     */
    public static class Activity extends ProxyActivity {
        public static ChangeQuickRedirect patchRedirect2;

        @Override
        public String getPluginPkgName() {
            // The argument array is empty because getPluginPkgName takes no parameters.
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect2, false, "2e370c7d402f4a5f351901b357ff636a");
            // A non-null result takes precedence, and its result field is cast to String, so a
            // patch value of any other type throws ClassCastException here.
            if (result != null) {
                return (String) result.result;
            }
            // A null result leaves the method unpatched, so the base's BuildInfo.PLUGIN_PACKAGE is
            // returned.
            return super.getPluginPkgName();
        }
    }

    /**
     * This is the same patch-then-fallback override as Activity, read through patchRedirect3.
     */
    public static class Activity_T extends ProxyActivity {
        public static ChangeQuickRedirect patchRedirect3;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect3, false, "e337a47026821f7276b864ff6592ee84");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * This is the same override again, read through patchRedirect4.
     */
    public static class Activity_T_Sensor extends ProxyActivity {
        public static ChangeQuickRedirect patchRedirect4;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect4, false, "049f6682413945a82f9f993018ad6c65");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * This is the AppCompat counterpart of ProxyActivity, and it returns BuildInfo.PLUGIN_PACKAGE
     * as the fallback for the AppCompat subclasses.
     */
    static class ProxyAppCompatActivity extends GenerateProxyAppCompatActivity {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public String getPluginPkgName() {
            return BuildInfo.PLUGIN_PACKAGE;
        }
    }

    /**
     * This is the patch-then-fallback override on the AppCompat base, tied to patchRedirect5, and
     * the AppCompat_T variants below repeat it with fields 6 through 10.
     */
    public static class AppCompat extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect patchRedirect5;

        @Override
        public String getPluginPkgName() {
            // As in Activity, a non-null result is cast to String, and otherwise control falls
            // through to the AppCompat base.
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect5, false, "6f44b5ff175e94b39ecfb6f05d85b1d3");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * The override here reads patchRedirect6.
     */
    public static class AppCompat_T extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect patchRedirect6;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect6, false, "61ac75e1acffd1c8ca714bfc7af5055b");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * The override here reads patchRedirect7.
     */
    public static class AppCompat_T_SingleInstanceActivity extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect patchRedirect7;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect7, false, "248b4fc563f64b4a803d1cbcffae07c8");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * The override here reads patchRedirect8.
     */
    public static class AppCompat_T_SingleTaskActivity extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect patchRedirect8;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect8, false, "c87db8dbaa8f85b183d830f674b7f380");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * The override here reads patchRedirect9.
     */
    public static class AppCompat_T_SingleTop2 extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect patchRedirect9;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect9, false, "e4294740772a1550d9754825f303c09a");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }

    /**
     * The override here reads patchRedirect10, the last of the numbered redirect fields.
     */
    public static class AppCompat_T_SingleTopActivity extends ProxyAppCompatActivity {
        public static ChangeQuickRedirect patchRedirect10;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect10, false, "86ef9affb7cd0765d4f184f07ab299e0");
            if (result != null) {
                return (String) result.result;
            }
            return super.getPluginPkgName();
        }
    }
}
