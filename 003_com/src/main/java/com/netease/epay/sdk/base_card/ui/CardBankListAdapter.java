/*
 * Binds a flat list of banks, each row showing icon, name, an optional discount, a maintenance tip
 * and a recommend badge. The static updateCardBankItem fills the shared fields, and getView then
 * adjusts them for edit mode and for the row's place in the list. In edit mode, set by
 * setAllowEdite, the arrow becomes a close icon that reports onItemDelete and row taps are
 * dropped; otherwise row taps report onItemClick. Banks under maintenance never report a row tap.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.ArrayList;
import java.util.List;

public class CardBankListAdapter extends BaseAdapter {
    private List<SupportAddBank> data = null;
    /**
     * Whether the last row shows its footer divider; set through setData.
     */
    private boolean needBottomDivider = true;

    private LayoutInflater layoutInflater;
    private OnItemClickListener itemClickListener;

    /**
     * Read at bind time for the icon and at tap time for row clicks, so a change reaches row taps
     * at once but icons only on the next bind.
     */
    private boolean allowEdite = false;

    public CardBankListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public SupportAddBank getItem(int position) {
        // Positions at or past the end give null rather than throwing.
        if (data != null && data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView txtBankName;
        public TextView txtCardAdd;
        public TextView txtBankDiscount;
        public TextView txtTip;
        public ImageView ivNext;
        public View divider;
        public View dividerFooter;
    }

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank data);

        void onItemDelete(SupportAddBank data);
    }

    /**
     * Static so any caller holding this ViewHolder can reuse the binding; every holder view must
     * be present. The badge set here from isRecommendCard is overridden by getView in edit mode.
     */
    public static void updateCardBankItem(View convertView, ViewHolder holder, SupportAddBank bank) {
        holder.bankIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(bank.getIconUrl());
        holder.txtBankName.setText(bank.getRecommendCardName());

        // Both branches set every field, since the views are recycled.
        if (bank.maintain) {
            holder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_v3_Text_Tertiary));
            holder.bankIcon.setAlpha(0.5f);
            holder.txtBankDiscount.setVisibility(View.GONE);
            holder.ivNext.setVisibility(View.GONE);
            holder.txtTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_v3_Text_Primary));
            holder.bankIcon.setAlpha(1.0f);
            holder.ivNext.setVisibility(View.VISIBLE);
            holder.txtTip.setVisibility(View.GONE);
            if (bank.proposalCoupon != null && !TextUtils.isEmpty(bank.proposalCoupon.amountDesc)) {
                holder.txtBankDiscount.setVisibility(View.VISIBLE);
                holder.txtBankDiscount.setText(bank.proposalCoupon.amountDesc);
            } else {
                holder.txtBankDiscount.setVisibility(View.GONE);
            }
        }
        holder.txtCardAdd.setVisibility(bank.isRecommendCard() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epaysdk_item_bank_card_one_click, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);
            holder = new ViewHolder();
            holder.bankIcon = convertView.findViewById(R.id.iv_item_cards_icon);
            holder.txtBankName = convertView.findViewById(R.id.tv_item_cards_card_name);
            holder.txtBankDiscount = convertView.findViewById(R.id.tv_item_cards_card_discount);
            holder.txtTip = convertView.findViewById(R.id.tv_item_cards_card_tip);
            holder.ivNext = convertView.findViewById(R.id.iv_item_cards_next);
            holder.txtCardAdd = convertView.findViewById(R.id.tv_item_cards_add);
            holder.divider = convertView.findViewById(R.id.v_divier);
            holder.dividerFooter = convertView.findViewById(R.id.v_divier_footer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SupportAddBank bank = data.get(position);
        updateCardBankItem(convertView, holder, bank);
        // A new listener per bind captures the current bank; maintained banks return early, and in
        // edit mode the row tap is dropped so only the close icon acts.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bank.maintain) {
                    return;
                }
                if (!allowEdite && itemClickListener != null) {
                    itemClickListener.onItemClick(bank);
                }
            }
        });

        // The last row hides the inner divider and shows the footer divider per needBottomDivider;
        // other rows do the reverse with the footer always hidden.
        if (position == getCount() - 1) {
            holder.dividerFooter.setVisibility(needBottomDivider ? View.VISIBLE : View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.dividerFooter.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (allowEdite) {
            // In edit mode the arrow acts as a delete button and the recommend badge is hidden.
            holder.ivNext.setImageResource(R.drawable.epaysdk_icon_close);
            holder.ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemDelete(bank);
                    }
                }
            });
            holder.txtCardAdd.setVisibility(View.GONE);
        } else {
            holder.ivNext.setImageResource(R.drawable.epaysdk_icon_next);
            // In Android, setting a click listener, even null, makes a View clickable, so
            // clickable is cleared afterwards to let arrow taps fall through to the row.
            holder.ivNext.setOnClickListener(null);
            holder.ivNext.setClickable(false);
            holder.txtCardAdd.setVisibility(bank.isRecommendCard() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    public void setAllowEdite(boolean enable) {
        this.allowEdite = enable;
    }

    /**
     * Null becomes an empty list; no change notification is sent here.
     */
    public void setData(List<SupportAddBank> data, boolean needBottomDivider) {
        if (data == null) {
            data = new ArrayList<>();
        }
        this.data = data;
        this.needBottomDivider = needBottomDivider;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
