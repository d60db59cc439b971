/*
 * Names a channel by key and sub key, with null parts read as "", so two names are equal exactly
 * when both parts match as text and can serve as hash keys.
 */
package com.netease.mpay.pay.selector.model;

import android.text.TextUtils;

import com.netease.mpay.server.response.OrderInit;

/**
 * A channel as the selectors name it: its key and, for an epay sub method, the sub method's key.
 */
public class ChannelKey {
    public static final ChannelKey EMPTY = new ChannelKey("");

    public final String key;
    public final String subKey;

    public ChannelKey(String key) {
        this(key, "");
    }

    public ChannelKey(String key, String subKey) {
        this.key = key == null ? "" : key;
        this.subKey = subKey == null ? "" : subKey;
    }

    /**
     * Only a MockedEpayChannel gets a sub key, its sub method's key; any other channel gets an
     * empty one.
     */
    public static ChannelKey from(OrderInit.PayChannel channel) {
        if (channel instanceof OrderInit.MockedEpayChannel) {
            return new ChannelKey(channel.channelKey, ((OrderInit.MockedEpayChannel) channel).subMethod.key);
        }
        return new ChannelKey(channel.channelKey);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelKey && TextUtils.equals(key, ((ChannelKey) o).key) && TextUtils.equals(subKey, ((ChannelKey) o).subKey);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + subKey.hashCode();
    }

    @Override
    public String toString() {
        // Key "epay" with sub key "card" prints "epay/card"; an empty sub key prints the key
        // alone.
        return subKey.isEmpty() ? key : key + "/" + subKey;
    }
}
