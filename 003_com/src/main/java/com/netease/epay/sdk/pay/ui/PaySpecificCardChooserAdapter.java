package com.netease.epay.sdk.pay.ui;

import android.content.Context;

/** The banks whose new card the order recommends ("添加以下银行卡支付"). */
public class PaySpecificCardChooserAdapter extends PayChooserAdapter {

    public PaySpecificCardChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected void prepareData() {
        addSpecificCardInfo();
    }
}
