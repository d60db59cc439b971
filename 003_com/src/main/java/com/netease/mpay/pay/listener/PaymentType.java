package com.netease.mpay.pay.listener;

/**
 * The checkstand's listener of the channel list's pays: the selector's PaymentType.
 */
public interface PaymentType extends com.netease.mpay.pay.payment.PaymentType {
}
