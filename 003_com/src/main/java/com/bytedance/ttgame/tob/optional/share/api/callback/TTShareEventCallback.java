package com.bytedance.ttgame.tob.optional.share.api.callback;

import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;

/**
 * Receives the result of a share.
 */
public interface TTShareEventCallback {
    void onShareResultEvent(TTShareResult result);
}
