package com.bytedance.ttgame.tob.optional.profile.api;

/**
 * 抖音OpenSDK 接口返回结果
 */
public interface ProfileResultCallback<T> {

    /**
     * 成功时回调
     * @param model 成功返回数据
     */
    void onSuccess(T model);

    /**
     * 失败时回调
     *
     * @param code    错误码
     * @param message 失败信息
     */
    void onFail(int code, String message);
}
