package com.netease.mpay.server.migrate;

import org.json.JSONObject;

/**
 * A check that the account server asks for before it sends a code: its id and its question.
 */
public class VerifyInfo {
    public final String verifyId;
    public final String question;

    public VerifyInfo(JSONObject data) {
        verifyId = data.optString("verify_id");
        question = data.optString("question");
    }
}
