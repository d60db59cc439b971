/*
 * Shows a full-screen retention dialog that lists offers parsed from a JSON string and reports the
 * user's choice through a static Callback. newInstance stores the callback in a static field and
 * the JSON in the arguments; onCreateView parses the JSON, styles the two bottom buttons and
 * inflates one row per offer. Every row or button click logs a tracking event, may notify the
 * callback, and then goes through onDialogBackPressed. That method closes the dialog, finishes the
 * host activity and clears the callback, so each shown instance reports at most once.
 */
package com.netease.epay.sdk.base_card.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardRetainDialogFragment extends SdkFragment implements IFullScreenDialogFragment, View.OnClickListener {

    private static final String KEY_RETENTION_INFOS = "retentionInfos";
    /**
     * Static, so it is shared by every instance and is set only by newInstance; the most recent
     * newInstance call wins, and the field is null again after any close.
     */
    private static Callback callback;
    /**
     * Stays null when the argument is missing or empty, in which case no offer rows are added.
     */
    private ArrayList<QueryRetentionInfos.RetentionInfo> retentionInfos;

    /**
     * Inflates one offer row, fills its title, content and action text, and appends it to
     * llContent in list order.
     */
    private void addRetentionInfoView(LinearLayout llContent, QueryRetentionInfos.RetentionInfo retentionInfo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_item_card_retain, null);
        TextView tvTitle = view.findViewById(R.id.tv_item_card_retain_title);
        TextView tvContent = view.findViewById(R.id.tv_item_card_retain_content);
        TextView tvAction = view.findViewById(R.id.tv_item_card_retain_action);

        //优惠券的样式，要特殊处理
        if (!TextUtils.isEmpty(retentionInfo.couponDesc)) {
            tvTitle.setText(Html.fromHtml(retentionInfo.getTitle()));
        } else {
            tvTitle.setText(retentionInfo.getTitle());
        }

        tvContent.setText(retentionInfo.content);
        tvAction.setText(retentionInfo.getWayContent());

        // The callback is used before onDialogBackPressed because that method sets the static
        // field to null. A way other than ADD_CARD, USE_COUPON or QUERY_CARD sends no event and
        // calls no callback, but the dialog still closes.
        view.setOnClickListener(v -> {
            if (callback != null) {
                if ("ADD_CARD".equals(retentionInfo.way)) {
                    trackData("cancelPop", "cardNoForget", "click", null);
                    callback.onOneKeyBind();
                } else if ("USE_COUPON".equals(retentionInfo.way)) {
                    trackData("cancelPop", "cardCouponUse", "click", null);
                    callback.onAddCard();
                } else if ("QUERY_CARD".equals(retentionInfo.way)) {
                    trackData("cancelPop", "cardNoSelect", "click", null);
                    callback.onQueryCard();
                }
            }
            onDialogBackPressed();
        });
        llContent.addView(view);
    }

    private void initBottomView(View rootV) {
        Button btnRight = rootV.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        // Each button gets its own drawable. The right one is filled with the primary color, and
        // the left one is transparent with a 1-pixel border; both have 8dp corners.
        GradientDrawable gradientDrawableRight = new GradientDrawable();
        gradientDrawableRight.setColor(getResources().getColor(R.color.epaysdk_v3_Btn_Primary));
        gradientDrawableRight.setCornerRadius(UiUtil.dp2px(getContext(), 8));
        btnRight.setBackground(gradientDrawableRight);

        Button btnLeft = rootV.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        GradientDrawable gradientDrawableLeft = new GradientDrawable();
        gradientDrawableLeft.setStroke(1, getResources().getColor(R.color.epaysdk_v3_Border));
        gradientDrawableLeft.setColor(Color.TRANSPARENT);
        gradientDrawableLeft.setCornerRadius(UiUtil.dp2px(getContext(), 8));
        btnLeft.setBackground(gradientDrawableLeft);
    }

    private void initRetentionInfo(View rootV) {
        if (retentionInfos == null || retentionInfos.isEmpty()) {
            return;
        }
        LinearLayout llContent = rootV.findViewById(R.id.ll_content);
        for (QueryRetentionInfos.RetentionInfo retentionInfo : retentionInfos) {
            addRetentionInfoView(llContent, retentionInfo);
        }
    }

    /**
     * The JSON is kept as a string in the arguments and is parsed only in onCreateView.
     */
    public static CardRetainDialogFragment newInstance(Callback callback, String retentionInfos) {
        CardRetainDialogFragment.callback = callback;
        CardRetainDialogFragment cardRetainDialogFragment = new CardRetainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RETENTION_INFOS, retentionInfos);
        cardRetainDialogFragment.setArguments(bundle);
        return cardRetainDialogFragment;
    }

    @Override
    public void onClick(View v) {
        // Only the left button counts as quitting and calls onExit. Any other click on this
        // listener, which is only the right button, just logs "continue". Both paths then close
        // the dialog.
        if (v.getId() == R.id.btn_left) {
            if (callback != null) {
                callback.onExit();
            }
            trackData("cancelPop", "quitButton", "click", null);
        } else {
            trackData("cancelPop", "continueButton", "click", null);
        }
        onDialogBackPressed();
    }

    @Override
    public boolean onDialogBackPressed() {
        // Finishes the whole host activity as well as the dialog. Returning true reports that the
        // back press was handled.
        dismissAllowingStateLoss();
        getActivity().finish();
        callback = null;
        return true;
    }

    /**
     * The three common keys are added after the caller's entries, so they overwrite any caller
     * values with the same names. A null map is replaced by a new one.
     */
    public void trackData(String pageName, String elementId, String action, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("bizNo", BaseData.getBus().orderId);
        params.put("isRealName", String.valueOf((BaseData.isRealName())));
        params.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", pageName, elementId, action, params);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String retentionInfos = arguments.getString(KEY_RETENTION_INFOS);
            if (!TextUtils.isEmpty(retentionInfos)) {
                this.retentionInfos = LogicUtil.json2Array(retentionInfos, QueryRetentionInfos.RetentionInfo.class);
            }
        }
        // The buttons are styled before the rows are added. initRetentionInfo returns early when
        // there is nothing to show, leaving ll_content empty.
        View rootV = inflater.inflate(R.layout.epaysdk_frag_card_retain, null);
        initBottomView(rootV);
        initRetentionInfo(rootV);

        return new MockDialogFragmentLayout(getContext(), rootV);
    }

    public interface Callback {
        void onOneKeyBind();

        void onAddCard();

        void onQueryCard();

        void onExit();
    }
}
