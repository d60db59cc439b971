/*
 * Turns the pay server's order_init data into an OrderInit and pay_channels arrays into PayChannel
 * lists, using opt getters so absent or mistyped fields fall back to defaults instead of throwing.
 * parseOrderInit also sets two process-wide settings from the same data, and each channel finally
 * hands its whole JSON object to setJsonData.
 */
package com.netease.mpay.server.response;

import android.text.TextUtils;

import com.netease.mpay.pay.PayConfig;
import com.netease.mpay.widget.AlipayOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A response of the pay server, read from the data of its answer; the pay channels of an order
 * and of a deposit come in one form.
 */
public abstract class BaseResponse {

    /** An order's checkstand (order_init): the order, its channels and the default one. */
    public static OrderInit parseOrderInit(JSONObject data) {
        OrderInit order = new OrderInit();
        order.orderNo = data.optString("order_no");
        order.remark = data.optString("remark");
        order.productName = data.optString("product_name");
        order.price = data.optString("price");
        order.defaultChannelName = data.optString("default_channel_name");
        order.channelName = data.optString("channel_name");
        order.payTitle = data.optString("pay_title");
        order.subtitle = data.optString("subtitle");
        order.showBalance = data.optBoolean("show_balance");
        order.payType = data.optInt("pay_type");
        order.orderMode = data.optInt("order_mode");
        order.couponId = data.optString("coupon_id");
        order.defaultChannel = data.optString("default_channel");
        // An absent visible_count gives Integer.MAX_VALUE, which keeps every channel in a list's
        // main part.
        order.visibleCount = data.optInt("visible_count", Integer.MAX_VALUE);
        order.payChannels.addAll(parseChannels(data.optJSONArray("pay_channels")));
        // Side effects: each parse overwrites the global discount type and the Alipay app-pay
        // flag, and absent fields set them to 0 and false rather than keeping earlier values.
        PayConfig.getInstance().setDiscountType(data.optInt("discount_type"));
        AlipayOptions.setAppPayDisabled(data.optBoolean("alipay_app_pay_disabled"));
        return order;
    }

    public static ArrayList<OrderInit.PayChannel> parseChannels(JSONArray list) {
        ArrayList<OrderInit.PayChannel> channels = new ArrayList<>();
        // A null array gives an empty list; entries that are not objects are skipped and the rest
        // keep their order, so three entries with a string in the middle give two channels.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json != null) {
                channels.add(parseChannel(json));
            }
        }
        return channels;
    }

    /** A channel; its epay sub methods (sub_pay_method_list) are read by setJsonData. */
    public static OrderInit.PayChannel parseChannel(JSONObject json) {
        OrderInit.PayChannel channel = new OrderInit.PayChannel();
        channel.channelKey = json.optString("key");
        channel.name = json.optString("name");
        channel.description = json.optString("description");
        channel.shortName = json.optString("short_name");
        // enabled defaults to true, so only an explicit false disables a channel.
        channel.enabled = json.optBoolean("enabled", true);
        channel.iconUrl = json.optString("icon_url");
        channel.defaultName = json.optString("default_name");
        channel.nameOverride = json.optString("name_override");
        channel.fullDescription = json.optString("full_description");
        channel.shortDescription = json.optString("short_description");
        channel.balanceAmount = json.optInt("balance_amount");
        JSONArray options = json.optJSONArray("amount_options");
        // The raw array text is kept; null means amount_options was absent, as opposed to an empty
        // array.
        channel.amountOptionsJson = options == null ? null : options.toString();
        channel.extraText = json.optString("extra_text");
        channel.subText = json.optString("sub_text");
        channel.forceShow = json.optBoolean("force_show");
        channel.oneStepPayAvailable = json.optBoolean("one_step_pay");
        // -1 stands for an absent extra_amount, kept apart from an explicit 0.
        channel.extraAmount = json.optLong("extra_amount", -1);
        channel.extraUnit = json.optString("extra_unit");
        List<OrderInit.ChannelTip> tips = new ArrayList<>();
        JSONArray tipList = json.optJSONArray("tips");
        for (int i = 0; tipList != null && i < tipList.length(); i++) {
            JSONObject item = tipList.optJSONObject(i);
            // A tip that is not an object or has a missing or empty key is dropped.
            if (item != null && !TextUtils.isEmpty(item.optString("key"))) {
                OrderInit.ChannelTip tip = new OrderInit.ChannelTip();
                tip.key = item.optString("key");
                tip.desc = item.optString("desc");
                tip.imageUrl = item.optString("img_url");
                tips.add(tip);
            }
        }
        channel.tipList = tips;
        // Runs after every field above is set, with the whole channel object.
        channel.setJsonData(json);
        return channel;
    }
}
