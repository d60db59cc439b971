/*
 * List adapter of the methods a partial balance can be combined with. The constructor copies
 * PayData.combineCardInfos and then combineBalanceInfo into its own list once, and getView fills a
 * PayChooseItemLayout for each entry. The selected mark compares each card's quick-pay id with
 * PayData.combineQuickPayId, and an entry that is not a PayCard counts as chosen when that id is
 * empty. Later changes to PayData reach the list only through a new adapter.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;

import java.util.ArrayList;
import java.util.List;

/** The partners a balance may pay with: the cards, then (for the wallet) the balance; the current one marked. */
public class PayBalanceCombineChooserAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A snapshot taken at construction; the adapter never refreshes it.
     */
    private final List<IPayChooser> datas = new ArrayList<>();

    public PayBalanceCombineChooserAdapter(Context context) {
        this.context = context;
        if (PayData.combineCardInfos != null) {
            datas.addAll(PayData.combineCardInfos);
        }
        if (PayData.combineBalanceInfo != null) {
            datas.add(PayData.combineBalanceInfo);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public IPayChooser getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled row when it is a PayChooseItemLayout, else builds a new one.
        PayChooseItemLayout item = view instanceof PayChooseItemLayout ? (PayChooseItemLayout) view : new PayChooseItemLayout(context, null);
        IPayChooser data = getItem(position);
        item.setTitle(data.getTitle());
        item.setEnabled(data.isUsable());
        item.setImageResource(data.getIconUrl(), data.getIconDefaultRes());
        item.setMessage(data.getDesp());
        // The description shows only for entries that can't be used and have one.
        item.setMessageVisibility(!data.isUsable() && !TextUtils.isEmpty(data.getDesp()));
        // Rows are recycled, so every optional part is reset here; otherwise a label, link, coupon
        // or tip from an earlier use of the row would still show.
        item.hideLabel();
        item.hideLink();
        item.hideCouponInfo();
        item.setNextTipVisibility(false);
        item.setPaymethodTips(null);
        // No divider under the last row: with 3 rows, positions 0 and 1 get one and position 2
        // doesn't.
        item.setDividerVisibility(position != getCount() - 1);
        // A card is marked when its id equals combineQuickPayId; any other entry, such as the
        // balance, is marked when no id is set.
        boolean current = data instanceof PayCard
                ? TextUtils.equals(((PayCard) data).getBankQuickPayId(), PayData.combineQuickPayId)
                : TextUtils.isEmpty(PayData.combineQuickPayId);
        item.setSelected(current);
        return item;
    }
}
