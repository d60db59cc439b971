/*
 * Models the server response that opens payment-channel selection: order fields, a list of
 * PayChannel entries, and helpers that look channels up by key, with or without an enabled check.
 * Each PayChannel carries tips and display text, and for epay it also carries a SubPayMethodList
 * that setJsonData parses from its JSON. Every SubPayMethod keeps a back-reference to its channel
 * and reads that channel's tips and openedOneStepPay state. getChannelForRequest wraps a chosen
 * epay sub-method in a MockedEpayChannel, so it can be handled like any channel while names and
 * flags come from the parent. PayChannel is sent between components as a Parcelable whose read and
 * write order must match, and static helpers build the exit discount tip and price strings from
 * string resources.
 */
package com.netease.mpay.server.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.pay.PayConfig;
import com.netease.mpay.pay.selector.model.ChannelKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付渠道选择初始化
 *
 */
public class OrderInit extends BaseResponse {
    public String orderNo;
    public String remark;
    public String defaultChannelName;
    public String channelName;
    public String payTitle;
    public String subtitle;
    public String price;
    public boolean showBalance;
    public int payType;
    public int orderMode;
    public String couponId;
    /**
     * Reassigning this field leaves channels pointing at the old list, so fill or clear it in
     * place to keep both names in step.
     */
    public ArrayList<PayChannel> payChannels = new ArrayList<>();
    /** The checkstands' name of payChannels: the same list. */
    public final ArrayList<PayChannel> channels = payChannels;
    /** The key of the channel selected first. */
    public String defaultChannel;
    public int visibleCount;
    public String productName;

    /**
     * True only when exactly one channel is offered and its key is tiktokpay_v2; an empty list
     * gives false.
     */
    public boolean isOnlyTikTokPay() {
        return payChannels.size() == 1 && "tiktokpay_v2".equals(payChannels.get(0).channelKey);
    }

    /**
     * Any orderMode other than 1 or 2 makes both isModeOne and isModeTwo false.
     */
    public boolean isModeOne() {
        return 1 == orderMode;
    }

    /**
     * Delegates to the channel's consumeOneStepFlag, so for a given key this returns true at most
     * once while the flag is set; an unknown key gives false and changes nothing.
     */
    public boolean consumeChannelDiscountFlag(String channelKey) {
        boolean flagToDiscount = false;
        PayChannel channel = getChannel(channelKey);
        if (channel != null) {
            flagToDiscount = channel.consumeOneStepFlag();
        }
        return flagToDiscount;
    }

    public boolean isModeTwo() {
        return 2 == orderMode;
    }

    /**
     * Falls back to defaultChannelName when channelName is null or empty; for example, channelName
     * "" with defaultChannelName "X" gives "X".
     */
    public String getChannelName() {
        return TextUtils.isEmpty(channelName) ? defaultChannelName : channelName;
    }

    /**
     * Unlike getChannelByKey, this also returns a disabled channel.
     */
    public PayChannel getChannel(String channelKey) {
        return findChannel(payChannels, channelKey);
    }

    /**
     * channelKey itself must not be null, since its key is read at once. For epay with a known
     * subKey, a new MockedEpayChannel wrapping that sub-method is returned. For epay with an
     * unknown subKey, or for any other key, the plain channel is returned, and an unknown channel
     * key gives null.
     */
    public PayChannel getChannelForRequest(ChannelKey channelKey) {
        PayChannel channel = getChannel(channelKey.key);
        if (channel == null) {
            return null;
        }
        if ("epay".equals(channelKey.key)) {
            // epay渠道根据子key找到对应的子渠道
            SubPayMethod subMethod = channel.findSubMethod(channelKey.subKey);
            if (subMethod != null) {
                return new MockedEpayChannel(subMethod);
            }
        }
        return channel;
    }

    public PayChannel getChannelByKey(String key) {
        return findAvailableChannel(payChannels, key);
    }

    /**
     * Returns null both when no channel has the key and when the match is disabled, so callers
     * can't tell the two cases apart.
     */
    public static PayChannel findAvailableChannel(List<PayChannel> channels, String key) {
        PayChannel channel = findChannel(channels, key);
        if (channel == null || !channel.enabled) {
            return null;
        }
        return channel;
    }

