package com.netease.epay.sdk.risk;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.json.JSONObject;

/**
 * The "risk" business: a challenge the risk control asks of the user, shown over the caller's page
 * (in RiskActivity when the caller is no SDK page; the device signs in first when the business
 * comes with the user's credentials) ("challengeType": payPassword, shortPayPassword, fingerprint,
 * sms). The answer goes to the submit
 * url ("submitResultUrl", risk_challenge.htm by default) with the intercepted request's ids
 * ("interceptedParams", else the session's); a passed challenge ends it with 000000. A challenge for another account
 * names it ("riskAccountId", "riskDisplayAccountId"); "securityExtraParams" (its uuid) asks the
 * security verification's form of the answer.
 */
public class RiskController extends BaseController {
    public JSONObject interceptedParams;
    public String scene;

    public RiskController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        interceptedParams = params.optJSONObject("interceptedParams");
        if (interceptedParams == null) {
            interceptedParams = params;
        }
        scene = params.optString("scene", null);
    }

    @Override
    public void start(final Context context) {
        afterSignIn(context, () -> showChallenge(context));
    }

    private void showChallenge(Context context) {
        if (!params.has("interceptedParams")) {
            // routed on its own: the challenge is of the running session and its order
            interceptedParams = new JSONObject();
            LogicUtil.jsonPut(interceptedParams, "sessionId", getBus().sessionId);
            LogicUtil.jsonPut(interceptedParams, "orderId", getBus().orderId);
        }
        if (context instanceof FragmentActivity) {
            LogicUtil.showFragmentKeepAll(newChallenge(), "risk", (FragmentActivity) context);
        } else {
            JumpUtil.go2Activity(context, RiskActivity.class, null);
        }
    }

    /** The page of the challenge asked. */
    public SdkFragment newChallenge() {
        String type = params.optString("challengeType", "payPassword");
        if ("shortPayPassword".equals(type)) {
            return RiskShortPwdFragment.newInstance();
        } else if ("fingerprint".equals(type)) {
            return RiskFpFragment.newInstance();
        } else if ("sms".equals(type)) {
            String mobile = params.optString("mobile", null);
            String riskType = params.optString("riskType", "sms");
            // without a mobile the page takes the account's (a page with no arguments)
            return mobile == null && "sms".equals(riskType) ? new RiskSmsFragment() : RiskSmsFragment.newInstance(mobile, riskType);
        }
        return RiskLongPwdFragment.newInstance();
    }

    /** The challenge ends with the event: its page closes. */
    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        while (pages.isExistTargetClass(RiskActivity.class)) {
            pages.popAndFinishAboveTargetClass(RiskActivity.class);
        }
        exit(event);
    }

    public JSONObject getSecuritySubmitExtraParams() {
        return params.optJSONObject("securityExtraParams");
    }

    public boolean shouldUseSecurityVerifySubmit() {
        return getSecuritySubmitExtraParams() != null;
    }

    public boolean allowSwitchVerifyItem2FaceDetect() {
        return params.optBoolean("allowSwitchVerifyItem2FaceDetect");
    }

    /** The user pays with the fingerprint: a failed short password falls back to the password. */
    public boolean hasPayFingerPrint() {
        return params.optBoolean("hasPayFingerPrint");
    }

    public String getRiskAccountId() {
        return params.optString("riskAccountId", null);
    }

    public String getRiskDisplayAccountId() {
        return params.optString("riskDisplayAccountId", null);
    }

    public boolean isRiskOnOtherAccount() {
        return !TextUtils.isEmpty(getRiskAccountId());
    }

    public String getSubmitResultUrl() {
        return params.optString("submitResultUrl", "risk_challenge.htm");
    }

    /** The challenge passed by a face check ("face") in place of the one asked. */
    public static void switchToFace(FragmentActivity activity, final String challengeType, String accountId) {
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "bizType", "risk");
        LogicUtil.jsonPut(params, "accountId", accountId);
        ControllerRouter.route("face", activity, params, result -> {
            RiskController controller = ControllerRouter.getController("risk");
            if (controller == null) {
                return;
            }
            BaseEvent event = new BaseEvent(result.code, result.msg, activity);
            if (result.isSuccess && result.otherParams != null) {
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "beforeSwitchVerifyItem", challengeType);
                LogicUtil.jsonPut(json, "afterSwitchVerifyItem", "faceDetect");
                LogicUtil.jsonPut(json, "livenessId", result.otherParams.opt("verifyId"));
                event.obj = json;
            }
            controller.deal(event);
        });
    }
}
