package com.netease.epay.sdk.base.network;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.SuggestAction;

import java.util.List;

/** The envelope of every server answer: retcode ("000000" is success), retdesc and extras. */
public class NewBaseResponse {
    @SerializedName("retcode")
    public String retcode;
    @SerializedName("retdesc")
    public String retdesc;
    /** After a failed SMS verification: whether the code sent stays valid. */
    @SerializedName("flagAuthCodeEffective")
    public Boolean flagAuthCodeEffective;
    @SerializedName("riskType")
    public RiskType riskType;
    @SerializedName("suggestActions")
    public List<SuggestAction> suggestActions;

    public NewBaseResponse() {
    }

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    public static class RiskType {
        /** The quickPayIds of the cards still allowed, separated by ";". */
        @SerializedName("cardArray")
        public String cardArray;
    }
}
