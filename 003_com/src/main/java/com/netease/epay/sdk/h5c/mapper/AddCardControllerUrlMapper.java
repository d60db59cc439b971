/*
 * Builds the calling parameters for the add-card H5 page from the request JSON, and decides
 * whether that page is opened by URL at all. convert copies card-related fields into a nested
 * "callingParam" object. getBizType turns the numeric "type" into a business-type string, and
 * getH5cUrl returns no URL for some types before falling back to the base mapping.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import org.json.JSONObject;

public class AddCardControllerUrlMapper extends ControllerUrlMapping {
    public AddCardControllerUrlMapper(String urlKey) {
        super(urlKey);
    }

    @Override
    public JSONObject convert(JSONObject data) {
        JSONObject param = new JSONObject();
        LogicUtil.jsonPut(param, "card_dataEventInfo", BaseData.dataEventInfo);
        LogicUtil.jsonPut(param, "card_bizType", getBizType(data));
        LogicUtil.jsonPut(param, "card_uuid", data.optString("UUID"));
        if (data.has("reSignCard")) {
            // The value must be a Card object stored in the JSONObject, not a JSON string, because
            // it is cast directly before HybridMsgDataMapper serializes it.
            LogicUtil.jsonPut(param, "card_reSignCard", HybridMsgDataMapper.toJson((Card) data.opt("reSignCard")));
        }
        LogicUtil.jsonPut(param, "card_dwsp", data.optString("dwspDecode"));
        // Defaults to true when the key is missing, while isSmsVerified below defaults to false.
        LogicUtil.jsonPut(param, "card_needSetShortPwd", data.optBoolean("needSetShortPwd", true));
        if (data.has("bankId")) {
            LogicUtil.jsonPut(param, "card_bankId", data.optString("bankId"));
        }
        LogicUtil.jsonPut(param, "card_isSmsVerified", data.optBoolean("isSmsVerified", false));
        if (data.has("bankStyleId")) {
            LogicUtil.jsonPut(param, "card_bankStyleId", data.optString("bankStyleId"));
        }
        LogicUtil.jsonPut(param, "h5cScene", getUrlMappingKey());
        // The input object itself is changed and returned, so callers see "callingParam" added to
        // their own data.
        LogicUtil.jsonPut(data, "callingParam", param);
        return data;
    }

    @Override
    public String getH5cUrl(JSONObject data) {
        // A missing "type" counts as 3. Types 5, 6, 7 and 13 return null instead of a URL, and
        // every other value goes to the base class.
        int type = data.optInt("type", 3);
        if (type == 6
                || type == 7
                || type == 13
                || type == 5) {
            return null;
        }
        return super.getH5cUrl(data);
    }

    @Override
    public String getUrlMappingKey() {
        return "card.add";
    }

    private String getBizType(JSONObject data) {
        int type = data.optInt("type", 3);
        // A non-empty bankId forces type 12, so type 4 with bankId "x" yields
        // "BIZ_TYPE_SIGN_LIMIT". An empty bankId string keeps the type, but convert still copies
        // it as card_bankId because convert only checks has().
        if (!TextUtils.isEmpty(data.optString("bankId"))) {
            type = 12;
        }
        switch (type) {
            case 3:
                return "BIZ_TYPE_ADD_CARD";
            case 4:
                return "BIZ_TYPE_UPGRADE";
            case 5:
                return "BIZ_TYPE_IDENTIFY";
            case 11:
                return "BIZ_TYPE_REALNAME";
            case 6:
                return "BIZ_TYPE_PWD_SET";
            case 7:
                return "BIZ_TYPE_PWD_FORGET";
            case 8:
                return "BIZ_TYPE_RE_SIGN";
            case 10:
                return "BIZ_TYPE_WITHDRAW";
            case 9:
                return "BIZ_TYPE_CHARGE";
            case 13:
                return "BIZ_TYPE_MUSIC_REALNAME";
            case 12:
                return "BIZ_TYPE_SIGN_LIMIT";
            // Types with no case, such as 1 or 2, give null.
            default:
                return null;
        }
    }
}
