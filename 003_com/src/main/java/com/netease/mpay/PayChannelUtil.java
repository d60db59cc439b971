package com.netease.mpay;

/**
 * Kinds of pay channels by key: the QR channels (paid by scanning a code with another device) and
 * the SDK's own channels (the e-card balance and the payment SDK).
 */
public final class PayChannelUtil {
    private PayChannelUtil() {
    }

    public static boolean isQrCodePay(String key) {
        return "alipayqr".equals(key) || "weixinpayqr".equals(key) || "douyinpayqr".equals(key);
    }

    public static boolean isInnerChannel(String key) {
        return "ecard".equals(key) || "epay".equals(key);
    }
}
