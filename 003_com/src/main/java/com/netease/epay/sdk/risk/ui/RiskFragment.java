/*
 * Base fragment for the risk-verification pages. A subclass supplies its challenge type and
 * optional hooks, then passes its answer to onVerifyRisk. That method merges session fields from
 * the "risk" controller (found through ControllerRouter) and posts the result to
 * getSubmitResultUrl. The shared listener then either reports success back to that controller or
 * maps each failure code to a hook, a dialog or a switch to face verification. The uuid sent on a
 * security-verify submit is kept in currentUuid so the success path can echo it back. Every
 * controller lookup is null-checked, so with no "risk" controller registered a submit sends
 * nothing and results are dropped.
 */
package com.netease.epay.sdk.risk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.PwdErrorTipFragment;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 各种验证的fragment
 */
public class RiskFragment extends SdkFragment {

    /**
     * JSON key used in submit payloads; RiskLongPwdFragment puts false under it on the
     * non-security-verify path.
     */
    public static final String IS_RISK_PASSWORD_PASS = "isEnterAssistPwd";
    /**
     * Set by onVerifyRisk only when security-verify submit applies, and overwritten on each such
     * submit. The success callback reads it, so it stays null if that mode was never used.
     */
    private String currentUuid = null;

    /**
     * Base returns null. Subclasses return their challenge name, which is echoed in the success
     * JSON and sent as "beforeSwitchVerifyItem" when switching to face.
     */
    protected String getChallengeType() {
        return null;
    }

    /**
     * Default endpoint; RiskLongPwdFragment prefers the controller's URL.
     */
    protected String getSubmitResultUrl() {
        return "risk_challenge.htm";
    }

    // 风控之外的密码错误逻辑处理
    public boolean interceptRiskError() {
        // Its return value is what parseFailureBySelf returns for any code not handled explicitly.
        // For 050038 and 050039 it is called but its result is ignored.
        return false;
    }

    // 输入完毕后的外部处理
    public boolean handleInputCompleted(String md5Password) {
        // Subclasses call this with the MD5 of the typed input before submitting; returning true
        // stops the default submit.
        return false;
    }

    /**
     * Called for codes 050001 and 060006. The list is null when the response carries no riskType
     * or an empty cardArray.
     */
    public void verifyFail(ArrayList<String> remainedCardList) {
    }

    /**
     * Called on every failure response, including the password codes, and the flag may be null.
     */
    public void onSmsVerifyFail(Boolean flagAuthCodeEffective) {
    }

