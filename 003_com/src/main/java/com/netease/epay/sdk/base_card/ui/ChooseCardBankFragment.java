/*
 * Shows the list of supported banks, read from a JSON string, and opens a card-type dialog when a
 * bank is picked. The JSON arrives in the arguments. onSaveInstanceState stores the whole
 * arguments bundle, and onCreate reads it back when getArguments() returns null. If neither source
 * gives a non-empty string, dataLost is set and onCreateView leaves the screen at once through
 * back. Otherwise initView connects the adapter and fills the list.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.view.CardTypeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCardBankFragment extends FullSdkFragment {
    protected CardTypeListView lvBanks;
    private static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";
    private static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    /**
     * Set in onCreate and read in onCreateView. When true, initView is skipped, so lvBanks and
     * adapter stay unset.
     */
    private boolean dataLost = false;
    private ArrayList<SupportAllBank> supportBanks;
    private CardBankAdapter adapter;

    public static ChooseCardBankFragment getInstance_SeclectMode(String bankJson) {
        ChooseCardBankFragment frag = new ChooseCardBankFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, bankJson);
        frag.setArguments(bundle);
        return frag;
    }

    //将该银行下的卡类型列表（bankId、bankName、cardType）转成JSON数组字符串
    private String getSelectedCardTypeJson(SupportAddBank bank) {
        if (bank == null) {
            return null;
        }

        List<SupportBankCard> supportBankCards = bank.bankCardList;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; supportBankCards != null && i < supportBankCards.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "bankId", supportBankCards.get(i).bankId);
            LogicUtil.jsonPut(jsonObject, "bankName", supportBankCards.get(i).bankName);
            LogicUtil.jsonPut(jsonObject, "cardType", supportBankCards.get(i).cardType);
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    @Override
    protected void initStatusBarColor() {
        // Passes both the named theme color "epaysdk_nav_bg" and R.color.epaysdk_v3_BG to
        // LightDarkSupport.
        int statusBarColor = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG);
        InnerBarUtils.initStatusBarColor(getActivity(), statusBarColor);
    }

    public void initView(View rootView) {
        lvBanks = rootView.findViewById(R.id.lv_banks);
        adapter = new CardBankAdapter(getContext());
        lvBanks.setAdapter(adapter);
        lvBanks.setOverlayView(rootView);
        updateBankListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle parseBundle = getArguments();
        dataLost = false;
        // Saved state is read only when there are no arguments. The saved value is itself the
        // earlier arguments bundle.
        if (parseBundle == null && savedInstanceState != null) {
            parseBundle = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        if (parseBundle != null) {
            String bankJson = parseBundle.getString(KEY_BANK_JSON);
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
                return;
            }
            supportBanks = LogicUtil.json2Array(bankJson, SupportAllBank.class);
        } else {
            dataLost = true;
        }
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.epaysdk_frag_choose_card_bank, null);
        // 数据丢失，异常处理
        if (dataLost) {
            // The layout is still inflated and returned, so the fragment has a view while back
            // runs.
            back(rootView.findViewById(R.id.ivBack));
            return rootView;
        }
        initView(rootView);
        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reapplies the status bar color each time the fragment becomes visible again after being
        // hidden.
        if (!hidden) {
            initStatusBarColor();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the arguments under their own key so that onCreate can restore the bank JSON.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }



    /**
     * Must run after initView has created the adapter. When the list is null or empty it changes
     * nothing, so the adapter keeps no data and no click listener.
     */
    public void updateBankListView() {
        if (supportBanks != null && supportBanks.size() > 0) {
            adapter.setData(supportBanks);
            adapter.setOnItemClickListener(
                bank -> {
                    ChooseCardTypeDialogFragment chooseCardType = ChooseCardTypeDialogFragment.newInstance(new ChooseCardTypeDialogFragment.Callback() {
                        @Override
                        public void onExit() {
                            // Exiting the card-type dialog also leaves this bank list.
                            ChooseCardBankFragment.this.back(null);
                        }
                    }, getSelectedCardTypeJson(bank));
                    AddCardDialogActivity.startActivity(getActivity(), chooseCardType);
                }
            );
            // The index letters are read from the adapter after setData, so they match the data
            // that was just set.
            lvBanks.updateArrLetters(adapter.getArrLetters());
        }
    }
}
