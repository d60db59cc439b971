/*
 * Second add-card screen: it collects the bank-reserved phone plus the cardholder name and ID
 * number, and for some cards two more items, and enables the next button through
 * EditBindButtonUtil once the bound fields validate. initView must run before
 * initBankInputItemView, because the latter uses the views, the layouts and the button that
 * initView looks up. The identity fields are prefilled from one of three sources, in this order:
 * values cached in BaseData, a masked identity from BaseData.queryIdentityInfo, or text typed
 * earlier on this fragment. User actions are reported through trackData.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCard2Fragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {


    InputLayout inputLayout;
    public InputItemLayout phoneLayout;
    private LinearLayout llAgreement;
    protected AgreementTextView tvAgreement;
    Button btnNext;

    protected boolean isNeedCvv2 = false;
    protected boolean showPeriod = true;
    private String nameContent;
    private String idCardContent;
    protected ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    /**
     * btnNext is still null when this field is initialised, so initView attaches the real button
     * with util.setButton.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);

    protected TextView tvOrderDiscount;
    protected TextView tvTopGuideTip;
    private boolean showUrsIdentity = false;

    /**
     * updateOrderInfo runs first because it looks up tvOrderDiscount and tvTopGuideTip, which
     * subclasses use.
     */
    protected void initView() {
        updateOrderInfo();
        inputLayout = findV(R.id.inputLayout);
        phoneLayout = findV(R.id.input_phone);
        phoneLayout.setTipVisible(true);
        llAgreement = findV(R.id.llAgreement);
        tvAgreement = findV(R.id.tvAgreement);
        btnNext = findV(R.id.btn_next);
        btnNext.setOnClickListener(this);
        util.setButton(btnNext);

    }

    /**
     * Returns true here, so the base screen always shows the guide title; a subclass returns false
     * to show the order amount instead.
     */
    protected boolean cannotShowOrderAmount() {//是否不展示支付订单金额
        return true;
    }

    protected String getTopGuideContent() {
        return "验证银行卡信息";
    }

    /**
     * Switches the header between a guide title with a tip and the order title with its amount; in
     * the amount branch the discount view's visibility is left unchanged.
     */
    private void updateOrderInfo() {
        TextView tvTopGuide = findV(R.id.tv_addcard_top_guide);
        TextView tvTitle = findV(R.id.tv_paymethod_order_title);
        TextView tvAmount = findV(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = findV(R.id.tv_paymethod_order_discount);
        tvTopGuideTip = findV(R.id.tv_addcard_top_guide_tip);

        boolean cannotShowOrderAmount = cannotShowOrderAmount();
        if (cannotShowOrderAmount) {
            //展示标题：验证银行卡信息
            tvTopGuide.setText(getTopGuideContent());
            tvTopGuide.setVisibility(View.VISIBLE);
            tvTopGuideTip.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            //展示金额
            tvTitle.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvAmount);
            tvTopGuide.setVisibility(View.GONE);
            tvTopGuideTip.setVisibility(View.GONE);
        }
    }

    /**
     * No-op here; button state is driven by the EditBindButtonUtil bound in initBankInputItemView.
     */
    @Override
    public void setButtonEnable(boolean enable) {

    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public String getMobilePhone() {
        return phoneLayout.getContent();
    }

    @Override
    public boolean isInputCardTypeVisible() {
        return false;
    }

    /**
     * Shared by items 4 and 2; it drops the masked identity prefill once the user edits or
     * modifies it.
     */
    private InputItemLayout.OnInputTextChangeListener textChangeListener = new InputItemLayout.OnInputTextChangeListener() {

        @Override
        public void onModifyClick(ContentWithSpaceEditText edit) {
            // The edit text's tag holds the item type, so 4 and 2 pick the tracking element and
            // any other tag tracks nothing.
            int type = (int) edit.getTag();
            if (4 == type) {
                trackData("cardInfoInput", "nameFillModify", "click", null);
            } else if (2 == type) {
                trackData("cardInfoInput", "identityNoFillModify", "click", null);
            }

            // Item 4's edit text is passed whichever item was clicked, so focus always lands on
            // item 4 after the reset.
            resetUrsIdentity(inputLayout.getItem(4).getEditText());
        }

        @Override
        public void onInputTextChange(ContentWithSpaceEditText content, String text, int validateStart, int validateCount) {
            // Resets only while the masked identity is shown and the listener reports a
            // validateCount of zero.
            if (validateCount == 0 && showUrsIdentity) {
                resetUrsIdentity(content);
            }
        }
    };

    /**
     * Undoes the masked prefill: nulling BaseData.queryIdentityInfo makes showUrsIdentify false on
     * later rebuilds, and both fields are emptied, left in normal edit mode, and given back the
     * default agreement text and list.
     */
    private void resetUrsIdentity(EditText content) {
        showUrsIdentity = false;
        BaseData.queryIdentityInfo = null;
        inputLayout.getItem(4).getEditText().setText("");
        inputLayout.getItem(4).setModifyMode(false);
        inputLayout.getItem(2).getEditText().setText("");
        inputLayout.getItem(2).setModifyMode(false);

        content.requestFocus();
        AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
        tvAgreement.setAgreementList(defaultSignAgreementInfos);
    }

    /**
     * Rebuilds all input items from scratch, so it can be called again, for example with a
     * different includePeriod, without leaving duplicates.
     */
    @Override
    public void initBankInputItemView(boolean includePeriod) {
        inputLayout.clear();
        util.clearEditTexts();
        util.addEditText(phoneLayout.getEditText());
        phoneLayout.setLooseValidation(true);

        InputItem nameItem = inputLayout.createItem(4);
        if (!TextUtils.isEmpty(BaseData.userName)) {
            // Only the last character of BaseData.userName is shown after the asterisk; for a
            // three-character name the hint shows just its third character.
            nameItem.hint = String.format("*%s（请输入完整姓名）", BaseData.userName.substring(BaseData.userName.length() - 1));
        }
        inputLayout.add(nameItem);
        inputLayout.add(2);

        inputLayout.getItem(4).setOnInputTextChangeListener(textChangeListener);
        inputLayout.getItem(2).setOnInputTextChangeListener(textChangeListener);

        inputLayout.getItem(4).getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True when text is inserted at position 0 and nothing is replaced, as with the
                // first keystroke into an empty field, so typing further along is not tracked
                // again.
                if (start == 0 && before == 0) {
                    trackData("cardInfoInput", "nameInput", "input", null);
                }
                nameContent = s.toString();
                // Each keystroke in either field re-checks whether the pair may be cached.
                saveIdentifyToCache();
            }
        });

        inputLayout.getItem(2).getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 0 && before == 0) {
                    trackData("cardInfoInput", "identityNoInput", "input", null);
                }
                idCardContent = s.toString();
                saveIdentifyToCache();
            }
        });

        // The extra items are added only when includePeriod is true; item 5 then depends on
        // isNeedCvv2 and item 6 on showPeriod.
        if (includePeriod) {
            if (isNeedCvv2) {
                inputLayout.add(5);
                // Item 5 is given the Done action.
                inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputLayout.getItem(5).getEditText().addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (start == 0 && before == 0) {
                            trackData("cardInfoInput", "cvvInput", "input", null);
                        }

                    }
                });
            }

            if (showPeriod) {
                // Item 6 gets no typed input; its click listener opens the credit card date
                // picker, shows pickDate in the item, and passes creditExpire to the
                // updateCreditExpire hook.
                InputItem cvvItem = inputLayout.createItem(6);
                if (cvvItem != null) {
                    cvvItem.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                @Override
                                public void onDateSet(String pickDate, String creditExpire) {
                                    inputLayout.getItem(6).setContent(pickDate);
                                    updateCreditExpire(creditExpire);
                                }
                            });
                            trackData("cardInfoInput", "validDateInput", "click", null);
                        }
                    };
                }
                inputLayout.add(cvvItem);
            }
        }
        inputLayout.inflate();
        inputLayout.bindButton(util);//先bind 再设置text触发校验
        updateViews(getView());
        llAgreement.setVisibility(View.VISIBLE);

        // Cached typed identity has priority over the masked query identity, which has priority
        // over the fragment's own last input.
        if(BaseData.hasCacheIdentify()){
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);
            inputLayout.getItem(4).setContent(BaseData.cacheInputName);
            inputLayout.getItem(2).setContent(BaseData.cacheInputCertNo);
        }  else if(showUrsIdentify()){
            showUrsIdentity = true;
            trackData("cardInfoInput", "nameFill", "fill", null);
            trackData("cardInfoInput", "identityNoFill", "fill", null);
            inputLayout.getItem(4).setContent(BaseData.queryIdentityInfo.maskedTrueName);
            inputLayout.getItem(4).setModifyMode(true);
            inputLayout.getItem(2).setContent(BaseData.queryIdentityInfo.maskedCertNo);
            inputLayout.getItem(2).setModifyMode(true);

            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement_from_urs));
            // The default list is copied so the shared defaultSignAgreementInfos is not changed,
            // and the identity agreement is inserted at index 0 so it is listed first.
            ArrayList<SignAgreementInfo> signAgreementInfos = new ArrayList<>(defaultSignAgreementInfos);
            if(BaseData.queryIdentityInfo != null && BaseData.queryIdentityInfo.agreementInfo !=null){
                signAgreementInfos.add(0, BaseData.queryIdentityInfo.agreementInfo);
            }
            tvAgreement.setAgreementList(signAgreementInfos);

        } else {
            // 恢复已输入的姓名和证件号
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);
            if (!TextUtils.isEmpty(nameContent)) {
                inputLayout.getItem(4).setContent(nameContent);
            }
            if (!TextUtils.isEmpty(idCardContent)) {
                inputLayout.getItem(2).setContent(idCardContent);
            }
        }

    }

    /**
     * Caches only a complete, unmasked pair: both values non-empty, neither containing '*', a name
     * of at least 2 characters, and an ID number of exactly 18 characters after spaces are
     * removed. For example, 18 digits typed with spaces are stored without them, while 17 digits
     * are not stored.
     */
    private void saveIdentifyToCache() {
        if(!TextUtils.isEmpty(nameContent)
                && !TextUtils.isEmpty(idCardContent)
                && !nameContent.contains("*")
                && !idCardContent.contains("*")){
            String idCardTemp = idCardContent.replace(" ", "");
            if(nameContent.length() >= 2 && idCardTemp.length() == 18){
                BaseData.cacheInputName = nameContent;
                BaseData.cacheInputCertNo = idCardTemp;
            }
        }
    }

    /**
     * True only when a query identity exists with both a masked name and a masked ID number.
     */
    private boolean showUrsIdentify() {
        return BaseData.queryIdentityInfo != null
                && !TextUtils.isEmpty(BaseData.queryIdentityInfo.maskedTrueName)
                && !TextUtils.isEmpty(BaseData.queryIdentityInfo.maskedCertNo);
    }

    /**
     * Hook for the expiry value from the date picker; it does nothing in this class.
     */
    protected void updateCreditExpire(String creditExpire) {
    }

    @Override
    public boolean backKeyAction() {
        // The back key first closes an open agreement action sheet and is consumed; only otherwise
        // does the default handling run.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return true;
        }
        return super.backKeyAction();
    }

    protected boolean checkPhoneInvalid() {
        return LogicUtil.checkPhoneInvalid(getActivity(), getMobilePhone());
    }

    protected void doneClick() {
        // The scene is set explicitly to null when no masked identity was used, so a value left
        // from an earlier attempt does not carry over.
        BaseData.bizScene = showUrsIdentity ? "BIND_CARD_OPTIMIZED_WITHOUT_IDENTITY" : null;
        trackData("cardInfoInput", "nextButton", "click", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // The agreement protocol event is recorded before doneClick runs.
            new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
            doneClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_actv_addcard_second, null);
    }

    /**
     * Overwrites any phone already typed, unlike showPrefillMobilePhone.
     */
    public void showPrefillMobile(String mobile) {
        if (phoneLayout != null) {
            phoneLayout.setContent(mobile);
        }
    }

    @Override
    public void showPrefillMobilePhone(String mobile) {
        // 仅在未输入手机号时预填
        if (phoneLayout != null && TextUtils.isEmpty(phoneLayout.getContent())) {
            phoneLayout.setContent(mobile);
        }
    }

    /**
     * Adds bizNo, isRealName and epayBizType to the given map, which changes the caller's map, or
     * to a new one when it is null; every event is sent under the "cardBind" category and the
     * "cardInfoInput" page.
     */
    @Override
    public void trackData(String event, String element, String action, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("bizNo", BaseData.getBus().orderId);
        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        params.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", event, element, action, params);
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    /**
     * The methods from here to the interface are no-ops in this class.
     */
    @Override
    public void setReSignCard(String text, boolean reSign) {
    }

    @Override
    public void showCardInfo(String cardInfo) {
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg msg) {
    }

    @Override
    public void showInputAllInfo() {
    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo info) {
    }

    /**
     * Operations a presenter for this second step provides to the screen: button handling, gate
     * info, the input phone, view setup, card-type query and expiry updates.
     */
    public interface IAddCardSecondPresenter {
        void doneClick();

        BankPayGateInfo getBankPayGateInfo();

        String getInputMobilePhone();

        void initView();

        boolean isCreditCard();

        void updateCreditExpire(String creditExpire);
    }

}
