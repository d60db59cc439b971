/*
 * Receives progress updates as a current value out of max.
 */
package com.netease.ntunisdk.unifix.listener;

public interface UFProgressBarListener {
    void onProgressChange(int current, int max);
}
