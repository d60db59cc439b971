/*
 * Shows banks received as a JSON string in a list and tracks entry, taps and back presses; a tap
 * opens that bank's detail through CardBankDetailHelper. onCreate parses the arguments, falling
 * back to the bundle that onSaveInstanceState stored when arguments are missing. An empty JSON
 * string marks the data lost, and onCreateView then only wires the back button. Once the list has
 * laid out, showBottomLogo decides whether the logo fits below the list or must scroll as a
 * footer, and the view is refreshed.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardBankListFragment extends FullSdkFragment {

    protected static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    /**
     * Key under which the whole arguments bundle is saved and later recovered.
     */
    protected static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";

    private ArrayList<SupportAddBank> banks = null;
    /**
     * Set in onCreate when the JSON argument is empty; onCreateView checks it before building the
     * list.
     */
    private boolean dataLost = false;

    private CardBankListAdapter adapter;

    public static CardBankListFragment getInstance(String data) {
        CardBankListFragment frag = new CardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, data);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData(null, null, "enter", null);
        Bundle args = getArguments();
        // Arguments missing after recreation are read back from the bundle onSaveInstanceState
        // stored.
        if (args == null && savedInstanceState != null) {
            args = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        dataLost = false;
        if (args != null) {
            String bankJson = args.getString(KEY_BANK_JSON);
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
                return;
            }
            // With neither arguments nor saved state, banks stays null and the adapter shows an
            // empty list.
            banks = (ArrayList<SupportAddBank>) LogicUtil.json2Array(bankJson, SupportAddBank.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View mainView = inflater.inflate(R.layout.epaysdk_frag_card_bank_list, null);
        // Lost data gets only a working back button; no adapter is created.
        if (dataLost) {
            super.back(mainView.findViewById(R.id.ivBack));
            return mainView;
        }

        final ListView lvBanks = mainView.findViewById(R.id.lv_banks);
        adapter = new CardBankListAdapter(getActivity());
        // needBottomDivider is false, so the last row shows no footer divider.
        adapter.setData(banks, false);
        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank data) {
                // The tap is tracked with the bank name before the detail page opens with the
                // bank's toString() text.
                Map<String, String> map = new HashMap<>();
                map.put("bankName", data.bankName);
                trackData(null, "noCardInputList", "click", map);
                jumpToCardBankDetail(data.toString());
            }

            @Override
            public void onItemDelete(SupportAddBank data) {

            }
        });
        lvBanks.setAdapter(adapter);
        // Posted so it runs after layout, when getHeight() returns measured sizes instead of 0.
        lvBanks.post(new Runnable() {
            @Override
            public void run() {
                showBottomLogo(mainView, lvBanks);
                // 此处由于列表高度变化，会影响视图整体布局，所以刷新处理
                updateViews(getView());
            }
        });

        return mainView;
    }

    private void showBottomLogo(View mainView, ListView lvBanks) {
        // Heights are pixels; the fixed logo shows when list + 44dp + 70dp fits the main view. At
        // density 3, a 2000px view and a 1600px list give 1600 + 132 + 210 = 1942, which fits; a
        // 1700px list gives 2042, so the logo becomes a list footer padded 25dp on top.
        int mainHeight = mainView.getHeight();
        int itemHeight = lvBanks.getHeight();

        int limit = UiUtil.dp2px(getContext(), 70);
        if (itemHeight + UiUtil.dp2px(getContext(), 44) + limit <= mainHeight) {
            View bottomV = findV(R.id.iv_bottom_logo);
            if (bottomV != null) {
                bottomV.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout bottomV = new LinearLayout(getContext());
            ImageView imgV = new ImageView(getContext());
            imgV.setImageResource(R.drawable.epaysdk_actv_bg_withlogo_nocolor);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            imgV.setPadding(0, UiUtil.dp2px(getContext(), 25), 0, 0);
            bottomV.addView(imgV, layoutParams);
            lvBanks.addFooterView(bottomV);
        }

    }

    @Override
    protected void back(View v) {
        super.back(v);
        // The back event is tracked after the base class handles the press.
        trackData("topNavigationBar", "back", "click", null);
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    protected void initStatusBarColor() {
        // Takes the theme color named "epaysdk_nav_bg", falling back to the given color resource.
        int statusBarColor = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG_Low);
        InnerBarUtils.initStatusBarColor(getActivity(), statusBarColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the arguments bundle so onCreate can recover it when getArguments() returns null.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }

    protected void jumpToCardBankDetail(String supportAddBankStr) {
        // Casts the host to FragmentLayoutActivity, so hosting this fragment in any other activity
        // throws ClassCastException.
        new CardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), supportAddBankStr);
    }

    /**
     * The caller's map is modified: isRealName and epayBizType are added, then appendAttrs may add
     * more before the event is sent under "cardBind" and "noCardInputList". A null map is replaced
     * by a new one.
     */
    public void trackData(String areaName, String elementName, String eventType, Map<String, String> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put("isRealName", String.valueOf(BaseData.isRealName()));

        String epayBizType = CoreData.biz.getBindCardEpayBizType();
        data.put("epayBizType", epayBizType);
        appendAttrs(data);
        EpayDaTrackUtil.trackEvent("cardBind", "noCardInputList", areaName, elementName, eventType, data);
    }

    /**
     * Hook for subclasses to add attributes to every tracked event; it adds nothing here.
     */
    protected void appendAttrs(Map<String, String> data) {
    }
}
