package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.Logger;
import com.netease.mpay.server.response.DepositOrderResp;

import org.json.JSONException;

/**
 * The input of the e-card deposit page: the deposit order that the pay server made (none: the page
 * returns to the pay at once), the e-card price the order needs (yuan) and the amount to deposit
 * (yuan).
 */
public class DepositIntent extends BasePayIntent {
    public DepositOrderResp depositOrder;
    public String ecardPrice;
    public String amount;

    public DepositIntent(BasePayIntent from, DepositOrderResp depositOrder, String ecardPrice, String amount) {
        super(from);
        this.depositOrder = depositOrder;
        this.ecardPrice = ecardPrice;
        this.amount = amount;
    }

    public DepositIntent(Intent intent) {
        super(intent);
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String order = extras.getString("deposit_order");
        if (order != null) {
            try {
                depositOrder = new DepositOrderResp(order);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        ecardPrice = extras.getString("ecard_price");
        amount = extras.getString("amount");
    }

    @Override
    protected void writeTo(Bundle extras) {
        super.writeTo(extras);
        if (depositOrder != null) {
            extras.putString("deposit_order", depositOrder.json);
        }
        extras.putString("ecard_price", ecardPrice);
        extras.putString("amount", amount);
    }
}
