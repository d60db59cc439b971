package com.netease.mpay.pay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.mpay.Logger;
import com.netease.mpay.PageController;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.auth.PartnerResponse;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.intent.BasePayIntent;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.PayEvent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay page. Its account is the one signed in on the game's channel; with none (or one whose
 * login ended) the page ends at once with a failure. It pays an order with a channel through the pay
 * server, which has the channel paid by the payment SDK (route "pay"), a partner app or the cloud,
 * and asks the server what the order came to. The pay's outcome goes to the game's pay callback and is the
 * page's result (a PayEvent).
 */
public abstract class BasePayActivity extends PageController {
    public static final int REQUEST_DEPOSIT = 1;

    protected AccountRecord account;
    protected final Callback callback = new Callback();
    private final boolean signedIn;

    protected BasePayActivity(FragmentActivity activity) {
        super(activity);
        BasePayIntent data = (BasePayIntent) intentData;
        LoginDataStore store = new LoginDataStore(activity, data.getGameId());
        data.setConfig(store.settings().getConfig());
        account = store.accounts().getCurrentAccount(data.getChannel());
        signedIn = account != null && account.token != null;
        if (!signedIn) {
            account = new AccountRecord();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!signedIn) {
            callback.deliver(null, PayRequest.CODE_CANCELLED, PaymentResult.FAILURE,
                    ResourceUtils.getString(activity, R.string.netease_mpay__pay_login_required));
        }
    }

    /** The game's pay callback and the page's own result. */
    public class Callback {
        /** Tells the game's pay callback what the pay came to, and ends the page with it. */
        public void deliver(String orderId, int code, PaymentResult result, String msg) {
            PayEvent event = new PayEvent(orderId, code, result, msg, null);
            ResultReceiver receiver = ((BasePayIntent) intentData).getPayCallback();
            if (receiver != null) {
                Bundle data = new Bundle();
                data.putString("order_id", orderId);
                data.putString("result", result.name());
                data.putString("message", msg);
                receiver.send(code, data);
            }
            end(event);
        }

        /** Ends the page with no pay: the user goes on to the target. */
        public void returnTo(PayEvent.ReturnTarget target) {
            end(new PayEvent(target));
        }
    }

    private void end(PayEvent event) {
        activity.setResult(event.resultCode(), event.toIntent());
        activity.finish();
    }

    /** Ends the page with a pay's result for the page that opened it. */
    void finishWith(PayResultIntent result) {
        PayEvent event = result.toEvent();
        Tracker.trackResult(activity, result.request.getGameId(), event.code, String.valueOf(event.result));
        end(event);
    }

    /** A page that this page opened returned with a target: the user goes on there. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, LoginEvent event) {
        if (event instanceof PayEvent && ((PayEvent) event).returnTarget != null) {
            PayEvent.ReturnTarget target = ((PayEvent) event).returnTarget;
            if (target == PayEvent.ReturnTarget.GAME) {
                onGameLaunch();
            } else if (target == PayEvent.ReturnTarget.CONTINUE_DEPOSIT) {
                onContinueDeposit();
            }
        }
    }

    /** The user goes on with the e-card deposit. */
    void onContinueDeposit() {
    }

    /** The user goes back to the game (the close button). */
    void onGameLaunch() {
        callback.returnTo(PayEvent.ReturnTarget.GAME);
    }

    /** The back button or key: back to the pay that opened this page. */
    @Override
    public boolean onBackPressed() {
        callback.returnTo(PayEvent.ReturnTarget.CONTINUE_PAY);
        return true;
    }

    protected void setBackVisible(boolean visible) {
        View back = activity.findViewById(R.id.netease_mpay__back);
        back.setVisibility(visible ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> onBackPressed());
    }

    protected void setCloseVisible(boolean visible) {
        View close = activity.findViewById(R.id.netease_mpay__close);
        close.setVisibility(visible ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> onGameLaunch());
    }

    protected void setTitleText(String title) {
        ((TextView) activity.findViewById(R.id.netease_mpay__title)).setText(title);
    }

