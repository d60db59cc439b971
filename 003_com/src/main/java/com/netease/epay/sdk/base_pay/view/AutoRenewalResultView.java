/*
 * A vertical list of text lines describing an auto-renewal, rebuilt on each showInfo call.
 */
package com.netease.epay.sdk.base_pay.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.OpenAutoRenewalBaseInfo;

/** The details of the auto-renewal the payment opened: one line each for its title, product, amount and period. */
public class AutoRenewalResultView extends LinearLayout {

    public AutoRenewalResultView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void showInfo(OpenAutoRenewalBaseInfo.AutoRenewalInfo info) {
        // Clears old lines first, so repeated calls replace the content instead of appending. A
        // null info leaves the view empty.
        removeAllViews();
        if (info == null) {
            return;
        }
        line(info.title);
        // A null field drops its whole line, label included, while an empty string still gives a
        // labelled line.
        line(info.productName == null ? null : "产品：" + info.productName);
        line(info.amount == null ? null : "续费金额：¥" + info.amount);
        line(info.period == null ? null : "续费周期：" + info.period);
    }

    /**
     * Adds one plain TextView for each non-null text, stacked in call order.
     */
    private void line(String text) {
        if (text == null) {
            return;
        }
        TextView tv = new TextView(getContext());
        tv.setText(text);
        addView(tv);
    }
}
