package com.netease.epay.sdk.passwdfreepay.presenter;

import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

/** What the opening guide asks of its presenter. */
public interface IOpenPasswdFreePayPresenter {
    void requestData();

    void exit();

    void showPaySequence();

    void open(String a);

    void showPayLimit();

    PayLimitInfo getPayLimitInfo();
}
