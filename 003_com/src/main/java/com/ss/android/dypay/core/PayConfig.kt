package com.ss.android.dypay.core

import com.ss.android.dypay.api.IDyPayResultCallback

/**
 * Settings of the cashier: the app id the caller registered, and the result callback of the order
 * that is being paid (published by DyPayCashier.launch).
 */
object PayConfig {
    var dyappId: String? = null
    var payCallback: IDyPayResultCallback? = null
}
