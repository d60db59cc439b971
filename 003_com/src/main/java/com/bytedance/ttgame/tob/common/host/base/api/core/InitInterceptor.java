package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

/**
 * A plug-in's step in the host's init (IPluginContext.registerInitInterceptorWithPriority).
 */
public interface InitInterceptor {
    void onInit(Context context);
}
