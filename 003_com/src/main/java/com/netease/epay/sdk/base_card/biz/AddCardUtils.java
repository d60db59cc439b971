package com.netease.epay.sdk.base_card.biz;

import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.view.AgreementTextView;

import java.math.BigDecimal;

/** The order's amount on the add-card pages, and the agreements' lead text. */
public class AddCardUtils {

    /** True when there is no order amount to show (a card added outside a payment). */
    public static boolean cannotShowOrderAmount() {
        return BaseData.orderAmount == null;
    }

    public static void updateMomeny(TextView tv) {
        if (tv != null && BaseData.orderAmount != null) {
            tv.setVisibility(TextView.VISIBLE);
            tv.setText("¥" + BaseData.orderAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        }
    }

    /** The text before the agreements' link. */
    public static void updateAgreementView(AgreementTextView tv, String prefix) {
        if (tv != null) {
            tv.setPrefix(prefix);
        }
    }
}
