package com.bytedance.cloudplay.gamesdk.impl.douyinapi;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

/**
 * Results of the video app's user and phone authorisation.
 */
public interface DouYinAuthResultCallBack {
    void onDouYinUserAuthResult(Result result, String authCode);

    void onDouYinPhoneAuthResult(Result result, String authCode);

    void onRequestAuthError(Result result);
}
