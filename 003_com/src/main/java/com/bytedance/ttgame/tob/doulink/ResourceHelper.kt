/*
 * Reads colours and pixel sizes from resources, using Context.getColor on API 23 and later and the
 * older Resources.getColor below that.
 */
package com.bytedance.ttgame.tob.doulink

import android.content.Context
import android.os.Build

object ResourceHelper {

    fun getColor(context: Context, resId: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColor(resId)
        } else {
            context.resources.getColor(resId)
        }
    }

    fun getDimensionPixelSize(context: Context, resId: Int): Int {
        return context.resources.getDimensionPixelSize(resId)
    }

}
