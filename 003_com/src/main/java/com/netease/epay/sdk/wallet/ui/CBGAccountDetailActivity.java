/*
 * Shows the "CBG_WALLET" merchant wallet: the verified owner's masked name, total, withdrawable
 * and inspect amounts, and entries to withdraw, bank cards, payment settings, help, online service
 * and the bill list web page. Data starts from the cached WalletData.cbgAccountDetail. It is
 * refetched from "get_merchant_wallet_balance.htm" on pull-to-refresh or when a wallet-refresh or
 * card-added local broadcast arrives. A successful response is stored in the cache and this
 * screen, then re-rendered by initContent. An eye toggle masks all amounts and is persisted in
 * shared preferences across openings.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.WalletNoteWindow;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class CBGAccountDetailActivity extends SdkActivity implements View.OnClickListener {

    private TextView tvName;
    private TextView tvVerifyTag;
    private TextView tvMoney;
    private TextView tvCanWithdrawAmount;
    private TextView tvInspectAmount;
    private TextView tvMoneyType;
    private View vExplain;
    private TextView btnWithdraw;
    private TextView tvBankCardList;
    private TextView tvBillList;
    private TextView tvOnlineService;
    private TextView tvHelpCenter;
    private TextView tvSetting;
    private ImageView ivSmallEye;


    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set from accountDetail in initContent. setAmount, the withdraw route and the note window all
     * read it.
     */
    private CBGAccountDetail.CBGBalanceInfo balanceInfo;

    /**
     * Starts false, so the refresh() in onResume makes no request until a pull or a broadcast sets
     * it.
     */
    private boolean isNeedRefresh = false;

    /**
     * Shown in place of all three amounts while they are hidden.
     */
    private final String amountMask = "****";

    private WalletNoteWindow noteWindow;
    /**
     * Read from preferences in onCreate (default false) and saved again on every eye tap.
     */
    private boolean isHideAmount;
    private final String KEY_IS_HIDE_AMOUNT = "KEY_IS_HIDE_AMOUNT";

    private CBGAccountDetail accountDetail;

    /**
     * With no account detail the activity finishes instead of rendering. Withdraw is enabled only
     * when the withdrawable amount is strictly above zero, since compareTo returns 1. For example
     * "0.00" disables it and "12.50" enables it. The bill list, online service and help entries
     * show only when their URLs are non-empty.
     */
    private void initContent() {
        if (accountDetail == null) {
            finish();
            return;
        }
        balanceInfo = accountDetail.balanceInfo;
        if(accountDetail.identified) {
            tvVerifyTag.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(getString(R.string.epaysdk_somebodys_wallet, accountDetail.maskRealName));
        } else {
            tvVerifyTag.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
        }

        // setAmount reads balanceInfo, so it must follow the assignment above.
        setAmount();

        vExplain.setVisibility(TextUtils.isEmpty(balanceInfo.walletNote) ? View.GONE : View.VISIBLE);

        boolean canWithdraw = LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount).compareTo(new BigDecimal(0)) == 1;
        btnWithdraw.setEnabled(canWithdraw);

        tvBillList.setVisibility(TextUtils.isEmpty(accountDetail.h5AccountDetail) ? View.GONE : View.VISIBLE);
        tvOnlineService.setVisibility(TextUtils.isEmpty(BaseData.onlineCustomerServiceUrl) ? View.GONE : View.VISIBLE);
        tvHelpCenter.setVisibility(TextUtils.isEmpty(BaseData.helpMainUrl) ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks the views up once; it must run before initContent, which uses these fields.
     */
    private void initView() {
        tvName = findViewById(R.id.tvName);
        tvVerifyTag = findViewById(R.id.tvVerifyTag);
        tvMoney = findViewById(R.id.tvMoney);
        tvCanWithdrawAmount = findViewById(R.id.tvCanWithdrawAmount);
        tvInspectAmount = findViewById(R.id.tvInspectAmount);
        tvMoneyType = findViewById(R.id.tvMoneyType);
        ivSmallEye = findViewById(R.id.ivEye);
        vExplain = findViewById(R.id.ivExplain);
        btnWithdraw = findViewById(R.id.btnWithdraw);
        tvBankCardList = findViewById(R.id.tvBankCardList);
        tvBillList = findViewById(R.id.tvBillList);

        tvOnlineService = findViewById(R.id.tvOnlineService);
        tvHelpCenter = findViewById(R.id.tvHelpCenter);
        tvSetting = findViewById(R.id.tvSetting);

        ivSmallEye.setOnClickListener(this);
        tvBankCardList.setOnClickListener(this);
        tvBillList.setOnClickListener(this);
        tvOnlineService.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        vExplain.setOnClickListener(this);
        tvHelpCenter.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isNeedRefresh = true;
                refresh();
            }
        });

    }

    /**
     * A request goes out only when isNeedRefresh is set. The body is the common JsonBuilder JSON
     * plus walletType "CBG_WALLET".
     */
    private void refresh() {
        if(!isNeedRefresh) {
            return;
        }

        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        JSONObject object = new JsonBuilder().build();
        LogicUtil.jsonPut(object, "walletType", "CBG_WALLET");
        HttpClient.startRequest("get_merchant_wallet_balance.htm", object, false, this, new NetCallback<CBGAccountDetail>() {

            @Override
            public void onResponseArrived() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void success(FragmentActivity activity, CBGAccountDetail cbgAccountDetail) {
                // The fresh detail is stored in the shared cache and locally, then initContent
                // re-renders every field from it.
                WalletData.cbgAccountDetail = cbgAccountDetail;
                accountDetail = cbgAccountDetail;
                initContent();
            }
        }, false);
        // Cleared once the request has started, not when it answers.
        isNeedRefresh = false;
    }

    /**
     * Visible amounts use "#,##0.00", so "1234.5" becomes "1,234.50". The withdrawable and inspect
     * amounts get a "¥" prefix. The currency label is hidden while amounts are masked.
     */
    private void setAmount() {
        ivSmallEye.setImageResource(isHideAmount ? R.drawable.epaysdk_icon_num_off : R.drawable.epaysdk_icon_num_on);
        if(isHideAmount) {
            tvMoneyType.setVisibility(View.GONE);
            tvMoney.setText(amountMask);
            tvCanWithdrawAmount.setText(amountMask);
            tvInspectAmount.setText(amountMask);
        } else {
            DecimalFormat df = new DecimalFormat("#,##0.00");
            tvMoneyType.setVisibility(View.VISIBLE);
            tvMoney.setText(df.format(LogicUtil.getBigDecimalFromString(balanceInfo.walletAmount)));
            tvCanWithdrawAmount.setText("¥" + df.format(LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount)));
            tvInspectAmount.setText("¥" + df.format(LogicUtil.getBigDecimalFromString(balanceInfo.inspectAmount)));
        }
    }

    private void trackData(String data) {
        // Each event is logged under category "my_cbg_wallet" and page "wallet_page".
        DATrackUtil.trackEvent(data, "my_cbg_wallet", "wallet_page", null);
    }

    @Override
    public void onClick(View view) {
        if(view == ivSmallEye) {
            // The new state is saved at once so the next opening of this screen restores it in
            // onCreate.
            isHideAmount = !isHideAmount;
            setAmount();
            SharedPreferencesUtil.saveBoolean(this, KEY_IS_HIDE_AMOUNT, isHideAmount);
        } else if(view == tvBankCardList) {
            trackData("click_bankCard");
            startActivity(new Intent(this, WalletBankCardHomeActivity.class));
        } else if(view == btnWithdraw) {
            trackData("click_getMoney");
            // The biz type is set before routing, and the current balanceInfo is passed into the
            // withdraw JSON.
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true, balanceInfo), null);
        } else if(view == vExplain) {
            // The popup is built once with the note current at the first tap and reused
            // afterwards.
            if(noteWindow == null) {
                noteWindow = new WalletNoteWindow(this, balanceInfo.walletNote);
            }
            noteWindow.showTipPopupWindow(vExplain);
        } else if(view == tvSetting) {
            trackData("click_saveset");
            Bundle bundle = new Bundle();
            bundle.putBoolean("showModifyPwdHint", false);
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class, bundle);
        } else if(view == tvHelpCenter) {
            trackData("click_help");
            WebViewActivity.launch(this, BaseData.helpMainUrl);
        } else if(view == tvOnlineService) {
            trackData("click_service");
            WebViewActivity.launch(this, BaseData.onlineCustomerServiceUrl);
        } else if(view == tvBillList) {
            trackData("click_detail");
            WebViewActivity.launch(this, accountDetail.h5AccountDetail);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cached detail and the hide flag are read before super.onCreate, so they are already set
        // during the base class's creation.
        accountDetail = WalletData.cbgAccountDetail;
        isHideAmount = SharedPreferencesUtil.readBoolean(this, KEY_IS_HIDE_AMOUNT, false);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("epaysdk.wallet.refresh");
        // A successful card addition also triggers a balance reload.
        filter.addAction("com.netease.epay.sdk.add.card.suc");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter");
        CoreData.isOnWalletMode = true;

        setContentView(R.layout.epaysdk_actv_cbg_account_detail);

        initView();
        initContent();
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
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume; it does nothing unless the flag was set, for example by a
        // broadcast received in the background.
        refresh();
    }

    /**
     * The action is not checked; the filter limits delivery to the two registered actions. While
     * in the background only the flag is set, leaving the reload to onResume.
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

}
