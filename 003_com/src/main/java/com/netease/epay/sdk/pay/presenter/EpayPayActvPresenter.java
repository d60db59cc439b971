/*
 * Runs the cashier's payment flow for a PayingActivity. It picks the screen for the chosen pay
 * tool, walks the user through the server's verification policies one step at a time, and then
 * posts the pay request. Shared state lives in static PayData fields: nowPayChooser,
 * baseVerifyItemList, nowVerifyPolicyIndex and nowBaseVerifyItem. showCurrentVerifyFragment or
 * showBalanceCombineVerifyFragment reset these before a run, and baseVerifyResult,
 * finishCurrentVerify and switchVerifyItem move them forward. Each step except SMS is posted to
 * base_verify.htm; on success the index moves to the next policy or finishAllVerify collects the
 * completed items. sendPayRequest then adds pay-method fields, and startPayRequest posts pay.htm.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.BankJifenDto;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.BankSendSmsCheck;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.biz.SendRiskPrePay;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayEbankFragment;
import com.netease.epay.sdk.pay.ui.PayFingerFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayPasswdFreeFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayValidateFreeFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifyFingerFragment;
import com.netease.epay.sdk.pay.ui.VerifyPwdFragment;
import com.netease.epay.sdk.pay.ui.VerifyShortyFragment;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;
import com.netease.epay.sdk.risk.ui.RiskFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * epaysdk 的主体流程
 */
public class EpayPayActvPresenter implements PayingActivity.IPayingPresenter {

    /**
     * Host activity for every fragment and both requests; it is cast to FragmentDialogActivity
     * wherever its fragment manager or resources are needed.
     */
    private PayingActivity actv;
    /**
     * Pay method that baseVerifyResult sends for non-combine payments. Only
     * showCurrentVerifyFragment and showBalanceCombineVerifyFragment set it, so it stays null
     * until one of them has run.
     */
    protected String payMethod = null;

    public EpayPayActvPresenter(PayingActivity payingActivity) {
        actv = payingActivity;
    }

    //显示选卡界面或者验证界面
    @Override
    public void showCurrentPayFragment() {
        // Combine payments (balance or wallet balance plus a card) go straight to their own
        // verification list and return before the pay tool is examined.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            actv.showBalanceCombineVerifyFragment();
            return;
        }

        // The "pay" controller may be absent. When its isSupportPay flag is false, a fresh chooser
        // is built and the flag is set back to true, so the next call does not rebuild it again.
        PayController traceController = (PayController) ControllerRouter.getController("pay");
        if (PayData.nowPayChooser == null || (traceController != null && !traceController.isSupportPay)) {
            //支付工具为空或不支持支付时，重新生成选择器
            if (traceController != null) {
                traceController.isSupportPay = true;
            }
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }
        // Dispatches on the chooser's concrete type: the generic chooser opens the tool picker,
        // balances and most cards go to verification, an e-bank and password-free info get their
        // own pages. A type matching none of these shows nothing.
        IPayChooser payChooser = PayData.nowPayChooser;
        if (payChooser instanceof PayChooserImpl) {
            PayChooserFragment.showPayChooserFragment(actv);
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            showCurrentVerifyFragment();
        } else if (payChooser instanceof BalanceInfo) {
            showCurrentVerifyFragment();
        } else if (payChooser instanceof HomeData.EbankInfo.Ebank) {
            LogicUtil.showFragmentInActivity(PayEbankFragment.getInstance(), actv);
        } else if (payChooser instanceof Card) {
            // When getBankCheck returns 1 the SMS fragment is shown directly. The policy list,
            // index and current item are first cleared, so no policy step is active.
            if (BankSendSmsCheck.getBankCheck((Card) payChooser) == 1) {
                new TrackEventBiz().execute(actv, "SMS");
                PayData.baseVerifyItemList = null;
                PayData.nowVerifyPolicyIndex = 0;
                PayData.nowBaseVerifyItem = null;
                LogicUtil.showFragmentInActivity(PaySmsFragment.getInstance(actv.isPayingCardFromChosen()), actv);
            } else {
                showCurrentVerifyFragment();
            }
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {
            new TrackEventBiz().execute(actv, "freeVerify");
            LogicUtil.showFragmentInActivity(PayPasswdFreeFragment.getInstance(), actv);
        }
    }

