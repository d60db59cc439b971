package com.netease.epay.sdk.wallet.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The game-trading (CBG) wallet: the owner's identity, the bill page and the balances. */
public class CBGAccountDetail {
    @SerializedName("identified")
    public boolean identified;
    @SerializedName("maskRealName")
    public String maskRealName;
    @SerializedName("h5AccountDetail")
    public String h5AccountDetail;
    @SerializedName("balanceInfo")
    public CBGBalanceInfo balanceInfo;

    /** The balances (yuan): all, withdrawable, held for inspection; and the wallet's note. */
    public static class CBGBalanceInfo implements Serializable {
        @SerializedName("walletNote")
        public String walletNote;
        @SerializedName("withdrawAmount")
        public String withdrawAmount;
        @SerializedName("walletAmount")
        public String walletAmount;
        @SerializedName("inspectAmount")
        public String inspectAmount;
    }
}
