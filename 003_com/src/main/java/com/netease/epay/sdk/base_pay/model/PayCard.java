package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base_pay.listener.PayChooserLinkListener;
import com.netease.epay.sdk.base_pay.R;

/**
 * A bound card as a pay method, with the bank points it may use. A card the bank no longer takes as
 * it is (its data incomplete) offers to be bound again.
 */
public class PayCard extends Card implements PayChooserLinkListener {
    @SerializedName("bankJifenDto")
    public BankJifenDto bankJifenDto;
    /** 1: the bank texts the payment's code itself. */
    @SerializedName("bankCheck")
    public int bankCheck;

    public BankJifenDto getJifen() {
        return bankJifenDto;
    }

    @Override
    public int getLinkTextRes() {
        return cardComplete() ? 0 : R.string.epaysdk_resign_card;
    }
}
