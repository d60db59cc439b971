/*
 * A Gson-filled wrapper. Its nested AutoRenewalInfo holds the renewal's title, product, amount and
 * period as strings.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** The auto-renewal the user opened with the payment. */
public class OpenAutoRenewalBaseInfo {
    @SerializedName("autoRenewalInfo")
    public AutoRenewalInfo autoRenewalInfo;

    public boolean hasAutoRenewalInfo() {
        // This only checks that the object is present; its fields may still be null.
        return autoRenewalInfo != null;
    }

    public static class AutoRenewalInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("productName")
        public String productName;
        @SerializedName("amount")
        public String amount;
        @SerializedName("period")
        public String period;
    }
}
