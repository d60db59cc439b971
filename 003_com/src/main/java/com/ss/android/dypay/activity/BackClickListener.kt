package com.ss.android.dypay.activity

import android.app.Activity
import android.view.View

/**
 * The title bar's back button: the same as the back key.
 */
class BackClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
