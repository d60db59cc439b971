package com.bytedance.ttgame.tob.optional.anchor.impl;

import com.bytedance.ttgame.tob.optional.anchor.api.Anchor;
import com.bytedance.ttgame.tob.optional.anchor.api.IAnchorService;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The plain anchor service: the game hands its anchor in the share's game extra, under "anchor"
 * ({"business_type", "icon": {"url_list"}, "title", "content"}). No anchor there answers code -1; an anchor
 * that does not parse answers -2 with the error.
 */
public class AnchorService implements IAnchorService {
    private static final String KEY_ANCHOR = "anchor";

    @Override
    public void getAnchorInfo(String appId, JSONObject gameExtra, AnchorCallback callback) {
        JSONObject anchor = gameExtra == null ? null : gameExtra.optJSONObject(KEY_ANCHOR);
        if (anchor == null) {
            callback.onDone(-1, null, null);
            return;
        }
        Anchor parsed;
        try {
            parsed = new Gson().fromJson(anchor.toString(), Anchor.class);
        } catch (RuntimeException e) {
            callback.onDone(-2, null, e);
            return;
        }
        callback.onDone(0, parsed, null);
    }
}
