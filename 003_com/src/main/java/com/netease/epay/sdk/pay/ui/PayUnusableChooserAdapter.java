package com.netease.epay.sdk.pay.ui;

import android.content.Context;

/** The methods that can't pay the order now ("以下支付方式暂不可用"). */
public class PayUnusableChooserAdapter extends PayChooserAdapter {

    public PayUnusableChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean showUnusablePayMethod() {
        return true;
    }
}
