package com.netease.epay.sdk.base_card.model;

import com.google.gson.annotations.SerializedName;

/**
 * A card's sign with its bank: its id, the bank's sign page (a sign without the card number), its
 * status (PROCESSING until the bank signed) and the bound card's quickPayId.
 */
public class SignCardInfo {
    public static final String STATUS_SUCCESS = "SUCCESS";
    @SerializedName("signId")
    public String signId;
    @SerializedName("signUrl")
    public String signUrl;
    @SerializedName("status")
    public String status;
    @SerializedName("quickPayId")
    public String quickPayId;
}
