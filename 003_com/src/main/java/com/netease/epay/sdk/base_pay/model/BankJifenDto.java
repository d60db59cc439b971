package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.util.SdkGson;

import org.json.JSONException;
import org.json.JSONObject;

/** The bank points a card may pay part of the order with; isMark is the user's choice to use them. */
public class BankJifenDto {
    @SerializedName("bankJifenAmount")
    public String bankJifenAmount;
    @SerializedName("bankNickName")
    public String bankNickName;
    @SerializedName("deductionAmount")
    public String deductionAmount;
    @SerializedName("isMark")
    public boolean isMark;

    public String getBankJifenAmount() {
        return bankJifenAmount;
    }

    public String getBankNickName() {
        return bankNickName;
    }

    public String getDeductionAmount() {
        return deductionAmount;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(SdkGson.getGson().toJson(this));
        } catch (JSONException e) {
            return null;
        }
    }
}
