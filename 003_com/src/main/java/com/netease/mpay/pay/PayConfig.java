package com.netease.mpay.pay;

/**
 * The pay settings of the order being paid (order_init): its discount type (3: the game's own
 * discount tips come first).
 */
public final class PayConfig {
    private static final PayConfig INSTANCE = new PayConfig();
    private volatile int discountType;

    private PayConfig() {
    }

    public static PayConfig getInstance() {
        return INSTANCE;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }
}
