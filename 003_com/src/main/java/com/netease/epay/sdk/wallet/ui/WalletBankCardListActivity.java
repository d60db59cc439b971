/*
 * Lists every bound card without the home screen's three-card cap, with an add-card footer and
 * taps that open card details. As on the home screen, refresh() requests
 * get_user_bank_card_list.htm only when needRefrsh is set. The flag is set at setup, after a
 * successful add and on the local "epaysdk.wallet.refresh" broadcast. When the add flow returns,
 * this screen also sends that broadcast so the home screen reloads. An empty result closes this
 * screen.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.model.QuickpayCardsArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletBankCardListActivity extends SdkActivity implements AdapterView.OnItemClickListener {

    private ActivityTitleBar activityTitleBar;
    WalletBankCardListAdapter adapter = null;

    /**
     * Dirty flag that refresh() reads and clears; onResume calls refresh, so a flag set while in
     * background takes effect later.
     */
    boolean needRefrsh = false;

    View.OnClickListener addCardClick = v -> {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardManage", "addButton", "click", null);
        // Switched to add-card for the routed flow and set back to wallet in the callback.
        CoreData.biz = BizType.BIZ_ADD_CARD;
        JSONObject param = ControllerJsonBuilder.getCardJson(false, 3, null);
        ControllerRouter.route("card", WalletBankCardListActivity.this, param, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                CoreData.biz = BizType.BIZ_WALLET;
                if (result.isSuccess) {
                    needRefrsh = true;
                    if (!isBackground) {
                        refresh();
                    }
                }
                // Sent whatever the result, so the home screen and this activity's own receiver
                // both mark their card data stale.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(WalletBankCardListActivity.this.getApplication());
                if (broadcastManager != null) {
                    broadcastManager.sendBroadcast(new Intent("epaysdk.wallet.refresh"));
                }
            }
        });
    };

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                needRefrsh = true;
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, WalletBankCardListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The flag is cleared before the request, so repeated resumes don't repeat it until the flag
     * is set again.
     */
    private synchronized void refresh() {
        if (needRefrsh) {
            JSONObject param = new JsonBuilder().build();
            needRefrsh = false;
            HttpClient.startRequest("get_user_bank_card_list.htm", param, false, this, new NetCallback<QuickpayCardsArray>() {
                @Override
                public void success(FragmentActivity activity, QuickpayCardsArray QuickpayCardsArray) {
                    // A null or empty list closes the screen, for example once the last card is
                    // gone.
                    if (QuickpayCardsArray.cardInfos == null || QuickpayCardsArray.cardInfos.size() == 0) {
                        finish();
                    } else {
                        // Passing false turns off home mode, so every card is listed flat, without
                        // the stacked offsets.
                        adapter.setDatas(QuickpayCardsArray.cardInfos, false);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy; it receives the broadcast that the add flow
        // sends.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, new IntentFilter("epaysdk.wallet.refresh"));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardManage", null, "enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_bankcard_list);
        activityTitleBar = findViewById(R.id.atb);
        ListView listViewBank = findViewById(R.id.lv_wallet_bank_card_list);
        adapter = new WalletBankCardListAdapter(this, null);
        listViewBank.setAdapter(adapter);
        listViewBank.setOnItemClickListener(this);
        View addCardView = getLayoutInflater().inflate(R.layout.epaysdk_view_add_card, null);
        addCardView.setOnClickListener(addCardClick);
        // The footer is added as not selectable, so only its own click listener responds to it,
        // never onItemClick.
        listViewBank.addFooterView(addCardView, null, false);
        // Makes the first onResume load the cards.
        needRefrsh = true;
        activityTitleBar.setSubtitleShow(false);
        activityTitleBar.setDoneShow(false);
        activityTitleBar.setDividerShow(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void back(View view) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardManage", "back", "click", null);
        super.back(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null past the end of the card list, and the null check skips that case.
        Card card = (Card) adapter.getItem(position);
        if (card != null) {
            Map<String,String> param = new HashMap<>();
            param.put("bankId", card.bankId);
            param.put("bankName", card.bankName);
            param.put("cardType", card.cardType);
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardManage", "cardInfo", "click", param);
            WalletBankCardDetailActivity.startActivity(this, card);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }
}
