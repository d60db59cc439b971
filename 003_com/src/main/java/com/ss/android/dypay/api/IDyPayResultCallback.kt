package com.ss.android.dypay.api

/**
 * The caller's pay result: keys resultCode, errorMsg and extraParams.
 */
interface IDyPayResultCallback {
    fun onResult(result: Map<String, String?>)
}
