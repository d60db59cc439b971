package com.netease.mpay;

/**
 * What a payment came to: the order paid, not paid (the pay server's answer), failed before it
 * was paid, or the user left it.
 */
public enum PaymentResult {
    SUCCESS, UNPAID, FAILURE, CANCEL
}
