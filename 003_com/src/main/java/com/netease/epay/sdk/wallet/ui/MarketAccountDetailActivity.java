/*
 * Shows the marketing wallet's balance and links to bank cards, bills, help, online service,
 * settings and withdrawal. The balance comes first from the shared WalletData.marketAccountDetail
 * cache and is re-fetched from get_market_balance.htm only after a local broadcast
 * ("epaysdk.wallet.refresh" or "com.netease.epay.sdk.add.card.suc") sets isNeedRefresh. The
 * receiver is registered in onCreate and unregistered in onDestroy. onDestroy also tells the
 * "wallet" controller that the page closed, with code "000000".
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MarketAccountDetailActivity extends SdkActivity implements View.OnClickListener {
    private static final String MY_MARKET_WALLET = "my_market_wallet";
    private TextView tvBankCardList, tvBillList, tvHelpCenter, tvOnlineService, tvSetting, btnWithdraw, tvMoney;
    private MarketAccountDetail accountDetail;
    /**
     * False until a refresh broadcast arrives, so onResume's refresh call does nothing on a normal
     * first resume.
     */
    private boolean isNeedRefresh;

    /**
     * When the page is in front the fetch starts at once; otherwise the flag stays set and the
     * next onResume performs it.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
            if (!isBackground) {
                refresh();
            }
        }
    };

    /**
     * Clears the flag as soon as the request starts, not on success, so a failed fetch is not
     * retried until another broadcast. On success it updates both the shared WalletData cache and
     * this page's copy, then redraws.
     */
    private void refresh() {
        if (!isNeedRefresh) {
            return;
        }
        HttpClient.startRequest("get_market_balance.htm", new JsonBuilder().build(), false, this, new NetCallback<MarketAccountDetail>() {
            @Override
            public void success(FragmentActivity activity, MarketAccountDetail marketAccountDetail) {
                WalletData.marketAccountDetail = marketAccountDetail;
                accountDetail = marketAccountDetail;
                setBalanceAmount();
            }
        }, false);
        isNeedRefresh = false;
    }


    private void setBalanceAmount() {
        // A missing detail or empty amount only reports "EP0030_P" and leaves the amount text and
        // withdraw button as they are.
        if (accountDetail == null || TextUtils.isEmpty(accountDetail.balanceAmount)) {
            ExceptionUtil.uploadSentry("EP0030_P");
        } else {
            BigDecimal money = LogicUtil.getBigDecimalFromString(accountDetail.balanceAmount);
            // BigDecimal.compareTo returns -1, 0 or 1, so withdrawal is enabled only for a
            // strictly positive balance; "0.00" disables it.
            boolean compare = money.compareTo(new BigDecimal(0)) == 1;
            btnWithdraw.setEnabled(compare);

            // Groups thousands and keeps two decimals: "12345.6" shows as "12,345.60", "0" as
            // "0.00".
            DecimalFormat df = new DecimalFormat("#,##0.00");
            tvMoney.setText(df.format(money));
        }
    }

    /**
     * Pads the currency label down so it lines up with the amount's glyph tops instead of the
     * font's top line. Both metrics are negative, so with top -40 and ascent -35 the padding is 5
     * px.
     */
    private void setMoneyTypePadding() {
        if (tvMoney.getPaint() != null && tvMoney.getPaint().getFontMetricsInt() != null) {
            Paint.FontMetricsInt fontMetrics = tvMoney.getPaint().getFontMetricsInt();
            //字体 top 与 ascent 之间的间距
            int paddingTop = fontMetrics.ascent - fontMetrics.top;
            TextView tvMoneyType = findViewById(R.id.tvMoneyType);
            tvMoneyType.setPadding(0, paddingTop, 0, 0);
        }
    }

    private void trackData(String event) {
        WalletDATrackUtil.trackCommonData(event, "marketWallet", "myWallet", null);
    }

    @Override
    public void onClick(View v) {
        // Compares against the view fields by identity, so a listener set on any other view does
        // nothing here.
        if (v == tvBankCardList) {
            trackData("bankClick");
            startActivity(new Intent(MarketAccountDetailActivity.this, WalletBankCardHomeActivity.class));
        } else if (v == btnWithdraw) {
            trackData("withdrawClick");
            // Sets the global business type to withdrawal before routing to the "dw" controller.
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", MarketAccountDetailActivity.this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == tvSetting) {
            trackData("managementClick");
            Bundle bundle = new Bundle();
            bundle.putBoolean("showModifyPwdHint", false);
            JumpUtil.go2Activity(MarketAccountDetailActivity.this, WalletPayManagerActivity.class, bundle);
        } else if (v == tvHelpCenter) {
            trackData("helpClick");
            WebViewActivity.launch(MarketAccountDetailActivity.this, BaseData.helpMainUrl);
        } else if (v == tvOnlineService) {
            trackData("serviceClick");
            WebViewActivity.launch(MarketAccountDetailActivity.this, BaseData.onlineCustomerServiceUrl);
        } else if (v == tvBillList) {
            trackData("detailClick");
            // The bill row is shown only when h5AccountDetail was non-empty at creation.
            WebViewActivity.launch(MarketAccountDetailActivity.this, accountDetail.h5AccountDetail, true, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cached detail drives the first render; a later refresh replaces it.
        accountDetail = WalletData.marketAccountDetail;
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("epaysdk.wallet.refresh");
        filter.addAction("com.netease.epay.sdk.add.card.suc");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter");
        CoreData.isOnWalletMode = true;
        setContentView(R.layout.epaysdk_actv_market_account_detail);

        tvMoney = findViewById(R.id.tvMoney);
        setMoneyTypePadding();
        btnWithdraw = findViewById(R.id.btnWithdraw);

        tvBankCardList = findViewById(R.id.tvBankCardList);
        tvBillList = findViewById(R.id.tvBillList);
        tvOnlineService = findViewById(R.id.tvOnlineService);
        tvHelpCenter = findViewById(R.id.tvHelpCenter);
        tvSetting = findViewById(R.id.tvSetting);

        // Each entry is hidden when the URL or page it would open is empty.
        tvBillList.setVisibility(accountDetail == null || TextUtils.isEmpty(accountDetail.h5AccountDetail) ? View.GONE : View.VISIBLE);
        tvOnlineService.setVisibility(TextUtils.isEmpty(BaseData.onlineCustomerServiceUrl) ? View.GONE : View.VISIBLE);
        tvHelpCenter.setVisibility(TextUtils.isEmpty(BaseData.helpMainUrl) ? View.GONE : View.VISIBLE);

        //initData
        setBalanceAmount();


        tvBankCardList.setOnClickListener(this);
        tvBillList.setOnClickListener(this);
        tvOnlineService.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvHelpCenter.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // Only notifies the controller when one is registered under "wallet".
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }
}
