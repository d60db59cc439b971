package com.ss.android.dypay.bean

/**
 * The order fields the cashier needs from the caller's params: partnerid, appid and uid.
 */
class OrderBean {
    var merchantId: String = ""
    var appid: String = ""
    var userId: String = ""

    companion object {
        fun parse(params: Map<String, String>?): OrderBean {
            return OrderBean().apply {
                merchantId = params?.get("partnerid") ?: ""
                appid = params?.get("appid") ?: ""
                userId = params?.get("uid") ?: ""
            }
        }
    }
}
