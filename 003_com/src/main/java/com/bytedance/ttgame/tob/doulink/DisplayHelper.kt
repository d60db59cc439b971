/*
 * Converts between pixels and density-independent pixels using the display density, with any
 * density below 1.0 raised to 1.0.
 */
package com.bytedance.ttgame.tob.doulink

import android.content.Context

object DisplayHelper {

    private const val DEFAULT_DENSITY = 1.0f

    fun pxToDp(context: Context, valueInPx: Int): Float {
        return valueInPx / getDensity(context)
    }

    fun dpToPx(context: Context, valueInDp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (valueInDp * getDensity(context) + 0.5f).toInt()
    }

    private fun getDensity(context: Context): Float {
        val density = context.resources?.displayMetrics?.density ?: DEFAULT_DENSITY

        return if (density < DEFAULT_DENSITY) {
            DEFAULT_DENSITY
        } else {
            density
        }
    }

}
