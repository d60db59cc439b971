package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.model.BizType;

/** A business of the SDK (pay, deposit, add card...). */
public interface EpayBiz {
    /** The business the SDK falls back to: pay. */
    EpayBiz ORIGINAL_BIZ = BizType.BIZ_PAY;

    int type();

    /** The bizType value of the requests; for card binding the card value. */
    String getEpayNetReqVal(boolean isBindCard);

    /** The business name sent with the card-binding data points. */
    String getBindCardEpayBizType();
}
