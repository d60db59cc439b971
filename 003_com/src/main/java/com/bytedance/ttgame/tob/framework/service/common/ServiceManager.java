package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.ttgame.tob.framework.service.annotation.IServiceFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry from service interface (by class name) to its implementation, filled by the host's
 * start (GBCommonSDK.onCreate). A service registered through a factory is created on first use and
 * kept. Services that live in a plug-in are registered by interface name, as the host holds no
 * compile-time reference to them. An interface with nothing registered gives null.
 */
public final class ServiceManager {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();
    private static final Map<String, IServiceFactory> FACTORIES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        String name = clazz.getName();
        Object service = SERVICES.get(name);
        if (service == null) {
            IServiceFactory factory = FACTORIES.get(name);
            if (factory == null) {
                return null;
            }
            synchronized (ServiceManager.class) {
                service = SERVICES.get(name);
                if (service == null) {
                    service = factory.create();
                    if (service != null) {
                        SERVICES.put(name, service);
                    }
                }
            }
        }
        return (T) service;
    }

    public static <T> void registerService(Class<T> clazz, T service) {
        registerService(clazz.getName(), service);
    }

    /** Registers a service under the class name of its interface (a plug-in's interface). */
    public static void registerService(String interfaceName, Object service) {
        SERVICES.put(interfaceName, service);
    }

    public static void registerServiceFactory(Class<?> clazz, IServiceFactory factory) {
        FACTORIES.put(clazz.getName(), factory);
    }
}
