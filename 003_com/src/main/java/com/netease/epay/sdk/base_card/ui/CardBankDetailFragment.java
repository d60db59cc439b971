/*
 * Runs a screen in the add-bank-card flow that either lets an identified user pick a supported
 * card type from a list, or first collects and verifies a name and ID number before continuing.
 * The fragment handles views, tracking and dialogs, while CardBankDetailPresenter holds the
 * selected card, the identified state and the agreement list, and the fragment calls back into it
 * on every selection or submit. For an unidentified user, a click on next validates the two
 * fields, sends them AES-encrypted and Base64-encoded to check_identity_info.htm, and only on
 * success passes them to the presenter and calls presenter.doneClick. Typed identity values are
 * copied into BaseData as the user types, and a queried masked identity from BaseData can prefill
 * the form.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.gridpwd.NumKeyboardLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.view.BankCardChooseLayout;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardBankDetailFragment extends SdkFragment implements IFullScreenDialogFragment, View.OnClickListener {
    private TextView tvOrderDiscount;
    protected CardBankDetailPresenter presenter;
    private Button btnNext;
    /**
     * At field initialization btnNext is still null, so initView calls util.setButton once the
     * real button has been found.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    private AgreementTextView tvAgreement;

    private BankCardChooseLayout cardChooseLayout;

    private LinearLayout llRealname;
    private LinearLayout llSubmitLayout;
    private InputItemLayout inputName;
    private InputItemLayout inputIdCard;

    private LinearLayout llKeyboard;
    private View blankFillView;

    private NetLoadImageView bankIconView;
    private TextView bankNameView;
    private TextView bankChangeView;
    private ImageView ivNext;
    /**
     * True only while the name and ID fields show a masked identity from
     * BaseData.queryIdentityInfo; it picks the bizScene sent on submit and lets edits to either
     * field clear that prefill.
     */
    private boolean showUrsIdentity = false;

    public CardBankDetailFragment() {
    }

    public static Fragment getInstance(String data) {
        return setArguments(new CardBankDetailFragment(), data);
    }

    /**
     * Returns null for a null fragment; otherwise the raw data string is stored under
     * "addcard_support_banks" for the presenter's initArguments to read.
     */
    public static Fragment setArguments(Fragment fragment, String data) {
        if (fragment == null) return null;
        Bundle bundle = new Bundle();
        bundle.putString("addcard_support_banks", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    public void setButtonEnable(boolean isSelect) {
        btnNext.setEnabled(isSelect);
    }

    /**
     * The presenter must exist before onCreateView, because initRealNameLayout asks
     * presenter.isIdentified while the views are being built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    protected void initPresenter() {
        presenter = new CardBankDetailPresenter(this);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.epaysdk_addcard_detail, null);
        initView(root);
        // Runs after initView so the presenter's arguments can be pushed into views that already
        // exist.
        presenter.initArguments();
        trackData(null, null, "enter");
        return new MockDialogFragmentLayout(getContext(), root);
    }

    public void initView(View rootView) {
        View ivClose = rootView.findViewById(R.id.iv_frag_close_c);
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> {
                trackData("cardTypeSelect", "close", "click");
                onDialogBackPressed();
            });
        }

        btnNext = rootView.findViewById(R.id.btn_next);
        if (btnNext != null)
            btnNext.setOnClickListener(this);

        // Rebinds util to the inflated button; the instance was built while btnNext was still
        // null.
        util.setButton(btnNext);

        tvAgreement = rootView.findViewById(R.id.tvAgreement);
        initOrderInfoView(rootView);
        initRealNameLayout(rootView);
    }

    private void initOrderInfoView(View rootView) {
        TextView titleView = rootView.findViewById(R.id.tv_page_title);
        TextView totalView = rootView.findViewById(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = rootView.findViewById(R.id.tv_paymethod_order_discount);
        // When the order amount cannot be shown, a fixed title replaces the amount; otherwise the
        // title is hidden and AddCardUtils fills in the amount.
        if (cannotShowOrderAmount()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("添加银行卡");
            totalView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            AddCardUtils.updateMomeny(totalView);
        }
    }

    private void initRealNameLayout(View rootView) {
        cardChooseLayout = rootView.findViewById(R.id.bankCardChooseLayout);
        llRealname = rootView.findViewById(R.id.ll_realname);
        llSubmitLayout = rootView.findViewById(R.id.ll_submit_layout);
        inputName = rootView.findViewById(R.id.input_name);
        inputIdCard = rootView.findViewById(R.id.input_idcard);
        bankIconView = rootView.findViewById(R.id.iv_item_cards_icon);
        bankNameView = rootView.findViewById(R.id.tv_item_cards_card_name);
        bankChangeView = rootView.findViewById(R.id.tv_item_cards_card_switch);
        ivNext = rootView.findViewById(R.id.iv_item_cards_next);
        llKeyboard = rootView.findViewById(R.id.ll_keyboard);
        blankFillView = rootView.findViewById(R.id.blank_fill);
        // Unidentified users get the name and ID form; identified users get the card-type list.
        // Any prefill comes from one of three sources, in order of priority: values cached from
        // earlier typing, a queried masked identity, or nothing, in which case focus and the
        // keyboard go to the name field.
        if (!presenter.isIdentified()) {
            if (BaseData.hasCacheIdentify()) {
                AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
                updateAgreementInfos(null);
                inputName.setContent(BaseData.cacheInputName);
                inputIdCard.setContent(BaseData.cacheInputCertNo);
            } else if (BaseData.queryIdentityInfo != null) {
                updateIdentityInfo(BaseData.queryIdentityInfo);
            } else {
                AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
                updateAgreementInfos(null);

                forceShowKeyboard(inputName.getEditText());
            }
            cardChooseLayout.setVisibility(View.GONE);
            llRealname.setVisibility(View.VISIBLE);
            llSubmitLayout.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_container_white));
            // Clears util's field list before adding the two identity fields, so only the name and
            // ID fields are registered with it.
            util.clearEditTexts();
            util.addEditText(inputName.getEditText());
            inputName.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on an insertion at position 0 that replaced nothing, such as the first
                    // character typed into an empty field.
                    if (start == 0 && before == 0) {
                        trackData("twoElementsVerify", "nameInput", "input", null);
                    }
                    //此方法会在监听器中多次调用，注意效率提升
                    saveIdentifyToCache();
                }
            });
            util.addEditText(inputIdCard.getEditText());
            inputIdCard.setLooseValidation(true);
            inputIdCard.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Fires whenever the ID text becomes exactly one character long, so deleting
                    // back to one character also tracks again.
                    if (s != null && s.length() == 1)
                        trackData("twoElementsVerify", "identityNoInput", "input", null);
                    //此方法会在监听器中多次调用，注意效率提升
                    saveIdentifyToCache();
                }
            });

            inputName.setOnInputTextChangeListener(textChangeListener);
            inputIdCard.setOnInputTextChangeListener(textChangeListener);
            bankChangeView.setOnClickListener(v -> {
                if (presenter != null) {
                    presenter.changeCard();
                }
            });
            ivNext.setOnClickListener(v -> {
                if (presenter != null) {
                    presenter.changeCard();
                }
            });
            // The ID field uses the in-app numeric keyboard instead of the system one.
            addSecurityKeyboard();
        } else {
            cardChooseLayout.setVisibility(View.VISIBLE);
            cardChooseLayout.setOnItemSelectedListener(new BankCardChooseLayout.OnCardSelectListener() {
                @Override
                public void onSelect(SupportBankCard card) {
                    changeBankCard(card);
                }
            });
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            updateAgreementInfos(presenter.getCurrentSignAgreementInfos());

            llRealname.setVisibility(View.GONE);
            llSubmitLayout.setBackground(null);
            // With the white card background removed, the side margins are set to zero so the
            // submit area spans the full width in list mode.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llSubmitLayout.getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            llSubmitLayout.setLayoutParams(lp);
        }
    }

    /**
     * Shared by both identity fields; any clear or modify action drops the whole masked identity,
     * not just the field being edited.
     */
    private InputItemLayout.OnInputTextChangeListener textChangeListener = new InputItemLayout.OnInputTextChangeListener() {
        @Override
        public void onInputTextChange(ContentWithSpaceEditText contentWithSpaceEditText, String text, int start, int count) {
            // A change with count 0 is a deletion, for example clearing a prefilled masked value,
            // so the prefill is wiped and the user must type both values.
            if (count == 0 && showUrsIdentity) {
                resetUrsIdentity(contentWithSpaceEditText);
            }
        }

        @Override
        public void onModifyClick(ContentWithSpaceEditText contentWithSpaceEditText) {
            resetUrsIdentity(inputName.getEditText());
        }

        // The parameter shadows the inputName field, so the field is reached through
        // CardBankDetailFragment.this and the parameter is only used to take focus.
        private void resetUrsIdentity(EditText inputName) {
            showUrsIdentity = false;
            // Clearing BaseData.queryIdentityInfo stops this form from being prefilled again from
            // the same query later.
            BaseData.queryIdentityInfo = null;
            CardBankDetailFragment.this.inputName.getEditText().setText("");
            CardBankDetailFragment.this.inputName.setModifyMode(false);
            CardBankDetailFragment.this.inputIdCard.getEditText().setText("");
            CardBankDetailFragment.this.inputIdCard.setModifyMode(false);
            inputName.requestFocus();

            // Goes back to the plain agreement text and the presenter's agreement list, which no
            // longer has the identity agreement placed first.
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
        }
    };

    /**
     * Checks run in order and stop at the first failure with a toast: empty name, empty ID, then
     * an ID whose length is not 18 (a 15-character ID is rejected here); only when all pass is the
     * server check sent.
     */
    protected void checkRealNameInfo() {
        String name = inputName.getContent();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getActivity(), "请填写本人姓名");
            return;
        }
        String idCard = inputIdCard.getContent();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.show(getActivity(), "请输入身份证号");
            return;
        }
        if (idCard.length() != 18) {
            ToastUtil.show(getActivity(), "请输入正确的持卡人身份证号");
            return;
        }
        requestCheckIdentityInfo(name, idCard);
    }

    protected void checkRealNameStatus() {
        // Set before either path runs, so a masked prefill marks the submit with its own scene,
        // and typed input resets the scene to null.
        BaseData.bizScene = showUrsIdentity ? "BIND_CARD_OPTIMIZED_WITHOUT_IDENTITY" : null;
        if (!presenter.isIdentified()) {
            checkRealNameInfo();
        } else {
            handleDoneClick();
        }
    }

    /**
     * Name and ID are encrypted only when both are non-empty; otherwise the request carries the
     * JsonBuilder body without them. The AES key comes from DigestUtil for the current top bus,
     * and each cipher result is Base64-encoded before it is put in the JSON.
     */
    protected void requestCheckIdentityInfo(final String name, final String idCard) {
        final JSONObject json = new JsonBuilder().build();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {//加密身份证 姓名传输
            String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            String trueName = SdkBase64.encode(AES.encode(name, key));
            String certNo = SdkBase64.encode(AES.encode(idCard, key));
            LogicUtil.jsonPut(json, "trueName", trueName);
            LogicUtil.jsonPut(json, "certNo", certNo);
        }
        HttpClient.startRequest("check_identity_info.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse errorResp) {
                // Codes in ErrorConstant.alertErrorList get a blocking message dialog that uses
                // the exit callback and count as handled; every other failure is tracked with its
                // code, message and the callback's clientRequestId before the default handling
                // runs.
                if (ErrorConstant.alertErrorList.contains(errorResp.retcode)) {
                    showErrorAlert(errorResp.retcode, errorResp.retdesc);
                    return true;
                }

                Map<String, String> attrs = new HashMap<>();
                attrs.put("result", "FAILED");
                attrs.put("errorSource", "after");
                attrs.put("errorCode", errorResp.retcode);
                attrs.put("errorMsg", errorResp.retdesc);
                attrs.put("frid", clientRequestId);
                trackData("cardTypeSelect", "nextButton", "callResult", attrs);

                return super.parseFailureBySelf(errorResp);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse errorResp) {
                // Code "050023" replaces the default failure handling with the choice dialog
                // below; code "069124" gets the default handling first and then the dealError
                // hook.
                if ("050023".equals(errorResp.retcode)) {
                    showSecurityDialog(errorResp.retdesc);
                    return;
                }
                super.onUnhandledFail(activity, errorResp);
                if ("069124".equals(errorResp.retcode)) {
                    dealError(errorResp);
                }
            }

            @Override
            public void success(FragmentActivity activity, Object response) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("result", "SUCCESS");
                attrs.put("frid", clientRequestId);
                trackData("cardTypeSelect", "nextButton", "callResult", attrs);
                // The verified ID and name go to the presenter before handleDoneClick, so
                // doneClick runs with the identity already set.
                if (presenter != null) {
                    presenter.initRealNameInfo(idCard, name);
                }
                handleDoneClick();
            }
        });
    }

    /**
     * Empty hook for subclasses, called only after the default handling of a "069124" failure.
     */
    protected void dealError(NewBaseResponse errorResp) {
    }

    public void showErrorAlert(String retCode, String retDesc) {
        OnlyMessageFragment messageDialog = OnlyMessageFragment.getInstance(retCode, retDesc, Constants.EXIT_CALLBACK);
        LogicUtil.showFragmentKeepAll(messageDialog, "AlertErrorFragment", getActivity());
    }

    /**
     * Left button only tracks and closes the dialog; the right button also closes this screen
     * through onDialogBackPressed before the presenter opens the entry screen where the card
     * number is typed.
     */
    public void showSecurityDialog(String des) {
        String errorMsg = des;
        TwoButtonMessageFragment messageDialog = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return "重新选择";
            }

            @Override
            public String getRight() {
                return "输入卡号添加";
            }

            @Override
            public void leftClick() {
                trackData("changePop", "quitButton", "click");
            }

            @Override
            public void rightClick() {
                trackData("changePop", "changeButton", "click");
                onDialogBackPressed();
                if (presenter != null) {
                    presenter.jumpToAddCard1();
                }
            }

            @Override
            public String getMsg() {
                // Falls back to a built-in message when the server text is empty.
                return TextUtils.isEmpty(errorMsg) ? "此身份信息暂不支持免输卡号添加，可重新输入持卡人信息，或选择输入卡号添加。" : errorMsg;
            }
        });
        LogicUtil.showFragmentKeepAll(messageDialog, "SecurityDialogFragment", getActivity());
    }

    /**
     * Closes any open agreement sheet first, then dismisses this fragment, finishes its activity
     * and pops it from FrameworkActivityManager; returning true marks the back press as consumed.
     */
    @Override
    public boolean onDialogBackPressed() {
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
        }
        dismissAllowingStateLoss();
        if (getActivity() != null) {
            getActivity().finish();
        }
        FrameworkActivityManager.getInstance().popActivity(getActivity());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.hostResume();
    }

    /**
     * Null input is ignored. Identified users get the full card list, and next is enabled only if
     * the list reports a selected card. Unidentified users see the default card in a single row,
     * and the switch text and arrow are hidden when only one card is supported.
     */
    public void updataCardChooseLayout(SupportAddBank support) {
        if (support == null)
            return;
        if (presenter.isIdentified()) {
            cardChooseLayout.update(support);
            SupportBankCard defaultCard = getSelectedCard();
            if (defaultCard != null) {
                setButtonEnable(true);
            }
        } else {
            SupportBankCard defaultCard = support.getDefalutCard();
            if (defaultCard != null) {
                updateShowCard(defaultCard);
            }
            if (support.onlyOneCard()) {
                bankChangeView.setVisibility(View.GONE);
                ivNext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null list means the presenter's current list for the selected card is used.
     */
    public void updateAgreementInfos(ArrayList<SignAgreementInfo> agreementInfos) {
        if (agreementInfos == null) {
            agreementInfos = presenter.getCurrentSignAgreementInfos();
        }
        tvAgreement.setAgreementList(agreementInfos);
    }

    /**
     * A masked identity is applied only when both masked name and masked ID are non-empty: both
     * fields go into modify mode, the text for prefilled identities is used, and the identity's
     * agreement, if any, is inserted at index 0 of the presenter's list. Otherwise only the plain
     * agreement text is set.
     */
    public void updateIdentityInfo(QueryIdentityInfo carddetaiQueryIdentityInfo) {
        ArrayList<SignAgreementInfo> agreementInfos = presenter.getCurrentSignAgreementInfos();
        if (carddetaiQueryIdentityInfo != null
                && !TextUtils.isEmpty(carddetaiQueryIdentityInfo.maskedTrueName)
                && !TextUtils.isEmpty(carddetaiQueryIdentityInfo.maskedCertNo)) {
            showUrsIdentity = true;
            trackData("twoElementsVerify", "identityNoFill", "fill", null);
            trackData("twoElementsVerify", "nameFill", "fill", null);
            inputName.setContent(carddetaiQueryIdentityInfo.maskedTrueName);
            inputName.setModifyMode(true);
            inputIdCard.setContent(carddetaiQueryIdentityInfo.maskedCertNo);
            inputIdCard.setModifyMode(true);
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement_from_urs));
            SignAgreementInfo realNameAgreement = carddetaiQueryIdentityInfo.agreementInfo;
            if (realNameAgreement != null) {
                agreementInfos.add(0, realNameAgreement);
            }
        } else {
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
        }
        updateAgreementInfos(agreementInfos);
    }

    public SupportBankCard getSelectedCard() {
        return cardChooseLayout.getSelectedCard();
    }

    /**
     * The presenter must hold the new card before getCurrentSignAgreementInfos is read, so the
     * agreements shown belong to that card.
     */
    public void changeBankCard(SupportBankCard card) {
        presenter.setSelectedCard(card);
        updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
        updateDiscountInfo(card);
        trackData("cardTypeSelect", "cardType", "click");
    }

    /**
     * Used in form mode, where the single row shows the card's icon, with a default drawable while
     * it loads or if none is given, its bank and type name, and a switch label built from
     * getChangeCardType.
     */
    public void updateShowCard(SupportBankCard card) {
        changeBankCard(card);
        bankIconView.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(card.getIconUrl());
        bankNameView.setText(card.bankName + " " + card.getBankTypeName());
        bankChangeView.setText("切换" + card.getChangeCardType());
    }

    public void updateDiscountInfo(SupportBankCard card) {
        SupportCouponInfo couponInfo = card.couponInfo;
        // Hidden when the card has no coupon or the coupon's amount text is empty.
        if (couponInfo == null || TextUtils.isEmpty(couponInfo.amountDesc)) {
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(card.couponInfo.amountDesc);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Protocol tracking runs on every click on next, before any validation.
            new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
            checkRealNameStatus();
        }
    }

    /**
     * A missing presenter is reported with code "EP1505" and a generic toast instead of
     * continuing.
     */
    private void handleDoneClick() {
        if (presenter != null) {
            trackData("cardTypeSelect", "nextButton", "click");
            presenter.doneClick();
        } else {
            ExceptionUtil.uploadSentry("EP1505");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * Caches only unmasked, plausible input: both non-empty, no "*", a name of at least 2
     * characters and an ID of exactly 18, so a 17-character ID leaves the earlier cached pair
     * unchanged. The cache is what initRealNameLayout reads first when the form opens again.
     */
    private void saveIdentifyToCache() {
        String name = inputName.getContent();
        String idCard = inputIdCard.getContent();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)
                && !name.contains("*") && !idCard.contains("*")
                && name.length() >= 2 && idCard.length() == 18) {
            BaseData.cacheInputName = name;
            BaseData.cacheInputCertNo = idCard;
        }
    }

    /**
     * Skipped if either view is missing. The numeric keyboard is bound to the ID field; gaining
     * focus shows it with the filler view and hides the system keyboard, and losing focus hides
     * both again.
     */
    private void addSecurityKeyboard() {
        if (llKeyboard == null || inputIdCard == null) return;
        NumKeyboardLayout keyboard = new NumKeyboardLayout(getContext(), true);
        llKeyboard.addView(keyboard);

        ContentWithSpaceEditText cardEdit = (ContentWithSpaceEditText) inputIdCard.getEditText();
        keyboard.bindInput(cardEdit);
        cardEdit.bindCustomKeyBoard();

        cardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The visibility check keeps a repeat focus event from hiding the system
                    // keyboard again when the keypad is already showing.
                    if (llKeyboard.getVisibility() != View.VISIBLE) {
                        llKeyboard.setVisibility(View.VISIBLE);
                        blankFillView.setVisibility(View.VISIBLE);
                        LogicUtil.hideSoftInput(getActivity());
                    }
                } else {
                    llKeyboard.setVisibility(View.GONE);
                    blankFillView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void trackData(String page, String control, String operation) {
        trackData(page, control, operation, null);
    }


    /**
     * "cardTypeSelect" is reported as "twoElementsVerify" while the user is unidentified. The
     * given map is filled in place with bank data from presenter.card when present, plus real-name
     * state and biz type, so callers' attribute maps gain these entries; subclasses add more in
     * appendAttrs before the event is sent.
     */
    public void trackData(String page, String control, String operation, Map<String, String> extMap) {
        String truePage = "cardTypeSelect".equals(page) && !presenter.isIdentified() ? "twoElementsVerify" : page;
        if (extMap == null)
            extMap = new HashMap<>();
        if (presenter != null && presenter.card != null) {
            extMap.put("bankId", presenter.card.bankId);
            extMap.put("bankName", presenter.card.bankName);
            extMap.put("cardType", presenter.card.cardType);
        }
        extMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        extMap.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        appendAttrs(extMap);
        EpayDaTrackUtil.trackEvent("cardBind", "noCardInputAddCard", truePage, control, operation, extMap);
    }

    /**
     * Empty hook so subclasses can add tracking attributes; it runs after the shared ones, so keys
     * it puts will overwrite them.
     */
    protected void appendAttrs(Map<String, String> extraMap) {
    }
}
