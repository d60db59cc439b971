/*
 * Holds one command message for the websocket channel: the inst, seq and event fields inherited
 * from BaseCmd, plus an extra map of named values that is created only when first needed. GsonUtil
 * turns the whole object into JSON. The constructor marks the message as an acknowledgement: it
 * sets inst to "ack", stores the acknowledged command's name in event, and keeps that command's
 * seq so the two can be matched. Typed getters read extra back and mostly fall back to a default
 * when a key is missing or holds another type. The related request and response commands can be
 * attached through req and resp.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class Ack extends BaseCmd {
    private static final String TAG = "Ack";

    public static final String WS_ACK = "ack";
    /**
     * Stays null until the first putExtra, getExtraObj or toJson call, and getExtraMap hands that
     * null straight to callers.
     */
    protected Map<String, Object> extra;
    private WsChannelCmd resp;
    /**
     * Marked transient, so serializers that honour the modifier leave the request out of the JSON,
     * while resp is written.
     */
    transient private WsChannelCmd req;

    /**
     * Example: acknowledging a command whose inst is "login" and whose seq is "5" gives inst
     * "ack", event "login" and seq "5".
     */
    Ack(String inst, String seq) {
        super();
        this.inst = WS_ACK;
        this.seq = seq;
        this.event = inst;
    }

    public Ack putExtra(Map<String, ? extends Object> value) {
        Map<String, ? extends Object> data = value;
        data = (Map<String, ? extends Object>) ZeusTransformUtils.wrapperContextForParams(data, Map.class, "jaldalix.plugin.cloudgame");
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.putAll(data);
        return this;
    }

    public Ack putExtra(String key, Object value) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put(key, value);
        return this;
    }

    public <T> T getExtra(String key) {
        if (extra == null) {
            return null;
        }
        return (T) extra.get(key);
    }

    public Map<String, Object> getExtraObj() {
        if (extra == null) {
            extra = new HashMap<>();
        }
        return extra;
    }

    /**
     * getExtraObj creates extra if it is missing. A missing key, or a value that is not a map,
     * yields a new empty map that is never stored, so entries put into it do not reach extra.
     */
    public Map<String, Object> getExtraSubObj(String key) {
        Map<String, Object> extra = getExtraObj();
        if (!extra.containsKey(key)) {
            return new HashMap<>();
        }

        try {
            return (Map<String, Object>) ZeusTransformUtils.preCheckCast(extra.get(key), Map.class, "jaldalix.plugin.cloudgame");
        } catch (ClassCastException e) {
            LogUtils.w(TAG, "getExtraSubObj: " + key + ", " + e.getMessage());
            return new HashMap<>();
        }
    }

    /**
     * Unlike the numeric getters, this does not catch ClassCastException, so a non-String value
     * lets the exception escape. A null extra or a missing key gives null.
     */
    public String getExtraString(String key) {
        String ret = null;
        if (extra != null) {
            ret = (String) ZeusTransformUtils.preCheckCast(extra.get(key), String.class, "jaldalix.plugin.cloudgame");
        }
        return ret;
    }

    /**
     * Returns null when nothing has been put yet, unlike getExtraObj.
     */
    public Map<String, Object> getExtraMap() {
        return extra;
    }

    public int getExtraInt(String key, int defaultValue) {
        if (extra == null) {
            return defaultValue;
        }

        Object obj = extra.get(key);
        if (obj == null) {
            return defaultValue;
        }

        try {
            // Casting an Object to int first casts to Integer and then unboxes. A Long or Double
            // that reaches this cast therefore throws ClassCastException and the default is
            // returned: 5 stays 5, but 5L gives defaultValue.
            return (int) ZeusTransformUtils.preCheckCast(obj, Integer.class, "jaldalix.plugin.cloudgame");
        } catch (ClassCastException e) {
            LogUtils.w(TAG, "getExtra: " + key + ", " + e.getMessage());
            return defaultValue;
        }
    }

    public long getExtraLong(String key, long defaultValue) {
        if (extra == null) {
            return defaultValue;
        }

        Object obj = extra.get(key);
        if (obj == null) {
            return defaultValue;
        }

        try {
            // Same rule as getExtraInt: only a Long unboxes here, so an Integer 7 returns
            // defaultValue instead of 7.
            return (long) ZeusTransformUtils.preCheckCast(obj, Long.class, "jaldalix.plugin.cloudgame");
        } catch (ClassCastException e) {
            LogUtils.w(TAG, "getExtra: " + key + ", " + e.getMessage());
            return defaultValue;
        }
    }

    public double getExtraDouble(String key, double defaultValue) {
        if (extra == null) {
            return defaultValue;
        }

        Object obj = extra.get(key);
        if (obj == null) {
            return defaultValue;
        }

        try {
            return (double) ZeusTransformUtils.preCheckCast(obj, Double.class, "jaldalix.plugin.cloudgame");
        } catch (ClassCastException e) {
            LogUtils.w(TAG, "getExtra: " + key + ", " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * A null extra, a missing key or a non-Boolean value each give false.
     */
    public boolean getExtraBoolean(String key) {
        if (extra == null) {
            return false;
        }

        Object obj = extra.get(key);
        if (obj == null) {
            return false;
        }

        try {
            return (boolean) ZeusTransformUtils.preCheckCast(obj, Boolean.class, "jaldalix.plugin.cloudgame");
        } catch (ClassCastException e) {
            LogUtils.w(TAG, "getExtra: " + key + ", " + e.getMessage());
            return false;
        }
    }

    public WsChannelCmd getResp() {
        return resp;
    }

    public void setResp(WsChannelCmd resp) {
        this.resp = resp;
    }

    @Override
    public String toJson() {
        // Ensures extra is never null when serialized. The replacement map stays writable.
        if (extra == null) {
            extra = new HashMap<>();
        }
        return GsonUtil.toJson(this);
    }

    public WsChannelCmd getReq() {
        return req;
    }

    public void setReq(WsChannelCmd req) {
        this.req = req;
    }
}
