package com.netease.mpay.widget;

/**
 * The pay server's switch of the wallet app's app pay (order_init's alipay_app_pay_disabled).
 */
public final class AlipayOptions {
    private static volatile boolean appPayDisabled;

    private AlipayOptions() {
    }

    public static boolean isAppPayDisabled() {
        return appPayDisabled;
    }

    public static void setAppPayDisabled(boolean disabled) {
        appPayDisabled = disabled;
    }
}
