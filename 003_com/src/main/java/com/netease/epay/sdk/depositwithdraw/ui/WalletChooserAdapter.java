/*
 * List adapter for the card chooser sheet, reading rows straight from the static Card store by
 * position, so the row count is Card.cardsLength(). Rows are reused through a ViewHolder kept in
 * the view tag. Each row shows the card title, a description that depends on whether the card is
 * usable and on the business type, and a check mark for DepositWithdrawController.lastCheckIndex.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

public class WalletChooserAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Caches a row's child views so that rows reused by the ListView skip repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        public NetLoadImageView ivIcon;
        public TextView tvPayCard;
        public TextView tvDesc;
        public ImageView ivChecked;
    }

    public WalletChooserAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Card.cardsLength();
    }

    @Override
    public Object getItem(int position) {
        return Card.getSelectedCard(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Theming is applied only when a row is inflated; recycled rows keep the mode they were
        // given.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.epaysdk_item_paymensts, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(),convertView);
            holder.tvPayCard = (TextView) convertView.findViewById(R.id.tvPayMethodCardTitle);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tvPayMethodCardMsg);
            holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_paymentitem_checked);
            holder.ivIcon = (NetLoadImageView) convertView.findViewById(R.id.ivIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String tip = Card.getBankCardDesp(Card.getSelectedCard(position));
        boolean cardIsUsable = Card.isSelectedCardUsable(position);
        String desp;
        // A usable card shows its limit text for type 2 and its finish text otherwise. An unusable
        // card shows its message instead. An empty description hides the second line.
        if (CoreData.biz.type() == 2) {
            desp = cardIsUsable ? Card.getSelectedCardLimitDesp(position) : Card.getSelectedCardMsg(position);
        } else {
            desp = cardIsUsable ? Card.getSelectedCardFinishDesp(position) : Card.getSelectedCardMsg(position);
        }
        holder.tvPayCard.setText(tip);
        holder.tvPayCard.setEnabled(cardIsUsable);
        holder.tvDesc.setText(desp);
        holder.tvDesc.setVisibility(TextUtils.isEmpty(desp) ? View.GONE : View.VISIBLE);
        if (cardIsUsable) {
            holder.ivChecked.setVisibility(View.VISIBLE);
            // Every usable row keeps the check view visible; only the selected row gets the
            // drawable, and resource 0 clears it on recycled rows.
            holder.ivChecked.setImageResource(DepositWithdrawController.lastCheckIndex == position ? R.drawable.epaysdk_icon_checked : 0);
            holder.tvPayCard.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Primary));
            holder.tvDesc.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Tertiary));
        } else {
            holder.ivChecked.setVisibility(View.GONE);
            holder.tvPayCard.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
            holder.tvDesc.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        }

        Card card = Card.getSelectedCard(position);
        if (card != null) {
            holder.ivIcon.defaultRes(card.getIconDefaultRes()).setImageUrl(card.getIconUrl());
        }
        // Unusable cards get a dimmed icon at alpha 110 of 255. The alpha is reset to 255 for
        // usable cards, so a recycled dimmed row does not stay faded.
        holder.ivIcon.setAlpha(cardIsUsable ? 255 : 110);
        return convertView;
    }
}
