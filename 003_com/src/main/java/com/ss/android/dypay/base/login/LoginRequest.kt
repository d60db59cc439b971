package com.ss.android.dypay.base.login

/**
 * The password-free pay sign-in asked for before the cashier opens.
 */
data class LoginRequest(val merchantId: String, val appid: String, val userId: String)
