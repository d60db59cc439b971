package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A phone login whose number is related to another account: the account and a token to log in to it.
 */
public class RelatedAccountResult {
    public final String checkData;
    public final String mobile;
    public final String relatedToken;
    public final String relatedNickname;
    public final String relatedAvatar;

    public RelatedAccountResult(JSONObject data) {
        checkData = data.optString("check_data");
        mobile = data.optString("mobile");
        relatedToken = data.optString("related_token");
        relatedNickname = data.optString("related_nickname");
        relatedAvatar = data.optString("related_avatar");
    }
}