    /**
     * Compares with TextUtils.equals, so a null key matches a channel whose channelKey is null;
     * when keys repeat, the first in list order wins. A null list gives null.
     */
    public static PayChannel findChannel(List<PayChannel> channels, String key) {
        if (channels == null) {
            return null;
        }
        for (PayChannel _channel : channels) {
            if (TextUtils.equals(key, _channel.channelKey)) {
                return _channel;
            }
        }
        return null;
    }

    public static class PayChannel implements Parcelable {
        /**
         * Shared instance with channelKey "" and enabled false; its fields are public and mutable,
         * so a change made through it is seen by every user.
         */
        public static final PayChannel EMPTY = new PayChannel();

        /**
         * Rebuilds a PayChannel through the Parcel constructor, which must read fields in the
         * exact order writeToParcel writes them.
         */
        public static final Parcelable.Creator<PayChannel> CREATOR = new Creator<PayChannel>() {
            @Override
            public PayChannel[] newArray(int size) {
                return new PayChannel[size];
            }

            @Override
            public PayChannel createFromParcel(Parcel source) {
                return new PayChannel(source);
            }
        };

        public String name;
        public String description;
        /**
         * getIconRes switches on this string, and a switch on a null String throws
         * NullPointerException; the default value and the Parcel constructor both keep it at ""
         * instead.
         */
        public String channelKey = "";
        public String shortName;
        public boolean enabled;
        public String iconUrl;

        public String defaultName;
        public String nameOverride;
        public String fullDescription;
        public String shortDescription;
        public int balanceAmount;
        public String amountOptionsJson;
        public String extraText;
        public String subText;
        public boolean forceShow;
        public boolean oneStepPayAvailable = false;
        public List<ChannelTip> tipList;

        /**
         * Built by setJsonData from the sub_pay_method_list in the channel JSON, or created lazily
         * as an empty list by getSubMethods, so read it through that getter.
         */
        private SubPayMethodList subMethods;
        /**
         * Used by writeToParcel to send the raw JSON. The receiving side rebuilds subMethods from
         * it, so changes made to the parsed sub-methods afterwards, such as openedOneStepPay, are
         * not carried across.
         */
        private JSONObject extraJson;

        public boolean hasNewPayFlag = false;

        public boolean isOneStepPay() {
            return oneStepPayAvailable;
        }

        // 一步支付标记仅仅显示一次
        public boolean consumeOneStepFlag() {
            // Clears oneStepPayAvailable on the first call that finds it set, so that call returns
            // true and later calls return false until the field is set again; isOneStepPay reads
            // the same field, so it turns false too.
            boolean flag = false;
            if (oneStepPayAvailable) {
                flag = true;
                oneStepPayAvailable = false;
            }
            return flag;
        }

