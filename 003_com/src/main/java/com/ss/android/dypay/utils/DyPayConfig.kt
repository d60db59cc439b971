package com.ss.android.dypay.utils

/**
 * Optional overrides set by the caller: the animation resources of the pay pages, under the keys
 * "dy_pay_sdk_activity_add_in_animation_key" and "dy_pay_sdk_activity_remove_out_animation_key".
 */
object DyPayConfig {
    var config: Map<String, Int>? = null
}
