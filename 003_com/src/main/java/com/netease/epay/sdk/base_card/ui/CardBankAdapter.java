/*
 * Backs a sectioned, letter-indexed bank list. setData installs one list as both the full set and
 * the shown set, while updateData swaps in only a shown subset, so getArrLetters keeps reporting
 * the letters of the full list during filtering. getView binds each row and shows a section header
 * above the first row of each index group unless a filter is active. It also picks a rounded
 * background from the row's place in the list. Banks whose index is "#" are grouped under the
 * FIRSTLETTER label, and row taps go to the listener given to setOnItemClickListener.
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
import com.netease.epay.sdk.base_card.model.SupportAllBank;

import java.util.ArrayList;

public class CardBankAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Section label shown in place of the "#" index; getSectionForPosition substitutes it, so
     * getPositionForSection must be given this label, not "#", to find that group.
     */
    public static final String FIRSTLETTER = "免输卡号添加";
    /**
     * Rows currently shown: a subset after updateData, otherwise the very list held in allData.
     */
    private ArrayList<SupportAllBank> data = null;
    /**
     * Full list from the last setData, used for the letter index; updateData leaves it untouched.
     */
    private ArrayList<SupportAllBank> allData = null;
    /**
     * When true, getView hides every section header; it is changed only through updateData.
     */
    private boolean isFilter = false;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank bank);
    }

    public CardBankAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    // 收集全部数据中不重复的分组字母
    public String[] getArrLetters() {
        // Keeps first-seen order, so indexes A, A, B, # give {A, B, #}; contains() makes this
        // quadratic in the list length.
        ArrayList<String> letters = new ArrayList<>();
        for (SupportAllBank bank : allData) {
            if (!letters.contains(bank.index)) {
                letters.add(bank.index);
            }
        }
        return letters.toArray(new String[letters.size()]);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns the full list, creating an empty one if setData has not run; the shown list is not
     * pointed at it here, so rows added to it stay hidden until setData or updateData.
     */
    public ArrayList<SupportAllBank> getData() {
        if (allData == null) {
            allData = new ArrayList<>(5);
        }
        return allData;
    }

    @Override
    public Object getItem(int position) {
        if (data != null && data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 根据获取的数据，显示指定数据位置
    public int getPositionForSection(String str) {
        // Linear scan for the first shown row whose section equals str; returns 0 when none
        // matches. Example: indexes #, A, A, B give sections FIRSTLETTER, A, A, B, and "A" maps to
        // 1.
        int size = getCount();
        for (int i = 0; i < size; i++) {
            if (getSectionForPosition(i).equals(str)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Position must lie inside data, or get throws.
     */
    public String getSectionForPosition(int position) {
        if ("#".equals(data.get(position).index)) {
            return FIRSTLETTER;
        }
        return data.get(position).index;
    }

    public class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView txtBankName;
        public TextView txtBankDiscount;
        public TextView txtTip;
        public ImageView ivNext;
        public View divider;
        public View rlBankHeader;
        public TextView tvfirstletter;
        public View rlBank;
        public View rlBankContainer;
    }

    /**
     * Reuses convertView through the ViewHolder kept in its tag, so every visual property is set
     * on both branches below; skipping one would leave a previous row's state on a recycled view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epaysdk_item_bank, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);
            holder = new ViewHolder();
            holder.bankIcon = convertView.findViewById(R.id.iv_item_cards_icon);
            holder.txtBankName = convertView.findViewById(R.id.tv_item_cards_card_name);
            holder.txtBankDiscount = convertView.findViewById(R.id.tv_item_cards_card_discount);
            holder.txtTip = convertView.findViewById(R.id.tv_item_cards_card_tip);
            holder.ivNext = convertView.findViewById(R.id.iv_item_cards_next);
            holder.divider = convertView.findViewById(R.id.v_divier);
            holder.rlBankHeader = convertView.findViewById(R.id.rl_item_bank_header);
            holder.tvfirstletter = convertView.findViewById(R.id.textView_item_firstletter);
            holder.rlBank = convertView.findViewById(R.id.rl_item_bank_card);
            holder.rlBankContainer = convertView.findViewById(R.id.ll_item_bank_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The assignment reads each SupportAllBank row as a SupportAddBank, the type the click
        // listener receives.
        final SupportAddBank bank = data.get(position);

        holder.bankIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(bank.getIconUrl());

        holder.txtBankName.setText(bank.bankName);

        // A bank under maintenance is dimmed and loses its discount and arrow, and the tip shows;
        // its row still passes taps to the listener.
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
            // The discount shows only when a coupon exists with a non-empty amount text.
            if (bank.proposalCoupon != null && !TextUtils.isEmpty(bank.proposalCoupon.amountDesc)) {
                holder.txtBankDiscount.setVisibility(View.VISIBLE);
                holder.txtBankDiscount.setText(bank.proposalCoupon.amountDesc);
            } else {
                holder.txtBankDiscount.setVisibility(View.GONE);
            }
        }

        String currentStr = getSectionForPosition(position);
        holder.tvfirstletter.setText(currentStr);
        // The header appears only on a group's first row: with sections A, A, B, row 1 finds
        // getPositionForSection("A") = 0 and stays headerless. Each bind rescans from the top.
        if (position == getPositionForSection(currentStr) && !isFilter) {
            holder.rlBankHeader.setVisibility(View.VISIBLE);
        } else {
            holder.rlBankHeader.setVisibility(View.GONE);
        }

        // Background by place: a lone row gets the fully rounded shape; otherwise row 0 is
        // top-rounded, the last row bottom-rounded, and rows between a flat color. With 3 rows:
        // top, flat, bottom.
        if (data.size() == 1) {
            holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white));
        } else if (position == 0) {
            holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white_top));
        } else if (position == data.size() - 1) {
            holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white_bottom));
        } else {
            holder.rlBankContainer.setBackgroundColor(convertView.getResources().getColor(R.color.epaysdk_v3_BG));
        }
        // The listener is replaced on every bind so a recycled row reports the bank it now shows.
        holder.rlBank.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(bank);
            }
        });
        holder.divider.setVisibility(position == data.size() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    public boolean isFilter() {
        return isFilter;
    }

    /**
     * A null list becomes an empty one so getCount and getArrLetters have a list; both fields then
     * share the same list object.
     */
    public void setData(ArrayList<SupportAllBank> data) {
        if (data == null) {
            data = new ArrayList<>(5);
        }
        this.data = data;
        allData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shows tmpdata without touching allData, so the letter index still reflects the full list.
     * Passing getData() and false restores the unfiltered view.
     */
    public void updateData(ArrayList<SupportAllBank> tmpdata, boolean isFilter) {
        data = tmpdata;
        this.isFilter = isFilter;
        notifyDataSetChanged();
    }
}
