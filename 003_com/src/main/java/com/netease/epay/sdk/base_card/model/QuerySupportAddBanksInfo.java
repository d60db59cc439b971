package com.netease.epay.sdk.base_card.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.SupportCouponInfo;

import java.util.ArrayList;

/**
 * The banks the user may add: the banks that sign without the card number (supportBanks, from
 * query_gate_sign_bank_list.htm), or the add-card page's letter-indexed banks, the recommended banks
 * and cards and the page's coupon (from query_add_card_bank_list.htm).
 */
public class QuerySupportAddBanksInfo {
    @SerializedName("supportBanks")
    public ArrayList<SupportAddBank> supportBanks;
    @SerializedName("allBanks")
    public ArrayList<SupportAllBank> allBanks;
    @SerializedName("recommendBanks")
    public ArrayList<SupportAllBank> recommendBanks;
    @SerializedName("couponInfo")
    public SupportCouponInfo couponInfo;

    public boolean hasSupportBanks() {
        return supportBanks != null && !supportBanks.isEmpty();
    }
}
