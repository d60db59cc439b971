package com.ss.android.dypay.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.netease.ntunisdk.netease_douyinpay.R
import com.ss.android.dypay.base.ActivityRegistry
import com.ss.android.dypay.base.PayTracker
import com.ss.android.dypay.utils.ActivityUtils

/**
 * A page of the cashier: shows getLayoutId() with the status bar in getStatusBarColor(), and is
 * listed in ActivityRegistry and the current order's PayTracker.activitiyList while it is open.
 */
abstract class BaseActivity : Activity() {

    var rootLayout: View? = null

    abstract fun getLayoutId(): Int

    open fun getStatusBarColor(): Int {
        return resources.getColor(R.color.dypay_white)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        rootLayout = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
        if (ActivityUtils.supportsStatusBarTint()) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = getStatusBarColor()
        }
        ActivityRegistry.activities?.add(this)
        PayTracker.activitiyList?.add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.activities?.remove(this)
        PayTracker.activitiyList?.remove(this)
    }
}
