package com.ss.android.dypay.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object ActivityUtils {

    /** The status bar colour can be set from API 21 on. */
    fun supportsStatusBarTint(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    fun setSystemUiFlags(activity: Activity, flags: Int) {
        val decorView = activity.window?.decorView ?: return
        decorView.systemUiVisibility = decorView.systemUiVisibility or flags
    }

    /**
     * Makes the status bar transparent when asked, with dark icons on it when darkIcons is set
     * (API 23 on), and has the page's root take the new insets.
     */
    fun setStatusBarTint(activity: Activity, rootView: View?, transparent: Boolean, darkIcons: Boolean) {
        if (!supportsStatusBarTint()) {
            return
        }
        val window = activity.window ?: return
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = if (darkIcons) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        rootView?.requestApplyInsets()
    }

    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    fun finishWithoutAnimation(activity: Activity) {
        activity.overridePendingTransition(0, 0)
    }
}
