package com.netease.epay.sdk.base_card.biz;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;

/**
 * Opens a bank's page of adding a card without its number (CardBankDetailFragment, over the flow's
 * activity), and goes on in the flow that opened it: a signed card continues as any bound card does
 * (the activity's IShortPwdConfig); a flow that has a card-number page opens it when the bank can't
 * sign for the identity (subclasses).
 */
public class CardBankDetailHelper {
    private static CardBankDetailHelper current;
    protected FragmentLayoutActivity host;

    public void jumpToCardBankDetail(FragmentLayoutActivity activity, String supportAddBankJson) {
        host = activity;
        current = this;
        AddCardDialogActivity.startActivity(activity, (SdkFragment) CardBankDetailFragment.getInstance(supportAddBankJson));
    }

    /** The helper of the bank page shown last, or null. */
    public static CardBankDetailHelper current() {
        return current;
    }

    /** The flow's card-number page; none here: the user is back on the page that opened the bank. */
    public void jumpToAddCard1() {
    }

    /** The bank signed the card: the flow goes on as after any added card. */
    public void afterSigned(String quickPayId) {
        if (host instanceof IShortPwdConfig) {
            ((IShortPwdConfig) host).setShortPwd(quickPayId);
        }
    }
}
