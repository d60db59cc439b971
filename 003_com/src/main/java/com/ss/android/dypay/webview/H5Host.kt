package com.ss.android.dypay.webview

/**
 * The page that hosts the cashier H5: it passes messages on to the page's script.
 */
interface H5Host {
    fun sendMessageToJs(message: String)
}
