/*
 * Binds Card objects to bank-card rows, each with an icon, name, type, tail number, a status label
 * for "withDraw" cards and a rounded background in the bank's color. In home mode, set through
 * setDatas, it shows at most three cards, shifts each up by 16dp per position and fixes the row
 * height at 85dp with 14dp side margins. Home mode also adds a 2dp border so the cards overlap
 * like a stack. Callers replace the data with setDatas and then call notifyDataSetChanged
 * themselves.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

public class WalletBankCardListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private ArrayList<Card> cards;
    /**
     * True until setDatas says otherwise, so a new adapter already caps at three.
     */
    private boolean isHome = true;
    /**
     * Corner radius in pixels; the constructor replaces the 12 with 8dp.
     */
    private int roundRec = 12;

    public WalletBankCardListAdapter(Context context, ArrayList<Card> cards) {
        inflater = null;
        this.cards = cards;
        inflater = LayoutInflater.from(context);
        roundRec = UiUtil.dp2px(context, 8);
    }

    @Override
    public int getCount() {
        if (cards != null) {
            int length = cards.size();
            if (isHome) {
                // For example, 5 cards in home mode count as 3, so positions 3 and 4 are never
                // drawn.
                return Math.min(length, 3);
            }
            return length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, such as a footer row, return null instead of throwing.
        if (cards == null || cards.size() <= position) {
            return null;
        }
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Card cardInfo = cards.get(position);
        if (cardInfo == null) {
            return convertView;
        }

        // Each row view is inflated once and its child views are cached in a ViewHolder tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.epaysdk_item_wallet_bankcard, null);
            holder = new ViewHolder();
            holder.bankIcon = convertView.findViewById(R.id.iv_bank_icon);
            holder.txtBankName = convertView.findViewById(R.id.tv_bank_name);
            holder.txtBankNum = convertView.findViewById(R.id.tv_bank_num);
            holder.txtBankType = convertView.findViewById(R.id.tv_bank_type);
            holder.txtBankStatus = convertView.findViewById(R.id.tv_bank_status);
            holder.layoutItemBg = convertView.findViewById(R.id.rl_item_bankcard);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bankIcon.defaultRes(cardInfo.getIconDefaultRes()).setImageUrl(cardInfo.getIconUrl());
        holder.txtBankName.setText(cardInfo.bankName);
        holder.txtBankType.setText(Card.getCardDesFromCardType(cardInfo.cardType));
        holder.txtBankNum.setText(cardInfo.cardNoTail);
        if ("withDraw".equals(cardInfo.cardLimit)) {
            holder.txtBankStatus.setVisibility(View.VISIBLE);
        } else {
            holder.txtBankStatus.setVisibility(View.GONE);
        }

        GradientDrawable drawable = new GradientDrawable();//创建drawable
        String color = "#eb4735";//银行卡背景色
        // A missing or empty bankStyleColor falls back to "#eb4735", and a value without "#" gets
        // one, so "1a2b3c" becomes "#1a2b3c"; Color.parseColor throws on anything else it can't
        // read.
        drawable.setColor(Color.parseColor(!TextUtils.isEmpty(cardInfo.bankStyleColor) ? cardInfo.bankStyleColor.startsWith("#") ? cardInfo.bankStyleColor : "#" + cardInfo.bankStyleColor : color));
        drawable.setCornerRadius(roundRec);
        if (isHome) {
            // Position 2 moves up 2 × 16dp = 32dp, so each card overlaps the one above; the home
            // activity pulls the add-card view up by the same amount.
            convertView.setTranslationY(-position * UiUtil.dp2px(convertView.getContext(), 16));
            int height = UiUtil.dp2px(convertView.getContext(), 85);
            int marginLeft = UiUtil.dp2px(convertView.getContext(), 14);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            param.setMargins(marginLeft, 0, marginLeft, 0);
            holder.layoutItemBg.setLayoutParams(param);
            // The 2dp border is drawn in the cell background color around each overlapping card.
            drawable.setStroke(UiUtil.dp2px(convertView.getContext(), 2), convertView.getContext().getResources().getColor(R.color.epaysdk_cell_bg));
        }
        holder.layoutItemBg.setBackgroundDrawable(drawable);
        return convertView;
    }

    /**
     * Replaces the list reference and the mode but does not redraw; callers call
     * notifyDataSetChanged afterwards.
     */
    public void setDatas(ArrayList<Card> cards, boolean isHome) {
        this.cards = cards;
        this.isHome = isHome;
    }

    private class ViewHolder {
        public NetLoadImageView bankIcon;
        public ViewGroup layoutItemBg;
        public TextView txtBankName;
        public TextView txtBankNum;
        public TextView txtBankType;
        public TextView txtBankStatus;
    }
}
