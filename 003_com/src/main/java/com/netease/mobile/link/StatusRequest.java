/*
 * Asks the link server for the account's status, adding the flow's link_type to the auth params.
 */
package com.netease.mobile.link;

import org.json.JSONException;
import org.json.JSONObject;

/** The account's link status: data {bind_status, mobile (masked), need_reverify, history_mobile}. */
public final class StatusRequest extends LinkRequest<JSONObject> {
    public StatusRequest(JSONObject authParams, int linkType, StatusCallback callback) {
        super("/mobile_link/status", authParams, callback);
        try {
            // The authParams object passed in is itself changed.
            params.put("link_type", linkType);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }
}
