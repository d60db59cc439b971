/*
 * Mirrors log calls to Android's Log and to a shared DebugLogger, and manages a floating debug
 * widget through a lazily created singleton. Showing the widget needs the overlay (draw over other
 * apps) permission. With it, the widget is created once and shown. Without it,
 * PermissionCheckActivity is launched, and onSystemWindowPermissionChecked re-enters the show path
 * when given a granted result. A headless PermissionReceiver fragment lets an Activity request the
 * same permission through the settings screen and reports the outcome to a CheckCallback. init
 * must supply a context first, because the widget and clipboard methods do nothing while mApp is
 * null.
 */
package com.bytedance.cloudplay.gamesdk.debug;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.DebugLogger;
import jaldalix.optional.cloudgame.DebugWidget;
import jaldalix.plugin.cloudgame.R;

public class DebugTool {

    private static final String TAG = "DebugTool";
    /**
     * Shared by all the static log methods. The levels passed are 1 verbose, 2 debug, 3 info, 4
     * warn and 5 error.
     */
    public static final DebugLogger logger = new DebugLogger();

    public static void v(String tag, String message) {
        Log.v(tag, message);
        logger.log(1, tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
        logger.log(3, tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        logger.log(2, tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
        logger.log(4, tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        logger.log(5, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        logger.logThrowable(5, tag, message, throwable);
    }

    /**
     * These are compared only in showDebugWidgetInternal. DISABLE always hides the widget, while
     * ENABLE, IGNORE or any other value leave the decision to the enable switch.
     */
    public static final int FLAG_DEBUG_IGNORE = 0;
    public static final int FLAG_DEBUG_ENABLE = 1;
    public static final int FLAG_DEBUG_DISABLE = 2;

    private DebugListener debugListener;

    /**
     * init assigns this only while it is null, so once it is set, later init calls leave it
     * unchanged.
     */
    private Context mApp = ZeusTransformUtils.wrapperContext(null, "jaldalix.plugin.cloudgame");

    private static DebugTool sInstance = null;
    private DebugWidget debugWidget = null;
    private int debugFlag = FLAG_DEBUG_IGNORE;

    /**
     * Double-checked creation under the class lock; the constructor is private, so outside code
     * obtains the instance only here.
     */
    public static DebugTool inst() {
        if (sInstance == null) {
            synchronized (DebugTool.class) {
                if (sInstance == null) {
                    sInstance = new DebugTool();
                }
            }
        }
        return sInstance;
    }

    private DebugTool() {
    }

    static final int SYSTEM_WINDOW_REQUEST_CODE = 0xDC67;

    public interface CheckCallback {
        void onChecked(boolean isGranted);
    }

    /**
     * Once attached on Android M or later, opens the overlay-permission settings page for this
     * package and waits for that result.
     */
    public static class PermissionReceiver extends Fragment {
        static final String TAG = "PermissionReceiver";

        private int requestCode;

        public static PermissionReceiver newInstance(int requestCode, CheckCallback callback) {
            CheckCallback callback1 = (CheckCallback) ZeusTransformUtils.wrapperContextForParams(callback, CheckCallback.class, "jaldalix.plugin.cloudgame");
            PermissionReceiver fragment = new PermissionReceiver();
            fragment.setRequestCode(requestCode);
            fragment.setCallback(callback1);
            return fragment;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        private CheckCallback callback;

        public void setCallback(CheckCallback callback) {
            this.callback = (CheckCallback) ZeusTransformUtils.wrapperContextForParams(callback, CheckCallback.class, "jaldalix.plugin.cloudgame");
        }

        @Override
        public void onAttach(Context context) {
            context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
            super.onAttach(context);
            // Below M nothing is launched; checkSystemWindowPermission adds this fragment only on
            // M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ZeusTransformUtils.startActivityForResult(this, intent, requestCode, "jaldalix.plugin.cloudgame");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d(TAG, "PermissionReceiver: onActivityResult");
            // A result with a different request code is not reported to the callback, yet the
            // fragment still removes itself below.
            if (this.requestCode == requestCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    callback.onChecked(Settings.canDrawOverlays(ZeusTransformUtils.getActivity(this, "jaldalix.plugin.cloudgame")));
                } else {
                    callback.onChecked(true);
                }
            }
            // Removal and clearing the callback happen on every result, so each fragment reports
            // at most once.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
            callback = null;
        }
    }

    /**
     * Calls back synchronously when the API level is below M or permission is already granted;
     * otherwise the answer arrives later through PermissionReceiver. A null callback returns
     * without asking.
     */
    public static void checkSystemWindowPermission(Activity activity, CheckCallback callback) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
        callback = (CheckCallback) ZeusTransformUtils.wrapperContextForParams(callback, CheckCallback.class, "jaldalix.plugin.cloudgame");
        if (callback == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                callback.onChecked(true);
            } else {
                try {
                    FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                    Fragment fragment = PermissionReceiver.newInstance(SYSTEM_WINDOW_REQUEST_CODE, callback);
                    fragmentTransaction.add(fragment, PermissionReceiver.TAG);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e(TAG, "Can't find " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " in settings", e);
                    callback.onChecked(false);
                }
            }
        } else {
            callback.onChecked(true);
        }
    }

    public void setDebugListener(DebugListener debugListener) {
        this.debugListener = (DebugListener) ZeusTransformUtils.wrapperContextForParams(debugListener, DebugListener.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Below M the overlay permission is treated as granted.
     */
    public static boolean checkSystemWindowPermission(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context);
        }
        return result;
    }

    public void init(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (context != null && mApp == null) {
            mApp = ZeusTransformUtils.wrapperContext((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(context.getApplicationContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame");
        }
    }

    /**
     * Does nothing while mApp or the clipboard service is null; the clip label is always Debug
     * Tool.
     */
    public void copy2clipboard(String text, boolean isToast) {
        if (mApp != null) {
            ClipboardManager clipboard = (ClipboardManager) ZeusTransformUtils.preCheckCast(mApp.getSystemService(Context.CLIPBOARD_SERVICE), ClipboardManager.class, "jaldalix.plugin.cloudgame");
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Debug Tool", text);
                clipboard.setPrimaryClip(clip);
                if (isToast) {
                    Toast.makeText(mApp, mApp.getString(ZeusTransformUtils.mapRes(R.string.debug_copy_to_clip_borad, "string", "debug_copy_to_clip_borad")), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public boolean isShown() {
        return debugWidget != null && debugWidget.isShowing();
    }

    public void showDebugWidget(boolean enable) {
        showDebugWidgetInternal(enable);
    }

    /**
     * Example: flag FLAG_DEBUG_IGNORE, enable true and permission granted shows the widget and
     * notifies debugListener. Flag FLAG_DEBUG_DISABLE with enable true only dismisses any existing
     * widget, which is kept for a later show.
     */
    void showDebugWidgetInternal(boolean enable) {
        if (mApp == null) {
            return;
        }
        if (debugFlag == FLAG_DEBUG_DISABLE || !enable) {
            // disable
            i(TAG, "showDebugWidget:flag=" + debugFlag + ", switch=" + enable);
            if (debugWidget != null) {
                debugWidget.dismiss();
            }
        } else {
            // enable or ignore
            if (checkSystemWindowPermission(mApp)) {
                // Created once and reused, so isShown always reflects this single instance.
                if (debugWidget == null) {
                    debugWidget = new DebugWidget(mApp);
                }
                i(TAG, "showDebugWidget:flag=" + debugFlag + ", switch=" + enable);
                debugWidget.show(mApp);
                if (null != debugListener) {
                    debugListener.onDebugToolShow();
                }
            } else {
                // Without permission, the request goes to PermissionCheckActivity together with
                // the enable switch.
                PermissionCheckActivity.launch(mApp, enable);
            }
        }
    }

    /**
     * A granted result re-runs the full show path, which checks the flag and permission again; a
     * denial is only logged.
     */
    void onSystemWindowPermissionChecked(boolean permitted, boolean enable) {
        if (permitted) {
            showDebugWidgetInternal(enable);
        } else {
            e(TAG, "onSystemWindowPermissionChecked: false");
        }
    }

    /**
     * Any int is accepted; only FLAG_DEBUG_DISABLE is tested, so other values act like enable or
     * ignore.
     */
    public void setDebugFlag(int flag) {
        this.debugFlag = flag;
    }

    public int getDebugFlag() {
        return debugFlag;
    }

}
