/*
 * Full-screen, transparent, title-less loading dialog that implements Progress on top of Dialog.
 * newInstance sets cancelability and a LifeCycleListener, and installs a back-key handler. That
 * handler reads whichever listener is current when the key arrives, so later setListener calls
 * take effect. showProgress and dismissProgress act only when the showing state would change, and
 * they print rather than throw any exception from show or dismiss.
 */
package com.netease.ntunisdk.netease_douyinlink.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.netease.ntunisdk.netease_douyinlink.R;
import com.netease.ntunisdk.netease_douyinlink.widget.life.LifeCycleListener;

public class TextProgressDialog extends Dialog implements Progress {

    private LifeCycleListener listener;

    public TextProgressDialog(Context context) {
        super(context);
    }

    public static TextProgressDialog newInstance(Context context, boolean cancelable, LifeCycleListener listener) {
        TextProgressDialog mProgress = new TextProgressDialog(context);
        mProgress.setCancelable(cancelable);
        mProgress.setListener(listener);
        mProgress.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The field is read at key time rather than captured from the argument, so
                // ProgressImpl can swap listeners on a reused dialog.
                LifeCycleListener current = mProgress.listener;
                // Only back-key events with repeat count 0 and a listener set are handled, and a
                // true from onBackPressed dismisses. Returning false leaves the key to the
                // dialog's default handling, which cancels only when the dialog is cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && current != null) {
                    if (current.onBackPressed()) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
        return mProgress;
    }

    public void setListener(LifeCycleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to run before setContentView below, because the platform rejects
            // it once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            ViewUtils.hideSystemUI(window);
        }
        View v = LayoutInflater.from(getContext()).inflate(R.layout.netease_douyin_link__loading, null, false);
        // Match-parent params make the loading layout fill the whole window.
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // super.show() runs between clearDialogFocusable and resetDialogFocusable, and
        // hideSystemUI is applied once the window is showing.
        ViewUtils.clearDialogFocusable(this.getWindow());
        super.show();
        ViewUtils.hideSystemUI(this.getWindow());
        ViewUtils.resetDialogFocusable(this.getWindow());
    }

    @Override
    public void showProgress() {
        // Does nothing when already showing, so repeated calls are harmless. Any exception from
        // show is printed and swallowed, so callers never see the failure.
        if (!isShowing()) {
            try {
                show();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void dismissProgress() {
        // Mirrors showProgress: dismiss runs only while showing, and its exceptions are printed,
        // not rethrown.
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean isProgressShowing() {
        return isShowing();
    }
}
