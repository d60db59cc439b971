package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * The game's pay call: the order it made (its id, product and price in yuan), for a checkstand
 * page (PayCheckstand2Activity or PayCheckstand3Activity):
 * {@code startActivityForResult(new PayOrderIntent(...).toIntent(activity, PayCheckstand3Activity.class), code)}.
 * The pay's outcome is the page's result, a PayEvent (LoginEvent.from).
 */
public class PayOrderIntent extends BasePayIntent {
    public final String orderId;
    public String scene;
    private final RequestInfo requestInfo;

    /** What the game asks to pay: the order's game, product and price (yuan). */
    public static class RequestInfo {
        public final String gameId;
        public final String productName;
        public final String price;

        public RequestInfo(String gameId, String productName, String price) {
            this.gameId = gameId;
            this.productName = productName;
            this.price = price;
        }
    }

    public PayOrderIntent(String gameId, String channel, String orderId, String productName, String price, ResultReceiver payCallback) {
        super(gameId, channel, payCallback);
        this.orderId = orderId;
        this.requestInfo = new RequestInfo(gameId, productName, price);
    }

    public PayOrderIntent(Intent intent) {
        super(intent);
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        orderId = extras.getString("order_id");
        scene = extras.getString("scene");
        requestInfo = new RequestInfo(getGameId(), extras.getString("product_name"), extras.getString("price"));
    }

    @Override
    protected void writeTo(Bundle extras) {
        super.writeTo(extras);
        extras.putString("order_id", orderId);
        extras.putString("scene", scene);
        extras.putString("product_name", requestInfo.productName);
        extras.putString("price", requestInfo.price);
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }
}
