package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/** Adding a card of a given bank to pay with (the bank's page opens first). */
public class FirstBindCardInfo extends NewBindCardInfo {
    @SerializedName("bankStyleId")
    public String bankStyleId;
    /** The bank signs a card without its number. */
    @SerializedName("supportGateSign")
    public boolean supportGateSign;
}
