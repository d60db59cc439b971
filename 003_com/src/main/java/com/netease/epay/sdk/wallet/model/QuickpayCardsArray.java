/*
 * Gson target for the bound-card list. cardInfos stays null when the answer has no such field.
 */
package com.netease.epay.sdk.wallet.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

/** The user's bound cards (get_user_bank_card_list.htm). */
public class QuickpayCardsArray {
    @SerializedName("cardInfos")
    public ArrayList<Card> cardInfos;
}
