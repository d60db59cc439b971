/*
 * Delivers a pay request's outcome as one CloudGamePayResult object.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult;

public interface CloudGamePayCallback {
    void onResult(CloudGamePayResult result);
}
