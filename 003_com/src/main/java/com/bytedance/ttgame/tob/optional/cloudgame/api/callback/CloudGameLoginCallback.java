/*
 * One result method for login and logout: data comes with the code and message.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;

public interface CloudGameLoginCallback {
    /** code 0 is success. */
    void onResult(int code, String msg, CloudGameLoginData data);
}