    void showLoading(boolean show) {
        View loading = activity.findViewById(R.id.netease_mpay__loading);
        if (loading != null) {
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The request of the pay server for this page's game and account. */
    PayRequest request(String path, JSONObject params, PayRequest.Listener listener) {
        BasePayIntent data = (BasePayIntent) intentData;
        return new PayRequest(activity, data.getGameId(), data.getChannel(), account, path, params, listener);
    }

    /**
     * Pays the order with the channel (an epay sub method as its MockedEpayChannel): the pay server
     * answers how the channel is paid, and the callback hears what the pay came to.
     */
    void startPay(final String orderId, String couponId, final OrderInit.PayChannel channel, boolean oneStepPay, final PayCallback payCallback) {
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", orderId).put("coupon_id", couponId).put("channel_key", channel.channelKey)
                    .put("one_step_pay", oneStepPay);
            if (channel instanceof OrderInit.MockedEpayChannel) {
                params.put("sub_key", ((OrderInit.MockedEpayChannel) channel).subMethod.key);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        showLoading(true);
        request(PayRequest.PAY, params, (code, msg, data) -> {
            showLoading(false);
            if (code != 0) {
                payCallback.onResult(code, code == PayRequest.CODE_UNPAID ? PaymentResult.UNPAID : PaymentResult.FAILURE, msg);
                return;
            }
            PayRequest.Extra extra = new PayRequest.Extra(orderId, data);
            PayResultListener listener = (resultCode, result, message) -> payCallback.onResult(resultCode, result, message);
            if ("epay".equals(extra.type)) {
                payByEpay(extra, channel, listener);
            } else if ("app".equals(extra.type)) {
                payByApp(extra, listener);
            } else if ("cloud".equals(extra.type)) {
                payByCloud(extra, listener);
            } else {
                startExternalPay(extra, null, true, listener);
            }
        }).execute();
    }

    /** The payment SDK's cashier pays the epay order that the pay server made for the account. */
    private void payByEpay(final PayRequest.Extra extra, OrderInit.PayChannel channel, final PayResultListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", extra.epayOrderId)
                    .put("userCredentials", new JSONObject().put("loginType", "THIRD_PARTY").put("token", extra.epayToken));
            if (channel instanceof OrderInit.MockedEpayChannel) {
                params.put("payMethod", ((OrderInit.MockedEpayChannel) channel).subMethod.getEpayKey());
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        ControllerRouter.route("pay", activity, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                Logger.log("epay pay: " + result);
                startExternalPay(extra, result.msg, result.isSuccess, listener);
            }
        });
    }

    /**
     * The cloud the account logged in through pays, by the bridge's plug-in of that cloud: a pay that
     * went through is asked about at the pay server; one that did not ends unpaid with the plug-in's code.
     */
    private void payByCloud(final PayRequest.Extra extra, final PayResultListener listener) {
        MPayBridge.getInstance().pay(activity, extra.cloudKey, extra.cloudArg, new CloudCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                startExternalPay(extra, null, true, listener);
            }

            @Override
            public void onFailed(int code, String msg, JSONObject data) {
                listener.onPayResult(code, PaymentResult.UNPAID, msg);
            }
        });
    }

    /** The partner app pays; its answer comes back to the app's entry activity of the partner. */
    private void payByApp(final PayRequest.Extra extra, final PayResultListener listener) {
        if (extra.partner != null) {
            PartnerResponse.await(extra.partner, response -> {
                int errCode = response.getIntExtra("errCode", 0);
                startExternalPay(extra, response.getStringExtra("errStr"), errCode == 0, listener);
            });
        }
        try {
            activity.startActivity(extra.toIntent());
        } catch (ActivityNotFoundException e) {
            listener.onPayResult(PayRequest.CODE_CANCELLED, PaymentResult.FAILURE,
                    ResourceUtils.getString(activity, R.string.netease_mpay__pay_app_not_installed));
        }
    }

    /**
     * A pay made outside the SDK ended: one that did not go through was left by the user; else the
     * pay server tells what the order came to.
     */
    void startExternalPay(PayRequest.Extra additionalInfo, String result, boolean success, final PayResultListener listener) {
        if (!success) {
            listener.onPayResult(PayRequest.CODE_CANCELLED, PaymentResult.CANCEL,
                    result != null ? result : ResourceUtils.getString(activity, R.string.netease_mpay__pay_cancelled));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", additionalInfo.orderId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        request(PayRequest.QUERY, params, (code, msg, data) -> listener.onPayResult(code,
                code == 0 ? PaymentResult.SUCCESS : code == PayRequest.CODE_UNPAID ? PaymentResult.UNPAID : PaymentResult.FAILURE, msg))
                .execute();
    }
}
