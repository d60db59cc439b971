package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * Creates the service registered for an interface the first time ServiceManager is asked for it.
 */
public interface IServiceFactory {
    IService create();
}
