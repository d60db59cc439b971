/*
 * Click handler for the link on a pay method's entry. When the entry is a Card, it becomes the
 * current chooser in PayData and CardPayActivity opens with type 8; any other chooser is ignored.
 */
package com.netease.epay.sdk.pay.listener;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

/** The link of a pay method's entry: a card is bound again (CardPayActivity, type 8) and then pays. */
public class PayChooserLinkTextClickListener implements View.OnClickListener {
    private final IPayChooser chooser;

    public PayChooserLinkTextClickListener(IPayChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(View v) {
        // Entries that are not cards do nothing on click.
        if (chooser instanceof Card) {
            // Set before the jump, so the card is already the current pay chooser when the next
            // page starts.
            PayData.nowPayChooser = chooser;
            Bundle bundle = new Bundle();
            bundle.putInt(CardPayActivity.INTENT_KEY_TYPE, 8);
            JumpUtil.go2Activity(v.getContext(), CardPayActivity.class, bundle);
        }
    }
}
