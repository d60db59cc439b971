package com.netease.epay.sdk.base_pay.model;

/** A bank whose new card the order recommends ("添加以下银行卡支付"). */
public class SpecificCardInfo extends FirstBindCardInfo {
}
