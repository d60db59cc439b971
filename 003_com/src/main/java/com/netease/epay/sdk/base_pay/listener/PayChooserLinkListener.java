package com.netease.epay.sdk.base_pay.listener;

/** A pay method whose entry shows a link (0: none), e.g. to bind its card again. */
public interface PayChooserLinkListener {
    int getLinkTextRes();
}
