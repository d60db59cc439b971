package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.SignCardInfo;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign step of adding a card, shared by the add-card and the pay flows: the card, the phone and
 * (for a user who is not real-named) the holder go to the server, which signs the card with its
 * bank (sign_card.htm); the bank texts a code to the phone (send_sign_sms.htm), and the code typed
 * on the flow's SMS page binds the card (verify_sign_sms.htm). The bound card goes on in the
 * flow's activity (IShortPwdConfig).
 */
public abstract class BaseAddCardPresenter<T extends IAddCardView> {
    protected T host;
    protected FragmentActivity actv;
    protected boolean isCreditCard;
    protected String cardNum;
    protected String bankId;
    protected String accountName;
    protected String creditExpire;
    protected PrefillMobilePhone prefillMobilePhone;
    /** The sign that waits for its SMS code. */
    private String signId;

    /** The data point of the sign's result. */
    protected abstract void trackData(Map<String, String> extra);

    protected abstract String getCVV2();

    protected abstract String getCardAccountName();

    protected abstract String getCertNo();

    protected abstract String getMobilePhone();

    /** The flow's SMS page, that hands the code to verifySms. */
    protected abstract AddCard3Fragment newSmsFragment(String mobilePhone);

    /** The common fields of the flow's card requests. */
    protected JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }

    /** The card signed again (its quickPayId), or null for a new card. */
    protected String getReSignQuickPayId() {
        return null;
    }

    public void showDiscount(TextView tvDiscount, GetDeductionByBankMsg deduction) {
        if (tvDiscount == null || deduction == null || TextUtils.isEmpty(deduction.couponDeductionAmount)) {
            return;
        }
        tvDiscount.setVisibility(View.VISIBLE);
        tvDiscount.setText("立减" + deduction.couponDeductionAmount + "元");
    }

    /** Name and ID number travel AES-encrypted with the session's key, Base64-encoded. */
    protected static void putEncrypted(JSONObject json, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            LogicUtil.jsonPut(json, key, SdkBase64.encode(AES.encode(value, DigestUtil.getAesKey(ControllerRouter.getTopBus()))));
        }
    }

    /** Signs the card with its bank; the SMS page follows. */
    protected void signCard() {
        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "cardNo", cardNum);
        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "mobilePhone", getMobilePhone());
        LogicUtil.jsonPut(json, "cvv2", getCVV2());
        LogicUtil.jsonPut(json, "validDate", creditExpire);
        LogicUtil.jsonPut(json, "quickPayId", getReSignQuickPayId());
        putEncrypted(json, "trueName", getCardAccountName());
        putEncrypted(json, "certNo", getCertNo());
        HttpClient.startRequest("sign_card.htm", json, false, actv, new NetCallback<SignCardInfo>() {
            @Override
            public void success(FragmentActivity activity, SignCardInfo info) {
                trackResult(null, clientRequestId);
                signId = info.signId;
                sendSms();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                trackResult(response, clientRequestId);
                host.setButtonEnable(true);
                return false;
            }
        });
    }

    private void trackResult(NewBaseResponse failure, String requestId) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("result", failure == null ? "SUCCESS" : "FAILED");
        if (failure != null) {
            attrs.put("errorSource", "after");
            attrs.put("errorCode", failure.retcode);
            attrs.put("errorMsg", failure.retdesc);
        }
        attrs.put("frid", requestId);
        trackData(attrs);
    }

    /** The bank texts the sign's code to the phone; the SMS page opens. */
    private void sendSms() {
        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "signId", signId);
        HttpClient.startRequest("send_sign_sms.htm", json, false, actv, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                host.setButtonEnable(true);
                AddCardDialogActivity.startActivity(actv, newSmsFragment(getMobilePhone()));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                host.setButtonEnable(true);
                return false;
            }
        });
    }

    /** The code typed on the SMS page: a right one binds the card, a wrong one is typed again. */
    public void verifySms(final AddCard3Fragment page, String smsCode) {
        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "signId", signId);
        LogicUtil.jsonPut(json, "smsCode", smsCode);
        HttpClient.startRequest("verify_sign_sms.htm", json, false, page.getActivity(), new NetCallback<SignCardInfo>() {
            @Override
            public void success(FragmentActivity activity, SignCardInfo info) {
                onCardBound(info.quickPayId);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (page.isAdded()) {
                    page.clearInput();
                }
                return false;
            }
        });
    }

    /** The card is bound: the flow's activity goes on. */
    protected void onCardBound(String quickPayId) {
        if (actv instanceof IShortPwdConfig) {
            ((IShortPwdConfig) actv).setShortPwd(quickPayId);
        }
    }
}
