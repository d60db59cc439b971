/*
 * Reads the remote "PayCardConfig" object through ConfigQuery.queryCfg and returns it with a
 * non-null oneKeyAddCardPay switch.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** Remote config "PayCardConfig" of paying with a new card. */
public class PayCardConfig {
    @SerializedName("oneKeyAddCardPay")
    public Switch oneKeyAddCardPay = new Switch();

    public static class Switch {
        @SerializedName("open")
        public boolean open;

        public boolean isOpen(Context context) {
            return open;
        }
    }

    public static PayCardConfig query() {
        PayCardConfig config = (PayCardConfig) ConfigQuery.getInstance().queryCfg("PayCardConfig", new PayCardConfig());
        // JSON carrying "oneKeyAddCardPay": null sets the field to null despite its initializer,
        // so it is replaced by a switch that is closed.
        if (config.oneKeyAddCardPay == null) {
            config.oneKeyAddCardPay = new Switch();
        }
        return config;
    }
}
