package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Fingerprint pay after a payment: opened while paying, the dialog that urges it, or the result
 * page's button; bioTextMap holds the server's texts (FINGER_PRINT_PAYING_OPEN, _OPEN_FAIL, _OPEN_SUCCESS).
 */
public class PayingBiometricsInfo {
    @SerializedName("payingOpen")
    public boolean payingOpen;
    @SerializedName("showOpenDialog")
    public boolean showOpenDialog;
    @SerializedName("paySuccessOpen")
    public boolean paySuccessOpen;
    @SerializedName("bioTextMap")
    public Map<String, BioStatusInfo> bioTextMap;

    public static class BioStatusInfo {
        @SerializedName("buttonText")
        public String buttonText;
        @SerializedName("bioText")
        public String bioText;
    }
}
