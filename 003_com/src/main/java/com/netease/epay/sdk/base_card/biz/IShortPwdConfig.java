package com.netease.epay.sdk.base_card.biz;

/** The activity of an add-card flow: what comes after a card is bound (a short password, the payment, the end). */
public interface IShortPwdConfig {
    void setShortPwd(String quickPayId);
}
