package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * A service that lives as long as the host: one instance, created once.
 */
public interface ILifecycleService extends IService {
}
