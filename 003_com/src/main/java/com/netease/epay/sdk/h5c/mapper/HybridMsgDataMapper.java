package com.netease.epay.sdk.h5c.mapper;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.SdkGson;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's models as the H5C pages take them in their messages. */
public class HybridMsgDataMapper {

    /** The card as JSON, with its server field names; null for no card. */
    public static JSONObject toJson(Card card) {
        if (card == null) {
            return null;
        }
        try {
            return new JSONObject(SdkGson.getGson().toJson(card));
        } catch (JSONException e) {
            return null;
        }
    }
}
