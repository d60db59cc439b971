/*
 * Shows the cashier's pay-method picker and applies the user's choice to the shared PayData state.
 * A static entry point may first refresh home data and fetch a marketing banner, then opens the
 * fragment with title and desc arguments that onCreate reads back. onCreateView builds three
 * lists: selectable methods, cards to add, and unusable methods. A header is then added to each
 * visible list, which shifts click positions by one. A tap is dispatched by the item's type: most
 * paths ask the server for the amount under the new method, store it as PayData.nowPayChooser,
 * refresh home data and return to PayingActivity's current pay fragment. Two trackData overloads
 * send analytics events.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayChooserFragment extends SdkFragment implements AdapterView.OnItemClickListener, IFullScreenDialogFragment, BackPressedListener {

    /**
     * Main list of methods; its clicks go to this fragment's onItemClick and use the field
     * adapter.
     */
    private ListView lvPayments;
    /**
     * Cards the user can add and pay with; hidden when its adapter is empty.
     */
    private ListView lvSpecificCardPayments;
    /**
     * Methods shown for information only; no click listener is set on it.
     */
    private ListView lvUnUsablePayments;
    private PayChooserAdapter adapter;
    /**
     * True only when the banner title passed in was non-empty, so an empty title means no banner
     * row.
     */
    private boolean hasMarket = false;
    private String title;
    private String desc;
    /**
     * Latest online-banking opener; kept so the previous one and the last one can stop listening
     * when replaced or on destroy.
     */
    private EBankOpenLogic eBankOpenLogic;
    /**
     * Set once the list headers are added; both click handlers then subtract one from the row
     * position to skip the header.
     */
    private boolean hasListViewTitle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are written by the static showPayChooserFragment(activity, title, desc);
        // without them the fragment shows no banner.
        Bundle argument = getArguments();
        if (argument != null) {
            hasMarket = argument.getBoolean("has_market");
            title = argument.getString("title");
            desc = argument.getString("desc");
        }
        // Fires on every onCreate, so a recreated fragment reports the "enter" page again.
        trackData("enter", null);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_pay_selector, null);
        FragmentTitleBar titleBar = contentView.findViewById(R.id.ftb);
        initTitleBar(titleBar);
        addAdHeader(contentView.findViewById(R.id.ll_payments_content), inflater);
        // The list setup must run before addPaymentsHeader, which decides whether to add a header
        // from each list's visibility, and the two side lists only get that visibility in
        // initOtherPay.
        initRecommendPay(inflater, contentView);
        initOtherPay(contentView);
        addPaymentsHeader(inflater);
        //根据当前深色模式，控制列表背景色
        Configuration configuration = getResources().getConfiguration();
        // A missing configuration is treated as day mode, so the tint below is applied only in
        // night mode.
        int curMode = configuration != null ? configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK : Configuration.UI_MODE_NIGHT_NO;
        if (curMode == Configuration.UI_MODE_NIGHT_YES) {
            int tintColor = LightDarkSupport.getColor(getContext(), "epaysdk_cell_bg", R.color.epaysdk_v3_BG);
            LightDarkSupport.handleSuffixTint(lvPayments, tintColor);
            LightDarkSupport.handleSuffixTint(lvSpecificCardPayments, tintColor);
            LightDarkSupport.handleSuffixTint(lvUnUsablePayments, tintColor);
        }
        // The content view is wrapped so the fragment looks like a dialog inside the host
        // activity.
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last opener created by an online-banking tap; openers replaced earlier were
        // released when replaced.
        if (eBankOpenLogic != null) {
            eBankOpenLogic.unListen(getContext());
        }
    }

    private void marketClick() {

        // The tap is always tracked, but the detail sheet opens only when there is description
        // text, matching the arrow hidden in addAdHeader.
        trackData("checkMarketingInfo", null);
        if (!TextUtils.isEmpty(desc)) {
            TitleMessageFragment marketMsgFragment = new TitleMessageFragment.Builder().setTitle("活动详情").setMsg(desc).build();
            // The "keep all" variant is used so the detail sheet appears without taking the picker
            // off the screen.
            LogicUtil.showFragmentKeepAll(marketMsgFragment, marketMsgFragment.getClass().getSimpleName(), getActivity());
        }
    }

    private void addAdHeader(LinearLayout llAddHead, LayoutInflater inflater) {
        // No banner view is inflated at all when there is no market title.
        if (hasMarket) {
            View adHead = inflater.inflate(R.layout.epaysdk_view_advertisement, null);

            TextView tvDesc = adHead.findViewById(R.id.tvDesc);
            View moreLink = adHead.findViewById(R.id.iv_more);
            tvDesc.setText(title);
            // The "more" arrow shows only when there is detail text; the row itself stays
            // clickable either way.
            if (TextUtils.isEmpty(desc)) {
                moreLink.setVisibility(View.GONE);
            } else {
                moreLink.setVisibility(View.VISIBLE);
            }
            adHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marketClick();
                }
            });
            // Index 0 puts the banner above the lists inside the content layout.
            llAddHead.addView(adHead, 0);
        }
    }

    private void addPaymentsHeader(LayoutInflater inflater) {
        // Set even when a list is hidden; a hidden list gets no clicks, so the offset only matters
        // for lists that did get a header.
        hasListViewTitle = true;
        if (lvPayments.getVisibility() == View.VISIBLE) {
            View storedCardPayHeader = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView tvTitle = storedCardPayHeader.findViewById(R.id.epay_pay_method_title);
            tvTitle.setText("支付方式");
            // The header is added as not selectable, so it takes adapter position 0 and real rows
            // start at 1.
            lvPayments.addHeaderView(storedCardPayHeader, null, false);
            // The height is recalculated after the header is added, so the list can show all its
            // rows inside the scrolling content.
            UiUtil.updateHeight(lvPayments);
        }
        if (lvSpecificCardPayments.getVisibility() == View.VISIBLE) {
            View specificCardHeader = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView tvTitle = specificCardHeader.findViewById(R.id.epay_pay_method_title);
            tvTitle.setText("添加以下银行卡支付");
            lvSpecificCardPayments.addHeaderView(specificCardHeader, null, false);
            UiUtil.updateHeight(lvSpecificCardPayments);
        }
        if (lvUnUsablePayments.getVisibility() == View.VISIBLE) {
            View unUsableHeader = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView tvTitle = unUsableHeader.findViewById(R.id.epay_pay_method_title);
            tvTitle.setText("以下支付方式暂不可用");
            lvUnUsablePayments.addHeaderView(unUsableHeader, null, false);
            UiUtil.updateHeight(lvUnUsablePayments);
        }
    }

    private void initOtherPay(View contentView) {

        lvSpecificCardPayments = contentView.findViewById(R.id.lv_payments_specific_card_list);
        final PaySpecificCardChooserAdapter specificCardChooserAdapter = new PaySpecificCardChooserAdapter(getActivity());
        // The adapter fills itself from the activity; an empty result hides the whole section,
        // header included.
        if (specificCardChooserAdapter.getCount() == 0) {
            lvSpecificCardPayments.setVisibility(View.GONE);
        } else {
            lvSpecificCardPayments.setVisibility(View.VISIBLE);
            lvSpecificCardPayments.setAdapter(specificCardChooserAdapter);
            lvSpecificCardPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Skips the header row: a tap on the first card gives position 1 and reads
                    // item 0.
                    final int pos = hasListViewTitle ? position - 1 : position;
                    final IPayChooser payMethod = specificCardChooserAdapter.getItem(pos);
                    // Unusable rows ignore taps and are not tracked.
                    if (payMethod.isUsable()) {
                        trackData("switchPayMethod", "signPay", "click", null);
                        //带入银行样式和网关签约标志
                        if (payMethod instanceof SpecificCardInfo) {
                            // The chosen bank style and gateway-signing flag are left on the pay
                            // controller so the card-binding screen can read them. A non-specific
                            // item clears both, so values from an earlier choice do not carry
                            // over.
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.bankStyleId = ((FirstBindCardInfo) payMethod).bankStyleId;
                                controller.supportGateSign = ((FirstBindCardInfo) payMethod).supportGateSign;
                            }
                        } else {
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.bankStyleId = null;
                                controller.supportGateSign = false;
                            }
                        }
                        Bundle bundle = new Bundle();
                        // Marks the launch as coming from this picker.
                        bundle.putBoolean("IS_FROM_PAY_CHOOSER", true);
                        JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
                    }
                }
            });
        }

        lvUnUsablePayments = contentView.findViewById(R.id.lv_payments_unusable_list);
        // Unusable methods get no click listener, so their rows never react.
        final PayChooserAdapter unsableChooserAdapter = new PayUnusableChooserAdapter(getActivity());
        if (unsableChooserAdapter.getCount() == 0) {
            lvUnUsablePayments.setVisibility(View.GONE);
        } else {
            lvUnUsablePayments.setVisibility(View.VISIBLE);
            lvUnUsablePayments.setAdapter(unsableChooserAdapter);
        }
    }

    //初始化支付方式ListView
    private void initRecommendPay(LayoutInflater inflater, View contentView) {
        lvPayments = contentView.findViewById(R.id.lv_payments_list);
        // Clicks go to onItemClick, which reads from the field adapter set below.
        lvPayments.setOnItemClickListener(this);
        lvPayments.setHeaderDividersEnabled(false);
        adapter = new PayChooserAdapter(getActivity());
        lvPayments.setAdapter(adapter);
    }

    private void initTitleBar(FragmentTitleBar ftb) {
        // Exactly one of the two buttons is shown: close when the current method is
        // PayChooserImpl, back otherwise. handleBackPressed follows the same rule.
        ftb.setCloseShow(PayData.nowPayChooser instanceof PayChooserImpl);
        ftb.setBackShow(!(PayData.nowPayChooser instanceof PayChooserImpl));

        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });

        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }


    @Override
    public boolean handleBackPressed() {

        // Uses the same rule as the title bar, so the hardware back key does what the visible
        // button does.
        if (PayData.nowPayChooser instanceof PayChooserImpl) {
            onCloseClick();
        } else {
            onBackClick();
        }
        // Always reports the key as consumed, so the host never does its own back handling while
        // this fragment is shown.
        return true;
    }


    private void onBackClick() {

        trackData("backButtonClicked", null);
        // Outside PayingActivity only the event is tracked and nothing is navigated.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setPayingCardFromChosen();
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    private void onCloseClick() {
        // exitPay is passed as the callback instead of being called here; PayRetainHelper.check
        // decides whether the exit goes ahead.
        PayRetainHelper.check(getActivity(), null, this::exitPay);
    }

    private void exitPay() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            // For auto-popped checkout pages and scan payments the activity is just finished.
            // Otherwise the pay controller gets a user-abort event to end the flow. Without a pay
            // controller nothing happens.
            if (controller.shouldAutoPopCheckoutPage() || controller.isScanPay()) {
                getActivity().finish();
            } else {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            }
        }
    }

    public static void showPayChooserFragment(FragmentActivity activity) {

        // 如果当前支付方式为余额混合支付或者钱包混合支付，则清空混合支付数据并重置当前支付方式
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayData.combineCardInfos = null;
            PayData.combineQuickPayId = null;
            PayData.combineBalanceInfo = null;
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }

        // Pre-authorisation and instalment payments open at once, without a home-data refresh or
        // banner.
        if ("preAuth".equals(BaseData.payType) || "installment".equals(BaseData.payType)) {
            showPayChooserFragment(activity, null, null);
        } else if (BaseData.needValidateFree && activity instanceof PayingActivity) {
            HomePageRequest homePageRequest = new HomePageRequest((PayingActivity) activity);
            // Home data is refreshed first when validation-free is on. Success or failure, the
            // flow goes on to the banner request, so the picker still opens if the refresh fails.
            homePageRequest.refreshHomeData(new NetCallback<HomeData>() {
                @Override
                public void success(FragmentActivity homeActivity, HomeData result) {
                    if (result != null) {
                        // initPayMethodData rebuilds the method lists the adapters read, so it
                        // must run before the fragment is created.
                        result.initPayMethodData();
                    }
                    showPayChooserFragmentWithMarket(activity);
                }

                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    showPayChooserFragmentWithMarket(activity);
                    return true;
                }

            });
        } else {
            showPayChooserFragmentWithMarket(activity);
        }
    }

    private static void showPayChooserFragmentWithMarket(FragmentActivity activity){
        final String id_get_market_position = "get_market_position.htm";

        JSONObject params = new JsonBuilder().build();
        // Banner slot "1" is requested from the marketing endpoint.
        LogicUtil.jsonPut(params, "position", "1");

        HttpClient.startRequest(id_get_market_position, params, false, activity, new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity homeActivity, MarketData result) {
                // An empty or null title from the server still opens the picker, just without a
                // banner, since has_market is derived from the title.
                showPayChooserFragment(activity, result.title, result.desc);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // A failed banner request still opens the picker, without a banner.
                showPayChooserFragment(activity, null, null);
                return true;
            }

        });
    }

    private static void showPayChooserFragment(FragmentActivity activity, String title, String desc) {
        Bundle bundle = new Bundle();
        // has_market is true only for a non-empty title; a description with no title is stored but
        // not shown.
        bundle.putBoolean("has_market", !TextUtils.isEmpty(title));
        bundle.putString("title", title);
        bundle.putString("desc", desc);

        PayChooserFragment payChooserFragment = new PayChooserFragment();
        payChooserFragment.setArguments(bundle);
        // Each call creates and shows a new instance with its own arguments.
        LogicUtil.showFragmentInActivity(payChooserFragment, activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips the header that addPaymentsHeader placed at position 0.
        final int pos = hasListViewTitle ? position - 1 : position;
        final IPayChooser payMethod = adapter.getItem(pos);

        // Unusable rows do nothing: no navigation and no tracking.
        if (!payMethod.isUsable()) {
            return;
        }

        if (getActivity() instanceof PayingActivity){
            ((PayingActivity)getActivity()).setPayingCardFromChosen();
        }

        if (payMethod instanceof BalanceInfo) {
            // Combined payment goes to its own screen. A plain balance tap asks the server for the
            // balance amount unless balance is already the current method; then only home data is
            // refreshed.
            if (((BalanceInfo) payMethod).balanceCombinePay) {
                gotoBalanceCombinePay(payMethod);
            } else {
                Map<String, String> actionParams = new HashMap<>();
                actionParams.put("resourceBitText", payMethod.getTitle());
                trackData("switchPayMethod", "switchPayMethod", "click", actionParams);
                if (PayData.nowPayChooser instanceof BalanceInfo) {
                    refreshHomeData();//刷新HomeData后返回当前支付页
                } else {
                    // The discount query uses the shared PayData.balanceInfo, not the tapped row
                    // object.
                    queryDiscountWithPayMethod(PayData.balanceInfo);
                }
            }
        } else if (payMethod instanceof Card) {
            //点击的卡与当前选中的卡是否是相同卡
            Card clickCard = (Card) payMethod;
            if (clickCard.isUsable()) {
                // Cards are matched by quick-pay id. Picking the already-selected card skips the
                // amount request and only refreshes home data.
                if (PayData.nowPayChooser instanceof Card && clickCard.getBankQuickPayId().equals(((Card) PayData.nowPayChooser).getBankQuickPayId())) {
                    refreshHomeData();//刷新HomeData后返回当前支付页
                } else {
                    queryDiscountWithPayMethod(clickCard);
                }
            }
            // Tracked after the navigation starts; the bank fields added by trackData come from
            // the card that was current before the switch.
            Map<String, String> actionParams = new HashMap<>();
            actionParams.put("resourceBitText", payMethod.getTitle());
            trackData("switchPayMethod", "switchPayMethod", "click", actionParams);
        } else if (payMethod instanceof HomeData.PromoteLimitDto) {
            // A face check for raising the limit is run. Any result code other than "FC0000"
            // restarts PayingActivity, and that code leaves the picker open.
            ControllerRouter.route("face", getActivity(), ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (!TextUtils.equals(result.code, "FC0000")) {
                        PayingActivity.startActivity(getActivity());
                    }
                }
            });
        } else if (payMethod instanceof NewBindCardInfo) {
            // Disabled add-card rows are ignored without tracking.
            if (((NewBindCardInfo) payMethod).isEnable()) {
                trackData("switchPayMethod", "signPay", "click", null);
                //带入银行样式和网关签约标志
                if (payMethod instanceof FirstBindCardInfo) {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.bankStyleId = ((FirstBindCardInfo) payMethod).bankStyleId;
                        controller.supportGateSign = ((FirstBindCardInfo) payMethod).supportGateSign;
                    }
                } else {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.bankStyleId = null;
                        controller.supportGateSign = false;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_PAY_CHOOSER", true);
                JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
            }
        } else if (payMethod instanceof SwitchAccountInfo) {
            switchAccount();
        } else if (payMethod instanceof HomeData.EbankInfo.EbankListItem) {
            //跳转常见银行列表H5
            if (PayData.ebankInfo != null && !TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                // The bank-list page opens only when home data supplied a non-empty URL, but the
                // tap is tracked either way.
                startH5OnLineBankController(PayData.ebankInfo.ebankListUrl, null);
            }
            trackEbankData(payMethod);
        } else if (payMethod instanceof HomeData.EbankInfo.Ebank) {
            //拉起网银
            HomeData.EbankInfo.Ebank ebank = (HomeData.EbankInfo.Ebank) payMethod;
            // A new one is created for each tap, and the previous one stops listening.
            if (eBankOpenLogic != null) {
                eBankOpenLogic.unListen(getContext());
            }
            // The opener is given this fragment and the tapped bank, then started at once.
            eBankOpenLogic = new EBankOpenLogic(this, ebank);
            eBankOpenLogic.open(getContext());
            trackEbankData(payMethod);
        } else if (payMethod instanceof HomeData.PasswdFreePayInfo) {
            gotoPasswdFreePayInfo();
        } else if (payMethod instanceof HomeData.WalletBalanceInfo) {
            // The wallet balance follows the same split as the plain balance: combined payment
            // goes to its own screen, otherwise the method is switched.
            if (((HomeData.WalletBalanceInfo) payMethod).balanceCombinePay) {
                gotoBalanceCombinePay(payMethod);
            } else {
                gotoWalletBalanceInfo();
            }
        }
    }


    private void gotoWalletBalanceInfo() {

        // Re-selecting the current method returns to the pay page without a server request.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        } else {
            queryDiscountWithPayMethod(PayData.walletBalanceInfo);
        }
    }

    /**
     * Same pattern as gotoWalletBalanceInfo: the current method returns directly, any other first
     * queries the amount.
     */
    private void gotoPasswdFreePayInfo() {

        if (PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        } else {
            queryDiscountWithPayMethod(PayData.passwdFreePayInfo);
        }
    }

    private void gotoBalanceCombinePay(IPayChooser payMethod) {
        // Home data is refreshed first only when validation-free is on in PayingActivity. The
        // combined screen opens on success or failure, and success also reloads this picker's main
        // list.
        if (BaseData.needValidateFree && getActivity() instanceof PayingActivity) {
            HomePageRequest homePageRequest = new HomePageRequest((PayingActivity) getActivity());
            homePageRequest.refreshHomeData(new NetCallback<HomeData>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    PayBalanceCombineFragment.showPayBalanceCombineFragment(getActivity(), payMethod);
                    return true;
                }

                @Override
                public void success(FragmentActivity homeActivity, HomeData result) {
                    if (result != null) {
                        result.initPayMethodData();
                        adapter.refreshData();
                    }
                    PayBalanceCombineFragment.showPayBalanceCombineFragment(getActivity(), payMethod);
                }
            });
        } else {
            PayBalanceCombineFragment.showPayBalanceCombineFragment(getActivity(), payMethod);
        }
    }

    //拉起常见银行列表H5
    private void startH5OnLineBankController(String ebankListUrl, String orderId) {
        // The order id is always passed as null here.
        ControllerRouter.route("h5onlinebank", getContext(), ControllerJsonBuilder.getH5OnLineBankJson(ebankListUrl, orderId), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only successful results reach the pay controller. A failed or cancelled bank
                // page leaves the picker where it is.
                if (result.isSuccess) {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(result.code, result.msg));//交由支付Controller处理网银结果
                    }
                }
            }
        });
    }

    private void switchAccount() {
        // The activity is captured before the asynchronous query, and both callbacks use this
        // reference.
        Activity activity = getActivity();
        new QuerySwitchAccountPermit() {
            @Override
            protected void result(SwitchAccountPermit rst) {
                // The permit result is passed on with this fragment and the captured activity.
                goSwitchAccount(rst, PayChooserFragment.this, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult result) {
                // A failed switch returns to the current pay page. A successful one restarts
                // PayingActivity, which loads the new account's data.
                if (!result.isSuccess) {
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }
                } else {
                    PayingActivity.startActivity(getActivity());
                }
            }
        }.query(getActivity());
    }

    void queryDiscountWithPayMethod(final IPayChooser newPayMethod) {
        final String id_get_pay_amount = "get_pay_amount.htm";
        JSONObject params = new JsonBuilder().build();
        // Maps the method type to the server's paymethod value. Cards also send their quick-pay
        // id, and any unlisted type falls back to "quickpay" with no card id.
        if (newPayMethod instanceof Card) {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
            LogicUtil.jsonPut(params, "cardId", ((Card) newPayMethod).getBankQuickPayId());
        } else if (newPayMethod instanceof BalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "balance");
        } else if (newPayMethod instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "walletBalance");
        } else if (newPayMethod instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(params, "paymethod", "passwdFreePay");
        } else {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
        }
        // 预授权支付
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        // Password-free payment details are added to the same request body.
        PayController.addPasswordFreePayInfo(params);

        HttpClient.startRequest(id_get_pay_amount, params, false, getActivity(), new NetCallback<GetPayAmount>() {

            @Override
            public void success(FragmentActivity getPayAmountActivity, GetPayAmount result) {
                // The amount data is applied before the chooser changes, so the pay page shows the
                // new method's amount.
                result.initAmountData();

                // Set before refreshHomeData, because the refresh replaces nowPayChooser with the
                // matching fresh object by type. No failure handler is given, so a failed request
                // leaves the current method as it was.
                PayData.nowPayChooser = newPayMethod;

                PayConstants.resetMarkFlag();

                refreshHomeData();
            }

        });
    }

    private void refreshHomeData() {
        // Without validation-free, or outside PayingActivity, it returns to the current pay
        // fragment without a request.
        if (BaseData.needValidateFree && getActivity() instanceof PayingActivity) {
            HomePageRequest homePageRequest = new HomePageRequest((PayingActivity) getActivity());
            homePageRequest.refreshHomeData(new NetCallback<HomeData>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                    return true;
                }

                @Override
                public void success(FragmentActivity homeActivity, HomeData result) {
                    if (result != null) {
                        result.initPayMethodData();
                        // The picker list is reloaded before nowPayChooser is rebound, so both
                        // show the same fresh data.
                        adapter.refreshData();
                        // 用刷新后的数据重新赋值PayData.nowPayChooser
                        if (PayData.nowPayChooser instanceof BalanceInfo) {
                            PayData.nowPayChooser = PayData.balanceInfo;
                        } else if (PayData.nowPayChooser instanceof Card) {
                            // Finds the card with the same quickPayId in the refreshed list. If
                            // none matches, nowPayChooser keeps the old card object.
                            for (int i = 0; i < BaseData.cardInfos.size(); ++i) {
                                if (((Card) PayData.nowPayChooser).quickPayId.equals(BaseData.cardInfos.get(i).quickPayId)) {
                                    PayData.nowPayChooser = BaseData.cardInfos.get(i);
                                    break;
                                }
                            }
                        } else if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
                            PayData.nowPayChooser = PayData.walletBalanceInfo;
                        }
                    }
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                }
            });
        } else {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    private String getPayMethodByPayChooser(IPayChooser payChooser) {

        // Only cards and balance have a value; any other method, or null, gives null, which is
        // still stored.
        if (payChooser instanceof Card) {
            return "quickPay";
        } else if (payChooser instanceof BalanceInfo) {
            return "balancePay";
        }

        return null;
    }

    private void trackEbankData(IPayChooser payMethod) {
        // Only a specific bank carries an id; the bank-list entry leaves it null and adds no
        // bankId key.
        String bankId = null;
        if (payMethod instanceof HomeData.EbankInfo.Ebank) {
            bankId = ((HomeData.EbankInfo.Ebank) payMethod).bankId;
        }
        Map<String, String> actionParams = new HashMap<>();
        actionParams.put("resourceBitText", payMethod.getTitle());
        if (!TextUtils.isEmpty(bankId)) {
            actionParams.put("bankId", bankId);
        }
        // When no bankId was added, trackData fills the bank fields from the current card, if the
        // current method is a card.
        trackData("switchPayMethod", "switchPayMethod", "click", actionParams);
        //上报点击行为
        if (!BaseData.invokeByH5) {
            new TrackEventBiz().execute(getActivity(), "ebank", bankId, null, null);
        }
    }

    public void trackData(String pageTag, String eventTag, String eventType, final Map<String, String> actionParams) {

        // A map passed in is filled in place, so callers see the added keys. A null map is
        // replaced by a new one.
        Map<String, String> appendParams = actionParams;
        if (actionParams == null) {
            appendParams = new HashMap<>();
        }
        appendParams.put("isRealName", String.valueOf(BaseData.isRealName()));
        appendParams.put("bizNo", BaseData.getBus().orderId);
        // Bank details of the current card are added only when the caller has not set bankId, so
        // an online-banking id is not overwritten.
        if (PayData.nowPayChooser instanceof Card && !appendParams.containsKey("bankId")) {
            appendParams.put("bankId", ((Card) PayData.nowPayChooser).bankId);
            appendParams.put("bankName", ((Card) PayData.nowPayChooser).bankName);
            appendParams.put("cardType", ((Card) PayData.nowPayChooser).cardType);
        }
        // Sent through EpayDaTrackUtil with "cashier" as both module and page; the two-argument
        // overload uses DATrackUtil instead.
        EpayDaTrackUtil.trackEvent("cashier", "cashier", pageTag, eventTag, eventType, appendParams);
    }

    public void trackData(String pageTag, final Map<String, String> actionParams) {
        Map<String, String> appendParams = actionParams;
        if (actionParams == null) {
            appendParams = new HashMap<>();
        }
        // A caller-supplied value wins. Otherwise it is filled from the current method via
        // getPayMethodByPayChooser, for example "quickPay" for a card.
        if (!appendParams.containsKey("isNewUser")) {
            appendParams.put("isNewUser", getPayMethodByPayChooser(PayData.nowPayChooser));
        }
        // The same fixed cardStatus "4" goes with every event from this overload.
        appendParams.put("cardStatus", "4");
        DATrackUtil.trackEvent(pageTag, "pay", "payMethod", appendParams);
    }

}
