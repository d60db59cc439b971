package com.netease.mpay.server.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A deposit order of the e-card that the pay server made: its id, the account's e-card balance
 * (points), the channels that pay it, the default one and the main ones (shown first).
 */
public class DepositOrderResp extends BaseResponse {
    public final String json;
    public final String orderId;
    public final int balance;
    public final List<OrderInit.PayChannel> channels;
    public final String defaultChannel;
    public final List<String> mainChannels = new ArrayList<>();

    public DepositOrderResp(String json) throws JSONException {
        this.json = json;
        JSONObject data = new JSONObject(json);
        orderId = data.getString("order_id");
        balance = data.optInt("balance");
        channels = parseChannels(data.optJSONArray("channels"));
        defaultChannel = data.optString("default_channel");
        JSONArray main = data.optJSONArray("main_channels");
        for (int i = 0; main != null && i < main.length(); i++) {
            mainChannels.add(main.optString(i));
        }
    }

    @Override
    public String toString() {
        return orderId + " " + channels;
    }
}
