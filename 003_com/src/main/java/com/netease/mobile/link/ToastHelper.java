/*
 * Shows a message as a toast drawn inside an activity. One ToastView per activity is reused, held
 * through soft references in ToastView.cache keyed by the activity's hashCode. When a toast is
 * already showing, the new message is queued behind it instead of replacing it. A null activity or
 * empty message shows nothing.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.SoftReference;

public final class ToastHelper {

	public static void showToast(Activity activity, String message) {
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }

        ToastView toast;
        // The lookup and insertion happen under the ToastView class lock, so two callers cannot
        // create two toasts for the same activity.
        synchronized (ToastView.class) {
            SparseArray<SoftReference<ToastView>> toasts = ToastView.cache;
            SoftReference<ToastView> toastSoftReference = toasts.get(activity.hashCode());
            toast = toastSoftReference != null ? toastSoftReference.get() : null;

            // A new ToastView replaces the cached one when the soft reference has been cleared or
            // when the cached view has zero width or height.
            if (toast == null || toast.view.getWidth() == 0 || toast.view.getHeight() == 0) {
                toast = new ToastView(activity);
                toasts.put(activity.hashCode(), new SoftReference<ToastView>(toast));
            }
        }

        View toastView = toast.view;
        if (toastView != null) {
            // The view's layout params must be FrameLayout.LayoutParams. Each call resets them so
            // the toast sits in the center with no top margin.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toastView.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.gravity = Gravity.CENTER;
            toast.view.setLayoutParams(layoutParams);
            ToastView.Entry layer = new ToastView.Entry(message);

            if (toast.showing) {
                toast.queue.add(layer);
            } else {
                toast.show(layer);
            }
        }
	}
}
