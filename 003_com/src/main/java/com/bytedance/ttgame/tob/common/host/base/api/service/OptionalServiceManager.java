package com.bytedance.ttgame.tob.common.host.base.api.service;

import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

/**
 * Looks up a service that may be missing: the plug-in holding it, or its interface, may not be in
 * the app. The callback gets the service, null when none is registered, or the failure when its
 * interface cannot be loaded.
 */
public final class OptionalServiceManager {

    private OptionalServiceManager() {
    }

    public static <T> void getService(ServiceClass<T> serviceClass, ServiceCallback<T> callback) {
        T service;
        try {
            service = ServiceManager.getService(serviceClass.get());
        } catch (Throwable t) {
            callback.onFailed(t);
            return;
        }
        callback.onSuccess(service);
    }

    public interface ServiceClass<T> {
        Class<T> get();
    }

    public interface ServiceCallback<T> {
        void onSuccess(T service);

        void onFailed(Throwable t);
    }
}
