package com.netease.epay.sdk.base.view.listener;

/** The expiry date picked: as shown ("MM/yy") and as sent ("MMyy"). */
public interface CreditDatePickListener {
    void onDateSet(String displayDate, String apiDate);
}
