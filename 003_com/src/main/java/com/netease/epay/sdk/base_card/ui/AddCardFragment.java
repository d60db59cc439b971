/*
 * Runs an add-bank-card screen where the user either types a card number or searches bank names in
 * a list. The fragment reveals card type, phone, extra card inputs and an agreement as a presenter
 * reports results. Typed digits trigger a card BIN query through firstPresenter once twelve digits
 * are present, while non-digit text keeps the bank list in use as a search. Presenter callbacks
 * such as showCardInfo, updateAgreementAndButton, initBankInputItemView and showPrefillMobilePhone
 * show the inputs step by step, and updateAgreementAndButton must run before initBankInputItemView
 * for its settings to apply. Two local broadcast receivers are registered in onCreate and
 * unregistered in onDestroy: one routes card scanning, the other replaces the recommended banks.
 * Screen entry and user actions are reported through trackData, which adds order and identity
 * fields to each event.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.base_card.presenter.IAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.view.CardBankListView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IAddCardView so a presenter can push card info, discounts and input configuration
 * back into the screen, and OnClickListener for the outer scan area.
 */
public class AddCardFragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {

    /**
     * Receives BIN queries, next-step clicks, card type changes and expiry updates. Most calls
     * through it are null-checked, but isIdentified is not, so it must be set before showCardInfo
     * or initBankInputItemView run.
     */
    protected IAddCardPresenter firstPresenter;
    /**
     * Used for view setup in onViewCreated and for the one-key bank list jump; initView is skipped
     * while it is null.
     */
    protected AddCardPresenter presenter;
    protected CardBankListView lvBanks;
    protected Button btnNext;
    /**
     * Card type text from the last showCardInfo call; the confirm click refuses to go on while it
     * is empty.
     */
    private String cardInfo;
    /**
     * Built while btnNext is still null; initAddCardView attaches the real button with setButton.
     * The set of bound edit texts is rebuilt whenever the phone field is shown.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    private AgreementTextView tvAgreement;
    private LinearLayout llAgreement;
    private InputItemLayout inputCardTypeLayout;
    private View inputCardTypeDivider;
    private View inputPhoneDivider;
    private View scanView;
    private CardBankAdapter adapter;
    private ContentWithSpaceEditText cardLayout;
    private TextView tvInputCardHint;
    private InputItemLayout inputPhoneLayout;
    /**
     * Agreement list saved by updateAgreementAndButton and shown by initBankInputItemView.
     */
    private ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    /**
     * Found in the list header by updateOrderInfo and null until then, so the text watcher and
     * showDiscount check it first.
     */
    private TextView tvOrderDiscount;
    private InputLayout inputLayout;
    /**
     * Api-format expiry date from the date picker, also passed to firstPresenter.
     */
    private String creditExpire = null;
    /**
     * Defaults used when no gate info has arrived: no CVV2 item, and the expiry item is shown.
     */
    private boolean isNeedCvv2 = false;
    private boolean showPeriod = true;
    /**
     * Edit offset and digit count from the last digits-only change. The count lets the watcher
     * skip changes that leave the number of digits the same, so the BIN query is not repeated.
     */
    private int cardNumInputStart = 0;
    private int cardNumLength = 0;

