/*
 * Shows the user's bank cards as an overlapping stack plus a list of banks that can be added, and
 * sends taps to card details, the full card list, or the "card" controller flow for adding a card.
 * Card data comes from get_user_bank_card_list.htm through refresh(), which requests only when
 * needRefresh is set. onCreateSdkActivity sets the flag, onResume calls refresh, and both a
 * successful add and the local "epaysdk.wallet.refresh" broadcast set it again. The addable-bank
 * list is requested once during setup from query_gate_sign_bank_list.htm, and each entry starts
 * the add flow with its bankStyleId.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.QuickpayCardsArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Taps on the card stack reach onItemClick below because the activity registers itself as the
 * list's item listener.
 */
public class WalletBankCardHomeActivity extends SdkActivity implements AdapterView.OnItemClickListener {

    private ActivityTitleBar activityTitleBar;
    /**
     * Created in onCreateSdkActivity; every successful refresh puts it in home mode, so it shows
     * at most three stacked cards.
     */
    WalletBankCardListAdapter adapter = null;
    private ImageView ivCardsNext;
    private TextView tvCardsNext;
    private TextView tvCardsTitle;
    private ListView listViewBank;
    private View vCardEmpty;
    private View vAddCard;

    /**
     * Dirty flag that refresh() reads and clears; setting it without calling refresh just defers
     * the reload to the next onResume.
     */
    boolean needRefresh = false;
    /**
     * Read from the launch intent; when true, onDestroy reports back to the wallet controller.
     */
    private boolean directMode = false;
    private static final String EXTRA_KEY_DIRECT_MODE = "is_directMode";
    private static final int FOOT_SPACE_VIEW_HEIGHT_DP = 50;
    /**
     * Opens the full card list; bound to both the arrow icon and its text, which refresh shows
     * only when there are four or more cards.
     */
    View.OnClickListener nextCardClick = v -> {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "cardManage", "click", null);
        WalletBankCardListActivity.launch(WalletBankCardHomeActivity.this);
    };

    View.OnClickListener addCardClick = v -> {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "addButton", "click", null);
        addNewCard(null);
    };

    /**
     * bankStyleId is null from the add button and a bank's id when picked from the addable-bank
     * list; it goes into the card controller's parameters as given.
     */
    private void addNewCard(String bankStyleId) {
        // The global business type is switched to adding a card for the routed flow and set back
        // to wallet in the callback whatever the result.
        CoreData.biz = BizType.BIZ_ADD_CARD;
        JSONObject param = ControllerJsonBuilder.getCardJson(false, 3, null);
        LogicUtil.jsonPut(param, "bankStyleId", bankStyleId);
        ControllerRouter.route("card", WalletBankCardHomeActivity.this, param, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                CoreData.biz = BizType.BIZ_WALLET;
                if (result.isSuccess) {
                    // Only a successful add marks the cards stale; while the activity is in
                    // background the reload waits for onResume.
                    needRefresh = true;
                    if (!isBackground) {
                        refresh();
                    }
                }
            }
        });
    }

    /**
     * Lets other screens, such as the full card list after an add, ask this screen to reload;
     * registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                needRefresh = true;
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };

    public static void launch(Context context, boolean isDirectMode) {
        Intent intent = new Intent(context, WalletBankCardHomeActivity.class);
        intent.putExtra(EXTRA_KEY_DIRECT_MODE, isDirectMode);
        context.startActivity(intent);
    }

    /**
     * Synchronized, with the flag cleared before the request, so a broadcast and onResume arriving
     * together start only one request until something sets needRefresh again.
     */
    private synchronized void refresh() {
        if (needRefresh) {
            JSONObject param = new JsonBuilder().build();
            needRefresh = false;
            HttpClient.startRequest("get_user_bank_card_list.htm", param, false, this, new NetCallback<QuickpayCardsArray>() {
                @Override
                public void success(FragmentActivity activity, QuickpayCardsArray quickpayCardsArray) {
                    // Passing true puts the adapter in home mode, where getCount caps at three.
                    adapter.setDatas(quickpayCardsArray.cardInfos, true);
                    adapter.notifyDataSetChanged();
                    String title;
                    if (quickpayCardsArray.cardInfos != null && quickpayCardsArray.cardInfos.size() != 0) {
                        // The arrow to the full list shows only when the three-card cap hides
                        // cards: 4 cards draw 3 here plus the arrow, while 3 cards draw all and
                        // hide it.
                        if (quickpayCardsArray.cardInfos.size() < 4) {
                            tvCardsNext.setVisibility(View.GONE);
                            ivCardsNext.setVisibility(View.GONE);
                        } else {
                            tvCardsNext.setVisibility(View.VISIBLE);
                            ivCardsNext.setVisibility(View.VISIBLE);
                        }
                        vCardEmpty.setVisibility(View.GONE);
                        // The title counts the full list, not the capped stack, so 5 cards read 5
                        // while only 3 are drawn.
                        title = String.format("我的银行卡 (%s张)", quickpayCardsArray.cardInfos.size());
                        // The layout params and the first-seen top margin are captured once, so
                        // later refreshes offset from the original margin instead of adding
                        // offsets on top of each other.
                        if (layoutParams == null) {
                            layoutParams = (ViewGroup.MarginLayoutParams) vAddCard.getLayoutParams();
                            oringinTopMargin = layoutParams.topMargin;
                        }
                        // pull the add-card view up to follow the overlapping card stack
                        layoutParams.topMargin = oringinTopMargin - (adapter.getCount() - 1) * UiUtil.dp2px(WalletBankCardHomeActivity.this, 16);
                        // With 3 cards shown the margin drops by 2 × 16dp = 32dp, matching the
                        // adapter's translationY of −32dp on the last card; with 1 card it stays
                        // at the original margin.
                        vAddCard.setLayoutParams(layoutParams);
                    } else {
                        // A null or empty list shows the empty-state view and hides the arrow and
                        // its text.
                        vCardEmpty.setVisibility(View.VISIBLE);
                        tvCardsNext.setVisibility(View.GONE);
                        ivCardsNext.setVisibility(View.GONE);
                        title = "我的银行卡 (0张)";
                    }
                    tvCardsTitle.setText(title);
                    UiUtil.updateHeight(listViewBank);
                }
            });
        }
    }

    /**
     * Null until the first non-empty refresh caches vAddCard's params.
     */
    ViewGroup.MarginLayoutParams layoutParams;
    /**
     * The add-card view's top margin from the layout, kept so each offset is applied to this base.
     */
    int oringinTopMargin = 0;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves directMode false.
            directMode = intent.getBooleanExtra(EXTRA_KEY_DIRECT_MODE, false);
        }
        // Registered with the application context's LocalBroadcastManager, so only in-process
        // broadcasts with this action reach refreshReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, new IntentFilter("epaysdk.wallet.refresh"));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", null, null, "enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_bankcard_home);
        activityTitleBar = findViewById(R.id.atb);
        listViewBank = findViewById(R.id.lv_wallet_bank_card_list);
        tvCardsTitle = findViewById(R.id.tv_cards_title);
        vCardEmpty = findViewById(R.id.ll_wallet_bank_card_empty);
        ivCardsNext = findViewById(R.id.iv_cards_next);
        tvCardsNext = findViewById(R.id.tv_cards_next);
        ivCardsNext.setOnClickListener(nextCardClick);
        tvCardsNext.setOnClickListener(nextCardClick);
        adapter = new WalletBankCardListAdapter(this, null);
        listViewBank.setAdapter(adapter);
        listViewBank.setOnItemClickListener(this);
        vAddCard = findViewById(R.id.v_add_card);
        vAddCard.setOnClickListener(addCardClick);
        // Marks the data stale so the refresh from onResume sends the first card request.
        needRefresh = true;
        activityTitleBar.setSubtitleShow(false);
        activityTitleBar.setDoneShow(false);
        activityTitleBar.setDividerShow(false);
        // Addable banks are requested once here, not on every resume.
        requestRecommendBankCard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        // In direct mode, closing this screen hands the wallet controller a BaseEvent with code
        // "000000" and this activity, if that controller is registered.
        if (directMode) {
            WalletController walletController = (WalletController) ControllerRouter.getController("wallet");
            if (walletController != null) {
                walletController.deal(new BaseEvent("000000", null, this));
            }
        }
    }

    private void requestRecommendBankCard() {

        // Asks for the banks that support the "quickPaySign" business type.
        JSONObject send = new JsonBuilder().addBizType().setBizType("quickPaySign").build();
        HttpClient.startRequest("query_gate_sign_bank_list.htm", send, false, this, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void success(FragmentActivity activity, QuerySupportAddBanksInfo data) {
                SdkActivity recommendActivity = WalletBankCardHomeActivity.this;
                // lv_banks is separate from the card stack; it is hidden when the response is null
                // or has no supported banks.
                ListView listView = recommendActivity.findViewById(R.id.lv_banks);
                if (data != null && data.hasSupportBanks()) {
                    listView.setVisibility(View.VISIBLE);
                    View headView = getLayoutInflater().inflate(R.layout.epaysdk_item_bank_header, null);
                    // The header is not selectable, and it is added before setAdapter, which older
                    // ListView versions require.
                    listView.addHeaderView(headView, null, false);
                    // This local adapter hides the card adapter field and only feeds lv_banks.
                    CardBankListAdapter adapter = new CardBankListAdapter(WalletBankCardHomeActivity.this);
                    adapter.setData(data.supportBanks, false);
                    adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(SupportAddBank bank) {
                            EpayDaTrackUtil.trackEvent("cardBind", "addCard", "noCardInputBind", "noCardInputList", "click", null);
                            // Each bank entry starts the same add-card flow as the add button but
                            // passes its bankStyleId.
                            addNewCard(bank.bankStyleId);
                        }

                        @Override
                        public void onItemDelete(SupportAddBank bank) {

                        }
                    });
                    listView.setAdapter(adapter);
                    UiUtil.updateHeight(listView);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void back(View view) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "back", "click", null);
        super.back(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for a position past the card list, and the check below skips that
        // case.
        Card card = (Card) adapter.getItem(position);
        if (card != null) {
            Map<String,String> param = new HashMap<>();
            param.put("bankId", card.bankId);
            param.put("bankName", card.bankName);
            param.put("cardType", card.cardType);
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "cardInfo", "click", param);
            WalletBankCardDetailActivity.startActivity(this, card);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads only if something has marked the data stale since the last request.
        refresh();
    }
}
