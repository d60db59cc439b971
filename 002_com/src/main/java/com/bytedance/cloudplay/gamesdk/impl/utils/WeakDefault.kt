/*
 * Singleton function of no arguments that always returns null.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils

object WeakDefault : () -> Any? {
    override fun invoke() = null
}
