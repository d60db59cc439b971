package com.netease.epay.sdk.depositwithdraw.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.Card;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The deposit's or withdrawal's data (get_deposit_withdraw_info.htm): the balance, what may be
 * withdrawn and its fee, the bottom tips and the user's debit cards. canWithdrawAmount is what the
 * withdrawal takes at most.
 */
public class DWData {
    public static BigDecimal canWithdrawAmount;

    @SerializedName("balance")
    public String balance;
    @SerializedName("canWithdrawAmount")
    public String withdrawAmount;
    @SerializedName("handFee")
    public String handFee;
    @SerializedName("bottomTips")
    public String bottomTips;
    @SerializedName("cardInfos")
    public ArrayList<Card> cardInfos;
}
