/*
 * Shows a bank's card kinds as a vertical list of inflated rows and keeps one of them selected.
 * update() rebuilds the rows from a SupportAddBank and seeds the selection. A tap on a row moves
 * the selection, redraws it through showSelection() and tells the listener.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

/** A bank's card kinds, one selected (the first at the start). */
public class BankCardChooseLayout extends LinearLayout {
    private SupportBankCard selected;
    private OnCardSelectListener listener;

    public interface OnCardSelectListener {
        void onSelect(SupportBankCard card);
    }

    public BankCardChooseLayout(Context context) {
        this(context, null);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void update(SupportAddBank bank) {
        removeAllViews();
        // The selection is set before the null check, so a bank without a card list still reports
        // its default card from getSelectedCard().
        selected = bank.getDefalutCard();
        if (bank.bankCardList == null) {
            return;
        }
        for (final SupportBankCard card : bank.bankCardList) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_item_card_type, this, false);
            ((TextView) row.findViewById(R.id.tv_item_cards_card_name)).setText(card.bankName + card.getBankTypeName());
            // The tag ties the row to its card, and showSelection() matches rows by it with ==. A
            // selected card that is not one of the list's own objects therefore marks no row.
            row.setTag(card);
            row.setOnClickListener(v -> {
                selected = card;
                showSelection();
                if (listener != null) {
                    listener.onSelect(card);
                }
            });
            addView(row);
        }
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getTag() == selected);
        }
    }

    public SupportBankCard getSelectedCard() {
        return selected;
    }

    public void setOnItemSelectedListener(OnCardSelectListener listener) {
        this.listener = listener;
    }
}
