package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;

/** The order's amounts with a pay method (get_pay_amount.htm and the combine amounts). */
public class GetPayAmount {
    @SerializedName("amount")
    public Amount amount;

    /** Makes these the amounts the cashier shows and pays, with their coupons. */
    public void initAmountData() {
        if (amount == null) {
            return;
        }
        PayData.payAmount = amount;
        BaseData.orderAmount = LogicUtil.getBigDecimalFromString(amount.displayPayOrderAmount);
        BaseData.originalAmount = LogicUtil.getBigDecimalFromString(amount.orderAmount);
        BaseData.orderCouponDesc = amount.orderCouponDesc;
        PayConstants.setSelectedCoupons(amount.hongbaoIds, amount.voucherId, amount.promotionId);
    }

    /** Amounts are plain decimals ("90.00"). */
    public static class Amount {
        /** The order's own amount, before coupons. */
        @SerializedName("orderAmount")
        public String orderAmount;
        /** What the user pays. */
        @SerializedName("displayPayOrderAmount")
        public String displayPayOrderAmount;
        /** In a combined payment: the balance's part and the card's part. */
        @SerializedName("displayBalanceAmount")
        public String displayBalanceAmount;
        @SerializedName("displayQuickPayAmount")
        public String displayQuickPayAmount;
        @SerializedName("orderCouponDesc")
        public String orderCouponDesc;
        @SerializedName("payReturnCouponDesc")
        public String payReturnCouponDesc;
        /** The coupons the amount uses. */
        @SerializedName("hongbaoIds")
        public String hongbaoIds;
        @SerializedName("voucherId")
        public String voucherId;
        @SerializedName("promotionId")
        public String promotionId;
    }
}
