/*
 * Gson model of the order query's answer: the order, its amounts in the shape GetPayAmount uses,
 * free notes, and whether a proxy order must come first.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/** The order's details (query_order_info.htm). */
public class QueryOrderInfo {
    @SerializedName("order")
    public Order order;
    @SerializedName("amount")
    public GetPayAmount.Amount amount;
    @SerializedName("notes")
    public String notes;
    /** Paying it first makes a proxy order (a scanned code's order). */
    @SerializedName("shouldCreateProxyOrder")
    public boolean shouldCreateProxyOrder;

    /**
     * Gives back the field of the same name, which stays false when the answer lacks it, since
     * Gson leaves the boolean at its default.
     */
    public boolean shouldCreateProxyOrder() {
        return shouldCreateProxyOrder;
    }

    /**
     * Each field, amounts and time included, is kept as the string received; nothing here parses
     * them.
     */
    public static class Order {
        @SerializedName("orderId")
        public String orderId;
        @SerializedName("orderName")
        public String orderName;
        @SerializedName("orderAmount")
        public String orderAmount;
        @SerializedName("handFee")
        public String handFee;
        @SerializedName("platformName")
        public String platformName;
        @SerializedName("orderTime")
        public String orderTime;
        @SerializedName("behavior")
        public String behavior;
        @SerializedName("userNotes")
        public String userNotes;
        @SerializedName("orderStatusDesc")
        public String orderStatusDesc;
        @SerializedName("orderPayAccountId")
        public String orderPayAccountId;
        @SerializedName("payAccountId")
        public String payAccountId;
    }
}
