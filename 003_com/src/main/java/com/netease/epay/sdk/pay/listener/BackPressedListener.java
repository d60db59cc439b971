package com.netease.epay.sdk.pay.listener;

/** A page of the cashier that takes the back key (PayingActivity hands it on). */
public interface BackPressedListener {
    boolean handleBackPressed();
}
