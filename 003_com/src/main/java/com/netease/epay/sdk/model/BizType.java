/*
 * Lists the SDK's businesses, each with a numeric type, the value sent in requests and the value
 * sent when binding a card.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.model.EpayBiz;

/** The SDK's businesses: type, request value and card-binding name. */
public enum BizType implements EpayBiz {
    BIZ_PAY(1, "order", "pay"),
    BIZ_DEPOSIT(2, "recharge", "deposit"),
    BIZ_WITHDRAW(3, "withdraw", "withdraw"),
    BIZ_ADD_CARD(4, "addCard", "addCard"),
    BIZ_WALLET(5, "wallet", "wallet");

    private final int type;
    private final String netReqVal;
    private final String bindCardBizType;

    BizType(int type, String netReqVal, String bindCardBizType) {
        this.type = type;
        this.netReqVal = netReqVal;
        this.bindCardBizType = bindCardBizType;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public String getEpayNetReqVal(boolean isBindCard) {
        // For BIZ_PAY, true gives "pay" and false gives "order"; for withdraw, addCard and wallet
        // both flags give the same string.
        return isBindCard ? bindCardBizType : netReqVal;
    }

    @Override
    public String getBindCardEpayBizType() {
        return bindCardBizType;
    }
}
