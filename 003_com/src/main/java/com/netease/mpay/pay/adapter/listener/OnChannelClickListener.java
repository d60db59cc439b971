package com.netease.mpay.pay.adapter.listener;

import com.netease.mpay.Logger;
import com.netease.mpay.server.response.OrderInit;

/**
 * Hears which channel of a list the user selected (an epay sub method comes as its
 * OrderInit.MockedEpayChannel), and which one the list selected first.
 */
public interface OnChannelClickListener {
    void onChannelClick(OrderInit.PayChannel channel);

    OnChannelClickListener DEFAULT = new OnChannelClickListener() {
        @Override
        public void onChannelClick(OrderInit.PayChannel channel) {
            Logger.log("PLACE_HOLDER warning: OnChannelClickListener.onChannelClick()");
        }
    };
}
