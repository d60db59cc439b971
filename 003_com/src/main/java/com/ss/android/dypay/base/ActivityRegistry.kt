package com.ss.android.dypay.base

import android.app.Activity

/**
 * The cashier's pages that are open now (BaseActivity adds and removes them).
 */
object ActivityRegistry {
    val activities: MutableList<Activity>? = ArrayList()
}
