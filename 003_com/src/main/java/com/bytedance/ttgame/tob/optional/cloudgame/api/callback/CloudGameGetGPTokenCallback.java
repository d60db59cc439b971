/*
 * Delivers the cloud-account token with an extra map, or a failure code.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import java.util.Map;

public interface CloudGameGetGPTokenCallback {
    void onSuccess(String token, Map<String, Object> extMap);

    void onFailed(int code, String msg);
}
