package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.DepositIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.PayEvent;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.server.response.BaseResponse;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.UiTracker;
import com.netease.mpay.widget.ViewUtil;
import com.netease.mpay.widget.dialog.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A checkstand: loads the game's order from the pay server (order_init), lists its channels with
 * the default one selected and pays the order with the one the user picks. A pay's result goes to
 * the game, but for one the user left, after which the checkstand stays. An e-card whose balance is
 * short of the price is first topped up on the deposit page. Leaving the checkstand gives up a
 * channel's discount after the user confirms it.
 */
public abstract class SelectPayChannelBaseActivity extends BasePayActivity {

    public enum State {
        STATE_LOADING, STATE_SELECTOR, STATE_PAYING
    }

    /** The checkstand's state: the loading view covers it but while the user selects. */
    public class StateHolder {
        public State state = State.STATE_LOADING;

        public void setState(State state) {
            this.state = state;
            showLoading(state != State.STATE_SELECTOR);
        }
    }

    /** Messages of the pay fragments for the user. */
    public class Notifier {
        public void show(String message) {
            if (!TextUtils.isEmpty(message)) {
                toast(message);
            }
        }
    }

    protected OrderInit order;
    protected boolean largeLayout;
    protected final StateHolder stateHolder = new StateHolder();
    private final Notifier notifier = new Notifier();

    protected SelectPayChannelBaseActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        return new PayOrderIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        largeLayout = ViewUtil.isLandscape(activity) || ViewUtil.isTablet(activity);
        activity.setContentView(R.layout.netease_mpay__pay_loading);
        setBackVisible(true);
        setCloseVisible(false);
        setTitleText(ResourceUtils.getString(activity, R.string.netease_mpay__pay));
        loadOrder(null);
    }

    /** Loads the order anew; then the channel with the key (when there is one) is selected. */
    private void loadOrder(final String selectKey) {
        final PayOrderIntent data = (PayOrderIntent) intentData;
        final boolean checkstandUpdated = order != null;
        stateHolder.setState(State.STATE_LOADING);
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", data.orderId).put("scene", data.scene)
                    .put("product_name", data.getRequestInfo().productName).put("price", data.getRequestInfo().price);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        request(PayRequest.ORDER_INIT, params, (code, msg, json) -> {
            if (code != 0) {
                callback.deliver(data.orderId, code, PaymentResult.FAILURE, msg);
                return;
            }
            order = BaseResponse.parseOrderInit(json);
            if (order.isOnlyTikTokPay()) {
                // the cloud's pay is the order's only channel: it pays at once, with no list to choose from
                payWith(order.channels.get(0), false);
                return;
            }
            prepareChannels();
            refreshChannels(checkstandUpdated);
            if (selectKey != null) {
                filterChannels(selectKey);
            }
        }).execute();
    }

    protected CharSequence formatAmount(String price) {
        return TextUtils.isEmpty(price) ? "" : OrderInit.formatPriceWithUnit(activity, price);
    }

    protected Notifier getNotifier() {
        return notifier;
    }

    protected void onCheckstandShown() {
        UiTracker.getInstance().trackChannel(activity, "checkstand_" + order.orderNo);
    }

    /** Pays the order with the channel; an e-card short of the price is topped up first. */
    protected void payWith(OrderInit.PayChannel channel, boolean oneStepPay) {
        Logger.debug("payWith " + channel);
        if (channel.isEcardBalanceLow()) {
            startDeposit(channel);
            return;
        }
        stateHolder.setState(State.STATE_PAYING);
        startPay(((PayOrderIntent) intentData).orderId, order.couponId, channel, oneStepPay, createPayCallback(channel));
    }

    /** The pay server makes a deposit order for what the e-card lacks, which the deposit page pays. */
    private void startDeposit(final OrderInit.PayChannel ecard) {
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", ((PayOrderIntent) intentData).orderId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        request(PayRequest.DEPOSIT, params, (code, msg, data) -> {
            DepositOrderResp resp = null;
            if (code == 0) {
                try {
                    resp = new DepositOrderResp(data.toString());
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            } else {
                getNotifier().show(msg);
                return;
            }
            DepositIntent deposit = new DepositIntent((PayOrderIntent) intentData, resp, ecard.getDisplayName(), data.optString("amount"));
            activity.startActivityForResult(deposit.toIntent(activity, DepositCheckstandActivity.class), REQUEST_DEPOSIT);
        }).execute();
    }

    /** A pay's result goes to the game; after one that the user left, the checkstand stays. */
    protected PayCallback createPayCallback(final OrderInit.PayChannel channel) {
        return new PayCallback() {
            @Override
            public void onResult(int code, PaymentResult result, String msg) {
                Logger.debug("pay result " + channel + ": " + code + " " + result + " " + msg);
                if (result == PaymentResult.CANCEL) {
                    stateHolder.setState(State.STATE_SELECTOR);
                    getNotifier().show(msg);
                    restoreSelection();
                    return;
                }
                callback.deliver(((PayOrderIntent) intentData).orderId, code, result, msg);
            }

            @Override
            public void onMessage(String message) {
                getNotifier().show(message);
            }
        };
    }

    /** Back from the deposit page: the order is loaded anew (the e-card's balance) with the e-card selected. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, LoginEvent event) {
        super.onActivityResult(requestCode, resultCode, data, event);
        if (requestCode == REQUEST_DEPOSIT && event instanceof PayEvent && ((PayEvent) event).returnTarget != PayEvent.ReturnTarget.GAME
                && ((PayEvent) event).returnTarget != PayEvent.ReturnTarget.CONTINUE_DEPOSIT) {
            getNotifier().show(((PayEvent) event).message);
            loadOrder("ecard");
        }
    }

    @Override
    void onContinueDeposit() {
        OrderInit.PayChannel ecard = order == null ? null : order.getChannel("ecard");
        if (ecard != null) {
            startDeposit(ecard);
        }
    }

    /** Back to the game: the pay was left. */
    @Override
    void onGameLaunch() {
        callback.deliver(((PayOrderIntent) intentData).orderId, PayRequest.CODE_CANCELLED, PaymentResult.CANCEL,
                ResourceUtils.getString(activity, R.string.netease_mpay__pay_cancelled));
    }

    /** Leaving gives up the selected channel's discount: the user confirms it first. */
    @Override
    public boolean onBackPressed() {
        String tip = OrderInit.buildExitDiscountTip(activity, getSelectedChannel());
        if (tip == null) {
            onGameLaunch();
            return true;
        }
        new ConfirmDialog(activity).show(tip, ResourceUtils.getString(activity, R.string.netease_mpay__continue_pay),
                ResourceUtils.getString(activity, R.string.netease_mpay__give_up), new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        onGameLaunch();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
        return true;
    }

    protected abstract void filterChannels(String filter);

    protected abstract void refreshChannels(boolean checkstandUpdated);

    protected abstract OrderInit.PayChannel getSelectedChannel();

    protected abstract void restoreSelection();

    /** Makes the list of the channels to show from the order's; as they are by default. */
    protected void prepareChannels() {
    }
}
