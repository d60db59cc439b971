package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;

import java.util.ArrayList;

/**
 * The first add-card page's body: its header (the guide, the order and the card-number input, set
 * in the layout as this view's first child), the recommended banks and cards, and the
 * letter-indexed bank list. Text in the card field that is not a number searches the banks by name.
 */
public class CardBankListView extends CardTypeListView {
    /** Recommended entries shown on the page; the rest are on the recommended list's page. */
    private static final int RECOMMEND_SHOWN = 2;
    private final LinearLayout recommendView;
    private OnCardBankListViewChangedListener listener;
    private EditText input;
    private ArrayList<SupportAllBank> recommendBanks = new ArrayList<>();

    public interface OnCardBankListViewChangedListener {
        /** True when the page lists only the business's banks (no recommendations). */
        boolean filter();

        /** The first bank of the list is opened. */
        void jumpToAddBankPage(ArrayList<SupportAllBank> bankList);

        void jumpToRecommendBankList(ArrayList<SupportAllBank> recommendBankList);

        void setScanViewVisible(View view);
    }

    public CardBankListView(Context context) {
        this(context, null);
    }

    public CardBankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recommendView = new LinearLayout(context);
        recommendView.setOrientation(VERTICAL);
        recommendView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(recommendView, getChildCount() - 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input = findViewById(R.id.input_card);
        if (input != null) {
            input.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    search(s.toString().replace(" ", ""));
                }
            });
        }
    }

    private void search(String text) {
        if (getAdapter() == null) {
            return;
        }
        if (text.isEmpty()) {
            updateListData(getAdapter().getData(), false);
        } else if (!text.matches("\\d+")) {
            ArrayList<SupportAllBank> found = new ArrayList<>();
            for (SupportAllBank bank : getAdapter().getData()) {
                if (bank.bankName != null && bank.bankName.contains(text) && !"#".equals(bank.index)) {
                    found.add(bank);
                }
            }
            updateListData(found, true);
        }
    }

    public void setOnCardBankListViewChangedListener(OnCardBankListViewChangedListener listener) {
        this.listener = listener;
    }

    /** The page's header: the guide, the order and the card-number input. */
    public View getHeaderView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public void addFooterView(View footer) {
        listView.addFooterView(footer);
    }

    /** A number from the scan goes into the card field. */
    public void setBankCardNumber(String number) {
        if (input != null) {
            input.setText(number);
            input.setSelection(input.getText().length());
        }
    }

    public void updateInputCardHint() {
        if (input != null) {
            input.setHint(BaseData.isRealName() && BaseData.identityInfo.trueNameMask != null
                    ? "输入" + BaseData.identityInfo.trueNameMask + "的卡号或银行名称" : "输入卡号或银行名称");
        }
    }

    public void clearSearchFocus() {
        if (input != null) {
            input.clearFocus();
        }
    }

    /** Shows the banks; a filtered list (search, a number typed: null) hides the groups and recommendations. */
    public void updateListData(ArrayList<SupportAllBank> banks, boolean isFilter) {
        if (getAdapter() != null) {
            getAdapter().updateData(banks, isFilter);
        }
        showRecommends(!isFilter);
    }

    public void updateRecommendBanks(ArrayList<SupportAllBank> list) {
        recommendBanks = list == null ? new ArrayList<>() : list;
        recommendView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < Math.min(RECOMMEND_SHOWN, recommendBanks.size()); i++) {
            final SupportAllBank bank = recommendBanks.get(i);
            View row = inflater.inflate(R.layout.epaysdk_item_bank_card_one_click, recommendView, false);
            CardBankListAdapter.ViewHolder holder = new CardBankListAdapter.ViewHolder();
            holder.bankIcon = row.findViewById(R.id.iv_item_cards_icon);
            holder.txtBankName = row.findViewById(R.id.tv_item_cards_card_name);
            holder.txtBankDiscount = row.findViewById(R.id.tv_item_cards_card_discount);
            holder.txtTip = row.findViewById(R.id.tv_item_cards_card_tip);
            holder.ivNext = row.findViewById(R.id.iv_item_cards_next);
            holder.txtCardAdd = row.findViewById(R.id.tv_item_cards_add);
            CardBankListAdapter.updateCardBankItem(row, holder, bank);
            row.setOnClickListener(v -> {
                if (listener != null && !bank.maintain) {
                    // the bank tapped first, the others for the data point
                    ArrayList<SupportAllBank> tapped = new ArrayList<>(recommendBanks);
                    tapped.remove(bank);
                    tapped.add(0, bank);
                    listener.jumpToAddBankPage(tapped);
                }
            });
            recommendView.addView(row);
        }
        TextView more = (TextView) inflater.inflate(R.layout.epaysdk_item_recommend_more, recommendView, false);
        more.setOnClickListener(v -> {
            if (listener != null) {
                listener.jumpToRecommendBankList(recommendBanks);
            }
        });
        recommendView.addView(more);
        showRecommends(true);
    }

    private void showRecommends(boolean show) {
        recommendView.setVisibility(show && !recommendBanks.isEmpty() && (listener == null || !listener.filter())
                ? VISIBLE : GONE);
    }
}
