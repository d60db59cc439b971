package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * The host as a plug-in sees it: plug-ins hook into the host's init here.
 */
public interface IPluginContext extends IService {
    /** Adds a step that the host's init runs before it reports success; higher priority runs first. */
    void registerInitInterceptorWithPriority(InitInterceptor interceptor, int priority);
}
