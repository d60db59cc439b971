/*
 * Builds toasts from a custom layout. A CustomToast holds an optional icon, a message and a
 * duration, set through the setters or the static makeText factories. create inflates the layout,
 * fills its text view with the message and icon, and positions the result. show() and show(int)
 * build a fresh ProtectedToast from the current settings each time, and ProtectedToast swallows
 * anything thrown while showing. getStatusBarHeight is a separate helper that measures the system
 * status bar.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class CustomToast {
    public static final String TAG = "CustomToast";
    public static final int ICON_DEFAULT = 0;
    public static final int ICON_NONE = -1;
    public static final int ICON_ERROR = 1;
    public static final int ICON_SUCCESS = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private Resources mResources;

    /**
     * Null means no icon; create then leaves the text view's drawables as the layout defines them.
     */
    private Drawable icon = null;

    /**
     * Null keeps whatever text the layout holds.
     */
    private CharSequence message = null;
    private int mDuration = Toast.LENGTH_SHORT;

    public CustomToast(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // The Toast itself is built on the application context. Resources and the inflater below
        // come from the context passed in, so resource ids resolve against that context.
        mContext = (Context) ZeusTransformUtils.wrapperContext((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(context.getApplicationContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame");
        mResources = ZeusTransformUtils.getResources(context, "jaldalix.plugin.cloudgame");
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置Toast Icon
     *
     * @param drawable icon drawable
     */
    public void setToastIcon(Drawable drawable) {
        this.icon = drawable;
    }

    /**
     * 设置Toast Icon
     *
     * @param resId icon 资源id
     */
    public void setToastIcon(int resId) {
        // Resolved at once through mResources, so an unknown id throws Resources.NotFoundException
        // here rather than at show time.
        setToastIcon(mResources.getDrawable(resId));
    }

    /**
     * 设置Toast 显示文案
     */
    public void setToastMsg(CharSequence text) {
        this.message = (CharSequence) ZeusTransformUtils.wrapperContextForParams(text, CharSequence.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * 设置Toast 显示文案
     *
     * @param resId 文案 string id
     */
    public void setToastMsg(int resId) {
        // Resolved at once through mResources; an unknown id fails here, not when the toast is
        // shown.
        setToastMsg(mResources.getString(resId));
    }

    /**
     * 设置Toast 显示时长
     *
     * @param duration 显示时长
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public Toast create(int offsetY) {
        Toast toast = new ProtectedToast(mContext);
        View view = ZeusTransformUtils.inflate(mInflater, ZeusTransformUtils.mapRes(R.layout.toast_common_custom_foursquare, "layout", "toast_common_custom_foursquare"), null, "jaldalix.plugin.cloudgame");
        TextView mMessage = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.toast_msg, "id", "toast_msg")), TextView.class, "jaldalix.plugin.cloudgame");
        if (message != null) {
            mMessage.setText(message);
        }
        if (icon != null) {
            // The icon is drawn above the text at its intrinsic size.
            mMessage.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        // FILL_HORIZONTAL stretches the toast across the screen width and CENTER_VERTICAL centres
        // it. offsetY then moves it away from the vertical centre; show() passes 0.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, offsetY);
        toast.setView(view);
        toast.setDuration(mDuration);
        return toast;
    }

    public int getStatusBarHeight() {
        try {
            int result;
            // Looks up the framework's status_bar_height dimension. If it is missing,
            // getDimensionPixelSize throws and control falls through to the estimate below.
            int resourceId = ZeusTransformUtils.getIdentifier(Resources.getSystem(), "status_bar_height", "dimen", "android", "jaldalix.plugin.cloudgame");
            result = Resources.getSystem().getDimensionPixelSize(resourceId);
            return result;
        } catch (Exception ignore) {
        }

        // Falls back to 25dp rounded to pixels. At density 3.0 this is 25 * 3.0 + 0.5 = 75.5,
        // truncated to 75; at 2.625 it is 66.125, giving 66.
        int defaultHeight = (int) (25.f * mResources.getDisplayMetrics().density + 0.5);
        return defaultHeight;
    }

    /**
     * 显示Toast
     */
    public Toast show() {
        Toast toast = create(0);
        toast.show();
        return toast;
    }

    public Toast show(int offsetY) {
        Toast toast = create(offsetY);
        toast.show();
        return toast;
    }

    public static int getIconRes(int type) {
        return 0;
    }

    /**
     * 显示自定义Toast
     *
     * @param context  context
     * @param icon     icon 类型 见{@link #ICON_DEFAULT}
     * @param message  文案
     * @param duration 显示时长
     */
    public static CustomToast makeText(Context context, int icon, CharSequence message, int duration) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        message = (CharSequence) ZeusTransformUtils.wrapperContextForParams(message, CharSequence.class, "jaldalix.plugin.cloudgame");
        CustomToast customToast = new CustomToast(context);
        // ICON_DEFAULT leaves the icon unset; any other type goes through getIconRes and
        // setToastIcon(int).
        if (icon != ICON_DEFAULT) {
            customToast.setToastIcon(getIconRes(icon));
        }
        customToast.setToastMsg(message);
        customToast.setDuration(duration);
        return customToast;
    }

    /**
     * 显示自定义Toast
     */
    public static CustomToast makeText(Context context, int icon, int message, int duration) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        CustomToast customToast = new CustomToast(context);
        if (icon != ICON_DEFAULT) {
            customToast.setToastIcon(getIconRes(icon));
        }
        customToast.setToastMsg(message);
        customToast.setDuration(duration);
        return customToast;
    }

    /**
     * 显示默认自定义Toast
     *
     * @param context  context
     * @param message  文案
     * @param duration 显示时长 {@link Toast#LENGTH_LONG} 或 {@link Toast#LENGTH_SHORT}
     */
    public static CustomToast makeText(Context context, CharSequence message, int duration) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        message = (CharSequence) ZeusTransformUtils.wrapperContextForParams(message, CharSequence.class, "jaldalix.plugin.cloudgame");
        // Shortcut with ICON_DEFAULT, so the toast has no icon unless one is set afterwards.
        return makeText(context, ICON_DEFAULT, message, duration);
    }

    /**
     * 显示默认自定义Toast
     *
     * @param context  context
     * @param message  文案
     * @param duration 显示时长 {@link Toast#LENGTH_LONG} 或 {@link Toast#LENGTH_SHORT}
     */
    public static CustomToast makeText(Context context, int message, int duration) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        return makeText(context, ICON_DEFAULT, message, duration);
    }

    /**
     * show catches Throwable, not just Exception. Any failure inside Toast.show, errors included,
     * is only logged with its message, and the caller carries on.
     */
    public static class ProtectedToast extends Toast {
        public ProtectedToast(Context context) {
            super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"));
        }

        @Override
        public void show() {
            try {
                super.show();
            } catch (Throwable e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }

        }
    }
}
