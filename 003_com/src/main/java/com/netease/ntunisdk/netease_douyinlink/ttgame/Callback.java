package com.netease.ntunisdk.netease_douyinlink.ttgame;

import org.json.JSONObject;

/**
 * Result sink for extendFunc calls. nResult 0 means success.
 */
public interface Callback {
    /**
     * @param funcStr   接口名称
     * @param jsonParam 返回值
     * @param nResult   0为成功，其他都为错误码
     * @param errMsg    错误码对应的描述信息
     */
    void onFinish(String funcStr, JSONObject jsonParam, int nResult, String errMsg);
}