    //显示当前所需要的验证界面
    private void showCurrentVerifyFragment(){
        IPayChooser payChooser = PayData.nowPayChooser;
        if (payChooser instanceof BalanceInfo) {
            // An e-bank or any other type leaves payMethod at its previous value.
            payMethod = "balance";
        } else if (payChooser instanceof Card) {
            payMethod = "bindQuick";
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            payMethod = "walletBalance";
        }
        //生成所需验证项数组
        ArrayList<BaseVerifyPolicy> baseVerifyPolicy = payChooser.getBaseVerifyPolicy();
        if (baseVerifyPolicy!=null&&!baseVerifyPolicy.isEmpty()) {
            PayData.baseVerifyItemList = new String[baseVerifyPolicy.size()];
        } else {
            PayData.baseVerifyItemList = null;
        }
        // This path is not a combine payment, so a card id left over from an earlier combine
        // choice is cleared, and the run starts at policy 0.
        PayData.combineQuickPayId = null;
        PayData.nowVerifyPolicyIndex = 0;
        updateNowBaseVerifyItem(baseVerifyPolicy);
        //显示验证界面
        SdkFragment nextFrag = getCurrentVerifyItemFragment();
        // The fragment is null when the current item is none of the four items
        // getCurrentVerifyItemFragment knows, such as FACE_RECOGNITION or empty. EP1960 is then
        // reported and SMS verification is shown instead.
        if (nextFrag == null) {
            ExceptionUtil.uploadSentry("EP1960");
            nextFrag = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
            new TrackEventBiz().execute(actv, "SMS");
        } else {
            // The validate-free screen is tracked as "freeVerify"; every other screen is tracked
            // under the current item name.
            if (nextFrag instanceof PayValidateFreeFragment) {
                new TrackEventBiz().execute(actv, "freeVerify");
            } else {
                new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
            }
        }
        LogicUtil.showFragmentInActivity(nextFrag, actv);
    }