    /**
     * Nothing is sent, and no callback ever fires, unless both the "risk" controller and its
     * interceptedParams are non-null.
     */
    public void onVerifyRisk(JSONObject obj) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPutAll(json, obj);

        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller != null) {
            JSONObject interceptedParams = controller.interceptedParams;
            if (interceptedParams != null) {
                // These four fields are always written, as "" when absent (optString), whereas
                // ecnyWalletId is only added when the key exists.
                LogicUtil.jsonPut(json, "sessionId", interceptedParams.optString("sessionId"));
                LogicUtil.jsonPut(json, "orderId", interceptedParams.optString("orderId"));
                LogicUtil.jsonPut(json, "platformId", interceptedParams.optString("platformId"));
                LogicUtil.jsonPut(json, "appPlatformId", interceptedParams.optString("appPlatformId"));
                if (interceptedParams.has("ecnyWalletId")) {
                    LogicUtil.jsonPut(json, "ecnyWalletId", interceptedParams.optString("ecnyWalletId"));
                }
                // The extra params are merged after the caller's fields. The uuid is read back
                // from the merged JSON so success can return the same value.
                if (shouldUseSecurityVerifySubmit()) {
                    LogicUtil.jsonPutAll(json, controller.getSecuritySubmitExtraParams());
                    currentUuid = json.optString("uuid");
                }

                LogicUtil.jsonPut(json, "scene", controller.scene);
                LogicUtil.jsonPut(json, "allowSwitchVerifyItem2FaceDetect", controller.allowSwitchVerifyItem2FaceDetect());

                // The response is handled by listener below.
                HttpClient.startRequest(getSubmitResultUrl(), json, false, getActivity(), listener);
            }
        }
    }

    /**
     * Wraps the result as a success event with code "000000". A null obj leaves event.obj unset
     * rather than empty.
     */
    public void onVerifySuccess(JSONObject obj) {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller != null) {
            BaseEvent event = new BaseEvent("000000", null);
            if (obj != null) {
                event.obj = obj;
            }
            controller.deal(event);
        }
    }

    /**
     * Shared callback for every submit from this fragment; failures are tracked first, then
     * dispatched by retcode.
     */
    private NetCallback listener = new NetCallback<Object>() {
        @Override
        public boolean parseFailureBySelf(final NewBaseResponse response) {
            Map<String, String> param = new HashMap<>();
            param.put("result", "FAILED");
            param.put("errorSource", "after");
            param.put("errorCode", response.retcode);
            param.put("errorMsg", response.retdesc);
            param.put("frid", clientRequestId);
            // trackData only reports when this is a RiskShortPwdFragment, so this is a no-op on
            // other pages.
            trackData(null, "payPassword", "callResult", param);

            // 密码错误相关
            if ("050001".equals(response.retcode)
                    || "060006".equals(response.retcode)) {
                // cardArray is split on ';', e.g. "A;B" gives [A, B].
                ArrayList<String> remainedCardList = null;
                if (response.riskType != null && !TextUtils.isEmpty(response.riskType.cardArray)) {
                    remainedCardList = new ArrayList<>();
                    Collections.addAll(remainedCardList, response.riskType.cardArray.split(";"));
                }
                verifyFail(remainedCardList);
            }

            onSmsVerifyFail(response.flagAuthCodeEffective);

            // The two password-lock codes show their own dialog and always return true, whatever
            // interceptRiskError says.
            if ("050038".equals(response.retcode)) {
                interceptRiskError();
                // 密码输错3次，【特殊】
                handleInputPwdError3(response);

                return true;
            } else if ("050039".equals(response.retcode)) {
                interceptRiskError();
                // 密码输错5次，【特殊】
                handleInputPwdError5(response);

                return true;
            } else if ("069056".equals(response.retcode)) {
                // 密码错误次数过多
                String errMsg;
                // Server-provided text wins over the local string resource.
                if (BaseData.frontConfigMap != null && !TextUtils.isEmpty(BaseData.frontConfigMap.PWD_ERR_TOO_MUCH_KEY)) {
                    errMsg = BaseData.frontConfigMap.PWD_ERR_TOO_MUCH_KEY;
                } else {
                    errMsg = getString(R.string.epaysdk_risk_069056);
                }
                // handleSecurityVerifyFailedBlock shows nothing unless security-verify submit
                // applies, but true is still returned here.
                handleSecurityVerifyFailedBlock(errMsg, "前往找回", response.retcode);
                return true;
            } else if ("050025".equals(response.retcode)) {
                handleSecurityVerifyFailedBlock(getString(R.string.epaysdk_risk_050025), "前往申诉", response.retcode);
                return true;
            }

            // Only when verifying another account is the server message toasted before falling
            // through.
            if (isVerifyOtherAccount()) {
                ToastUtil.show(getActivity(), response.retdesc);
            }
            // 风控子页面不处理的错误，由外层处理
            return interceptRiskError();
        }

        // Dialog after three wrong entries: left switches to face, right only closes per the
        // dialog's default, and the link appears when suggestActions is non-empty.
        private void handleInputPwdError3(final NewBaseResponse resp) {
            TwoBtnFragCallback twoBtnFragCallback = new TwoBtnFragCallback() {

                @Override
                public String getMsg() {
                    return resp.retdesc;
                }

                @Override
                public String getTextLinkTitle() {
                    if (resp.suggestActions != null && resp.suggestActions.size() > 0) {
                        return resp.suggestActions.get(0).title;
                    } else {
                        // With no suggested action, the callback's default link title is used.
                        return super.getTextLinkTitle();
                    }
                }

                @Override
                public String getLeft() {
                    return "人脸验证";
                }

                @Override
                public String getRight() {
                    return "重新输入密码";
                }

                @Override
                public void leftClick() {
                    switchToFace();
                }

                @Override
                public void rightClick() {
                }

                @Override
                public void linkTitleClick() {
                    // handleNormalForgetPassword is empty in this class, so the link does nothing
                    // unless a subclass overrides it.
                    if (resp.suggestActions != null && resp.suggestActions.size() > 0) {
                        handleNormalForgetPassword();
                    }
                }

            };
            PwdErrorTipFragment pwdErrorTipFragment = PwdErrorTipFragment.getInstance(twoBtnFragCallback, false);
            LogicUtil.showFragmentWithConfig(pwdErrorTipFragment, "PwdErrorTipFragment#risk", getActivity(), false, true);
        }

        // 密码输入5次错误处理
        private void handleInputPwdError5(final NewBaseResponse resp) {
            TwoBtnFragCallback twoBtnFragCallback = new TwoBtnFragCallback() {

                @Override
                public String getMsg() {
                    return resp.retdesc;
                }

                @Override
                public String getTextLinkTitle() {
                    if (resp.suggestActions != null && resp.suggestActions.size() > 0) {
                        return resp.suggestActions.get(0).title;
                    } else {
                        return super.getTextLinkTitle();
                    }
                }

                @Override
                public String getLeft() {
                    return "人脸验证";
                }

                @Override
                public String getRight() {
                    return "重新设置密码";
                }

                @Override
                public void leftClick() {
                    switchToFace();
                }

                @Override
                public void rightClick() {
                    handleNormalForgetPassword();

                }

                @Override
                public void linkTitleClick() {
                    if (resp.suggestActions != null && resp.suggestActions.size() > 0) {
                        String url = resp.suggestActions.get(0).content;
                        if (!TextUtils.isEmpty(url)) {
                            WebViewActivity.launch(getActivity(), url);
                        }
                    }
                }
            };
            PwdErrorTipFragment pwdErrorTipFragment = PwdErrorTipFragment.getInstance(twoBtnFragCallback, true);
            LogicUtil.showFragmentWithConfig(pwdErrorTipFragment, "PwdErrorTipFragment#risk", getActivity(), false, true);
        }


        @Override
        public void success(FragmentActivity activity, Object data) {
            Map<String, String> param = new HashMap<>();
            param.put("result", "SUCCESS");
            param.put("frid", clientRequestId);
            trackData(null, "payPassword", "callResult", param);

            dismissAllowingStateLoss();
            JSONObject json = new JSONObject();
            if (shouldUseSecurityVerifySubmit()) {
                LogicUtil.jsonPut(json, "uuid", currentUuid);
                LogicUtil.jsonPut(json, "challengeType", getChallengeType());
            }
            onVerifySuccess(json);
        }
    };

    /**
     * Hands an error code and message, plus the host activity, to the "risk" controller.
     */
    private void goBack(String code, String msg) {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller != null) {
            controller.deal(new BaseEvent(code, msg, getActivity()));
        }
    }

    /**
     * Opens the security deep link in the wallet app, falling back to BaseData.epayAppDownloadURL.
     */
    private void gotoAppOrDownload() {
        String gotoUrl = "epay163://epay.163.com/security";
        AppUtils.goEpayAppOrFallbackUrl(getActivity(), gotoUrl, BaseData.epayAppDownloadURL);
    }

    /**
     * Shown only under security-verify submit. The left button hands the error back to the
     * controller to change account, and the right button leaves for the app.
     */
    private void handleSecurityVerifyFailedBlock(final String msg, final String rightMsg, final String errorCode) {
        if (shouldUseSecurityVerifySubmit()) {
            TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return msg;
                }

                @Override
                public String getRight() {
                    return rightMsg;
                }

                @Override
                public String getLeft() {
                    return "更换其他账号";
                }

                @Override
                public void leftClick() {
                    // Default handling runs before the error is passed back.
                    super.leftClick();
                    goBack(errorCode, msg);
                }

                @Override
                public void rightClick() {
                    gotoAppOrDownload();
                }
            });
            LogicUtil.showFragmentWithConfig(fragment, "TwoButtonMessageFragment#risk", getActivity(), false, true);
        }
    }

    /**
     * Dismisses, then sends USER_ABORT. Inside a pay page the "pay" controller gets it instead; if
     * that controller is missing no event is sent, even when a "risk" controller exists.
     */
    protected void abortRisk() {
        dismissAllowingStateLoss();

        BaseController controller = (BaseController) ControllerRouter.getController("risk");
        // 从支付页进入时，交由支付控制器处理
        if (getActivity() instanceof IPayPage) {
            controller = (BaseController) ControllerRouter.getController("pay");
        }

        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
        }
    }


    // 切换到人脸
    protected void switchToFace() {
        // True only on the short-password page when the controller reports a pay fingerprint;
        // copied to a final local so the callback can capture it.
        boolean degradeToPwd = false;
        if (this instanceof RiskShortPwdFragment) {
            RiskController riskController = (RiskController) ControllerRouter.getController("risk");
            if (riskController != null && riskController.hasPayFingerPrint()) {
                degradeToPwd = true;
            }
        }
        final boolean fingerPrintDegradeToPwd = degradeToPwd;

        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "bizType", "risk");
        // The face result goes to the "risk" controller. On success the event carries the before
        // and after items and the livenessId taken from the result's verifyId; on failure only
        // code and message are sent.
        ControllerRouter.route("face", getContext(), params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                BaseController controller = (BaseController) ControllerRouter.getController("risk");
                if (null != controller) {
                    BaseEvent event = new BaseEvent(result.code, result.msg);
                    if (result.isSuccess) {
                        JSONObject json = new JSONObject();
                        LogicUtil.jsonPut(json, "beforeSwitchVerifyItem", getChallengeType());
                        LogicUtil.jsonPut(json, "fingerPrintDegradeToPwd", fingerPrintDegradeToPwd);
                        LogicUtil.jsonPut(json, "afterSwitchVerifyItem", "faceDetect");
                        LogicUtil.jsonPut(json, "livenessId", result.otherParams.opt("verifyId"));
                        event.obj = json;
                    }
                    controller.deal(event);
                }
            }
        });
        // Tracked when the route starts, not when the result arrives.
        trackData(null, "faceDetectVerify", "click", null);
    }

    /**
     * 设置验证对象的账号信息
     */
    protected void setupRiskOtherAccount(View layout) {
        // Layouts without the account row are left untouched.
        View accountLayout = layout.findViewById(R.id.llyt_risk_pay_account);
        if (accountLayout == null) {
            return;
        }
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        // The row is shown only for other-account verification with a non-empty display id;
        // otherwise it is hidden.
        if (controller != null && controller.isRiskOnOtherAccount()) {
            if (TextUtils.isEmpty(controller.getRiskDisplayAccountId())) {
                accountLayout.setVisibility(View.GONE);
            } else {
                accountLayout.setVisibility(View.VISIBLE);
                TextView textView = accountLayout.findViewById(R.id.tv_risk_account);
                textView.setText(controller.getRiskDisplayAccountId());
            }
        } else {
            accountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * False when no "risk" controller is registered.
     */
    protected boolean isVerifyOtherAccount() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        return controller != null && controller.isRiskOnOtherAccount();
    }

    /** The back key does what the title bar's close does. */
    public boolean onDialogBackPressed() {
        // Consumes the back press after aborting.
        abortRisk();
        return true;
    }

    /**
     * 设置标题栏事件及关闭操作
     */
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        titleBar.setSubtitleShow(false);
        titleBar.setLogoVisibility(false);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortRisk();
            }
        });

        // Own-account verification shows close, and other-account verification shows back; both
        // abort.
        titleBar.setCloseShow(!isVerifyOtherAccount());

        titleBar.setBackShow(isVerifyOtherAccount());
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortRisk();
            }
        });
    }

    /**
     * Empty hook; the error-dialog actions that call it do nothing unless it is overridden.
     */
    protected void handleNormalForgetPassword() {

    }

    protected boolean allowSwitchVerifyItem2FaceDetect() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        return controller != null && controller.allowSwitchVerifyItem2FaceDetect();
    }


    protected boolean shouldUseSecurityVerifySubmit() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        return controller != null && controller.shouldUseSecurityVerifySubmit();
    }

    /**
     * Adds isRealName into the passed map itself, creating a map when null, before reporting.
     */
    public void trackData(String eventName, String eventAction, String eventLabel, Map<String, String> eventValue) {
        // 只针对短支付密码页面做上报
        if (this instanceof RiskShortPwdFragment) {
            if (eventValue == null) {
                eventValue = new HashMap<>();
            }
            eventValue.put("isRealName", String.valueOf(BaseData.isRealName()));
            EpayDaTrackUtil.trackEvent("payPasswordVerify", "payPasswordInputPop", eventName, eventAction, eventLabel, eventValue);
        }
    }

}
