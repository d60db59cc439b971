// Stand-in for the plug-in host (Zeus): the helpers its build step writes into plug-in code. All parts are
// compiled into one app with one class loader and one set of resources, so contexts and parameters pass through
// as they are, casts and resource ids are unchanged, and plug-in classes load by name.
package com.volcengine.zeus.transform;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class ZeusTransformUtils {
    private static final String TAG = "ZeusTransformUtils";
    private static final Map<String, String[]> ACTIVITY_STUBS = new HashMap<>();

    private ZeusTransformUtils() {
    }

    /** The plug-in's view of a context: the host context itself (null stays null). */
    public static Context wrapperContext(Context context, String pluginPkg) {
        return context;
    }

    /** A parameter handed between host and plug-in; the same object, as both share one class loader. */
    public static Object wrapperContextForParams(Object param, Class<?> type, String pluginPkg) {
        return param;
    }

    public static Object preCheckCast(Object obj, Class<?> type, String pluginPkg) {
        return type.cast(obj);
    }

    public static boolean instanceOf(Object obj, Class<?> type) {
        return type.isInstance(obj);
    }

    public static Class<?> forName(String className, String pluginPkg) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /** Plug-in resource ids are the app's own ids, as all parts share one R. */
    public static int mapRes(int id, String type, String name) {
        return id;
    }

    public static View inflate(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot,
                               String pluginPkg) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    public static View inflate(LayoutInflater inflater, int layoutId, ViewGroup root, String pluginPkg) {
        return inflater.inflate(layoutId, root);
    }

    public static Resources getResources(Context context, String pluginPkg) {
        return context.getResources();
    }

    public static int getIdentifier(Resources resources, String name, String defType, String defPackage,
                                    String pluginPkg) {
        return resources.getIdentifier(name, defType, defPackage);
    }

    public static Activity getActivity(Fragment fragment, String pluginPkg) {
        return fragment.getActivity();
    }

    public static void startActivity(Context context, Intent intent, String pluginPkg) {
        context.startActivity(intent);
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode, String pluginPkg) {
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Records which plug-in activities the host stub activity (by class name) stands for. */
    public static synchronized void registerZeusActivityStub(String stubClassName, String[] targetClassNames,
                                                             String pluginPkg) {
        ACTIVITY_STUBS.put(stubClassName, targetClassNames);
    }

    /**
     * Starts the plug-in activity registered for this stub activity, with the stub's Intent.
     *
     * @return false when no plug-in activity is registered for the stub
     */
    public static boolean startStubTarget(Activity stub, String pluginPkg) {
        String[] targets;
        synchronized (ZeusTransformUtils.class) {
            targets = ACTIVITY_STUBS.get(stub.getClass().getName());
        }
        if (targets == null || targets.length == 0) {
            Log.w(TAG, "no plug-in activity registered for " + stub.getClass().getName() + " in " + pluginPkg);
            return false;
        }
        Intent intent = stub.getIntent() == null ? new Intent() : new Intent(stub.getIntent());
        stub.startActivity(intent.setClassName(stub, targets[0]));
        return true;
    }
}
