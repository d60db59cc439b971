package com.netease.ntunisdk.unifix.listener;

/**
 * Told when a patch step ends; params is JSON object text (patch type and version).
 */
public interface UFPatchEventListener {
    void patchFail(String params);

    void patchSuccess(String params);
}
