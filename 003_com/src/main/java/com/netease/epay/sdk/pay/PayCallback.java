package com.netease.epay.sdk.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.model.SecondPayInfo;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.pay.ui.SecondPayGuideFragment;

import org.json.JSONObject;

/**
 * The answer of a payment (pay.htm). Paid: the result page shows (or, when the host turned it off,
 * the payment ends at once). Failed: a failure that offers to pay another way shows the second-pay
 * guide; a wrong SMS code is told and typed again; any other failure is told, and its OK ends the
 * payment with the server's answer.
 */
public abstract class PayCallback<T> extends NetCallback<T> {
    private FragmentActivity activity;
    private String body;

    @Override
    public void dispatch(FragmentActivity activity, NewBaseResponse envelope, String body) {
        this.activity = activity;
        this.body = body;
        super.dispatch(activity, envelope, body);
    }

    @Override
    public void success(FragmentActivity activity, T response) {
        PayData.payingResp = response instanceof PayingResponse ? (PayingResponse) response : null;
        if (activity != null && !activity.isFinishing() && EpayHelper.getAppConfig().showPayResult) {
            PayResultFragment.getInstance(false, "pay").show(activity.getSupportFragmentManager(), "PayResultFragment");
        } else {
            endPay(new BaseEvent(ErrorConstant.SUCCESS, null, activity));
        }
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return parseFailureBySelf(activity, response);
    }

    public boolean parseFailureBySelf(FragmentActivity activity, NewBaseResponse response) {
        SecondPayInfo secondPayInfo = secondPayInfo();
        if (secondPayInfo != null && activity != null && !activity.isFinishing()) {
            beforeSecondPay();
            LogicUtil.showFragmentKeepAll(SecondPayGuideFragment.newInstance(secondPayInfo), "SecondPayGuideFragment", activity);
            return true;
        }
        if (ResponseParser.shouldSecurityTip(response) || ErrorConstant.RISK_BLOCK.equals(response.retcode)) {
            return false;
        }
        if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(response.retcode)) {
            ((RedirectHandler) activity).handleRedirect(response.retcode, response.retdesc);
            return true;
        }
        other_toast_issue(response, activity);
        return true;
    }

    /** The failure's way to pay again, when the server offers one. */
    private SecondPayInfo secondPayInfo() {
        try {
            JSONObject result = new JSONObject(body).optJSONObject("result");
            JSONObject info = result == null ? null : result.optJSONObject("secondPayInfo");
            return info == null ? null : SdkGson.getGson().fromJson(info.toString(), SecondPayInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** A failure the page handles: a wrong SMS code is typed again; any other ends the payment after its message. */
    protected void other_toast_issue(NewBaseResponse response, FragmentActivity activity) {
        if (response.flagAuthCodeEffective != null || activity == null || activity.isFinishing()) {
            ToastUtil.show(activity, response.retdesc);
            return;
        }
        LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                (code, msg) -> endPay(new BaseEvent(code, msg, activity))), "payFailed", activity);
    }

    /** The page is set back before the second-pay guide shows. */
    protected void beforeSecondPay() {
    }

    private static void endPay(BaseEvent event) {
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
