package com.netease.epay.sdk.base_card.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The banks that cards can be added for (query_gate_sign_bank_list.htm). */
public class QuerySupportAddBanksInfo {
    @SerializedName("supportBanks")
    public List<SupportAddBank> supportBanks;

    public boolean hasSupportBanks() {
        return supportBanks != null && !supportBanks.isEmpty();
    }
}
