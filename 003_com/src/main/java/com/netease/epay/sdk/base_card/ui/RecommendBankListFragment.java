/*
 * Shows a page of add-card suggestions parsed from a JSON array in the fragment arguments.
 * onCreate splits the entries into recommended cards and recommended banks, and onCreateView
 * builds one ListView for each non-empty group. Tapping an entry calls a hook that does nothing
 * here; deleting a card asks for confirmation, sends a server request, then updates the local
 * lists and broadcasts the remaining entries. Each list posts a callback after layout, and the
 * last one decides whether the bottom logo fits. Every user action and the page entry go through
 * trackData, which adds both lists and order context to each event.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecommendBankListFragment extends FullSdkFragment {
    /**
     * Argument key for the JSON array of SupportAddBank entries, also reused as the extra key of
     * the change broadcast sent by deleteLocalCard.
     */
    public static final String KEY_BANK_JSON = "epay_bundle_bank_json";

    /**
     * Edit mode of the card list, flipped by the header's manage button and pushed to the card
     * adapter through setAllowEdite.
     */
    private boolean allowEdite = false;
    private ListView lvBanks, lvCards;
    /**
     * Key under which onSaveInstanceState stores the whole arguments bundle; onCreate reads it
     * only when getArguments() returns null.
     */
    protected static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";
    /**
     * Countdown for showBottomLogo, reset in onCreateView to the number of non-empty lists (0, 1
     * or 2).
     */
    private int listViewCount = 2;
    /**
     * Full parsed list; cards and banks split it between them, and after a delete the entries left
     * here are what gets broadcast.
     */
    private ArrayList<SupportAddBank> originalList = null;
    private ArrayList<SupportAddBank> banks = new ArrayList<>();
    private ArrayList<SupportAddBank> cards = new ArrayList<>();
    /**
     * Set when the bank JSON is empty, in which case onCreateView wires only the back button.
     */
    private boolean dataLost = false;


    public static FullSdkFragment getInstance(String banks) {
        return setArguments(new RecommendBankListFragment(), banks);
    }

    /**
     * Returns null for a null fragment; otherwise gives it a new bundle holding only the bank
     * JSON, so any FullSdkFragment subclass can be set up the same way.
     */
    public static FullSdkFragment setArguments(FullSdkFragment fragment, String banks) {
        if (fragment == null) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString(KEY_BANK_JSON, banks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initStatusBarColor() {
        // 设置状态栏颜色
        int color = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG_Low);
        InnerBarUtils.initStatusBarColor(getActivity(), color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The saved copy is a fallback used only when no arguments are attached.
        if (bundle == null && savedInstanceState != null) {
            bundle = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        dataLost = false;
        if (bundle != null) {
            String bankJson = bundle.getString(KEY_BANK_JSON);
            // Null or empty JSON leaves both lists empty and skips parsing.
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
                return;
            }
            // Each entry lands in exactly one list according to isRecommendCard, keeping its JSON
            // order within that list.
            originalList = LogicUtil.json2Array(bankJson, SupportAddBank.class);
            for (SupportAddBank supportAddBank : originalList) {
                if (supportAddBank.isRecommendCard()) {
                    cards.add(supportAddBank);
                } else {
                    banks.add(supportAddBank);
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View mainView = inflater.inflate(R.layout.epaysdk_frag_recommend_card_bank_list, null);
        // With lost data the page shows no lists, sends no enter event, and posts no layout
        // callbacks.
        if (dataLost) {
            super.back(mainView.findViewById(R.id.ivBack));
            return mainView;
        }
        // For example 3 cards and no banks gives 1, so the single post from the card list reaches
        // the measuring step on its first call.
        listViewCount = (cards.isEmpty() ? 0 : 1) + (banks.isEmpty() ? 0 : 1);
        if (!cards.isEmpty()) {
            initCardsView(inflater, mainView);
        }
        if (!banks.isEmpty()) {
            initBanksView(inflater, mainView);
        }
        trackData(null, null, "enter", null);
        return mainView;
    }

    private void initBanksView(final LayoutInflater inflater, final View mainView) {
        lvBanks = (ListView) mainView.findViewById(R.id.lv_banks);
        lvBanks.setVisibility(View.VISIBLE);
        // The header is added as non-selectable, so taps on the title do not reach the item
        // listener.
        View headerView = inflater.inflate(R.layout.epaysdk_layout_addcard_recomend_header, null);
        TextView title = headerView.findViewById(R.id.recommend_banks_cards_title);
        title.setText("推荐银行");
        lvBanks.addHeaderView(headerView, null, false);

        final CardBankListAdapter adapter = new CardBankListAdapter(getActivity());
        adapter.setData(banks, false);
        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(SupportAddBank item) {
                // Navigation comes from the subclass override; the click is then tracked with the
                // tapped bank's name as recommendInfo.
                jumpToBankPage(item);
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("recommendInfo", item.bankName);
                trackData("recommendBank", "recommendBank", "click", dataMap);
            }

            @Override
            public void onItemDelete(SupportAddBank item) {
            }
        });
        lvBanks.setAdapter(adapter);

        // Posting defers the call until after the list has been laid out, so getHeight in
        // showBottomLogo returns a measured value.
        lvBanks.post(new Runnable() {
            @Override
            public void run() {
                showBottomLogo(mainView);
            }
        });
    }

    private void initCardsView(final LayoutInflater inflater, final View mainView) {
        lvCards = (ListView) mainView.findViewById(R.id.lv_cards);
        lvCards.setVisibility(View.VISIBLE);
        final CardBankListAdapter adapter = new CardBankListAdapter(getActivity());
        adapter.setData(cards, false);
        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(SupportAddBank item) {
                trackData("recommendCard", "recommendAddCard", "click", null);
                jumpToReSignCardPage(item);
            }

            @Override
            public void onItemDelete(final SupportAddBank item) {
                trackData("recommendCard", "recommendDeleteCard", "click", null);
                // Only the right button leads to deletion; the left one only closes the dialog and
                // tracks the quit event.
                LogicUtil.showFragmentWithHide(TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {

                    @Override
                    public String getLeft() {
                        return "取消";
                    }

                    @Override
                    public String getRight() {
                        return "确认";
                    }

                    @Override
                    public String getMsg() {
                        return "确定不再推荐添加该银行卡？";
                    }

                    @Override
                    public void rightClick() {
                        trackData("cancelRecommendPop", "continueButton", "click", null);
                        deleteRecommendCard(item, adapter);
                    }

                    @Override
                    public void leftClick() {
                        super.leftClick();
                        trackData("cancelRecommendPop", "quitButton", "click", null);
                    }
                }), getActivity(), false);
                // The enter event of the confirmation popup is sent after the dialog is requested,
                // not when the user answers.
                trackData("cancelRecommendPop", null, "enter", null);
            }
        });
        lvCards.setAdapter(adapter);

        lvCards.post(new Runnable() {
            @Override
            public void run() {
                showBottomLogo(mainView);
            }
        });
        View headerView = inflater.inflate(R.layout.epaysdk_layout_addcard_recomend_header, null);
        TextView title = headerView.findViewById(R.id.recommend_banks_cards_title);
        TextView manage = headerView.findViewById(R.id.recommend_banks_manage);
        manage.setVisibility(View.VISIBLE);
        manage.setText("管理");

        // The event id depends on the state before the flip: the first tap sends
        // recommendManageCard and relabels the button 完成, and the next sends
        // recommendFinishManageCard and restores 管理.
        manage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!allowEdite) {
                    trackData("recommendCard", "recommendManageCard", "click", null);
                } else {
                    trackData("recommendCard", "recommendFinishManageCard", "click", null);
                }
                allowEdite = !allowEdite;
                manage.setText(allowEdite ? "完成" : "管理");
                adapter.setAllowEdite(allowEdite);
                adapter.notifyDataSetChanged();
            }
        });
        title.setText("推荐添加已解绑银行卡，或管理推荐");
        lvCards.addHeaderView(headerView, null, false);
    }

    private void deleteRecommendCard(final SupportAddBank item, final CardBankListAdapter adapter) {
        // The request body is the biz-type JSON from getJsonForCard plus the quickPayId of the
        // card being removed.
        JSONObject param = getJsonForCard();
        LogicUtil.jsonPut(param, "quickPayId", item.quickPayId);
        HttpClient.startRequest("delete_recommend_bankCard.htm", param, false, getActivity(), new NetCallback<QueryBankInfo>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // On failure nothing changes locally; after the default handling runs, only the
                // error code, message and request id are tracked.
                super.onUnhandledFail(activity, response);
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("result", "FAILED");
                dataMap.put("errorSource", "after");
                dataMap.put("errorCode", response.retcode);
                dataMap.put("errorMsg", response.retdesc);
                dataMap.put("frid", clientRequestId);
                trackData("recommendCard", "recommendDeleteCard", "callResult", dataMap);
            }

            @Override
            public void success(FragmentActivity activity, QueryBankInfo result) {
                // Local removal happens only after the server confirms, so the list never drops a
                // card the server still holds.
                deleteLocalCard(item, adapter);
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("result", "SUCCESS");
                dataMap.put("frid", clientRequestId);
                trackData("recommendCard", "recommendDeleteCard", "callResult", dataMap);
            }

        });
    }

    /**
     * Removes the entry from both the card list and the full list, then refreshes the adapter.
     */
    private void deleteLocalCard(SupportAddBank supportAddBank, CardBankListAdapter adapter) {
        cards.remove(supportAddBank);
        originalList.remove(supportAddBank);
        adapter.notifyDataSetChanged();
        // Local listeners registered for this action receive the remaining full list,
        // re-serialized with SdkGson, under KEY_BANK_JSON.
        Intent intent = new Intent("com.netease.epaysdk.addcard.change.recommend.card");
        intent.putExtra(RecommendBankListFragment.KEY_BANK_JSON, SdkGson.getGson().toJson(originalList));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // When no entries remain in either group the page closes; otherwise the card list is
        // hidden once its last card is gone while the bank list stays.
        if (originalList.isEmpty()) {
            back(null);
            return;
        }
        if (cards.isEmpty()) {
            lvCards.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses; here it does nothing, so a bank tap only produces the tracking event.
     */
    protected void jumpToBankPage(SupportAddBank bank) {

    }

    /**
     * 由子类实现，跳转重新签约流程
     */
    protected void jumpToReSignCardPage(SupportAddBank item) {

    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    /**
     * Runs once per shown list through each list's post(). listViewCount is set to the number of
     * shown lists, so earlier calls only decrement it and return. The measuring below happens on the
     * last call, when every shown list has had a layout pass and reports its real height.
     */
    private void showBottomLogo(View mainView) {
        if (--listViewCount > 0) {
            return;
        }
        // Example: mainView 1800 px, banks 900, cards 600 and, at a density of 3, text 132 and
        // footer 210 give need 1842, which is more than 1800, so the logo stays hidden.
        int screenHeight = mainView.getHeight();
        int banksHeight = lvBanks == null ? 0 : lvBanks.getHeight();
        int cardsHeight = lvCards == null ? 0 : lvCards.getHeight();
        int textHeight = UiUtil.dp2px(getContext(), 44);
        int footerHeight = UiUtil.dp2px(getContext(), 70);
        int need = banksHeight + cardsHeight + textHeight + footerHeight;
        if (need <= screenHeight) {
            View logo = findV(R.id.iv_bottom_logo);
            if (logo != null) {
                logo.setVisibility(View.VISIBLE);
            }
        }
        // updateViews runs whether or not the logo was shown.
        updateViews(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the original arguments so a recreated instance without arguments can still rebuild
        // both lists.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }

    /**
     * A null map is replaced with a new one; a caller's map is filled in place, and the common
     * keys below overwrite any entries of the same name.
     */
    public void trackData(String category, String eventId, String action, Map<String, String> dataMap) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        dataMap.put("bindRecommendBankList", AddCardLogic.getRecommendBankData(banks));
        dataMap.put("bindRecommendCardList", AddCardLogic.getRecommendCardData(cards));
        dataMap.put("bizNo", BaseData.getBus().orderId);
        dataMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        dataMap.put("epayBizType", CoreData.biz.getBindCardEpayBizType());

        EpayDaTrackUtil.trackEvent("cardBind", "recommendBankBind", category, eventId, action, dataMap);
    }

    /**
     * Base JSON for the delete request, holding only the biz type; subclasses may override it to
     * add fields.
     */
    protected JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }
}
