package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base_pay.model.PayCard;

/** How a card's payment is verified: 1 when its bank texts the code itself (the SMS page at once). */
public class BankSendSmsCheck {

    public static int getBankCheck(Card card) {
        return card instanceof PayCard ? ((PayCard) card).bankCheck : 0;
    }
}
