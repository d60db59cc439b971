package com.netease.mpay.net.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.task.base.ServerTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A request of the pay server for the signed-in account (its id and token go with the params):
 * an order's checkstand (ORDER_INIT), a pay with a channel (PAY), an order's state (QUERY), a
 * deposit order of the e-card (DEPOSIT). The server answers a pay that took no money with
 * CODE_UNPAID.
 */
public class PayRequest extends ServerTask {
    public static final String ORDER_INIT = "/mpay/api/pay/order_init";
    public static final String PAY = "/mpay/api/pay";
    public static final String QUERY = "/mpay/api/pay/query";
    public static final String DEPOSIT = "/mpay/api/pay/deposit";
    public static final int CODE_UNPAID = 3001;
    /** A pay that the user or the partner app ended before it was paid. */
    public static final int CODE_CANCELLED = -2;

    public interface Listener {
        void onResponse(int code, String msg, JSONObject data);
    }

    private final String path;
    private final AccountRecord account;
    private final JSONObject params;
    private final Listener listener;

    public PayRequest(Activity activity, String gameId, String channel, AccountRecord account, String path, JSONObject params, Listener listener) {
        super(activity, gameId, channel);
        this.path = path;
        this.account = account;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected String path() {
        return path;
    }

    @Override
    protected void params(JSONObject body) throws JSONException {
        body.put("account_id", account.id).put("token", account.token);
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.put(key, params.get(key));
        }
    }

    @Override
    protected void onResponse(int code, String msg, JSONObject data) {
        listener.onResponse(code, msg, data);
    }

    /**
     * How the pay server has a channel paid outside the SDK: by the payment SDK (type epay: its
     * order and the account's token there), by a partner app (app: the Intent's package, action and
     * uri; partner: whose answer comes back to the app), by a QR code that another device scans
     * (qrcode), by the cloud the account logged in through (cloud: the key of its plug-in and the
     * plug-in's pay fields).
     */
    public static class Extra {
        public final String orderId;
        public final String type;
        public final String packageName;
        public final String action;
        public final String uri;
        public final String partner;
        public final String qrUrl;
        public final String epayOrderId;
        public final String epayToken;
        public final String cloudKey;
        public final JSONObject cloudArg;

        public Extra(String orderId, JSONObject data) {
            this.orderId = orderId;
            type = data.optString("type");
            packageName = data.optString("package", null);
            action = data.optString("action", Intent.ACTION_VIEW);
            uri = data.optString("uri", null);
            partner = data.optString("partner", null);
            qrUrl = data.optString("qr_url", null);
            epayOrderId = data.optString("epay_order_id", null);
            epayToken = data.optString("epay_token", null);
            cloudKey = data.optString("cloud_key", null);
            cloudArg = data.optJSONObject("cloud_arg");
        }

        /** The Intent that hands the pay to the partner app. */
        public Intent toIntent() {
            Intent intent = new Intent(action);
            if (uri != null) {
                intent.setData(Uri.parse(uri));
            }
            return intent.setPackage(packageName);
        }
    }
}
