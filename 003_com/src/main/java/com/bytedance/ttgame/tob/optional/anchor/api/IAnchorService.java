package com.bytedance.ttgame.tob.optional.anchor.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

/**
 * Looks up the anchor (the card that links a shared post to the game) for a share.
 */
public interface IAnchorService extends IService {

    interface AnchorCallback {
        /**
         * @param code 0 when an anchor was found
         */
        void onDone(int code, Anchor anchor, Throwable t);
    }

    void getAnchorInfo(String appId, JSONObject gameExtra, AnchorCallback callback);
}
