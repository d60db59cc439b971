/*
 * handle takes a command JSON whose methodId picks the action, and moves all work to the UI thread
 * of the activity that is current when it is called. The UiKit dialog class, reached by
 * reflection, gets the whole JSON first. The plain AlertDialog or ProgressDialog path runs only
 * when that class is missing or throws. The one progress dialog lives in the single instance and
 * is only touched on the UI thread.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;

import org.json.JSONObject;

/**
 * The game's tip and progress dialogs (showTipDialog4UniFix, showProgressDialog4UniFix,
 * dismissProgressDialog4UniFix), shown on the current activity: UiKit's when UiKit is in the app,
 * else plain ones. Keys: title, content, confirmText, progress (0..100).
 */
public final class UiKitDialogManager {
    private static final String TAG = "UiKitDialogManager";
    private static final UiKitDialogManager INSTANCE = new UiKitDialogManager();
    private ProgressDialog progressDialog;

    private UiKitDialogManager() {
    }

    public static UiKitDialogManager getInstance() {
        return INSTANCE;
    }

    public void handle(final JSONObject json) {
        final Activity activity = ActivityLifecycleListener.getCurrentActivity();
        // With no current activity the command is dropped and only logged.
        if (activity == null) {
            UniFixLog.error(TAG, "handle: no activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String methodId = json.optString("methodId");
                if (UiKitSupport.isSupported() && showUiKit(activity, json)) {
                    return;
                }
                if ("showTipDialog4UniFix".equals(methodId)) {
                    new AlertDialog.Builder(activity).setTitle(json.optString("title"))
                            .setMessage(json.optString("content"))
                            .setPositiveButton(json.optString("confirmText", "OK"), null).show();
                } else if ("showProgressDialog4UniFix".equals(methodId)) {
                    // The dialog is reused while the same activity owns it, and a new one is made
                    // after a switch to another activity. For example, a second show on the same
                    // screen only changes the title, text and progress.
                    if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setOwnerActivity(activity);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.setTitle(json.optString("title"));
                    progressDialog.setMessage(json.optString("content"));
                    progressDialog.show();
                    progressDialog.setProgress(json.optInt("progress", 0));
                } else if ("dismissProgressDialog4UniFix".equals(methodId) && progressDialog != null) {
                    // Dismissing forgets the dialog so the next show builds a new one. A dismiss
                    // with no dialog does nothing.
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    private boolean showUiKit(Activity activity, JSONObject json) {
        try {
            Class<?> c = Class.forName(UiKitSupport.DIALOG_CLASS);
            // A static call with a null target. Any failure, including the class being absent,
            // returns false so the plain dialogs are shown.
            c.getMethod("handle", Activity.class, String.class).invoke(null, activity, json.toString());
            return true;
        } catch (Throwable e) {
            UniFixLog.error(TAG, "UiKit: " + e);
            return false;
        }
    }
}
