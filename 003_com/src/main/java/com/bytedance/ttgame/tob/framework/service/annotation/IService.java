package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * Marker of a service that ServiceManager hands out by its interface.
 */
public interface IService {
}
