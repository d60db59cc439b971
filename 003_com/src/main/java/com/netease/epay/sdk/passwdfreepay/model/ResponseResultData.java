/*
 * Gson maps a password-free payment's reply onto these types; the reply carries only the failure
 * guide, whose nested types hold the order amount, the suggested ways to pay, the reason per
 * method and a coupon. Every type is Serializable so the guide can travel as an Intent extra, as
 * PasswdFreePayActivity.start sends it.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The answer of a password-free payment: paid, or the guide after a failure. */
public class ResponseResultData implements Serializable {
    /**
     * Gson leaves this null when the reply has no such key.
     */
    @SerializedName("payFailGuideInfo")
    public PayFailGuideInfo payFailGuideInfo;

    /** Why the payment failed and how the order may be paid now. */
    public static class PayFailGuideInfo implements Serializable {
        /**
         * Kept as the server's text, not parsed as a number.
         */
        @SerializedName("orderAmount")
        public String orderAmount;
        @SerializedName("recommendPayMethod")
        public List<RecommendPayMethod> recommendPayMethod;
        @SerializedName("payFailReason")
        public List<PayFailedReason> payFailReason;
        @SerializedName("couponInfo")
        public CouponInfo couponInfo;
    }

    /**
     * Nested types must be Serializable too, since Java serialization of the guide walks into its
     * lists and its coupon.
     */
    public static class RecommendPayMethod implements Serializable {
        @SerializedName("iconUrl")
        public String iconUrl;
        @SerializedName("payMethodDesc")
        public String payMethodDesc;
        @SerializedName("tip")
        public String tip;
        /**
         * The amount stays a string as sent.
         */
        @SerializedName("payAmount")
        public String payAmount;

        public String getIconUrl() {
            return iconUrl;
        }
    }

    public static class PayFailedReason implements Serializable {
        @SerializedName("payMethodDesc")
        public String payMethodDesc;
        @SerializedName("reason")
        public String reason;
    }

    /**
     * All three fields are strings as the server sends them; none is parsed here.
     */
    public static class CouponInfo implements Serializable {
        @SerializedName("couponType")
        public String couponType;
        @SerializedName("couponAmount")
        public String couponAmount;
        @SerializedName("couponMsg")
        public String couponMsg;
    }
}
