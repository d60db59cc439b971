/*
 * Runs a password-free payment. start marks the current business as payment, then after sign-in
 * sends passwd_free_pay.htm for the order. Success ends with 000000. On failure the callback reads
 * the raw body, which dispatch kept, for a failure guide. With a guide it stores it in
 * payFailGuideInfo and opens PasswdFreePayActivity; without one it ends with the server's code and
 * message. deal closes every guide page before exiting.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayActivity;

import org.json.JSONObject;

/**
 * The "passwdFreePay" business: pays the order ("payOrderId") without a password
 * (passwd_free_pay.htm). Paid: 000000. A failure the server guides (payFailGuideInfo) shows the
 * failure guide (PasswdFreePayFailedGuideDialogFragment), from which the user pays again or goes to
 * the normal cashier; any other failure ends the business with the server's answer.
 */
public class PasswdFreePayController extends BaseController {
    /**
     * Set only when a failed payment carries a guide; null until then.
     */
    public ResponseResultData.PayFailGuideInfo payFailGuideInfo;
    private final String payOrderId;
    private Context context;

    public PasswdFreePayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // "payOrderId" is preferred and "orderId" is the fallback; when both are missing this is
        // null, and the session's orderId is sent instead.
        payOrderId = params.optString("payOrderId", params.optString("orderId", null));
    }

    @Override
    public void start(final Context context) {
        // Kept so the failure guide can be opened from the request callback.
        this.context = context;
        // Set before the request, so addBizType sends BIZ_PAY's value "order".
        CoreData.biz = BizType.BIZ_PAY;
        // A context that is not a FragmentActivity passes null as the request's activity.
        afterSignIn(context, () -> startPasswdFreePay(context instanceof FragmentActivity ? (FragmentActivity) context : null));
    }

    public void startPasswdFreePay(FragmentActivity activity) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "payOrderId", TextUtils.isEmpty(payOrderId) ? getBus().orderId : payOrderId);
        HttpClient.startRequest("passwd_free_pay.htm", json, false, activity, new NetCallback<Object>() {
            private String body;

            @Override
            public void dispatch(FragmentActivity act, NewBaseResponse envelope, String body) {
                // The body is kept because parseFailureBySelf gets only the parsed envelope, while
                // the guide sits in the body's "result" object; it is stored before the envelope
                // is passed on, so later callbacks of this request can read it.
                this.body = body;
                super.dispatch(act, envelope, body);
            }

            @Override
            public void success(FragmentActivity act, Object response) {
                deal(new BaseEvent("000000", null, act));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                ResponseResultData.PayFailGuideInfo guide = null;
                // Any parse error, including a null body, leaves guide null, so the business ends
                // with the server's code instead.
                try {
                    JSONObject result = new JSONObject(body).optJSONObject("result");
                    if (result != null) {
                        guide = SdkGson.getGson().fromJson(result.toString(), ResponseResultData.class).payFailGuideInfo;
                    }
                } catch (Exception e) {
                    guide = null;
                }
                if (guide != null) {
                    payFailGuideInfo = guide;
                    PasswdFreePayActivity.start(context, guide);
                } else {
                    // Uses the activity given to startPasswdFreePay, not the callback's.
                    deal(new BaseEvent(response.retcode, response.retdesc, activity));
                }
                return true;
            }
        });
    }

    /** The business ends with the event: the guide's page closes. */
    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        // Repeats until the manager holds no PasswdFreePayActivity, so every guide page, however
        // many were opened, closes before exit.
        while (pages.isExistTargetClass(PasswdFreePayActivity.class)) {
            pages.popAndFinishAboveTargetClass(PasswdFreePayActivity.class);
        }
        exit(event);
    }
}
