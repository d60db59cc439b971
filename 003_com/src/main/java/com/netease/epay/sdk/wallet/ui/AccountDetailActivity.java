/*
 * Shows the wallet account summary: balance, bank card count and red paper count, with entries to
 * deposit, withdraw, red papers, bank cards and payment management. It first binds the cached
 * WalletData.accountDetail. It then refetches it from "main.htm" when the user pulls to refresh,
 * when an "epaysdk.wallet.refresh" local broadcast arrives, or on onResume. Each request is gated
 * by isNeedRefresh, which refresh() clears as soon as it starts one. A successful response
 * replaces the cache and rebinds the views. On destroy the receiver is unregistered and the
 * "wallet" controller, if any, is sent a "000000" event.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.model.BalanceInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;

/**
 * 账户明细页。
 */
public class AccountDetailActivity extends SdkActivity implements View.OnClickListener {

    /**
     * Text for the balance hint popup, taken from balanceInfo.msg; null when the account detail
     * carries no balance info.
     */
    private String hintMsg = "";

    private View vBalanceHint;
    private View vBtnDeposit;
    private View vBtnWithdraw;
    private View vRedPaper;
    private View vBtnBank;
    private View vPayManager;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Gate for refresh(): a request goes out only while this is true, and refresh() clears it.
     * Pull-to-refresh and the refresh broadcast set it again.
     */
    public boolean isNeedRefresh = true;

    /**
     * Runs at first bind and again after every successful refresh. It looks the views up and
     * attaches listeners each time. A useable value of exactly "USEABLE" shows the amount at size
     * 35 and hides the hint icon; anything else, null included, shows fixed text at size 28 with
     * the hint. Counts starting with "0" give empty text, so "0" shows nothing while "3" shows
     * "3张".
     */
    private void initView(String amount, String cardsCount, String redpapersCount, boolean isAllowCharge, String useable) {
        vBalanceHint = findViewById(R.id.ivBalanceHint);
        vBtnDeposit = findViewById(R.id.btn_deposit);
        vBtnWithdraw = findViewById(R.id.btn_withdraw);
        vRedPaper = findViewById(R.id.rl_redpaper);
        vBtnBank = findViewById(R.id.rl_item_bankcard);
        vPayManager = findViewById(R.id.rl_paymanage);

        vBalanceHint.setOnClickListener(this);
        vBtnDeposit.setOnClickListener(this);
        vBtnWithdraw.setOnClickListener(this);
        vRedPaper.setOnClickListener(this);
        vBtnBank.setOnClickListener(this);
        vPayManager.setOnClickListener(this);

        if ("USEABLE".equals(useable)) {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(35);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText(amount);
            vBalanceHint.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(28);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText("余额不可用");
            vBalanceHint.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.tvCardsCount)).setText(
                cardsCount.startsWith("0") ? "" : cardsCount + "张"
        );
        ((TextView) findViewById(R.id.tvRedPapersCount)).setText(
                redpapersCount.startsWith("0") ? "" : redpapersCount + "个"
        );

        // The deposit entry appears only when the account allows charging.
        vBtnDeposit.setVisibility(isAllowCharge ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Matches by identity against the fields set in initView, so initView must have run before
        // any click.
        if (view == vBalanceHint) {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(hintMsg), AccountDetailActivity.this);
        } else if (view == vBtnDeposit) {
            // Deposit and withdraw route to the same "dw" controller with the same JSON.
            // CoreData.biz, set before routing, is the only thing that tells them apart.
            CoreData.biz = BizType.BIZ_DEPOSIT;
            ControllerRouter.route("dw", AccountDetailActivity.this,
                    ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (view == vBtnWithdraw) {
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", AccountDetailActivity.this,
                    ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (view == vRedPaper) {
            // couponMainUrl comes from the last bound account detail.
            Intent intent = new Intent(this, RedPaperActivity.class);
            intent.putExtra("key_redpaper_url", couponMainUrl);
            startActivity(intent);
        } else if (view == vBtnBank) {
            WalletBankCardHomeActivity.launch(this, false);
        } else if (view == vPayManager) {
            JumpUtil.go2Activity(AccountDetailActivity.this, WalletPayManagerActivity.class, new Bundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, new IntentFilter("epaysdk.wallet.refresh"));
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_account_detail);

        CoreData.isOnWalletMode = true;

        // The cached detail is bound directly. With no balance info a Sentry report is uploaded,
        // and initView gets a null amount and useable, so it shows the unavailable text.
        AccountDetail accountDetail = WalletData.accountDetail;
        BalanceInfo balanceInfo = accountDetail.balanceInfo;
        String amount = null;
        String useable = null;
        if (balanceInfo != null) {
            amount = balanceInfo.amount;
            useable = balanceInfo.useable;
            hintMsg = balanceInfo.msg;
        } else {
            ExceptionUtil.uploadSentry("EP0031_P");
            hintMsg = null;
        }
        initView(amount, accountDetail.cardCount, accountDetail.hongbaoCount, accountDetail.isAllowCharge, useable);

        couponMainUrl = accountDetail.couponMainUrl;

        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isNeedRefresh = true;
                refresh();
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.epaysdk_button_bg));

        // Cleared after binding the cached data, so a later refresh() does nothing until a pull or
        // a broadcast sets the flag again.
        isNeedRefresh = false;

        // The red paper row is hidden only when the preference was saved as false; with no saved
        // value it stays visible.
        if (!SharedPreferencesUtil.readBoolean(this, "epaysdk_wallet_need_redpaper_inter", true)) {
            findViewById(R.id.rl_redpaper).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        // The wallet controller is told this screen is gone with code "000000", passing this
        // activity; nothing is sent when no controller is registered.
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        }

    }

    @Override
    protected void onResume() {
        refresh();
        super.onResume();
    }

    /**
     * Check and clear of isNeedRefresh happen under the activity's lock, so a request goes out
     * once per set of the flag. The spinner is switched on only if a pull has not already shown
     * it.
     */
    void refresh() {
        synchronized (this) {
            if (isNeedRefresh) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }

                // The flag is cleared right after the request starts, not when it answers.
                HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, this, homeCallback, false);
                isNeedRefresh = false;
            }
        }
    }

    /**
     * onResponseArrived stops the spinner; success swaps the shared cache, updates hintMsg and
     * couponMainUrl, and rebinds through initView.
     */
    NetCallback<AccountDetail> homeCallback = new NetCallback<AccountDetail>() {
        @Override
        public void onResponseArrived() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void success(FragmentActivity activity, AccountDetail accountDetail) {
            WalletData.accountDetail = accountDetail;
            BalanceInfo balanceInfo = accountDetail.balanceInfo;
            hintMsg = balanceInfo != null ? balanceInfo.msg : null;
            initView(balanceInfo != null ? balanceInfo.amount : null, accountDetail.cardCount, accountDetail.hongbaoCount, accountDetail.isAllowCharge, balanceInfo != null ? balanceInfo.useable : null);
            couponMainUrl = accountDetail.couponMainUrl;
        }
    };

    private String couponMainUrl;

    /**
     * While isBackground is true only the flag is set, so the next onResume performs the deferred
     * refresh.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                isNeedRefresh = true;
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };
}
