package com.netease.mpay.view.widget;

/**
 * The phone number input's rule: 11 digits starting with 1.
 */
public final class MobileInput {
    private MobileInput() {
    }

    public static boolean isInvalid(String mobile) {
        return mobile == null || !mobile.matches("1\\d{10}");
    }
}
