/*
 * Shows one bound bank card, passed in as a Parcelable Card extra, and offers unbinding and, where
 * allowed, credit card repayment. Unbinding asks for confirmation, calls delete_card.htm with the
 * card's quickPayId, and records the outcome. On success it broadcasts "epaysdk.wallet.refresh" so
 * listening wallet pages reload, then closes. The repayment row calls synQuickPay2RepayCredit.htm
 * and passes any returned URL to SdkExitKeeper.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.model.RepayCreditInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletBankCardDetailActivity extends SdkActivity {
    public static final String CARD_INFO_KEY = "goto_bank_detail_info_json";

    private Card card;

    /**
     * Callers should open this page this way so the card is stored under CARD_INFO_KEY, the key
     * onCreateSdkActivity reads.
     */
    public static void startActivity(Context context, Card card) {
        final Intent i = new Intent(context, WalletBankCardDetailActivity.class);
        i.putExtra(CARD_INFO_KEY, card);
        context.startActivity(i);
    }
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", null, "enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_bankcard_detail);
        if (getIntent() != null) {
            card = getIntent().getParcelableExtra(CARD_INFO_KEY);
        }
        // Without a card there is nothing to show, so the page closes before any view reads card
        // fields.
        if (card == null) {
            finish();
            return;
        }
        updateCardInfo();
        NetLoadImageView ivIcon = findViewById(R.id.iv_bank_icon);
        ivIcon.defaultRes(card.getIconDefaultRes()).setImageUrl(card.getIconUrl());
        TextView tvName = findViewById(R.id.tv_bank_name);
        tvName.setText(card.bankName);   //显示交通银行/ 工商银行等
        TextView tvType = findViewById(R.id.tv_bank_type);
        tvType.setText(Card.getCardDesFromCardType(card.cardType));   //显示储蓄卡/信用卡
        TextView tvNum = findViewById(R.id.tv_bank_num);
        tvNum.setText(card.cardNoTail);
        View tv = findViewById(R.id.tv_cancel_card);
        tv.setOnClickListener(cancelListener);
        GradientDrawable drawable = new GradientDrawable();
        String color = "#ff5b5b";
        // Accepts the colour with or without a leading '#': "1e88e5" becomes "#1e88e5". An empty
        // value keeps the default "#ff5b5b".
        if (!TextUtils.isEmpty(card.bankStyleColor)) {
            color = card.bankStyleColor.startsWith("#") ? card.bankStyleColor : "#" + card.bankStyleColor;
        }
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(UiUtil.dp2px(this, 8));
        View llItem = findViewById(R.id.rl_item_bankcard);
        llItem.setBackgroundDrawable(drawable);

        RelativeLayout rl = findViewById(R.id.rl_credit_repayment);
        // The row is visible only when showCreditRePayment allows it, and its click starts the
        // repayment request.
        if (showCreditRePayment()) {
            rl.setVisibility(View.VISIBLE);
            rl.setOnClickListener(v -> synQuickPay2RepayCredit());
        } else {
            rl.setVisibility(View.GONE);
        }
    }

    /**
     * Each detail row is hidden when its value is empty, so the page only lists the fields the
     * card actually has.
     */
    private void updateCardInfo() {
        if (TextUtils.isEmpty(card.getMobilePhone())) {
            findViewById(R.id.rl_phone).setVisibility(View.GONE);
        } else {
            TextView phoneTv = findViewById(R.id.tv_phone);
            phoneTv.setText(card.getMobilePhone());
        }
        if (TextUtils.isEmpty(card.getDrawCashTime())) {
            findViewById(R.id.rl_time).setVisibility(View.GONE);
        } else {
            TextView timeTv = findViewById(R.id.tv_time);
            timeTv.setText(card.getDrawCashTime());
        }
        if (TextUtils.isEmpty(card.getDrawCashQuota())) {
            findViewById(R.id.rl_quota).setVisibility(View.GONE);
        } else {
            TextView quotaTv = findViewById(R.id.tv_quota);
            // A quota of "500" displays as "¥500/次".
            quotaTv.setText(String.format("¥%s/次", card.getDrawCashQuota()));
        }
    }

    @Override
    public void back(View view) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "back", "click", null);
        super.back(view);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }
    /**
     * Logs the click and shows the two-button confirm dialog; the request is sent only from the
     * dialog's right button.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "unBindCard", "click", null);
            DialogFragment frag = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return "是否确定解绑该银行卡？";
                }

                @Override
                public void rightClick() {
                    JSONObject param = new JsonBuilder().build();
                    // The request identifies the card only by its quickPayId.
                    LogicUtil.jsonPut(param, "quickPayId", card.getBankQuickPayId());

                    HttpClient.startRequest("delete_card.htm", param, false, WalletBankCardDetailActivity.this, new NetCallback<Object>() {

                        // Records the failure code, message and the callback's clientRequestId for
                        // tracking, then leaves the handling to the default implementation.
                        @Override
                        public boolean parseFailureBySelf(NewBaseResponse mResult) {
                            Map<String,String> contentMap=new HashMap<String, String>();
                            contentMap.put("result","FAILED");
                            contentMap.put("errorSource","after");
                            contentMap.put("errorCode",mResult.retcode);
                            contentMap.put("errorMsg",mResult.retdesc);
                            contentMap.put("frid", clientRequestId);
                            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "unBindCard", "callResult", contentMap);
                            return super.parseFailureBySelf(mResult);
                        }

                        @Override
                        public void success(final FragmentActivity activity, Object result) {
                            Map<String,String> contentMap=new HashMap<String, String>();
                            contentMap.put("result","SUCCESS");
                            contentMap.put("frid", clientRequestId);
                            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "unBindCard", "callResult", contentMap);
                            // The success toast shows only when the card had a quickPayId.
                            if (!TextUtils.isEmpty(card.getBankQuickPayId())) {
                                ToastUtil.show(activity, "解绑成功");
                            }
                            // Sends the refresh broadcast before finishing, so the account page,
                            // if it is open, marks its balance for reload.
                            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getApplication());
                            if (bm != null) {
                                bm.sendBroadcast(new Intent("epaysdk.wallet.refresh"));
                            }
                            finish();
                        }
                    });
                }
            });
            frag.show(getSupportFragmentManager(), "cancel_card");
        }
    };

    /**
     * A repayment degrade switch in the config, when DemoteCfgData.isProtect reports it, hides the
     * row regardless of the card.
     */
    private boolean showCreditRePayment() {
        DemoteCfgData cfg = BaseData.sCfgData;
        if (cfg != null && DemoteCfgData.isProtect(cfg.repaymentDegrade)) {
            return false;
        }
        // Outside these two host checks the row is always hidden; inside them the card's own
        // isSupportRepay flag decides.
        if (AppUtils.isEpayApp(this) || AppUtils.isEpaySDK(this)) {
            return card.isSupportRepay;
        } else {
            return false;
        }
    }

    /**
     * Sends the card's quickPayId and thirdPartyAppId to synQuickPay2RepayCredit.htm.
     */
    private void synQuickPay2RepayCredit() {
        JSONObject param = new JsonBuilder().build();
        LogicUtil.jsonPut(param, "quickPayId", card.getBankQuickPayId());
        LogicUtil.jsonPut(param, "thirdPartyAppId", card.thirdPartyAppId);
        HttpClient.startRequest("synQuickPay2RepayCredit.htm", param, false, this, new NetCallback<RepayCreditInfo>() {

            @Override
            public void success(final FragmentActivity activity, RepayCreditInfo mResult) {
                // With a non-empty repayCreditCardUrl, the URL is placed under "serviceDirectUrl"
                // and passed to SdkExitKeeper.callExitFailed with code "FC1906". A null result or
                // empty URL does nothing.
                if (mResult != null && !TextUtils.isEmpty(mResult.repayCreditCardUrl)) {
                    JSONObject extra = new JSONObject();
                    LogicUtil.jsonPut(extra, "serviceDirectUrl", mResult.repayCreditCardUrl);
                    SdkExitKeeper.callExitFailed("FC1906", "触发信用卡还款", extra);
                }
            }
        });
    }

}
