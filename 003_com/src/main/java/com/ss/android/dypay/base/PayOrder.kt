package com.ss.android.dypay.base

/**
 * One order handed to the cashier; currentOrder is the one being paid.
 */
class PayOrder(
    val id: String,
    val merchantId: String,
    val appId: String,
    val type: String,
    val createTime: Long,
    val params: MutableMap<String, Any>,
    val extra: MutableMap<String, Any>?
) {
    companion object {
        var currentOrder: PayOrder? = null
    }
}
