/*
 * Drives the add-card screen where the user types or scans a bank card number before binding it. A
 * text watcher on the card field swaps the clear icon and the scan entry, and once 12 digits are
 * present it hands the number to the queryCardBin hook and records a tracking event. A presenter
 * pushes card type, agreements, a prefilled phone and the extra date/CVV2 inputs through the
 * IAddCardView methods. The flags stored by updateAgreementAndButton only take effect on the next
 * initBankInputItemView. Views are bound in initView from onViewCreated, so those methods need the
 * view to exist. The confirm click checks the card type, card number, phone and length before
 * calling the nextClick hook, which subclasses fill in along with the other empty hooks.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCard1Fragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {
    protected Button btnNext;
    private InputLayout inputLayout;

    private AgreementTextView tvAgreement;
    private ContentWithSpaceEditText cardLayout;
    private InputItemLayout inputCardTypeLayout;
    private InputItemLayout inputPhoneLayout;

    private View scanView;
    private View inputCardTypeDivider;
    private View inputPhoneDivider;
    private LinearLayout llAgreement;
    protected View rootView;
    /**
     * btnNext is still null when this initializer runs, so the real button is attached later
     * through util.setButton in initAddCardView.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    /**
     * Set by showCardInfo; while it is empty the confirm click stops with a "choose card type"
     * toast.
     */
    private String cardInfo;
    /**
     * Holds the second value delivered by the credit-card date picker, which is also passed to
     * updateCreditExpire.
     */
    private String creditExpire = null;
    private ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    /**
     * Both flags keep these defaults until updateAgreementAndButton receives a non-null
     * PayGateInfo.
     */
    private boolean isNeedCvv2 = false;
    private boolean showPeriod = true;
    protected TextView tvAddCardNumGuide;
    /**
     * Edit offset and space-free length from the last handled text change; the watcher compares
     * against them to skip edits that do not change the digit count.
     */
    private int cardNumInputStart = 0;
    private int cardNumLength = 0;
    protected TextView tvOrderDiscount;

    /**
     * initAddCardView binds cardLayout and btnNext, and updateOrderInfo binds tvOrderDiscount,
     * which the watcher checks for null.
     */
    public void initView() {
        tvAddCardNumGuide = (TextView) findV(R.id.tv_addcardnum_guide);
        tvAddCardNumGuide.setText("输入卡号添加");
        findV(R.id.tv_query_card_num).setOnClickListener(this);
        initAddCardView();
        updateOrderInfo();
        // Tapping the panel background closes the keyboard and drops focus from the card field,
        // but only while the soft input is showing.
        findV(R.id.fl_addcardnum_panel).setOnClickListener(v -> {
            if (LogicUtil.isSoftInputActive(getContext())) {
                LogicUtil.hideSoftInput(getActivity());
                cardLayout.clearFocus();
            }
        });
    }

    private void initAddCardView() {
        cardLayout = (ContentWithSpaceEditText) findV(R.id.input_card);
        cardLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        IdentityInfo identityInfo = BaseData.identityInfo;
        // Identified users see their masked real name in the hint; otherwise a generic hint is
        // shown.
        if (identityInfo != null && identityInfo.identified) {
            cardLayout.setHint(String.format("输入%s的银行卡号", identityInfo.trueNameMask));
        } else {
            cardLayout.setHint("输入您的银行卡号");
        }
        // Besides digits, asterisks and spaces are accepted, which lets masked text such as the
        // one written by setReSignCard sit in the field.
        cardLayout.setKeyListener(DigitsKeyListener.getInstance("0123456789* "));
        // The clear icon starts hidden; the watcher adds it back once text is present.
        cardLayout.setCompoundDrawables(null, null, null, null);
        scanView = findV(R.id.ll_camera_scan);
        updateScanViewVisible(scanView);
        // A successful scan writes result.msg into the field, which runs the text watcher just
        // like typing; failures toast their message except for code FC0000, which is dropped
        // without a toast.
        scanView.setOnClickListener(v -> ControllerRouter.route("bankcardScan", getActivity(), ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    cardLayout.setText(result.msg);
                } else {
                    if (!"FC0000".equals(result.code)) {
                        ToastUtil.show(getContext(), result.msg);
                    }
                }
            }
        }));
        addCardLayoutListener();
        llAgreement = (LinearLayout) findV(R.id.llAgreement);
        tvAgreement = (AgreementTextView) findV(R.id.tvAgreement);
        btnNext = (Button) findV(R.id.btn_next);
        btnNext.setText("确认");
        btnNext.setOnClickListener(this);
        // Attaching the button here is what links util to a real view, since the field initializer
        // saw a null btnNext.
        util.setButton(btnNext);
        util.addEditText(cardLayout);

        inputCardTypeLayout = (InputItemLayout) findV(R.id.input_card_type);
        inputCardTypeDivider = findV(R.id.divider_input_card_type);
        inputPhoneDivider = findV(R.id.divider_input_phone);
        inputPhoneLayout = (InputItemLayout) findV(R.id.input_phone);
        inputLayout = (InputLayout) findV(R.id.inputLayout);

    }

    /**
     * Shows either the guide texts or the order title and amount, depending on
     * cannotShowOrderAmount. A non-empty BaseData.amountDesc then overrides the discount line in
     * both branches and hides the guide tip.
     */
    private void updateOrderInfo() {
        TextView guideView = (TextView) findV(R.id.tv_addcard_top_guide);
        TextView guideTipView = (TextView) findV(R.id.tv_addcard_top_guide_tip);
        TextView titleView = (TextView) findV(R.id.tv_paymethod_order_title);
        TextView amountView = (TextView) findV(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = (TextView) findV(R.id.tv_paymethod_order_discount);
        if (cannotShowOrderAmount()) {
            guideView.setText(getTopGuideContent());
            guideView.setVisibility(View.VISIBLE);
            guideTipView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            amountView.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(amountView);
            guideView.setVisibility(View.GONE);
            guideTipView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(BaseData.amountDesc)) {
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(BaseData.amountDesc);
            guideTipView.setVisibility(View.GONE);
        } else {
            tvOrderDiscount.setVisibility(View.GONE);
        }
    }

    protected String getTopGuideContent() {
        return "添加银行卡";
    }

    /**
     * Scanning appears only when OCR routing is supported and the stored preference flag is true;
     * a missing preference counts as false.
     */
    public void updateScanViewVisible(View scanView) {
        scanView.setVisibility((ControllerRouter.isSupportBankOcr() && SharedPreferencesUtil.readBoolean(getContext(), "epaysdk_bankcard_scan_state", false)) ? View.VISIBLE : View.GONE);
    }

    private void addCardLayoutListener() {
        cardLayout.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated like an empty field.
                String str = s != null ? s.toString() : "";
                //当添加卡输入框没有卡号的时候，取消输入框内的清除按钮，展示scanView
                if (str.length() == 0) {
                    cardLayout.setCompoundDrawables(null, null, null, null);
                    updateScanViewVisible(scanView);
                    //清空输入卡号的时候，把展示的优惠的描述转换成优惠的文案
                    if (tvOrderDiscount != null && !TextUtils.isEmpty(BaseData.amountDesc)) {
                        tvOrderDiscount.setVisibility(View.VISIBLE);
                        tvOrderDiscount.setText(BaseData.amountDesc);
                    }
                } else {
                    //当添加卡输入框有卡号的时候，加上输入框内的清除按钮，并隐藏摄像图标
                    cardLayout.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
                    scanView.setVisibility(View.GONE);
                }
            }

            //s 输入框中原来的内容
            //start 新输入内容的开始位置
            //before 被替换的文本的长度
            //count 新输入的内容的长度
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start 0 with before 0 means text was inserted at the very beginning without
                // replacing anything, such as the first digit in an empty field; the discount text
                // is blanked then. afterTextChanged runs next and restores it if the field ends up
                // empty.
                if (start == 0 && before == 0) {
                    if (tvOrderDiscount != null) {
                        tvOrderDiscount.setText("");
                    }
                }
                if (s == null) return;
                String str = s.toString();
                if (TextUtils.isEmpty(str)) {
                    // Resetting both counters lets the next non-empty input count as a fresh
                    // change.
                    cardNumInputStart = 0;
                    cardNumLength = 0;
                    return;
                }
                // Spaces are stripped so the length counts only digits and asterisks. For example,
                // "6222 0212 3456" gives 12.
                str = str.replace(" ", "");
                //卡号长度未变化时不重复处理
                if (cardNumLength == str.length()) {
                    // Edits that keep the count the same, such as space-only changes, stop here
                    // without a new query or event.
                    return;
                }
                cardNumInputStart = start;
                cardNumLength = str.length();
                // Fires when the count becomes exactly 12, whether by typing up or deleting down
                // from 13. It also fires when the edit starts at offset 0 with 12 or more
                // characters, as with a paste or scan into an empty field (start 0, 16 digits).
                // Typing a 13th digit at the end has a non-zero start and a length of 13, so it is
                // skipped. The substring below is in range because both branches guarantee at
                // least 12 characters.
                if (cardNumLength == 12 || (cardNumInputStart == 0 && cardNumLength >= 12)) {
                    queryCardBin(str);
                    Map<String, String> m = new HashMap<>();
                    m.put("cardNum", String.valueOf(cardNumLength));
                    m.put("cardPrefix", str.substring(0, 12));
                    trackData("normalBind", "cardNoInput", "input", m);
                }
            }
        });
        // Swaps between the focused and unfocused gray backgrounds.
        cardLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_edittext_gray_shape));
            } else {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
            }
        });
    }

    protected boolean cannotShowOrderAmount() {
        return com.netease.epay.sdk.base_card.biz.AddCardUtils.cannotShowOrderAmount();
    }


    /**
     * The whole block runs only when isIdentified returns true, which this class never does;
     * subclasses that override it get the phone row, agreement text and optional date/CVV2 items.
     * The button's tracked edit texts are rebuilt as card plus phone. updateViews runs in every
     * case.
     */
    @Override
    public void initBankInputItemView(boolean isShowDate) {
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

            // inputLayout is cleared first, so repeated calls rebuild the items instead of adding
            // duplicates; which items appear depends on isNeedCvv2 and showPeriod as last stored
            // by updateAgreementAndButton.
            if (isShowDate) {
                inputLayout.setVisibility(View.VISIBLE);
                inputLayout.clear();
                if (isNeedCvv2) {
                    inputLayout.add(5);
                    inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                if (showPeriod) {
                    InputItem dateInput = inputLayout.createItem(6);
                    if (dateInput != null) {
                        dateInput.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                    @Override
                                    public void onDateSet(String str, String date) {
                                        inputLayout.getItem(6).setContent(str);
                                        creditExpire = date;
                                        updateCreditExpire(creditExpire);
                                    }
                                });
                            }
                        };
                    }
                    inputLayout.add(dateInput);
                }
                // After inflating, the items are bound to util so they take part in the button
                // state together with the card and phone fields.
                inputLayout.inflate();
                inputLayout.bindButton(util);
            }
        }
        updateViews(getView());
    }

    /**
     * Empty hook, called after every date selection.
     */
    protected void updateCreditExpire(String creditExpire) {

    }

    @Override
    public void setReSignCard(String tail, boolean isUpdateButton) {
        // Hides the card-number guide in both modes.
        findV(R.id.rl_addcardnum_guide).setVisibility(View.GONE);
        if (cardLayout != null) {
            if (isUpdateButton) {
                // Writing the masked text runs the watcher: start is 0 and the space-free length
                // is 16, so queryCardBin and the input event fire with the masked string.
                cardLayout.setText("**** **** **** " + tail);
                cardLayout.setEnabled(false);
                cardLayout.setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
                cardLayout.setCompoundDrawables(null, null, null, null);
                cardLayout.setBackgroundResource(R.drawable.epaysdk_bg_container_gray);
            } else {
                // When the button is not updated, only the hint changes, asking for the card whose
                // tail is given.
                cardLayout.setHint(getString(R.string.epaysdk_pls_input_tail_cardnum, tail));
            }
        }
    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) return;
        // Only stores data; nothing is redrawn until initBankInputItemView runs again. A null
        // payGateInfo keeps the previous flags.
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;
        PayGateInfo payGateInfo = bankPayGateInfo.payGateInfo;
        if (payGateInfo != null) {
            isNeedCvv2 = payGateInfo.isNeedCvv2;
            showPeriod = payGateInfo.showPeriod;
        }
    }

    @Override
    public void showPrefillMobilePhone(String inputPhone) {
        // Skips the work when the same non-empty number is already shown, so the listener is not
        // attached again.
        if (!TextUtils.isEmpty(inputPhone) && TextUtils.equals(inputPhone, inputPhoneLayout.getContent())) {
            return;
        }
        inputPhoneDivider.setVisibility(View.VISIBLE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        inputPhoneLayout.setContent(inputPhone);
        // A prefilled number is shown in modify mode. The first deletion or modify tap wipes the
        // whole field once and switches to normal editing; showMobilePhone stops later deletions,
        // including the one caused by the wipe itself, from clearing again.
        if (!TextUtils.isEmpty(inputPhone)) {
            inputPhoneLayout.setModifyMode(true);
            inputPhoneLayout.setOnInputTextChangeListener(new InputItemLayout.OnInputTextChangeListener() {
                boolean showMobilePhone = true;

                @Override
                public void onInputTextChange(ContentWithSpaceEditText view, String text, int start, int count) {
                    if (count == 0 && showMobilePhone) {
                        clearInputText();
                    }
                }

                @Override
                public void onModifyClick(ContentWithSpaceEditText view) {
                    clearInputText();
                }

                void clearInputText() {
                    showMobilePhone = false;
                    inputPhoneLayout.getEditText().setText("");
                    inputPhoneLayout.setModifyMode(false);
                    inputPhoneLayout.getEditText().requestFocus();
                }
            });
        }
        // Whether or not a number was given, the button's tracked fields are reset to card plus
        // phone.
        util.clearEditTexts();
        util.addEditText(cardLayout);
        util.addEditText(inputPhoneLayout.getEditText());
    }

    @Override
    public void setButtonEnable(boolean isEnable) {
        btnNext.setEnabled(isEnable);
    }

    @Override
    public boolean isInputCardTypeVisible() {
        return inputCardTypeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 是否需要展示手机号、协议以及信用卡的日期和cvv2输入框
     */
    protected boolean isIdentified() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page-enter event has no path or action; trackData still adds the common order
        // fields.
        trackData(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied by the inflater.
        rootView = inflater.inflate(R.layout.epaysdk_frag_addcard1, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 打开键盘
        cardLayout.requestFocus();
        LogicUtil.showSoftInput(cardLayout, true);
    }

    @Override
    protected void back(View v) {
        //header back按钮的埋点
        trackData("topNavigationBar", "back", "click", null);
        LogicUtil.hideSoftInput(getActivity());
        super.back(v);
    }

    /**
     * Empty hook that receives the space-free card number once the click checks pass.
     */
    protected void nextClick(String cardNo) {
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: card type chosen, card number non-empty, phone valid when its row
        // is visible, then length.
        if (view.getId() == R.id.btn_next) {
            LogicUtil.hideSoftInput(getActivity());
            if (TextUtils.isEmpty(cardInfo)) {
                ToastUtil.show(getActivity(), "请选择银行卡类型");
                return;
            }
            //获得输入的卡号
            String cardNo = cardLayout.getTextWithoutSpace();
            // An empty card number returns without any message.
            if (TextUtils.isEmpty(cardNo)) return;

            // The phone is checked only when its row is visible; a hidden row is ignored.
            if (inputPhoneLayout != null && inputPhoneLayout.getVisibility() == View.VISIBLE &&
                    LogicUtil.checkPhoneInvalid(getActivity(), getMobilePhone()))
                return;

            // Numbers under 13 characters open a dialog instead of proceeding. For example, 12
            // digits lets the user continue anyway, which calls nextClick with the same number, or
            // refocus the field to re-enter it; 16 digits goes straight to nextClick.
            if (cardNo.length() < 13) {
                VerticalTwoButtonMessageFragment iTwoBtnFragCallback = VerticalTwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getLeft() {
                        return getString(R.string.epaysdk_addcard_num_uncompleted_ok);
                    }

                    @Override
                    public String getMsg() {
                        return getString(R.string.epaysdk_addcard_num_uncompleted_tip);
                    }

                    @Override
                    public String getRight() {
                        return getString(R.string.epaysdk_addcard_num_uncompleted_repeat);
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
                iTwoBtnFragCallback.show(getFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                trackData("cardNoIncompletePop", null, "enter", null);
                return;
            }
            nextClick(cardNo);
        } else if (view.getId() == R.id.tv_query_card_num) {
            // The guide page opens only when a URL is configured, but the click is tracked either
            // way.
            if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                WebViewDialogActivity.startActivity(getActivity(), BaseData.queryCardGuideUrl);
            }
            trackData("normalBind", "cardNoSelect", "click", null);
        }
    }

    /**
     * Empty hook called by the watcher with the space-free text of at least 12 characters.
     */
    protected void queryCardBin(String str) {
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    public boolean backKeyAction() {
        // An open agreement sheet is dismissed first and the back key is consumed; only otherwise
        // does the parent handle it.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return true;
        } else {
            return super.backKeyAction();
        }
    }

    @Override
    public String getMobilePhone() {
        // Reads the phone row even when it is hidden, so callers may get its stale or empty
        // content.
        return inputPhoneLayout.getContent();
    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public void showCardInfo(String cardInfo) {
        // Stored before any view update; an empty value is what the confirm click rejects.
        this.cardInfo = cardInfo;
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeDivider.setVisibility(View.VISIBLE);
        // An empty value shows the placeholder in the lowest-emphasis color, while a real value
        // uses the primary color.
        if (TextUtils.isEmpty(cardInfo)) {
            inputCardTypeLayout.setContent("选择银行和卡类型");
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        } else {
            inputCardTypeLayout.setContent(cardInfo);
            inputCardTypeLayout.getEditText().setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Primary));
        }
        // Tapping the card-type row hides the keyboard and calls the changeCard hook.
        inputCardTypeLayout.setListener(v -> {
            LogicUtil.hideSoftInput(getActivity());
            changeCard();
        });

        // Identified flows keep the agreement button text set in initBankInputItemView.
        if (!isIdentified()) {
            btnNext.setText("下一步");
        }
    }

    protected void changeCard() {

    }

    @Override
    public void showInputAllInfo() {
        //统计用户可以接受协议--添加新卡
        TrackProtocolEventBiz biz = new TrackProtocolEventBiz();
        // Passes the agreement view and button to TrackProtocolEventBiz, which records whether the
        // user can accept the protocol.
        biz.execute(getActivity(), tvAgreement, btnNext);
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg ded) {

    }

    @Override
    public void trackData(String path, String action, String eventType, Map<String, String> extraMap) {
        // A null map is replaced, but a map passed by the caller is changed in place by the puts
        // below.
        if (extraMap == null) {
            extraMap = new HashMap<>();
        }
        extraMap.put("bizNo", BaseData.getBus().orderId);
        extraMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        extraMap.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        // Every event from this screen is sent under the same two names, with the caller's path,
        // action and type.
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", path, action, eventType, extraMap);
    }

}