    /**
     * Handles the scan broadcast sent by both scan views by routing to the bankcardScan
     * controller. On success the result msg becomes the card number in the list; on failure msg is
     * shown as a toast unless the code is FC0000.
     */
    BroadcastReceiver bankScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ControllerRouter.route("bankcardScan", getActivity(), ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult cResult) {
                    if (cResult.isSuccess) {
                        lvBanks.setBankCardNumber(cResult.msg);
                    } else {
                        if (!"FC0000".equals(cResult.code)) {
                            ToastUtil.show(getContext(), cResult.msg);
                        }
                    }
                }
            });
        }
    };

    /**
     * Replaces the recommended banks with the list decoded from the intent's JSON extra. The
     * action check repeats the filter used at registration.
     */
    BroadcastReceiver recommendCardsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.epaysdk.addcard.change.recommend.card".equals(intent.getAction())) {
                String json = intent.getStringExtra("epay_bundle_bank_json");
                ArrayList<SupportAllBank> list = LogicUtil.json2Array(json, SupportAllBank.class);
                updateRecommendBanks(list);
            }
        }
    };

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    protected void initStatusBarColor() {
        // Takes the navigation background color from the light or dark theme, falling back to the
        // v3 background color; onHiddenChanged applies it again when the fragment is shown.
        int statusBarColor = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG);
        InnerBarUtils.initStatusBarColor(getActivity(), statusBarColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored on the base class rootView before initView looks up children.
        super.rootView = inflater.inflate(R.layout.epaysdk_frag_addcard, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Wires the bank list. Its callbacks send a single picked bank to jumpToBankPage and a
     * recommended list to jumpToRecommendBanks, each followed by recommendation tracking. Then it
     * adds a footer spacer and sets up the card input area.
     */
    public void initView(View view) {
        View scanOutsideView = view.findViewById(R.id.ll_camera_scan_outside);
        // Visibility depends on OCR support and the stored scan flag; see updateScanViewVisible.
        updateScanViewVisible(scanOutsideView);
        scanOutsideView.setOnClickListener(this);

        lvBanks = view.findViewById(R.id.lv_banks);

        adapter = new CardBankAdapter(getContext());
        lvBanks.setAdapter(adapter);
        lvBanks.setOnCardBankListViewChangedListener(new CardBankListView.OnCardBankListViewChangedListener() {
            @Override
            public boolean filter() {
                return bankFilter();
            }

            @Override
            public void jumpToAddBankPage(ArrayList<SupportAllBank> bankList) {
                // Only the first bank of the list is opened, but the whole list is tracked.
                if (bankList != null && !bankList.isEmpty()) {
                    jumpToBankPage(bankList.get(0));
                    trackRecommendCards(bankList);
                }
            }

            @Override
            public void jumpToRecommendBankList(ArrayList<SupportAllBank> recommendBankList) {
                if (recommendBankList != null && !recommendBankList.isEmpty()) {
                    // Passed on as Gson JSON. The body of jumpToRecommendBanks here is empty.
                    String bankListJson = SdkGson.getGson().toJson(recommendBankList);
                    jumpToRecommendBanks(bankListJson);
                    trackRecommendCards(recommendBankList);
                }
            }

            @Override
            public void setScanViewVisible(View view) {
                updateScanViewVisible(view);
            }
        });

        lvBanks.setOverlayView(view);
        // Empty view whose 30dp minimum height leaves space below the last list row.
        View footerView = new View(getContext());
        footerView.setMinimumHeight(UiUtil.dp2px(getContext(), 30));
        lvBanks.addFooterView(footerView);

        initAddCardView();
    }

    /**
     * Looks up the input views and sets up the confirm button. The button starts hidden and
     * appears once text is typed or card info arrives.
     */
    private void initAddCardView() {
        cardLayout = (ContentWithSpaceEditText) findV(R.id.input_card);
        cardLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);

        tvInputCardHint = (TextView) findV(R.id.tv_input_card_hint);
        tvInputCardHint.setVisibility(View.VISIBLE);

        scanView = findV(R.id.ll_camera_scan);
        // Scanning is requested by local broadcast, so bankScanReceiver, registered in onCreate,
        // does the routing for both scan views.
        scanView.setOnClickListener(v -> {
            Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        });

        addCardLayoutListener();

        llAgreement = (LinearLayout) findV(R.id.llAgreement);
        tvAgreement = (AgreementTextView) findV(R.id.tvAgreement);

        btnNext = (Button) findV(R.id.btn_next);
        btnNext.setText("确认");
        btnNext.setVisibility(View.GONE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicUtil.hideSoftInput(getActivity());

                // Checks run in order: a card type must be chosen, then the number without spaces
                // must be non-empty (an empty one is ignored with no message), then a short number
                // asks for confirmation.
                if (TextUtils.isEmpty(cardInfo)) {
                    ToastUtil.show(getActivity(), "请选择银行卡类型");
                    return;
                }

                String cardNo = cardLayout.getTextWithoutSpace();
                if (TextUtils.isEmpty(cardNo)) {
                    return;
                }

                // Example: a 12-digit number opens the dialog. The left button goes on with that
                // number and the right button moves focus back to the card field. Numbers of 13
                // digits or more go straight to nextClick.
                if (cardNo.length() < 13) {
                    VerticalTwoButtonMessageFragment fragment = VerticalTwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getLeft() {
                            return AddCardFragment.this.getString(R.string.epaysdk_addcard_num_uncompleted_ok);
                        }

                        @Override
                        public String getMsg() {
                            return AddCardFragment.this.getString(R.string.epaysdk_addcard_num_uncompleted_tip);
                        }

                        @Override
                        public String getRight() {
                            return AddCardFragment.this.getString(R.string.epaysdk_addcard_num_uncompleted_repeat);
                        }

                        @Override
                        public void leftClick() {
                            nextClick(cardNo);
                            trackData("cardNoIncompletePop", "continueBind", "click", null);
                        }

                        @Override
                        public void rightClick() {
                            cardLayout.requestFocus();
                            trackData("cardNoIncompletePop", "renewInput", "click", null);
                        }
                    });
                    fragment.show(getFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                    trackData("cardNoIncompletePop", null, "enter", null);
                } else {
                    nextClick(cardNo);
                }
            }
        });

        // Attaches the button now that it exists; at first only the card field is bound.
        util.setButton(btnNext);
        util.addEditText(cardLayout);

        inputCardTypeLayout = (InputItemLayout) findV(R.id.input_card_type);
        // The card type row starts in the low-emphasis color until showCardInfo sets real text.
        inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        inputCardTypeDivider = findV(R.id.divider_input_card_type);

        inputPhoneDivider = findV(R.id.divider_input_phone);
        inputPhoneLayout = (InputItemLayout) findV(R.id.input_phone);
        inputLayout = (InputLayout) findV(R.id.inputLayout);

    }

    /**
     * When true, updateOrderInfo shows the guide text instead of the order title and amount.
     */
    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    /**
     * Guide title used when the order amount is hidden.
     */
    protected String getTopGuideContent() {
        return "添加银行卡";
    }

    /**
     * Text watcher that switches between bank-search mode and card-number mode and starts the BIN
     * query; a focus listener swaps the field background.
     */
    private void addCardLayoutListener() {
        cardLayout.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Empty field: show the saved discount text again, remove the clear icon, bring
                // back the scan view and hint, and hide all card inputs and the button through
                // showBankCardListView.
                if (text.length() == 0) {
                    if (tvOrderDiscount != null && !TextUtils.isEmpty(BaseData.amountDesc)) {
                        tvOrderDiscount.setVisibility(View.VISIBLE);
                        tvOrderDiscount.setText(BaseData.amountDesc);
                    }
                    cardLayout.setCompoundDrawables(null, null, null, null);
                    updateScanViewVisible(scanView);
                    tvInputCardHint.setVisibility(View.VISIBLE);
                    showBankCardListView();
                } else {
                    // Non-empty field: show a clear icon and the button. The bank list is hidden
                    // only when the text without spaces is all digits, so letters keep the list as
                    // a bank search.
                    cardLayout.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
                    scanView.setVisibility(View.GONE);
                    tvInputCardHint.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    String number = text.replace(" ", "");
                    if (number.matches("\\d+")) {
                        hideBankCardListView();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An insertion at offset 0 that replaced nothing, such as the first character
                // typed into an empty field, clears the discount text.
                if (start == 0 && before == 0) {
                    if (tvOrderDiscount != null) {
                        tvOrderDiscount.setText("");
                    }
                }

                if (s == null) {
                    return;
                }

                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    cardNumInputStart = 0;
                    cardNumLength = 0;
                } else {
                    text = text.replace(" ", "");
                    if (text.matches("\\d+")) {
                        // The same digit count as last time, for example after a space is
                        // reformatted, is ignored.
                        if (cardNumLength == text.length()) {
                            return;
                        }
                        cardNumInputStart = start;
                        cardNumLength = text.length();

                        // Queries when the count reaches exactly 12, or at 12 or more when the
                        // edit starts at offset 0. Example: typing digit by digit queries once at
                        // 12 and not at 13, while pasting 16 digits into the empty field queries
                        // at 16.
                        if (cardNumLength == 12 || (cardNumInputStart == 0 && cardNumLength >= 12)) {
                            // 调用查询卡BIN请求
                            queryCardBin(text);
                            // 卡信息输入埋点
                            Map<String, String> map = new HashMap<>();
                            map.put("cardNum", String.valueOf(cardNumLength));
                            // This branch needs at least 12 digits, so the 12-character prefix
                            // always exists; only the prefix and the length go into the event, not
                            // the full number.
                            map.put("cardPrefix", text.substring(0, 12));
                            trackData("normalBind", "cardNoInput", "input", map);
                        }
                    } else {
                        // Non-digit text is tracked as a bank name search only for changes at
                        // offset 0 that replaced nothing.
                        if (start == 0 && before == 0) {
                            Map<String, String> map = new HashMap<>();
                            map.put("bankName", text);
                            trackData("searchBankBind", "bankNameInput", "input", map);
                        }
                    }
                }
            }
        });
        cardLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_edittext_gray_shape));
            } else {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
            }
        });
    }

    /**
     * Refreshes the list's own hint first. For an identified user it then puts the masked real
     * name into the hint; otherwise the hint text is left as it is.
     */
    public void updateInputCardHint() {
        if (lvBanks != null) {
            lvBanks.updateInputCardHint();
        }

        if (tvInputCardHint == null) {
            return;
        }

        IdentityInfo identityInfo = BaseData.identityInfo;
        if (identityInfo != null && identityInfo.identified) {
            tvInputCardHint.setText(String.format("输入银行名称或%s的银行卡号", identityInfo.trueNameMask));
        }
    }

    public View getHeaderView() {
        return lvBanks.getHeaderView();
    }

    public void updateRecommendBanks(ArrayList<SupportAllBank> list) {
        lvBanks.updateRecommendBanks(list);
    }

    /**
     * Fills the list header with either the guide title and tip or the order title and amount,
     * then the discount line. It also keeps tvOrderDiscount for the text watcher and showDiscount.
     */
    public void updateOrderInfo(SupportCouponInfo supportCouponInfo) {
        View headerView = getHeaderView();
        if (headerView == null) {
            return;
        }

        TextView tvGuide = headerView.findViewById(R.id.tv_addcard_top_guide);
        TextView tvGuideTip = headerView.findViewById(R.id.tv_addcard_top_guide_tip);
        TextView tvOrderTitle = headerView.findViewById(R.id.tv_paymethod_order_title);
        TextView tvOrderAmount = headerView.findViewById(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = headerView.findViewById(R.id.tv_paymethod_order_discount);

        if (cannotShowOrderAmount()) {
            tvGuide.setText(getTopGuideContent());
            tvGuide.setVisibility(View.VISIBLE);
            tvGuideTip.setVisibility(View.VISIBLE);
            tvOrderTitle.setVisibility(View.GONE);
            tvOrderAmount.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            tvOrderTitle.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvOrderAmount);
            tvGuide.setVisibility(View.GONE);
            tvGuideTip.setVisibility(View.GONE);
        }

        // A coupon description hides the guide tip even in the guide branch, so the two never show
        // together. Saving it to BaseData.amountDesc lets the card watcher show it again when the
        // field is cleared.
        if (supportCouponInfo == null || TextUtils.isEmpty(supportCouponInfo.amountDesc)) {
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            BaseData.amountDesc = supportCouponInfo.amountDesc;
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(BaseData.amountDesc);
            tvGuideTip.setVisibility(View.GONE);
        }
    }

    public void jumpToOneKeyAddCardBankList() {
        presenter.jumpToOneKeyAddCardBankList();
    }

    /**
     * Each item click goes through jumpToBankPage, and the letter index is rebuilt from the
     * adapter's new data.
     */
    public void updateBankListView(ArrayList<SupportAllBank> bankList) {
        adapter.setData(bankList);
        adapter.setOnItemClickListener(bank -> jumpToBankPage(bank));
        lvBanks.updateArrLetters(adapter.getArrLetters());
    }

    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> list) {

    }

    /**
     * Answer given to the list's filter callback; false here.
     */
    public boolean bankFilter() {
        return false;
    }

    /**
     * Clears search focus and only tracks the click. Under the adapter filter it counts as a
     * search click; otherwise it counts only for banks whose supportGateSign is true. A null bank
     * gives an event without recommendInfo.
     */
    public void jumpToBankPage(SupportAddBank supportAddBank) {
        lvBanks.clearSearchFocus();

        Map<String, String> map = new HashMap<>();
        if (supportAddBank != null) {
            map.put("recommendInfo", supportAddBank.bankName);        // 点击的银行名称
        }
        if (adapter.isFilter()) {
            // 搜索的银行列表点击埋点
            trackData("searchBankBind", "searchBankList", "click", map);
        } else {
            if (supportAddBank != null && supportAddBank.supportGateSign()) {
                // 无卡输入银行列表点击埋点
                trackData("noCardInputBind", "noCardInputList", "click", map);
            }
        }
    }

    protected void jumpToRecommendBanks(String bankListJson) {

    }

    public void updateScanViewVisible(View scanView) {
        // Visible only when the router supports bank OCR and the stored scan flag is true. The
        // flag defaults to false, so the scan view stays hidden until that flag is saved as true.
        boolean bankcardScanState = SharedPreferencesUtil.readBoolean(getContext(), "epaysdk_bankcard_scan_state", false);
        int scanViewVisible = ControllerRouter.isSupportBankOcr() && bankcardScanState ? View.VISIBLE : View.GONE;
        scanView.setVisibility(scanViewVisible);
    }

    private void hideBankCardListView() {
        // Passes null data with a true flag to the list; this runs on every all-digit change.
        lvBanks.updateListData(null, true);
    }

    /**
     * Goes back to search mode by hiding every card input row, the agreement and the button, and
     * restores the confirm label.
     */
    private void showBankCardListView() {
        inputCardTypeLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        inputCardTypeDivider.setVisibility(View.GONE);
        inputPhoneDivider.setVisibility(View.GONE);
        inputPhoneLayout.setVisibility(View.GONE);
        llAgreement.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnNext.setText("确认");
    }

    protected boolean isIdentified() {
        return firstPresenter.isIdentified();
    }

    @Override
    public void initBankInputItemView(boolean hasMobilePhone) {
        // Only an identified user gets the phone row, the agreement and the agree-and-continue
        // label, with card and phone bound to the button. With hasMobilePhone the extra items are
        // rebuilt from isNeedCvv2 and showPeriod. updateViews runs in every case.
        if (isIdentified()) {
            util.clearEditTexts();
            util.addEditText(cardLayout);
            util.addEditText(inputPhoneLayout.getEditText());
            inputPhoneDivider.setVisibility(View.VISIBLE);
            inputPhoneLayout.setVisibility(View.VISIBLE);

            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText("同意协议并继续");

            llAgreement.setVisibility(View.VISIBLE);
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);

            if (hasMobilePhone) {
                inputLayout.setVisibility(View.VISIBLE);
                inputLayout.clear();
                if (isNeedCvv2) {
                    // Item 5 is added only when isNeedCvv2 is set, and its keyboard action becomes
                    // done.
                    inputLayout.add(5);
                    InputItem inputItem = inputLayout.getItem(5);
                    inputItem.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                if (showPeriod) {
                    // The date picker writes the display date into item 6, keeps the api date in
                    // creditExpire and passes it to the presenter.
                    InputItem inputItem = inputLayout.createItem(6);
                    if (inputItem != null) {
                        inputItem.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                    @Override
                                    public void onDateSet(String displayDate, String apiDate) {
                                        inputLayout.getItem(6).setContent(displayDate);
                                        creditExpire = apiDate;
                                        updateCreditExpire(creditExpire);
                                    }
                                });
                            }
                        };
                    }
                    inputLayout.add(inputItem);
                }
                // Runs after all items are added; bindButton hands the new inputs to util together
                // with card and phone.
                inputLayout.inflate();
                inputLayout.bindButton(util);
            }
        }
        updateViews(getView());
    }

    protected void updateCreditExpire(String apiDate) {
        if (firstPresenter != null) {
            firstPresenter.updateCreditExpire(apiDate);
        }
    }

    @Override
    public void showCardInfo(String cardInfo) {
        // Saves the card type text that the confirm click needs. An empty value shows a
        // placeholder in the low-emphasis color. Tapping the row hides the keyboard and calls
        // changeCard.
        this.cardInfo = cardInfo;
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeDivider.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(cardInfo)) {
            inputCardTypeLayout.setContent("选择银行和卡类型");
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        } else {
            inputCardTypeLayout.setContent(cardInfo);
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Primary));
        }

        inputCardTypeLayout.setListener(v -> {
            LogicUtil.hideSoftInput(getActivity());
            changeCard();
        });

        btnNext.setVisibility(View.VISIBLE);
        // The label changes only for users who are not identified; identified users keep whatever
        // label was set before.
        if (!isIdentified()) {
            btnNext.setText("下一步");
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg deduction) {
        // A null deduction clears the discount text; otherwise formatting is left to
        // firstPresenter. Nothing happens before updateOrderInfo has found the view.
        if (tvOrderDiscount == null) {
            return;
        }

        if (deduction == null) {
            tvOrderDiscount.setText("");
        } else {
            if (firstPresenter != null) {
                firstPresenter.showDiscount(tvOrderDiscount, deduction);
            }
        }
    }

    @Override
    public void showInputAllInfo() {
        new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
    }

    @Override
    public boolean isInputCardTypeVisible() {
        return inputCardTypeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    /**
     * Reached from the text watcher at the 12-digit point; does nothing without firstPresenter.
     */
    protected void queryCardBin(String cardNo) {
        if (firstPresenter != null) {
            firstPresenter.queryCardBin(cardNo);
        }
    }

    @Override
    public void trackData(String elementPage, String elementName, String action, Map<String, String> map) {
        // A null map is allowed. The given map is changed in place: order id, real-name flag and
        // bind-card biz type overwrite any keys of the same name, and every event is sent under
        // cardBind and addCard.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("bizNo", BaseData.getBus().orderId);
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        String epayBizType = CoreData.biz.getBindCardEpayBizType();
        map.put("epayBizType", epayBizType);
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", elementPage, elementName, action, map);
    }

    /**
     * 保存协议信息及信用卡输入项配置
     */
    @Override
    public void updateAgreementAndButton(BankPayGateInfo payGateInfo) {
        // Must run before initBankInputItemView, which reads the agreement list and both flags.
        // Without gate info the earlier flags stay as they are.
        if (payGateInfo == null) {
            return;
        }
        this.defaultSignAgreementInfos = payGateInfo.signAgreementInfos;
        PayGateInfo gateInfo = payGateInfo.payGateInfo;
        if (gateInfo != null) {
            isNeedCvv2 = gateInfo.isNeedCvv2;
            showPeriod = gateInfo.showPeriod;
        }
    }

    protected void changeCard() {
        // Without firstPresenter only an error toast is shown.
        if (firstPresenter != null) {
            firstPresenter.changeCard();
        } else {
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    protected void back(View view) {
        // Tracked before the base back handling runs.
        trackData("topNavigationBar", "back", "click", null);
        super.back(view);

    }

    protected void nextClick(String cardNo) {
        // When the phone row is visible, an invalid phone stops here. Otherwise the button is
        // disabled before handing off so repeated taps do not submit twice; setButtonEnable is the
        // way back to enabling it.
        if (inputPhoneLayout != null && inputPhoneLayout.getVisibility() == View.VISIBLE) {
            if (LogicUtil.checkPhoneInvalid(getActivity(), getMobilePhone())) {
                return;
            }
        }

        if (firstPresenter != null) {
            btnNext.setEnabled(false);
            firstPresenter.nextClick(cardNo);
        } else {
            // A missing firstPresenter is reported with code EP1922_P and a generic error toast.
            ExceptionUtil.uploadSentry("EP1922_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void onClick(View view) {
        // The outer scan area sends the same broadcast as the inner scan view but also tracks the
        // photo click.
        if (view.getId() == R.id.ll_camera_scan_outside) {
            Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            trackData("normalBind", "cardPhoto", "click", null);
        }
    }

    private void trackRecommendCards(ArrayList<SupportAllBank> bankList) {
        // Splits the list by isRecommendCard and sends both groups as tracking data. The event is
        // named recommendCard when any card entry exists, otherwise recommendBank.
        ArrayList<SupportAddBank> recommendBankList = new ArrayList<>();
        ArrayList<SupportAddBank> recommendCardList = new ArrayList<>();
        for (SupportAddBank bank : bankList) {
            if (bank.isRecommendCard()) {
                recommendCardList.add(bank);
            } else {
                recommendBankList.add(bank);
            }
        }

        Map<String, String> map = new HashMap<>();
        String recommendBankData = AddCardLogic.getRecommendBankData(recommendBankList);
        String recommendCardData = AddCardLogic.getRecommendCardData(recommendCardList);
        map.put("bindRecommendBankList", recommendBankData);
        map.put("bindRecommendCardList", recommendCardData);

        if (recommendCardList.isEmpty()) {
            trackData("recommendBankBind", "recommendBank", "click", map);
        } else {
            trackData("recommendBankBind", "recommendCard", "click", map);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracks screen entry and registers both receivers; onDestroy unregisters them.
        super.onCreate(savedInstanceState);
        trackData(null, null, "enter", null);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bankScanReceiver, new IntentFilter("com.netease.epaysdk.scan.bankcard"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(recommendCardsChangedReceiver, new IntentFilter("com.netease.epaysdk.addcard.change.recommend.card"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has built and wired all views, so presenter callbacks can use
        // them.
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initView();
        }
    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public void showPrefillMobilePhone(String mobilePhone) {
        // Returns early when the same non-empty number is already shown. A non-empty number is
        // shown in modify mode; an empty one shows the tip instead. Card and phone are then bound
        // to the button again, and validation is loosened.
        if (!TextUtils.isEmpty(mobilePhone) && TextUtils.equals(mobilePhone, inputPhoneLayout.getContent())) {
            return;
        }
        inputPhoneDivider.setVisibility(View.VISIBLE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        inputPhoneLayout.setContent(mobilePhone);
        if (!TextUtils.isEmpty(mobilePhone)) {
            inputPhoneLayout.setModifyMode(true);
            inputPhoneLayout.setOnInputTextChangeListener(new InputItemLayout.OnInputTextChangeListener() {
                // Makes clearing happen only once, so later deletions edit the number normally.
                boolean showMobilePhone = true;

                void clearInputText() {
                    showMobilePhone = false;
                    inputPhoneLayout.getEditText().setText("");
                    inputPhoneLayout.setModifyMode(false);
                    inputPhoneLayout.getEditText().requestFocus();
                }

                @Override
                public void onInputTextChange(ContentWithSpaceEditText editText, String s, int start, int count) {
                    // A change with count 0 is a deletion; the first one wipes the whole prefilled
                    // number and leaves modify mode.
                    if (count == 0 && showMobilePhone) {
                        clearInputText();
                    }
                }

                @Override
                public void onModifyClick(ContentWithSpaceEditText editText) {
                    clearInputText();
                }
            });
        } else {
            inputPhoneLayout.setTipVisible(true);
        }
        util.clearEditTexts();
        util.addEditText(cardLayout);
        util.addEditText(inputPhoneLayout.getEditText());
        inputPhoneLayout.setLooseValidation(true);
    }

    @Override
    public String getMobilePhone() {
        return inputPhoneLayout.getContent();
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers and releases firstPresenter.
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bankScanReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recommendCardsChangedReceiver);
        if (firstPresenter != null) {
            firstPresenter.destory();
        }
    }

    @Override
    public void setReSignCard(String cardNum, boolean needLimit) {
        if (cardLayout != null) {
            if (needLimit) {
                cardLayout.setText("**** **** **** " + cardNum);
                cardLayout.setEnabled(false);
                cardLayout.setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
                cardLayout.setCompoundDrawables(null, null, null, null);
            } else {
                String hint = getString(R.string.epaysdk_pls_input_tail_cardnum, cardNum);
                cardLayout.setHint(hint);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Applies the status bar color again each time the fragment becomes visible.
        if (!hidden) {
            initStatusBarColor();
        }
    }
}
