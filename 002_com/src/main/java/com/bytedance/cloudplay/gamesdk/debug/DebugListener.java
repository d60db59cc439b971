/*
 * Single-method callback with no arguments and no return value.
 */
package com.bytedance.cloudplay.gamesdk.debug;

public interface DebugListener {
    void onDebugToolShow();
}