    //余额或钱包余额组合支付时，按组合支付的验证项显示验证界面
    @Override
    public void showBalanceCombineVerifyFragment() {
        IPayChooser payChooser = PayData.nowPayChooser;
        ArrayList<BaseVerifyPolicy> baseVerifyPolicy;
        if(payChooser instanceof HomeData.WalletBalanceInfo){
            payMethod = "walletBalanceCombinePay";
            // For wallet balance, the combine-specific policy list is used when no combine card id
            // is set yet and combine balance info exists. Otherwise the wallet balance's own list
            // is used.
            if (TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
                baseVerifyPolicy = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
            } else {
                baseVerifyPolicy = PayData.walletBalanceInfo.getBaseVerifyPolicy();
            }
        } else {
            baseVerifyPolicy = payChooser.getBaseVerifyPolicy();
            payMethod = "balanceCombinePay";
        }
        //有验证项时显示第一项的验证界面
        if (baseVerifyPolicy!=null&&!baseVerifyPolicy.isEmpty()) {
            // A combine run always starts at index 0 with a fresh slot array.
            PayData.baseVerifyItemList = new String[baseVerifyPolicy.size()];
            PayData.nowVerifyPolicyIndex = 0;
            updateNowBaseVerifyItem(baseVerifyPolicy);
            // Combine payments use the risk-style verify fragments rather than the order-info
            // ones. An item without a risk fragment is reported as EP1977.
            SdkFragment nextFrag = getRiskVerifyItemFragment();
            if (nextFrag == null) {
                ExceptionUtil.uploadSentry("EP1977");
            }
            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
            LogicUtil.showFragmentInActivity(nextFrag, actv);
        } else {
            // 不需要验证项则直接发起支付请求
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "challengeType", "none");
            LogicUtil.jsonPut(jsonObject, "bizType", "order");
            sendPayRequest(jsonObject);
        }
    }

    @Override
    public void baseVerifyResult(JSONObject jsonObject, String payPwdOrSign) {
        // Captured before the request, so the callbacks record the item that was actually verified
        // even if nowBaseVerifyItem changes meanwhile.
        final String verifyItem = PayData.nowBaseVerifyItem;

        // With no active item there is no step to complete, so EP1961 is reported and the result
        // is dropped.
        if (TextUtils.isEmpty(verifyItem)) {
            ExceptionUtil.uploadSentry("EP1961");
            return;
        }
        // SMS results are not posted to base_verify.htm. The item is stored in its slot and the
        // caller's JSON goes straight to finishAllVerify, which keeps its challengeType for SMS.
        if ("SMS".equals(verifyItem)) {
            if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length) {
                PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = verifyItem;
            }
            finishAllVerify(jsonObject);
            return;
        }
        //封装用户输入的密码或指纹签名
        final JSONObject finalObj = new JsonBuilder().addBizType().build();
        // Without JSON, the second argument is the raw secret. For BIOMETRICS it is sent as a
        // fingerprint token with encryptType RSA2, otherwise as payPwd. With JSON, every key is
        // copied onto the bizType base.
        if (jsonObject == null) {
            if ("BIOMETRICS".equals(verifyItem)) {
                LogicUtil.jsonPut(finalObj, "fingerprintPayToken", payPwdOrSign);
                LogicUtil.jsonPut(finalObj, "encryptType", "RSA2");
            } else {
                LogicUtil.jsonPut(finalObj, "payPwd", payPwdOrSign);
            }
        } else {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                LogicUtil.jsonPut(finalObj, key, jsonObject.opt(key));
            }
        }
        // challengeType is BIOMETRICS whenever a fingerprint token is present, even if the current
        // item differs; otherwise it is the item name.
        if (finalObj.has("fingerprintPayToken")) {
            LogicUtil.jsonPut(finalObj, "challengeType", "BIOMETRICS");
        } else {
            LogicUtil.jsonPut(finalObj, "challengeType", verifyItem);
        }
        // Wallet-balance combine adds its method through PayData. Balance combine adds the card id
        // and the balance amount. Every other payment sends the payMethod field.
        if (PayData.selectWalletBalanceCombinePay()) {
            PayData.jsonPutWalletBalanceCombinePayMethod(finalObj);
        } else if (PayData.selectBalanceCombinePay()) {
            // 余额组合支付验证后params增加该参数
            LogicUtil.jsonPut(finalObj, "payMethod", "balanceCombinePay");
            LogicUtil.jsonPut(finalObj, "quickPayId", PayData.combineQuickPayId);
            LogicUtil.jsonPut(finalObj, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
        } else {
            LogicUtil.jsonPut(finalObj, "payMethod", payMethod);
        }

        //提交当前验证项的验证参数
        HttpClient.startRequest("base_verify.htm", finalObj, false, actv, new NetCallback<Object>() {
            // On success the slot is filled and the flow advances with the same params. These
            // become the base of the pay request if this was the last step.
            @Override
            public void success(FragmentActivity fragmentActivity, Object o) {
                finishCurrentVerify(verifyItem, finalObj);
            }

            // Deferred responses restart PayingActivity.
            @Override
            public void onLaterDeal(FragmentActivity fragmentActivity, NewBaseResponse response) {
                PayingActivity.startActivity(fragmentActivity);
            }

            // A UI-change response re-runs the whole screen choice from showCurrentPayFragment.
            @Override
            public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
                ((PayingActivity)activity).showCurrentPayFragment();
            }

            // For retcode 060006, the fragment in fragment_content decides through showPayResult
            // whether the failure is consumed, if it is an added PayFragment. Every other case
            // uses the default handling.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if ("060006".equals(response.retcode)) {
                    Fragment fragment = ((FragmentDialogActivity) EpayPayActvPresenter.this.actv).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                    if(fragment instanceof PayFragment && fragment.isAdded()) {
                        return ((PayFragment) fragment).showPayResult(response.retcode, response.retdesc);
                    }
                }
                return super.parseFailureBySelf(response);
            }

            // Sets needValidateFree after the default handling on every response that arrives,
            // success or failure.
            @Override
            public void onResponseArrived() {
                super.onResponseArrived();
                BaseData.needValidateFree = true;
            }
        });
    }

    //切换验证项并判断该显示本校验还是风险验证
    @Override
    public void switchVerifyItem(String verifyItem) {
        // Tracking runs before any check, so empty items are tracked too.
        new TrackEventBiz().execute(actv, verifyItem);
        // An empty argument means "switch to the alternate of the current step". Face goes to
        // gotoFacePay; otherwise the alternate becomes current, and if there is none EP1964 is
        // reported and the screen stays.
        if (TextUtils.isEmpty(verifyItem)) {
            if ("FACE_RECOGNITION".equals(getSwitchVerifyItem())) {
                gotoFacePay();
                return;
            }
            PayData.nowBaseVerifyItem = getSwitchVerifyItem();
            if (TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
                ExceptionUtil.uploadSentry("EP1964");
                return;
            }
        } else {
            // A non-empty argument is used as is; gotoFacePay's failure path uses this to re-show
            // the current item.
            PayData.nowBaseVerifyItem = verifyItem;
        }
        //要不要显示检验项界面还是风控界面
        SdkFragment nextFrag;
        // Step 0 of a non-combine payment uses order-info fragments. Later steps and combine
        // payments use risk fragments. A null fragment leaves the screen unchanged.
        if (showOrderInfo()) {
            nextFrag = getCurrentVerifyItemFragment();
        } else {
            nextFrag = getRiskVerifyItemFragment();
        }
        if(nextFrag != null){
            LogicUtil.showFragmentInActivity(nextFrag, actv);
        }
    }

    //结束当前验证并开始下一项验证，如果结束了则发起带上所有验证结果的支付请求
    private void finishCurrentVerify(String verifyItem, JSONObject payParams) {
        //把已经验证过的项添加到列表中
        if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length) {
            PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = verifyItem;
        }
        // A chooser with no policy list has nothing left to verify, so payment starts.
        ArrayList<BaseVerifyPolicy> baseVerifyPolicy = PayData.nowPayChooser.getBaseVerifyPolicy();
        if (baseVerifyPolicy == null) {
            finishAllVerify(payParams);
            return;
        }

        //已完成的是升级验证项时直接发起支付
        if (PayData.nowVerifyPolicyIndex < baseVerifyPolicy.size()
                && "UPGRADES".equals(baseVerifyPolicy.get(PayData.nowVerifyPolicyIndex).switchVerifyItemType)
                && !TextUtils.isEmpty(verifyItem)
                && verifyItem.equals(baseVerifyPolicy.get(PayData.nowVerifyPolicyIndex).switchVerifyItem)) {
            // Runs when the finished item is the current policy's switch item and the switch type
            // is UPGRADES. For example, policy {SMS, switch PAY_PASSWORD, UPGRADES} finished with
            // PAY_PASSWORD goes straight to payment, skipping later policies.
            finishAllVerify(payParams);
            return;
        }

        // With 2 policies, index 0 moves to 1 and the second item's risk fragment is shown. At
        // index 1, which equals size minus 1, finishAllVerify runs.
        if (PayData.nowVerifyPolicyIndex < baseVerifyPolicy.size() - 1) {
            PayData.nowVerifyPolicyIndex++;
            updateNowBaseVerifyItem(baseVerifyPolicy);
            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
            LogicUtil.showFragmentInActivity(getRiskVerifyItemFragment(), actv);
        } else {
            finishAllVerify(payParams);
        }
    }

    //把所有搜集好的验证结果放入支付请求发出
    private void finishAllVerify(JSONObject payParams) {
        // The face path passes null, so a fresh bizType object is built.
        if (payParams == null) {
            payParams = new JsonBuilder().addBizType().build();
        }
        LogicUtil.jsonPut(payParams, "frontSwitchedVerifyItem", false);
        // Only filled slots are sent, in policy order. For example ["PAY_PASSWORD", null] becomes
        // ["PAY_PASSWORD"], so steps skipped by an upgrade do not appear.
        if (PayData.baseVerifyItemList != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < PayData.baseVerifyItemList.length; i++) {
                if (!TextUtils.isEmpty(PayData.baseVerifyItemList[i])) {
                    jsonArray.put(PayData.baseVerifyItemList[i]);
                }
            }
            LogicUtil.jsonPut(payParams, "baseVerifyItemList", jsonArray);
        }
        //非短信验证或未带challengeType时，challengeType置为none
        if (!"SMS".equals(PayData.nowBaseVerifyItem) || !payParams.has("challengeType")) {
            LogicUtil.jsonPut(payParams, "challengeType", "none");
        }
        sendPayRequest(payParams);
    }

    //是否显示订单信息
    private boolean showOrderInfo() {
        // Combine payments never show order info; other payments show it only at index 0.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            return false;
        } else {
            return PayData.nowVerifyPolicyIndex < 1;
        }
    }

    //获取当前验证项所需的验证界面
    public SdkFragment getCurrentVerifyItemFragment() {
        // A null item list means the chooser had no policies, so the validate-free fragment is
        // used. Unknown items return null, and callers handle that.
        if (PayData.baseVerifyItemList == null) {
            return PayValidateFreeFragment.getInstance();
        } else if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            return PayPwdFragment.getInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            return PayShortyFragment.getInstance();
        } else if ("SMS".equals(PayData.nowBaseVerifyItem)) {
            return PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            // The second argument is true when fingerprint pay cannot be used.
            return PayFingerFragment.getInstance(BaseData.getPK(),
                    !PayData.isCanUseFingerprintPay);
        }
        return null;
    }

    //获取当前风控所需的验证界面
    public SdkFragment getRiskVerifyItemFragment() {
        // Covers the same four items as getCurrentVerifyItemFragment, but with risk fragments. Any
        // other item is reported as EP1970 together with its value, and null is returned.
        RiskFragment verifyFragment = null;
        if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            verifyFragment = VerifyPwdFragment.newInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            verifyFragment = VerifyShortyFragment.newInstance();
        } else if ("SMS".equals(PayData.nowBaseVerifyItem)) {
            verifyFragment = VerifySmsFragment.getInstance();
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            verifyFragment = VerifyFingerFragment.newInstance();
        } else {
            ExceptionUtil.uploadSentry("EP1970",PayData.nowBaseVerifyItem);
        }
        return verifyFragment;
    }

    //跳转人脸验证，成功则结束当前验证项，失败则切回当前验证项
    public void gotoFacePay() {
        EpayCashierDaTrackUtil.trackData(null, "faceButton", "click", null);
        JSONObject bridgeParams = ControllerJsonBuilder.getFaceJson("base_verify", null);
        // The face screen's close button is shown only when the current item is BIOMETRICS.
        LogicUtil.jsonPut(bridgeParams, "isShowClose", "BIOMETRICS".equals(PayData.nowBaseVerifyItem));
        ControllerRouter.route("face", actv, bridgeParams, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // On success the step is recorded as FACE_RECOGNITION with null params, which
                // finishAllVerify replaces with a new object. On failure the current item is shown
                // again through switchVerifyItem with a non-empty argument.
                if (result.isSuccess) {
                    finishCurrentVerify("FACE_RECOGNITION", null);
                } else {
                    switchVerifyItem(PayData.nowBaseVerifyItem);
                }
            }
        });
        // Tracked after the route call has been made.
        new TrackEventBiz().execute(actv, "FACE_RECOGNITION");
    }

    //按当前支付工具补全参数后发起支付请求
    @Override
    public void sendPayRequest(JSONObject jsonObject) {
        // A fresh object is built each time. The caller's keys are copied after the password-free
        // info, so caller values win on the same key.
        final JSONObject finalObj = new JsonBuilder().addBizType().build();
        String challengeType = null;
        if (jsonObject != null) {
            challengeType=jsonObject.optString("challengeType");
            // Sends the risk pre-pay report for this challenge type before the request is built.
            uploadPwdType(challengeType);
            //添加免密参数
            PayController.addPasswordFreePayInfo(finalObj);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                LogicUtil.jsonPut(finalObj, key, jsonObject.opt(key));
            }
        }
        // Red packet, voucher, promotion and extra info are written after the copy, so they
        // override caller values with the same key.
        LogicUtil.jsonPut(finalObj, "hongbaoIds", PayConstants.getSelectedRedPaperId());
        LogicUtil.jsonPut(finalObj, "voucherId", PayConstants.getSelectedVoucherId());
        LogicUtil.jsonPut(finalObj, "promotionId", PayConstants.getSelectedPromotionId());
        LogicUtil.jsonPut(finalObj, "payAdditionalInfo", BaseData.payAdditionalInfo);
        final IPayChooser payChooser = PayData.nowPayChooser;
        // isSecondPayGuide is a one-shot flag. When it is set it is cleared, and no pay-method
        // fields are added to this request.
        if (payChooser instanceof HomeData.WalletBalanceInfo) {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null && controller.isSecondPayGuide) {
                controller.isSecondPayGuide = false;
            } else {
                if (PayData.selectWalletBalanceCombinePay()) {
                    PayData.jsonPutWalletBalanceCombinePayMethod(finalObj);
                } else {
                    LogicUtil.jsonPut(finalObj, "payMethod", "walletBalance");
                }
            }
            startPayRequest(finalObj);
        } else if (payChooser instanceof BalanceInfo) {
            if (PayData.selectBalanceCombinePay()) {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null && controller.isSecondPayGuide) {
                    controller.isSecondPayGuide = false;
                } else {
                    // 余额组合支付验证后params增加该参数
                    LogicUtil.jsonPut(finalObj, "payMethod", "balanceCombinePay");
                    LogicUtil.jsonPut(finalObj, "quickPayId", PayData.combineQuickPayId);
                    LogicUtil.jsonPut(finalObj, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
                }
            } else {
                LogicUtil.jsonPut(finalObj, "payMethod", "balance");

            }
            // The signing decision reads PayData.balanceInfo, not the chooser. When signing is
            // needed, the "rsa" controller's pay_rca_sign_data becomes paySign if present, and the
            // request is sent either way.
            if (PayData.balanceInfo.needPaySign) {
                final String finalChallengeType = challengeType;
                JSONObject params = ControllerJsonBuilder.getRsaJson(1, finalChallengeType, "balance", ControllerRouter.getTopBus());
                ControllerRouter.route("rsa", actv, params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result != null) {
                            JSONObject otherParams = result.otherParams;
                            if (otherParams != null) {
                                LogicUtil.jsonPut(finalObj, "paySign", otherParams.optString("pay_rca_sign_data"));
                            }
                        }
                        startPayRequest(finalObj);
                    }
                });
            } else {
                startPayRequest(finalObj);
            }
        } else {
            // Every other tool pays as quickpay. Bank points info is sent only for a PayCard whose
            // points entry is marked.
            BankJifenDto bankJifenInfo = null;
            if (payChooser instanceof PayCard) {
                bankJifenInfo = ((PayCard) payChooser).getJifen();
            }
            if (bankJifenInfo != null && bankJifenInfo.isMark) {
                LogicUtil.jsonPut(finalObj, "bankJifenInfo", bankJifenInfo.toJson());
            }
            LogicUtil.jsonPut(finalObj, "payMethod", "quickpay");
            startPayRequest(finalObj);
        }
    }

    private void startPayRequest(final JSONObject finalObj) {
        // The fragment on screen at send time is captured; every callback checks this instance,
        // not whatever is shown later.
        final Fragment frag = ((FragmentDialogActivity) actv).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        LogicUtil.jsonPut(finalObj, "invokeByH5", BaseData.invokeByH5);
        // Installment sends method infos and pay type, preAuth sends only the pay type, and other
        // pay types send neither.
        if ("installment".equals(BaseData.payType)) {
            LogicUtil.jsonPut(finalObj, "payMethodInfos", PayConstants.getPayMethodInfos());
            LogicUtil.jsonPut(finalObj, "payType", BaseData.payType);
        } else if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(finalObj, "payType", BaseData.payType);
        }
        // Combine paths already set quickPayId, so a card's id is added only when it is missing.
        if (!finalObj.has("quickPayId")) {
            IPayChooser curPayChooser = PayData.nowPayChooser;
            if (curPayChooser instanceof Card) {
                LogicUtil.jsonPut(finalObj, "quickPayId", ((Card) curPayChooser).getBankQuickPayId());
            }
        }
        //增加指纹支付入参
        LogicUtil.jsonPut(finalObj, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(actv));
        HttpClient.startRequest("pay.htm", finalObj, false, actv, new PayCallback<PayingResponse>() {
            // An added PayFragment tracks a SUCCESS result with the client request id before the
            // default success handling runs.
            @Override
            public void success(FragmentActivity fragmentActivity, PayingResponse payingResponse) {
                if(frag instanceof PayFragment && frag.isAdded()) {
                    Map<String,String> result = new HashMap<>();
                    result.put("result", "SUCCESS");
                    result.put("frid", clientRequestId);
                    ((PayFragment)frag).trackData(null, null, "callResult", result);
                }
                super.success(fragmentActivity,payingResponse);
            }

            // After the default toast handling, a PayFragment is updated 1000 ms later if it is
            // still added. If it was removed, the pay controller handles the response as an event
            // instead.
            @Override
            protected void other_toast_issue(NewBaseResponse response, FragmentActivity fragmentActivity) {
                super.other_toast_issue(response, fragmentActivity);
                if (!(frag instanceof PayFragment)) {
                    return;
                }
                //延迟处理时frag可能已被移除，此时交由支付控制器处理
                UIDispatcher.runOnUiThread(frag, () -> {
                    if (frag != null && frag.isAdded()) {
                        PayFragment payFragment = (PayFragment) frag;
                        payFragment.payResponse(response.flagAuthCodeEffective);
                    } else {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            controller.deal(new BaseEvent(response, fragmentActivity));
                        }
                    }
                }, 1000);
            }

            // Before a second pay attempt, the still-added PayFragment gets payResponse(false).
            @Override
            protected void beforeSecondPay() {
                if(frag instanceof PayFragment && frag.isAdded()) {
                    PayFragment payFragment = (PayFragment) frag;
                    payFragment.payResponse(false);
                }
            }

            // Failures are tracked as errorSource "after" with the code and message, then handled
            // by the default parser using the activity field.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if(frag instanceof PayFragment && frag.isAdded()) {
                    Map<String,String> result = new HashMap<>();
                    result.put("result", "FAILED");
                    result.put("errorSource","after");
                    result.put("errorCode",response.retcode);
                    result.put("errorMsg",response.retdesc);
                    result.put("frid", clientRequestId);
                    ((PayFragment)frag).trackData(null, null, "callResult", result);
                }
                return super.parseFailureBySelf(EpayPayActvPresenter.this.actv,response);
            }

            // A risk block only calls payResponse(false) on the captured fragment, if it is still
            // added.
            @Override
            public void onRiskBlock(FragmentActivity fragmentActivity, NewBaseResponse response) {
                if (frag instanceof PayFragment && frag.isAdded()) {
                    PayFragment payFragment = (PayFragment) frag;
                    payFragment.payResponse(false);
                }
            }
        });
    }

    /**
     * 更新当前验证项
     */
    private void updateNowBaseVerifyItem(ArrayList<BaseVerifyPolicy> baseVerifyPolicyList){
        // Out-of-range or empty lists leave the current item unchanged. When fingerprint may be
        // used only once, a BIOMETRICS item is replaced by its alternate.
        if (baseVerifyPolicyList!=null&&!baseVerifyPolicyList.isEmpty()&&PayData.nowVerifyPolicyIndex<baseVerifyPolicyList.size()) {
            PayData.nowBaseVerifyItem = baseVerifyPolicyList.get(PayData.nowVerifyPolicyIndex).baseVerifyItem;
            if (PayData.isUseFingerprintOnce && "BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
                PayData.nowBaseVerifyItem = getSwitchVerifyItem();
            }
        }
    }

    @Override
    public void setVerifyChangeVisible(FragmentTitleBar titleBar, VerifyChangeListener listener) {
        // The switch link is shown only when the bar, its right text, the listener, the chooser, a
        // current item, an alternate and that alternate's display name all exist. A BIOMETRICS
        // alternate is hidden when fingerprint is once-only.
        if (titleBar == null || titleBar.getRightText() == null || listener == null || PayData.nowPayChooser == null) {
            return;
        }
        if (TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
            return;
        }
        String switchItem = getSwitchVerifyItem();
        if (TextUtils.isEmpty(switchItem)) {
            return;
        }
        if (PayData.isUseFingerprintOnce &&
                "BIOMETRICS".equals(switchItem)) {
            return;
        }
        String text = BaseVerifyPolicy.getVerifyItemName(switchItem);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Tapping the link opens face verification for FACE_RECOGNITION and otherwise passes the
        // alternate item to the listener. The help entry is hidden while the link is shown.
        titleBar.getRightText().show().setText(text)
                .setTextColor(((FragmentDialogActivity)actv).getResources().getColor(R.color.epaysdk_v2_text_link))
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setOnClickListener(v -> {
                    if ("FACE_RECOGNITION".equals(switchItem)) {
                        gotoFacePay();
                        return;
                    }
                    listener.onVerifyChange(switchItem);
        });
        titleBar.setHelpShow(false);
    }

    //获取当前验证项的切换项
    private String getSwitchVerifyItem() {
        // The alternate toggles between the policy's two items. For base PAY_PASSWORD with switch
        // BIOMETRICS, current PAY_PASSWORD gives BIOMETRICS and current BIOMETRICS gives
        // PAY_PASSWORD. A blank switch item gives null.
        ArrayList<BaseVerifyPolicy> baseVerifyPolicyList = PayData.nowPayChooser.getBaseVerifyPolicy();
        if (baseVerifyPolicyList != null && !baseVerifyPolicyList.isEmpty()) {
            BaseVerifyPolicy baseVerifyPolicy = baseVerifyPolicyList.get(PayData.nowVerifyPolicyIndex);
            if (!TextUtils.isEmpty(baseVerifyPolicy.switchVerifyItem)) {
                return baseVerifyPolicy.switchVerifyItem.equals(PayData.nowBaseVerifyItem) ?
                        baseVerifyPolicy.baseVerifyItem : baseVerifyPolicy.switchVerifyItem;
            }
        }
        return null;
    }

    /**
     * Maps the challenge type to a report label. Any value other than the three listed, for
     * example "none" or null, is reported as pay_pwd.
     */
    private void uploadPwdType(String challengeType) {
        String verifyItem;
        if (TextUtils.equals(challengeType, "fingerprintPay")){
            verifyItem = "pay_fp";
        } else if (TextUtils.equals(challengeType, "paypwd")) {
            verifyItem = "pay_pwd";
        } else if (TextUtils.equals(challengeType, "sms")) {
            verifyItem = "pay_sms";
        } else {
            verifyItem = "pay_pwd";
        }
        SendRiskPrePay vRe = new SendRiskPrePay();
        vRe.upload(actv, verifyItem);
    }

    /**
     * Receives the alternate item the user chose from the title-bar link.
     */
    public interface VerifyChangeListener {
        void onVerifyChange(String verifyItem);
    }
}
