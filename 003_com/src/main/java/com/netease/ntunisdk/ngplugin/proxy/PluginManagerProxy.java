package com.netease.ntunisdk.ngplugin.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of the plug-in manager for one plug-in key: one per key, holding that plug-in's
 * skin manager.
 */
public class PluginManagerProxy {
    private static final Map<String, PluginManagerProxy> INSTANCES = new HashMap<>();
    private SkinManagerProxy skinManagerProxy;

    public static synchronized PluginManagerProxy getInstance(String pluginKey) {
        PluginManagerProxy proxy = INSTANCES.get(pluginKey);
        if (proxy == null) {
            proxy = new PluginManagerProxy();
            INSTANCES.put(pluginKey, proxy);
        }
        return proxy;
    }

    public synchronized SkinManagerProxy getSkinManagerProxy() {
        if (skinManagerProxy == null) {
            skinManagerProxy = new SkinManagerProxy();
        }
        return skinManagerProxy;
    }
}
