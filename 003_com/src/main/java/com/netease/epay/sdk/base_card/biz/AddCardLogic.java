package com.netease.epay.sdk.base_card.biz;

import android.text.TextUtils;

import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.ArrayList;

/** The recommended banks and cards as the data points carry them. */
public class AddCardLogic {

    /** The banks' names, comma-separated. */
    public static String getRecommendBankData(ArrayList<SupportAddBank> banks) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; banks != null && i < banks.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(banks.get(i).bankName);
        }
        return sb.toString();
    }

    /** The cards as bank and tail ("招商银行_1234"), comma-separated. */
    public static String getRecommendCardData(ArrayList<SupportAddBank> cards) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; cards != null && i < cards.size(); i++) {
            SupportAddBank card = cards.get(i);
            sb.append(i == 0 ? "" : ",").append(card.bankName);
            if (!TextUtils.isEmpty(card.cardNoTail)) {
                sb.append('_').append(card.cardNoTail);
            }
        }
        return sb.toString();
    }
}
