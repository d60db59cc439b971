package com.bytedance.ttgame.tob.common.host.base.api.service;

import android.content.Context;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Base of a service that lives in a plug-in. The host creates it by class name when it loads the
 * plug-in, calls onPrepare once at its own start (GBCommonSDK.onCreate) and onInit once when the
 * game inits it (GBCommonSDK.init).
 */
public abstract class AbsOptionalService implements IService {
    public void onPrepare(Context context) {
    }

    public void onInit(Context context) {
    }
}
