/*
 * As an IService, this lets GBCommonSDK find the registered implementation through ServiceManager
 * and forward the lifecycle calls and status queries to it.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * The host core behind the static facade GBCommonSDK.
 */
public interface GBCommonApi extends IService {
    void onCreate(Context context);

    void init(Activity activity, InitCallback callback);

    boolean isInited();

    void setGameActivity(Activity activity);

    boolean isRunningCloud();

    String getApkAttributionEx();
}
