/*
 * The calls OpenPasswordFreePayAfterPayPresenter makes: it refreshes with the queried info, shows
 * the opened state, closes the page and gets the activity for requests and dialogs.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

/** The opening guide as its presenter drives it. */
public interface IOpenPasswdFreePayView {
    void refreshView(OpenBaseInfo openBaseInfo);

    void updatePayLimit(PayLimitInfo payLimitInfo);

    void showOpenStatus();

    void finishActivity();

    FragmentActivity getFragmentActivity();
}
