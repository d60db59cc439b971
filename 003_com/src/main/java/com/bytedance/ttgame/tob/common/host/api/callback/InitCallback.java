/*
 * The outcome comes back as either onSuccess, or onFailed with an error code and message.
 */
package com.bytedance.ttgame.tob.common.host.api.callback;

/**
 * Result of GBCommonSDK.init.
 */
public interface InitCallback {
    void onSuccess();

    void onFailed(int errCode, String errMsg);
}