        public boolean isEcardBalanceLow() {
            return "ecard".equals(channelKey) && balanceAmount < parsePriceToFen(getDisplayName());
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Falls back to defaultName when nameOverride is null or empty; MockedEpayChannel reads
         * the same pair of fields from its parent channel.
         */
        public String getDisplayName() {
            return TextUtils.isEmpty(nameOverride) ? defaultName : nameOverride;
        }

        public String getShortDescription() {
            return TextUtils.isEmpty(shortDescription) ? "" : shortDescription;
        }

        public String getHint() {
            return TextUtils.isEmpty(description) ? "" : description;
        }

        /**
         * A disabled channel shows no hint. When PayConfig reports discount type 3 and a
         * game_custom_discount tip exists, that tip wins; otherwise description is used, and with
         * neither the result is "". Reading tips also prunes tipList through removeInvalidTips.
         */
        public String getDiscountHint() {
            if (!enabled) {
                return "";
            }

            boolean isSupportGameDiscount = PayConfig.getInstance().getDiscountType() == 3;
            if (isSupportGameDiscount && !TextUtils.isEmpty(getGameDiscountText())) {
                return getGameDiscountText();
            } else if (!TextUtils.isEmpty(getHint())) {
                // 否则显示hint
                return getHint();
            }
            return "";
        }

        public String getName() {
            return TextUtils.isEmpty(name) ? "" : name;
        }

        /**
         * Example: extraAmount 5 with extraUnit "x" gives "+5x"; a negative amount or an empty
         * unit gives "". An amount of 0 with a unit still gives a label such as "+0x".
         */
        public String getExtraLabel() {
            if (extraAmount < 0 || TextUtils.isEmpty(extraUnit)) {
                return "";
            }
            return "+" + extraAmount + extraUnit;
        }

        /**
         * Keys not listed, including the empty default key, fall back to the generic user-center
         * icon; tiktokpay_v2 and douyinpay share one icon.
         */
        public int getIconRes() {
            switch (channelKey) {
                case "alipay":
                    return R.drawable.netease_mpay__img_src_pay_method_alipay;
                case "alipayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_alipayqr;
                case "weixinpay":
                    return R.drawable.netease_mpay__img_src_pay_method_wxpay;
                case "weixinpayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_wxpayqr;
                case "yunshanfu":
                    return R.drawable.netease_mpay__img_src_pay_method_quickpass;
                case "ecard":
                    return R.drawable.netease_mpay__img_src_pay_method_account_balance;
                case "mobilecard":
                    return R.drawable.netease_mpay__img_src_pay_method_mcard;
                case "epay":
                    return R.drawable.netease_mpay__img_src_pay_method_epay;
                case "tenpay":
                    return R.drawable.netease_mpay__img_src_pay_method_tenpay;
                case "bankcard":
                    return R.drawable.netease_mpay__img_src_pay_method_bankcard;
                case "tiktokpay_v2":
                case "douyinpay":
                    return R.drawable.netease_mpay__img_src_pay_method_douyinpay;
                case "huabei":
                    return R.drawable.netease_mpay__img_src_pay_method_antcredit;
                case "douyinpayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_douyinpayqr;
                default:
                    return R.drawable.netease_mpay__ic_usercenter_default;
            }
        }

        /**
         * Parses amountOptionsJson as a JSON array of ints, so "[6,30,68]" gives {6, 30, 68}. An
         * empty array, text that is not a JSON array, an element that can't be read as an int, or
         * a null string all end in the fixed default list; the failing cases are logged.
         */
        public int[] getAmountOptions() {
            try {
                JSONArray amountOptions = new JSONArray(amountOptionsJson);
                int length = amountOptions.length();
                if (length > 0) {
                    int[] ret = new int[length];
                    for (int i = 0; i < length; i++) {
                        ret[i] = amountOptions.getInt(i);
                    }
                    return ret;
                }
            } catch (JSONException | NullPointerException e) {
                Logger.logException(e);
            }
            return new int[]{10, 20, 30, 50, 100, 200, 300, 500};
        }

        public String extraUnit;
        public long extraAmount;

        /**
         * 按key查找子支付方式
         */
        public SubPayMethod findSubMethod(String subKey) {
            // getSubMethods never returns null, so a channel without JSON data simply has no
            // sub-methods and this returns null.
            SubPayMethodList list = getSubMethods();
            for (SubPayMethod method : list.subMethods) {
                if (TextUtils.equals(method.key, subKey)) {
                    return method;
                }
            }
            return null;
        }

        /**
         * Replaces any earlier sub-method list: each call parses json anew, and the new
         * SubPayMethod objects point back at this channel. A null json gives an empty list.
         */
        public void setJsonData(JSONObject json) {
            extraJson = json;
            subMethods = new SubPayMethodList(this, json);
        }

        /**
         * Prunes invalid tips, then takes the desc of the first tip keyed recommend; a null
         * tipList or no match gives "". getDiscountText and getGameDiscountText work the same way
         * with the keys discount and game_custom_discount.
         */
        public String getRecommendText() {
            removeInvalidTips();
            if (tipList == null) {
                return "";
            }
            String txt = "";
            for (ChannelTip tip : tipList) {
                if (TextUtils.equals(tip.key, "recommend")) {
                    txt = tip.desc;
                    break;
                }
            }
            return txt == null ? "" : txt;
        }

        public String getDiscountText() {
            removeInvalidTips();
            if (tipList == null) {
                return "";
            }
            String txt = "";
            for (ChannelTip tip : tipList) {
                if (TextUtils.equals(tip.key, "discount")) {
                    txt = tip.desc;
                    break;
                }
            }
            return txt == null ? "" : txt;
        }

        public String getGameDiscountText() {
            removeInvalidTips();
            if (tipList == null) {
                return "";
            }
            String txt = "";
            for (ChannelTip tip : tipList) {
                if (TextUtils.equals(tip.key, "game_custom_discount")) {
                    txt = tip.desc;
                    break;
                }
            }
            return txt == null ? "" : txt;
        }

        /**
         * Creates an empty list on first use, so findSubMethod and MockedEpayChannel can iterate
         * without null checks; that empty list has openedOneStepPay false.
         */
        public SubPayMethodList getSubMethods() {
            if (subMethods == null) {
                subMethods = new SubPayMethodList();
            }
            return subMethods;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public PayChannel() {
        }

        /**
         * Reads fields in the same order writeToParcel writes them. A new field must be added at
         * the same position in both methods, or every field after it is misread.
         */
        protected PayChannel(Parcel in) {
            channelKey = readStringOrDefault(in, channelKey);
            name = in.readString();
            description = in.readString();
            shortName = in.readString();
            enabled = in.readByte() != 0;
            iconUrl = in.readString();
            defaultName = in.readString();
            nameOverride = in.readString();
            fullDescription = in.readString();
            shortDescription = in.readString();
            balanceAmount = in.readInt();
            amountOptionsJson = in.readString();
            extraText = in.readString();
            subText = in.readString();
            forceShow = in.readByte() != 0;
            oneStepPayAvailable = in.readByte() != 0;
            // Tips are sent as a JSON array string. parseTips always returns a mutable list and
            // never null, so tipList is non-null after unparceling even if it was null before.
            tipList = parseTips(in.readString());
            String jsonStr = in.readString();
            // An empty or missing JSON string leaves subMethods null, and malformed JSON is logged
            // and skipped; because the string has already been read, the later fields still come
            // in order.
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    setJsonData(json);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            hasNewPayFlag = in.readByte() != 0;
            extraAmount = in.readLong();
            extraUnit = in.readString();
        }

        /**
         * Keeps the field's current value, here the "" default, when the parcel holds a null
         * string.
         */
        private static String readStringOrDefault(Parcel in, String defVal) {
            String s = in.readString();
            return s == null ? defVal : s;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(channelKey);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeString(shortName);
            dest.writeByte((byte)(enabled ? 1 : 0));
            dest.writeString(iconUrl);
            dest.writeString(defaultName);
            dest.writeString(nameOverride);
            dest.writeString(fullDescription);
            dest.writeString(shortDescription);
            dest.writeInt(balanceAmount);
            dest.writeString(amountOptionsJson);
            dest.writeString(extraText);
            dest.writeString(subText);
            dest.writeByte((byte)(forceShow ? 1 : 0));
            dest.writeByte((byte)(oneStepPayAvailable ? 1 : 0));
            dest.writeString(serializeTips(tipList));
            dest.writeString(extraJson == null ? null : extraJson.toString());
            dest.writeByte((byte)(hasNewPayFlag ? 1 : 0));
            dest.writeLong(extraAmount);
            dest.writeString(extraUnit);
        }

        /**
         * Drops tips that are null or have an empty key, matching what parseTips accepts; a null
         * or empty list becomes "[]". putOpt skips null values, so a null desc or image URL is
         * left out and comes back as "" when read.
         */
        private String serializeTips(List<ChannelTip> list) {
            JSONArray jsonArray = new JSONArray();
            if (list == null || list.isEmpty()) {
                return jsonArray.toString();
            }

            for (ChannelTip data : list) {
                if (data == null || TextUtils.isEmpty(data.key)) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.putOpt("key", data.key);
                    json.putOpt("img_url", data.imageUrl);
                    json.putOpt("desc", data.desc);
                    jsonArray.put(json);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            return jsonArray.toString();
        }

        /**
         * Skips entries that aren't objects or have no key, and fills a missing img_url or desc
         * with "". A string that isn't a JSON array is logged and gives an empty list.
         */
        private List<ChannelTip> parseTips(String jsonStr) {
            List<ChannelTip> rst = new ArrayList<>();
            if (TextUtils.isEmpty(jsonStr)) {
                return rst;
            }

            try {
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }

                    String key = json.optString("key", "");
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    ChannelTip data = new ChannelTip();
                    data.key = key;
                    data.imageUrl = json.optString("img_url", "");
                    data.desc = json.optString("desc", "");
                    rst.add(data);
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return rst;
        }

        @Override
        public String toString() {
            return channelKey + " " + name;
        }

        /**
         * Edits tipList in place through its iterator, dropping null tips and tips with an empty
         * key or desc, so tipList must support removal; the list from parseTips does.
         */
        private void removeInvalidTips() {
            // 清理invalid tip
            if (tipList == null) {
                return;
            }

            Iterator<ChannelTip> iter = tipList.iterator();
            while (iter.hasNext()) {
                ChannelTip tip = iter.next();
                if (tip == null) {
                    iter.remove();
                } else if (TextUtils.isEmpty(tip.key)) {
                    iter.remove();
                } else if (TextUtils.isEmpty(tip.desc)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * 由epay子支付方式包装成的渠道
     */
    public static final class MockedEpayChannel extends PayChannel {
        /**
         * The owning epay channel, taken from the sub-method. Names, labels and the enabled state
         * are read from it, not from this wrapper's own fields, which stay at their defaults
         * except channelKey.
         */
        public PayChannel channel;
        public final SubPayMethod subMethod;

        /**
         * The parameter is a SubPayMethod, not a channel; its back-reference supplies the parent
         * channel, so the parameter must not be null.
         */
        public MockedEpayChannel(SubPayMethod channel) {
            super();
            this.channelKey = "epay";
            this.channel = channel.channel;
            this.subMethod = channel;
        }

        @Override
        public boolean isEnabled() {
            // Enabled only when both the sub-method and the parent channel's enabled field are
            // true.
            if (!subMethod.enabled) {
                return false;
            }
            return channel.enabled;
        }

        @Override
        public boolean isOneStepPay() {
            // Three checks in order: the sub-method must be one_step_pay, the parent's sub-method
            // list must have openedOneStepPay set, and the parent's oneStepPayAvailable must still
            // be set. It therefore turns false once consumeOneStepFlag has run on the parent.
            if (!"one_step_pay".equals(subMethod.key)) {
                return false;
            }
            if (!channel.getSubMethods().openedOneStepPay) {
                return false;
            }
            return channel.oneStepPayAvailable;
        }

        @Override
        public String getDisplayName() {
            return TextUtils.isEmpty(channel.nameOverride) ? channel.defaultName : channel.nameOverride;
        }

        @Override
        public String getShortDescription() {
            // Shows the sub-method's real_pay_price as the short description, or "" when the JSON
            // lacked it.
            return subMethod.getRealPayPrice();
        }

        @Override
        public String getExtraLabel() {
            return channel.getExtraLabel();
        }

        @Override
        public String getDiscountHint() {
            // Uses the sub-method's discount chain instead of the channel's hint, so the PayConfig
            // discount-type check in PayChannel.getDiscountHint does not apply here.
            return subMethod.getDisplayDiscount();
        }

        @Override
        public String getName() {
            return channel.getName();
        }

        @Override
        public String toString() {
            return super.toString() + " / " + subMethod;
        }
    }

    /**
     * One note attached to a channel. Its key selects the role (recommend, discount or
     * game_custom_discount), and tips lacking a key or desc are pruned before use.
     */
    public static final class ChannelTip {
        public String key = "";
        public String desc;
        public String imageUrl;
    }

    public static final class SubPayMethodList {
        public List<SubPayMethod> subMethods = new ArrayList<>();
        public int state = 0;
        // 判断”一步支付“是否被点开过
        public boolean openedOneStepPay = false;

        public SubPayMethodList() {
        }

        /**
         * Reads sub_pay_method_list from the channel JSON in array order and skips entries that
         * are not objects. When data or the array is missing it returns early, leaving the list
         * empty and openedOneStepPay false.
         */
        public SubPayMethodList(PayChannel channel, JSONObject data) {
            if (data == null) {
                return;
            }
            JSONArray list = data.optJSONArray("sub_pay_method_list");
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                SubPayMethod method = new SubPayMethod(channel);
                parseSubMethod(json, method);
                subMethods.add(method);
            }

            openedOneStepPay = data.optBoolean("opened_one_step_pay");
        }

        /**
         * optString and optInt fill missing fields with "" and 0, and optBoolean turns a missing
         * enabled into false, overriding the field's default of true. Discount descriptions keep
         * array order, so getFirstDiscountDesc shows the first one.
         */
        private static void parseSubMethod(JSONObject json, SubPayMethod method) {
            method.key = json.optString("key");
            method.name = json.optString("name");
            method.enabled = json.optBoolean("enabled");
            JSONArray descriptions = json.optJSONArray("discount_desc_list");
            if (descriptions != null) {
                for (int i = 0; i < descriptions.length(); i++) {
                    method.discountDescs.add(descriptions.optString(i));
                }
            }
            method.iconUrl = json.optString("icon_url");
            method.quickPayId = json.optString("quick_pay_id");
            method.description = json.optString("description");
            method.type = json.optInt("type");
            method.realPayPrice = json.optString("real_pay_price");
        }

        /**
         * True for no sub-methods or for exactly one keyed normal_pay; any other key or a second
         * entry makes it false.
         */
        public boolean isNormalOnly() {
            return subMethods.isEmpty() ||
                    (subMethods.size() == 1 && "normal_pay".equals(subMethods.get(0).key));
        }
    }

    /**
     * epay渠道的子支付方式
     */
    public static final class SubPayMethod {
        /**
         * Back-reference to the owning channel, used for its tips and its openedOneStepPay flag.
         */
        public PayChannel channel;
        public String key = "";
        public String name = "";
        public boolean enabled = true;
        public List<String> discountDescs = new ArrayList<>();
        public String iconUrl = "";
        public String quickPayId = "";
        // subMethod的描述
        public String description = "";
        // 支付方式类型, 具体意思看PayTypes
        public int type = 0;
        public String realPayPrice = "";

        public SubPayMethod(PayChannel channel) {
            this.channel = channel;
        }

        /**
         * 账号绑定支付方式显示的描述，非bindAccountPay时为空串
         */
        public String getBindAccountDescription() {
            return "bindAccountPay".equals(key)
                    ? description
                    : "";
        }

        /**
         * 普通支付方式显示的描述，bindAccountPay时为空串
         */
        public String getNormalDescription() {
            return "bindAccountPay".equals(key)
                    ? ""
                    : description;
        }

        /**
         * Only the balance keys change icon with enabled; unknown keys share the quickPay default
         * icon.
         */
        public int getIconResource() {
            switch (key) {
                case "normal_pay":
                    return R.drawable.netease_mpay__img_pay_v3_normal_payment;
                case "bindAccountPay":
                    return R.drawable.netease_mpay__img_pay_v3_change_bind;
                case "one_step_pay":
                    return R.drawable.netease_mpay__img_pay_v3_password_free;
                case "newQuickPay":
                    return R.drawable.netease_mpay__img_pay_v3_bankcard;
                case "quickPay":
                    return R.drawable.netease_mpay__img_pay_v3_default;
                case "balanceCombinePay":
                case "balance":
                    return enabled
                            ? R.drawable.netease_mpay__img_pay_v3_balance
                            : R.drawable.netease_mpay__img_pay_v3_balance_disable;
                default:
                    return R.drawable.netease_mpay__img_pay_v3_default;
            }
        }

        public String getFirstDiscountDesc() {
            if (!enabled) {
                return "";
            }
            return discountDescs.isEmpty() ? "" : discountDescs.get(0);
        }

        /**
         * A disabled sub-method shows nothing. Otherwise the parent channel's game_custom_discount
         * tip comes first, then its discount tip, then this sub-method's first discount
         * description, else "".
         */
        public String getDisplayDiscount() {
            if (!enabled) {
                return "";
            }

            if (!TextUtils.isEmpty(channel.getGameDiscountText())) {
                return channel.getGameDiscountText();
            } else if (!TextUtils.isEmpty(channel.getDiscountText())) {
                return channel.getDiscountText();
            } else if (!TextUtils.isEmpty(getFirstDiscountDesc())) {
                return getFirstDiscountDesc();
            } else {
                return "";
            }
        }

        /**
         * 子渠道对应epay的key
         */
        public String getEpayKey() {
            // Example: quickPay maps to epay_bankcard, and an unlisted key such as x becomes
            // epay_x. one_step_pay maps to one of two keys depending on the parent's
            // openedOneStepPay.
            String convertKey;
            switch (key) {
                case "quickPay":
                    convertKey = "epay_bankcard";
                    break;
                case "balance":
                    convertKey = "epay_balance_unbind";
                    break;
                case "normal_pay":
                    convertKey = "epay_normal_pay";
                    break;
                case "bindAccountPay":
                    // 账号绑定
                    convertKey = "epay_change";
                    break;
                case "newQuickPay":
                    // 其他卡支付
                    convertKey = "epay_other";
                    break;
                case "balanceCombinePay":
                    // 余额组合支付
                    convertKey = "epay_balance_bind";
                    break;
                case "one_step_pay":
                    // 一步支付
                    convertKey = channel.getSubMethods().openedOneStepPay ? "epay_password_free_on" : "epay_password_free_off";
                    break;
                default:
                    convertKey = "epay_" + key;
            }
            return convertKey;
        }

        /**
         * Type 2 marks a one-step method whatever the key is.
         */
        public boolean isOneStepType() {
            return PayTypes.isTypeTwo(type);
        }

        public String getRealPayPrice() {
            return realPayPrice;
        }

        public static class PayTypes {
            public static boolean isTypeTwo(int type) {
                return type == 2;
            }
        }

        @Override
        public String toString() {
            return key + " " + name + " " + discountDescs;
        }
    }

    /**
     * Returns null for a null channel, an ecard channel, an empty name or an empty discount hint,
     * so callers must handle null. One trailing "。" is cut before the name and hint go into the
     * string resource; for a MockedEpayChannel the hint comes from its sub-method.
     */
    public static String buildExitDiscountTip(Context context, OrderInit.PayChannel channel) {
        if (channel == null) {
            return null;
        }

        // 对于ecard渠道，不显示任何优惠
        if ("ecard".equals(channel.channelKey)) {
            return null;
        }

        String channelName = channel.getName();
        if (TextUtils.isEmpty(channelName)) {
            return null;
        }

        String discountText = channel.getDiscountHint();
        if (TextUtils.isEmpty(discountText)) {
            return null;
        }

        if (discountText.endsWith("。")) {
            discountText = discountText.substring(0, discountText.length() - 1);
        }

        return com.netease.mpay.ResUtils.getString(context, R.string.netease_mpay__pay_confirm_exit_discount_tip, channelName, discountText);
    }

    /**
     * Formats with the device's default locale, so the decimal separator may be a comma rather
     * than a dot; two decimals are always shown.
     */
    public static String formatPrice(int fenPrice) {
        return String.format(Locale.getDefault(), "%.2f", fenPrice / 10.0F);
    }

    public static String formatPriceWithUnit(Context context, String yuanPrice) {
        // Puts the currency-unit string resource in front of yuanPrice without changing or
        // formatting it.
        return com.netease.mpay.ResUtils.getString(context,R.string.netease_mpay__price_unit_rmb) + yuanPrice;
    }

    /**
     * Multiplies by 10 and rounds up, so "12.34" gives ceil(123.4) = 124. Text that is not a
     * number, or null, gives 0.
     */
    public static int parsePriceToFen(String discountPrice) {
        double fen;
        try {
            fen = Math.ceil(Float.parseFloat(discountPrice) * 10);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
        // A double outside the int range is clamped to Integer.MAX_VALUE or MIN_VALUE by this cast
        // rather than wrapping.
        return (int) fen;
    }
}
