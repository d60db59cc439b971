package com.netease.ntunisdk.ngplugin.dynamic;

/**
 * The dynamic texts of the plug-ins, by url key. The plug-in manager
 * (com.netease.ntunisdk.ngplugin.PluginManager) fetches them; it is not part of the app, so no url
 * key has texts and dynamic text stays off.
 */
public class TextCache {
    private static final TextCache INSTANCE = new TextCache();

    public static TextCache getInstance() {
        return INSTANCE;
    }

    public boolean isEnable(String urlKey) {
        return false;
    }
}
