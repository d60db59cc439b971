package com.netease.ntunisdk.ngplugin.common;

/**
 * What a plug-in activity tells about its plug-in: the key of its skin and, for dynamic texts,
 * whether the plug-in registers them and under which url key.
 */
public interface PluginHandler {
    String getPluginKey();

    boolean isDynamicRegister();

    String getUrlKey();
}
