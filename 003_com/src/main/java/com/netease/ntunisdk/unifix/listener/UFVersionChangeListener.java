package com.netease.ntunisdk.unifix.listener;

/**
 * Told at init how the running version compares with the one of the last launch.
 */
public interface UFVersionChangeListener {
    void result(int changeCode, int lastTimeVerCode, int presentVerCode);
}
