/*
 * Row view of the pay-method lists. The constructor inflates epaysdk_item_pay_chooser into this
 * vertical LinearLayout and looks up each part once. Callers such as
 * PayBalanceCombineChooserAdapter then set or hide those parts for each entry. Most setters only
 * change the text or visibility of one child, while setEnabled and setSelected also pass the state
 * to the base view. Since rows are reused, a caller must set or hide every part each time.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.pay.R;

/** An entry of the list of pay methods: icon, title, label, note or coupon, link, and whether it is the chosen one. */
public class PayChooseItemLayout extends LinearLayout {
    private final NetLoadImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvLabel;
    private final TextView tvMessage;
    private final TextView tvLink;
    private final TextView tvCoupon;
    private final TextView tvTips;
    private final ImageView ivSelected;
    private final View ivNext;
    private final View divider;

    public PayChooseItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true places the layout's children inside this view, so the lookups below
        // find them; an id missing from that layout leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.epaysdk_item_pay_chooser, this, true);
        ivIcon = findViewById(R.id.iv_paymethod_icon);
        tvTitle = findViewById(R.id.tv_paymethod_title);
        tvLabel = findViewById(R.id.tv_paymethod_label);
        tvMessage = findViewById(R.id.tv_paymethod_msg);
        tvLink = findViewById(R.id.tv_paymethod_link);
        tvCoupon = findViewById(R.id.tv_paymethod_coupon);
        tvTips = findViewById(R.id.tv_paymethod_tips);
        ivSelected = findViewById(R.id.iv_paymethod_selected);
        ivNext = findViewById(R.id.iv_paymethod_next);
        divider = findViewById(R.id.v_paymethod_divider);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tvTitle.setEnabled(enabled);
        ivIcon.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setMessageVisibility(boolean visible) {
        // GONE frees the space, so a hidden message leaves no gap.
        tvMessage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void hideLabel() {
        tvLabel.setVisibility(GONE);
    }

    /**
     * Nothing hides the label again on its own; callers pick showLabel or hideLabel for every
     * entry.
     */
    public void showLabel(String label) {
        tvLabel.setVisibility(VISIBLE);
        tvLabel.setText(label);
    }

    /**
     * Takes a string resource id, not text; the listener replaces any earlier one on the same
     * view, which matters when the row is reused.
     */
    public void showLink(int textRes, OnClickListener listener) {
        tvLink.setVisibility(VISIBLE);
        tvLink.setText(textRes);
        tvLink.setOnClickListener(listener);
    }

    public void hideLink() {
        tvLink.setVisibility(GONE);
    }

    public void showCouponInfo(String coupon) {
        tvCoupon.setVisibility(VISIBLE);
        tvCoupon.setText(coupon);
    }

    public void hideCouponInfo() {
        tvCoupon.setVisibility(GONE);
    }

    public void setDividerVisibility(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        ivSelected.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    /** The arrow of an entry that opens a next page (a balance combined with a card). */
    public void setNextTipVisibility(boolean visible) {
        ivNext.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPaymethodTips(String tips) {
        // Null and empty both hide the tips; setText still runs, so the hidden view keeps that
        // text.
        tvTips.setVisibility(tips == null || tips.isEmpty() ? GONE : VISIBLE);
        tvTips.setText(tips);
    }

    public void setImageResource(String url, int defaultRes) {
        // The fallback resource is set before the URL, so the image load can use it.
        ivIcon.defaultRes(defaultRes).setImageUrl(url);
    }
}
